/*
 * Runs playlist work on the IntentService worker thread. An incoming Intent asks to load, expand
 * or save, onHandleIntent dispatches it by action, and each outcome goes out as a local broadcast
 * that carries the filename, the playlist id or the status name. Every status change goes through
 * setStatus, which keeps it in a field and also commits it to private shared preferences, so
 * static helpers such as isLoadingOrExpanding can read it without a service instance. The loaded
 * or expanded playlist lives in a static field that expand and save read, so those requests only
 * have data after a load or a setCurrentPlaylist call. Cancel requests are caught in
 * onStartCommand on the main thread, where they set a flag and cancel the active loader or
 * expander while the worker is still busy.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588470327_21209a1936_PlaylistManager extends IntentService {

	/**
	 * The broadcast actions below are built from this prefix plus "broadcast.", and
	 * getActionPrefix exposes it so receivers can build the same strings.
	 */
	private static final String ACTION_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_21209a1936.PlaylistManager.";
	private static final String PACKAGE_NAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.";
	private static final String ACTION_PREFIX_BROADCAST = ACTION_PREFIX + "broadcast.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX_BROADCAST + "PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX_BROADCAST + "PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX_BROADCAST + "PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX_BROADCAST + "PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = ACTION_PREFIX_BROADCAST + "ERROR";

	/**
	 * These extras hold R.array resource ids for an expand request; an absent extra reads as 0.
	 */
	private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + "PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + "PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + "PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_FILENAME = PACKAGE_NAME + "PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + "PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MS = PACKAGE_NAME + "PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = PACKAGE_NAME + "PlaylistManager.extra.STATUS";

	/**
	 * Names the preferences file that holds the status, which setStatus writes and readStatus
	 * reads.
	 */
	private static final String PREFERENCES_NAME = PACKAGE_NAME + "Audioplayer_1588470327_21209a1936.PlaylistManager";

	private static final String PREFERENCE_STATUS = "STATUS";

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread, and both sides read and write them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives any one service instance and is shared by load, expand, save and the
	 * static getter and setter.
	 */
	private static Playlist currentPlaylist;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	public Audioplayer_1588470327_21209a1936_PlaylistManager() {
		super("Audioplayer_1588470327_21209a1936_PlaylistManager");
	}

	/**
	 * Sets max age to 0, and loadPlaylist only checks age when the limit is above 0, so a load
	 * started this way accepts a playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588470327_21209a1936_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MS, 0L);
		return intent;
	}

	/**
	 * Returns a playlist only when the load finished without cancel or failure and passed the age
	 * check; every other path returns null with a status set, except a cancel, which leaves status
	 * LOADING for onHandleIntent to replace with CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long oldestAllowed) {
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load runs, so age is measured from the start of this request.
				long loadingTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					// Cancelled or aborted.
					if (!loader.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Example: loadingTime 10,000 and timestamp 4,000 give age 6,000; with
					// oldestAllowed 5,000 the playlist is STALE, with 7,000 it passes. A negative
					// age, meaning a timestamp later than the load start, is also treated as
					// STALE.
					long age = loadingTime - loader.timestamp;
					if (oldestAllowed > 0 && (age < 0 || age > oldestAllowed)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					Playlist playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told here. Storing currentPlaylist and broadcasting the
					// result are left to onHandleIntent.
					AudioService.onPlaylistLoaded(playlist);
					return playlist;
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * Returns UNKNOWN when the key has never been written. A stored string that is not an enum
	 * name would make valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Read status code.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREFERENCE_STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1588470327_21209a1936_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * A null or empty filename, or a null playlist, ends with ERROR_SAVING and an error broadcast
	 * before any write is tried.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Check parameters.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// Save it.
		setStatus(PlaylistStatus.SAVING);
		// On failure, set status to ERROR_SAVING. If not, set it to
		// SAVED.
		loader = new Playlist.PlaylistLoader(playlist);
		// A fresh PlaylistLoader wraps the playlist so its save method can write it, and it
		// replaces any loader left from an earlier load.
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			// Reached only when save returned without throwing.
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updating the field and the preferences together keeps the instance's status, which
	 * broadcasts report, in step with what the static readers see.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFERENCE_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call right after setStatus already
				// sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * The current status name is always included, so receivers can tell which step failed;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast uses this manager, so it must be set before onHandleIntent runs, which
		// IntentService guarantees by calling onCreate first.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while status is SAVING because savePlaylist also runs its save
		// through the loader field.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load a playlist. Extras:
				// - EXTRA_FILENAME: name of the playlist to load
				// - EXTRA_MAX_AGE_MS (optional): maximum age of playlist
				setStatus(PlaylistStatus.LOADING);

				// Get parameters. File name is mandatory:
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra, the limit defaults to 86,400,000 ms (1000 × 60 × 60 × 24, one
				// day); createLoadIntent always sends 0, which turns the limit off.
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MS, 1000 * 60 * 60 * 24);
				if (filename != null && !"".equals(filename)) {
					// Load playlist and broadcast result:
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// A cancel takes precedence over any result, so a playlist that finished
					// loading just as the cancel arrived is still reported as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent intentResult = new Intent();
							intentResult.setAction(ACTION_PLAYLIST_LOADED);
							intentResult.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast is sent, so a receiver that calls
							// getCurrentPlaylist gets the new playlist.
							currentPlaylist = playlist;
							intentResult.putExtra(EXTRA_FILENAME, filename);
							intentResult.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(intentResult);
						}
					} else {
						Intent intentResult = new Intent();
						intentResult.setAction(ACTION_PLAYLIST_NOT_LOADED);
						intentResult.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is the one loadPlaylist set: STALE, NOT_FOUND or
						// ERROR_LOADING.
						intentResult.putExtra(EXTRA_STATUS, status.name());
						intentResult.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(intentResult);
					}
				} else {
					// File name was not provided.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand the current playlist. Extras:
				// - EXTRA_FILES_RES_ID: R.array id of a string array
				// with file
				// names for the expanded playlist
				// - EXTRA_TITLES_RES_ID: R.array id of a string array
				// with titles for the expanded playlist
				// - EXTRA_DESCRIPTIONS_RES_ID: R.array id of
				// a string array with
				// descriptions for the expanded playlist
				// - EXTRA_TRACK_TYPES_RES_ID: R.array id of a
				// string array with
				// track types for the expanded playlist
				setStatus(PlaylistStatus.EXPANDING);

				// Get the current playlist:
				Playlist currentPlaylist = Audioplayer_1588470327_21209a1936_PlaylistManager.currentPlaylist;
				// The static field is copied into a local once, so a setCurrentPlaylist call from
				// another thread cannot change which playlist this expansion uses.
				if (currentPlaylist != null) {
					// Save id for the broadcasts:
					String playlistId = currentPlaylist.id;

					// Get parameters:
					int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					// An id of 0 is not a valid resource id, so getStringArray below throws
					// Resources.NotFoundException for any of these extras that is absent.
					int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null filename passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// Do not expand if cancelled:
					Playlist expansion = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
					} else if (currentPlaylist != null) {
						// Expand:
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResourceId);
								String[] titles = resources.getStringArray(titlesResourceId);
								String[] descriptions = resources.getStringArray(descriptionsResourceId);
								String[] trackTypes = resources.getStringArray(trackTypesResourceId);
								expander.description = currentPlaylist.description;
								expander.artwork = currentPlaylist.artwork;
								expander.author = currentPlaylist.author;
								expander.category = currentPlaylist.category;
								// The new expander copies the current playlist's id, title,
								// description, artwork, author and category, so the expansion
								// keeps that metadata.
								expansion = this.expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
							}
						}
					}
					// Catches a cancel that onStartCommand delivered while expand was running.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expansion != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Set playlist on the AudioService
						AudioService.onPlaylistExpanded(expansion);
						if (expansion != null) {
							Intent intentResult = new Intent();
							intentResult.setAction(ACTION_PLAYLIST_EXPANDED);
							intentResult.addCategory(Intent.CATEGORY_DEFAULT);
							// The expansion replaces the static current playlist before the
							// broadcast, so later save or expand requests act on it.
							Audioplayer_1588470327_21209a1936_PlaylistManager.currentPlaylist = expansion;
							intentResult.putExtra(EXTRA_PLAYLIST_ID, expansion.id);
							broadcastManager.sendBroadcast(intentResult);
						}
						// Runs after the expanded broadcast, so status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							// Save the expanded playlist:
							savePlaylist(expansion, filename);
						}
					} else {
						// Broadcast error.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// There is no current playlist:
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Save the current playlist. Extras:
				// - EXTRA_FILENAME: name of the file for the playlist
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static field holds; when it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread as each Intent arrives, before it is queued, so a cancel takes
	 * effect even while the worker is inside a load or expand.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Cancel:
			// Mark us as cancelled. The onHandleIntent method will
			// check the cancelled field and change the status if
			// loading or expansion hasn't finished by then.
			cancelled = true;
			// Setting the cancel reason makes loader.isCancelled true, which loadPlaylist and
			// onHandleIntent check after load returns.
			if (loader != null) {
				loader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stop working.
			stopSelf();
		}
		// The cancel Intent is still passed on and queued, so it later reaches the empty
		// ACTION_CANCEL branch of onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
