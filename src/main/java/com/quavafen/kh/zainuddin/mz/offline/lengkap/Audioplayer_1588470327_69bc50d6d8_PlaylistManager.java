package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading and saving playlist files in the background, and
 * expanding playlists from string-array resources.
 *
 */
public class Audioplayer_1588470327_69bc50d6d8_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_69bc50d6d8.PlaylistManager.";
	private static final String PREFERENCES_NAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_69bc50d6d8.PlaylistManager";
	protected static final String STATUS_PREFERENCE = "STATUS";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
			
	private static final String BROADCAST_ACTION_PREFIX = ACTION_PREFIX
			+ "broadcast.";
	public static final String BROADCAST_LOADED_ACTION = BROADCAST_ACTION_PREFIX
			+ "PLAYLIST_LOADED";
	public static final String BROADCAST_NOT_LOADED_ACTION = BROADCAST_ACTION_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_EXPANDED_ACTION = BROADCAST_ACTION_PREFIX
			+ "PLAYLIST_EXPANDED";
	public static final String BROADCAST_SAVED_ACTION = BROADCAST_ACTION_PREFIX
			+ "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR_ACTION = BROADCAST_ACTION_PREFIX
			+ "ERROR";

	private static final String EXTRA_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";

	// one day
	private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;

	/**
	 * Static so the playlist outlives each service instance; IntentService stops itself once its
	 * queue is empty.
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by ACTION_CANCEL on the main thread and never cleared, so it also covers any later
	 * intent still queued in this instance.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * Create an intent to tell PlaylistManager to load a named playlist.
	 * 
	 * @param filename name of the file containing the playlist.
	 * @return the load intent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null,
				context, Audioplayer_1588470327_69bc50d6d8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the age check in loadPlaylist, so an explicit load never returns
		// STALE.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	/**
	 * Get the action prefix.
	 * 
	 * @return action prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Get the playlist most recently loaded, expanded or set.
	 * 
	 * @return the playlist or null if there is none.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Get the last saved status of the service.
	 * 
	 * @return status of the service.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// Reads the persisted status rather than the field, so callers without a service instance
		// see the last status written.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
			PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_PREFERENCE)) {
			// valueOf throws if the stored name no longer matches a PlaylistStatus constant.
			status = PlaylistStatus
					.valueOf(prefs.getString(STATUS_PREFERENCE,
							PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		// Expanding counts as loading, so callers wait for either step before using the playlist.
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static void setCurrentPlaylist(final Playlist currentPlaylist) {
		Audioplayer_1588470327_69bc50d6d8_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	public Audioplayer_1588470327_69bc50d6d8_PlaylistManager() {
		super("Audioplayer_1588470327_69bc50d6d8_PlaylistManager");
	}

	/**
	 * Create a playlist by loading it from a file.
	 * 
	 * @param playlistFileName name of the file from which to load the playlist.
	 * @param maxAgeInMillis max age of playlist file in milliseconds or 0 to ignore; if a max age
	 *            is given and the playlist file exists but is too old, returns null.
	 * @return playlist loaded from the named file, or null if no playlist file exists, the file
	 *         exists but is too old, or there is an error loading the file.
	 */
	private Playlist loadPlaylist(final String playlistFileName,
			final long maxAgeInMillis) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Time is taken before opening, so a file touched during the open gives a negative
				// age and is treated as too old.
				long now = System.currentTimeMillis();
				loader.open(this, playlistFileName);
				// When the open was cancelled, status stays LOADING here and the caller reports the
				// outcome.
				if (! loader.isCancelled() && ! loader.hasError()) {
					long age = now - loader.lastModified;
					// Age must lie in 0..maxAge; with maxAge one day, a file modified 25 hours ago
					// is STALE and playlist stays null.
					boolean notTooOld = maxAgeInMillis <= 0 ||
							(age >= 0 && age <= maxAgeInMillis);
					if (notTooOld) {
						playlist = loader.load(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (! loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Save the playlist to a file.
	 * 
	 * @param playlist a Playlist (possibly null).
	 * @param playlistFileName the name of the file to save; if null or empty, an error is broadcast.
	 */
	private void savePlaylist(final Playlist playlist,
			final String playlistFileName) {
		// A null playlist or an empty name falls through to ERROR_SAVING, just like an
		// IOException.
		if (playlist != null && playlistFileName != null
				&& ! "".equals(playlistFileName)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, playlistFileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(playlistFileName);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFileName, null);
	}

	/**
	 * Save the status of the service.
	 * 
	 * @param status status of the service.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The status is also persisted so getStatus works from other components and across
		// instances.
		saveStatus(STATUS_PREFERENCE, status);
	}

	/**
	 * Save a status under a key in preferences.
	 * 
	 * @param key the key.
	 * @param value the value.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, which is acceptable here because this runs on the
				// IntentService worker thread.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast a playlist saved intent.
	 * 
	 * @param filename name of file where saved
	 */
	private void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_SAVED_ACTION);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
	}

	/**
	 * Broadcast an error intent.
	 * 
	 * @param playlistFileName the name of the file for loaded or saved playlist.
	 * @param playlistId id of playlist that couldn't be expanded.
	 */
	private void broadcastError(String playlistFileName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR_ACTION);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra takes the current status, so setStatus must be called before any
		// broadcastError.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (playlistFileName != null) {
			broadcast.putExtra(EXTRA_FILENAME, playlistFileName);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcast);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager
				.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running save is not interrupted, so a playlist file is not left half written when the
		// service stops.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.cancelReason = Playlist.PlaylistLoader.CancelReason.STOPPED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeInMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
				if (filename != null && ! "".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename,
							maxAgeInMillis);
					// Cancellation is checked before the result, so a playlist loaded just before
					// a cancel is still reported as cancelled.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						currentPlaylist = playlist;
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_LOADED_ACTION);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID,
								playlist.id);
						broadcaster.sendBroadcast(broadcast);
					}
					else {
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_NOT_LOADED_ACTION);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcast);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Expansion always starts from the playlist held at this moment, the one most
				// recently loaded or set.
				final Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand != null) {
					final String playlistId = playlistToExpand.id;
					// A resource id of 0 is passed straight to getStringArray, so all four ids
					// must be supplied.
					final int filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(
							EXTRA_FILENAME);
					// A missing filename is not "", so it still allows saving; savePlaylist then
					// reports an error for the null name.
					final boolean saveAfterExpanding =
							! "".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
					}
					else if (playlistToExpand != null) {
						final Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(
									playlistToExpand.id, playlistToExpand.title);
							if (expander != null) {
								final String[] files = res
										.getStringArray(filesResId);
								final String[] titles = res
										.getStringArray(titlesResId);
								final String[] descriptions = res
										.getStringArray(descriptionsResId);
								final String[] trackTypes = res
										.getStringArray(trackTypesResId);
								expander.description = playlistToExpand.description;
								expander.category = playlistToExpand.category;
								expander.artwork = playlistToExpand.artwork;
								expander.options = playlistToExpand.options;
								playlist = expander
										.withTracks(files, titles, descriptions,
												trackTypes).build();
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The listener receives the expanded playlist, as does the broadcast.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_EXPANDED_ACTION);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							broadcaster.sendBroadcast(broadcast);
						}
						// Saving happens after the expanded broadcast, so receivers can get
						// EXPANDED followed by SAVED or ERROR.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
			
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handled here rather than in onHandleIntent, because the worker thread handles
			// intents one at a time and a queued cancel would run only after the current job.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.cancelReason = Playlist.PlaylistLoader.CancelReason.STOPPED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
