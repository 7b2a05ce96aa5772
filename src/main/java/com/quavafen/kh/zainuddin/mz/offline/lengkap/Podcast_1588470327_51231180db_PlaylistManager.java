/*
 * Runs playlist loading, expanding and saving as queued background work and reports each outcome
 * through local broadcasts. Callers send LOAD, EXPAND, SAVE or CANCEL intents. onHandleIntent
 * handles the first three one at a time on the worker thread, while onStartCommand catches CANCEL
 * on the main thread before it is queued, so it can stop work already in progress. LOAD stores its
 * result in the static loadedPlaylist, which EXPAND and SAVE then read, so a load or a call to
 * setLoadedPlaylist must come first. Every phase change goes through setStatus, which also writes
 * the status to shared preferences, so readStatus and the static isLoading, isSaving and
 * isExpanding checks can report it to other components.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1588470327_51231180db_PlaylistManager extends IntentService {
	private static final String PACKAGE
			= "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_51231180db";
	private static final String CLASS =
			"com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager";
	/**
	 * Keys for the intent extras, built from CLASS. The four *_RES_ID extras each hold a
	 * string-array resource id, and EXPAND reads each one with a default of 0.
	 */
	static final String EXTRA_TITLES_RES_ID = CLASS + ".extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID
			= CLASS + ".extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_FILES_RES_ID = CLASS + ".extra.FILES_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID
			= CLASS + ".extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_FILENAME = CLASS + ".extra.FILENAME";
	static final String EXTRA_SAVE_AFTER_EXPANDING
			= CLASS + ".extra.SAVE_AFTER_EXPANDING";
	/**
	 * Maximum file age for LOAD. A value of 0 or less turns the freshness check off, and when the
	 * extra is absent the limit is one day.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS
			= CLASS + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = CLASS + ".extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = CLASS + ".extra.PLAYLIST_ID";
	private static final String PREFERENCES_NAME = "PlaylistManager";
	/**
	 * Every action and broadcast name starts with ACTION_PREFIX, so receivers must match these
	 * exact strings. Every broadcast sent here also carries CATEGORY_DEFAULT.
	 */
	private static final String ACTION_PREFIX = PACKAGE + ".PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String BROADCAST_PLAYLIST_SAVED
			= ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_LOADED
			= ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED
			= ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED
			= ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String STATUS = "STATUS";
	/**
	 * Shared by all callers and service instances through the static accessors. LOAD and EXPAND
	 * replace it and SAVE writes it out. It lives only in memory, so it is gone once the process
	 * ends.
	 */
	private static Playlist loadedPlaylist = null;

	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand and onDestroy read them on the main thread
	 * while onHandleIntent writes them on the worker thread. playlistStorage holds the loader of
	 * the current read or write, so that work can be cancelled while it runs.
	 */
	private volatile Playlist.PlaylistLoader playlistStorage;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Intent createLoadIntent(final Context context,
	                               final String filename) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null,
				context, Podcast_1588470327_51231180db_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist read the file whatever its age, unlike the one-day
		// default used when the extra is missing.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Reads the status last committed by setStatus from the same preferences file, so any
	 * component with a context can query it. With no stored value it returns UNKNOWN. A stored
	 * name that matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = null;

		prefs = contextWrapper.getSharedPreferences(PACKAGE + "." +
				PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(STATUS,
					PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(final Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING makes both isLoading and isSaving return true, so a caller checking either one
	 * sees an expand as busy.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Podcast_1588470327_51231180db_PlaylistManager() {
		super(Podcast_1588470327_51231180db_PlaylistManager.class
				.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is left alone, so the write can finish. Otherwise
		// a read or write in progress is marked CANCELLED. The expander is cancelled in any status
		// if it is running or pending.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.playlistStorage != null &&
					(this.playlistStorage.isReading() || this.playlistStorage.isWriting()))
				this.playlistStorage.cancelReason
						= Playlist.PlaylistLoader.CancelReason.CANCELLED;
		}
		if (this.playlistExpander != null && (this.playlistExpander.isRunning() ||
				this.playlistExpander.isPending()))
			this.playlistExpander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				Playlist playlist = null;
				String filename = null;
				long maxAge;

				this.setStatus(PlaylistStatus.LOADING);

				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra the file may be at most one day (86,400,000 ms) old;
				// createLoadIntent passes 0 to lift the limit.
				maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);

				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					playlist = this.loadPlaylist(filename, maxAge);

					// Cancellation is checked before the result. A load cancelled through
					// onStartCommand is therefore reported as CANCELLED_LOADING through
					// BROADCAST_ERROR even if a playlist came back. The expander check also covers
					// an expander left over from an earlier EXPAND on this instance.
					if (this.cancelled || (this.playlistStorage != null &&
							this.playlistStorage.isCancelled()) ||
							(this.playlistExpander != null &&
									this.playlistExpander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast is sent, so a receiver
							// reacting to PLAYLIST_LOADED can fetch it with getLoadedPlaylist.
							setLoadedPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);

							this.broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						final Intent broadcastIntent = new Intent();

						broadcastIntent
								.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell why nothing was loaded.
						broadcastIntent.putExtra(EXTRA_STATUS,
								this.status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);

						this.broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				final Playlist playlist = getLoadedPlaylist();
				Playlist newPlaylist = null;
				String playlistId;

				this.setStatus(PlaylistStatus.EXPANDING);

				// EXPAND needs a playlist from an earlier load. Without one it reports
				// ERROR_EXPANDING with neither a filename nor an id.
				if (playlist != null) {
					playlistId = playlist.id;

					int filesResId =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					boolean saveAfterExpanding;
					String filename =
							intent.getStringExtra(EXTRA_FILENAME);

					// Saving follows only when the flag is true and the filename is not the empty
					// string. A null filename still reaches savePlaylist, which rejects it with
					// ERROR_SAVING.
					saveAfterExpanding =
							(!"".equals(filename) &&
									intent.getBooleanExtra(
											EXTRA_SAVE_AFTER_EXPANDING, false));

					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist.id);
					} else {
						if (playlist != null) {
							Resources resources = this.getResources();

							if (resources != null) {
								// The expander starts from the loaded playlist's id and name and
								// copies its author, link, description and image URL. addTracks
								// then receives the four string arrays read from the resource ids
								// in the intent, and build produces the new playlist.
								this.playlistExpander =
										new Playlist.PlaylistExpander(playlist.id,
												playlist.name);

								if (this.playlistExpander != null) {
									final String[] files =
											resources.getStringArray(
													filesResId);
									final String[] titles =
											resources.getStringArray(
													titlesResId);
									final String[] descriptions =
											resources.getStringArray(
													descriptionsResId);
									final String[] trackTypes =
											resources.getStringArray(
													trackTypesResId);
									this.playlistExpander.author =
											playlist.author;
									this.playlistExpander.link =
											playlist.link;
									this.playlistExpander.description =
											playlist.description;
									this.playlistExpander.imageUrl = playlist.imageUrl;

									newPlaylist = this.playlistExpander
											.addTracks(files, titles, descriptions,
													trackTypes)
											.build();
								}
							}
						}
					}

					// A cancel from onStartCommand during addTracks or build shows up here through
					// the expander, not through the cancelled flag checked earlier.
					if (this.playlistExpander != null &&
							this.playlistExpander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else {
						if (newPlaylist != null) {
							// AudioService learns of the expanded playlist before the broadcast
							// goes out and before any save.
							this.setStatus(PlaylistStatus.EXPANDED);
							// The expanded playlist is what gets passed here.
							AudioService.onPlaylistExpanded(newPlaylist);

							if (newPlaylist != null) {
								final Intent broadcastIntent = new Intent();

								broadcastIntent
										.setAction(
												BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// Replacing the loaded playlist means a later SAVE writes the
								// expanded version.
								setLoadedPlaylist(newPlaylist);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
										newPlaylist.id);

								this.broadcastManager.sendBroadcast(broadcastIntent);
							}

							if (saveAfterExpanding)
								this.savePlaylist(newPlaylist, filename);
						} else {
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							this.broadcastError(null, playlistId);
						}
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				final Playlist playlist = getLoadedPlaylist();
				String filename;

				this.setStatus(PlaylistStatus.SAVING);

				filename = intent.getStringExtra(EXTRA_FILENAME);
				// SAVE writes whatever getLoadedPlaylist returns. With nothing loaded, or with no
				// filename, savePlaylist reports ERROR_SAVING.
				this.savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here on the main thread because onHandleIntent would reach it only
		// after the current intent finished. The flag, the loader's cancel reason and the expander
		// cancel reach the worker through the volatile fields.
		if (intent != null &&
				ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;

			if (this.playlistStorage != null)
				this.playlistStorage.cancelReason
						= Playlist.PlaylistLoader.CancelReason.CANCELLED;

			if (this.playlistExpander != null)
				this.playlistExpander.cancel();

			this.stopSelf();
		}

		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Keeps the in-memory status, used in broadcasts, and the persisted status, read by
	 * readStatus, in step.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		SharedPreferences preferences = this.getSharedPreferences(
				PACKAGE + "." + PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// status as soon as setStatus returns.
				editor.commit();
			}
		}
	}

	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		long modified;
		long currentTime;
		long age;

		// The loader is stored in the field before reading, so a CANCEL arriving mid-read can set
		// its cancel reason.
		this.playlistStorage = new Playlist.PlaylistLoader();

		if (this.playlistStorage != null) {
			try {
				// The time is taken before the header is read, so the age is measured from when
				// the load started.
				currentTime = System.currentTimeMillis();

				this.playlistStorage.readHeader(this, filename);

				// A cancelled read without an error leaves the status at LOADING and returns null.
				// onHandleIntent then sees isCancelled and reports CANCELLED_LOADING.
				if (!this.playlistStorage.isCancelled() && !this.playlistStorage.hasError()) {
					modified = this.playlistStorage.lastModified;
					age = currentTime - modified;

					// Example: with the one-day limit, a file modified two hours ago has an age of
					// 7,200,000 ms and is read as FRESH. One modified two days ago (172,800,000
					// ms) is STALE and is not read. A negative age, from a modification time ahead
					// of the clock, is also STALE unless the limit is 0 or less.
					if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
						loadedPlaylist = this.playlistStorage.readPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent checks for
						// cancellation and sends the broadcast.
						AudioService.onPlaylistLoaded(loadedPlaylist);
					} else {
						this.setStatus(PlaylistStatus.STALE);
					}
				} else if (this.playlistStorage.hasError()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	/**
	 * On success it sets SAVED and sends BROADCAST_PLAYLIST_SAVED. It sets ERROR_SAVING and sends
	 * BROADCAST_ERROR on an IOException, or when the playlist or filename is null or the filename
	 * is empty.
	 */
	private void savePlaylist(final Playlist playlist,
	                          final String filename) {
		if (playlist != null && filename != null &&
				!"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);

			// A new loader wrapping the playlist replaces any earlier one, so onStartCommand and
			// onDestroy act on this write.
			this.playlistStorage = new Playlist.PlaylistLoader(playlist);

			if (this.playlistStorage != null) {
				try {
					this.playlistStorage.writePlaylist(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					this.broadcastPlaylistSaved(filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();

					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(filename, null);
				}
			}
		} else {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();

		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The error broadcast always carries the current status name, which tells receivers which
	 * phase failed. The filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(final String filename,
	                            final String playlistId) {
		Intent intent = new Intent();

		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());

		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);

		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		this.broadcastManager.sendBroadcast(intent);
	}
}
