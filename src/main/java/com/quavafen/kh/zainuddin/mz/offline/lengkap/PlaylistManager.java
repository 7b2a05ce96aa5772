/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast carrying a filename, playlist id or status name.
 * Each step records a PlaylistStatus in a volatile field and in shared preferences, which
 * readStatus, isLoading, isExpanding and isSaving read back. Expand and save work from a static
 * current playlist, set by a successful load or expand or by setCurrentPlaylist. Cancel requests
 * are handled on the main thread in onStartCommand and reach the worker through volatile fields.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A service that handles long running tasks for the audio player, such as loading, expanding
 * and saving playlists. The long running tasks are done in the background thread of this
 * IntentService, and their results are reported through local broadcasts.
 */
public class PlaylistManager extends IntentService {
	static final String ACTION_CANCEL = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_74db610643.PlaylistManager.action.CANCEL";
	static final String ACTION_EXPAND = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_74db610643.PlaylistManager.action.EXPAND";
	static final String ACTION_LOAD = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_74db610643.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_74db610643.PlaylistManager.action.SAVE";
	static final String BROADCAST_ERROR = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_74db610643.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_74db610643.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	final static String BROADCAST_PLAYLIST_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_74db610643.PlaylistManager.broadcast.PLAYLIST_LOADED";
	final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_74db610643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	final static String BROADCAST_PLAYLIST_SAVED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_74db610643.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String EXTRA_FILENAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME";
	final static String EXTRA_MAX_AGE_MILLISECS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID";
	final static String EXTRA_DESCRIPTIONS_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final static String EXTRA_TRACK_TYPES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private final static String PREFS_NAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_74db610643.PlaylistManager";
	private final static String STATUS_PREF_KEY = "STATUS";
	/**
	 * Shared by every instance and by static callers; expand and save requests read it, so one of
	 * them needs a prior load, expand or setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Set from onStartCommand on the main thread and read by the worker; nothing in this class
	 * sets it back to false, so once set, later loads and expands in the same instance end as
	 * cancelled.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Replaced by each load and save; onDestroy and onStartCommand reach it from the main thread
	 * to mark it cancelled.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	/**
	 * Holds the value setStatus last persisted; error and not-loaded broadcasts report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public PlaylistManager() {
		super("Audioplayer_1588470327_74db610643_PlaylistManager");
	}
	
	private Intent createBroadcastIntent(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the staleness check in loadPlaylist, so a playlist loaded
		// through this intent is used whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns the stored playlist only when loading finished without cancel or failure and the
	 * timestamp is within maxAgeMilliSecs; otherwise returns null, with the reason left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		playlistStore = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (playlistStore != null) {
			try {
				// The time is taken before loading, so time spent reading the file does not count
				// towards the age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					long age = now - playlistStore.timestamp;
					// Example: with a limit of DAY_IN_MILLIS (86,400,000) and a timestamp
					// 90,000,000 ms before now, the age is over the limit, giving STALE and null;
					// a timestamp later than now gives a negative age and is also STALE.
					if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null &&
			prefs.contains(STATUS_PREF_KEY)) {
			// A stored name that is not a PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException.
			result = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public static String getPrefsName() {
		return "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_74db610643.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Saves only when a playlist and a non-empty filename are given and the store writes without
	 * IOException; every other case, including a null current playlist, ends as ERROR_SAVING with
	 * an error broadcast carrying the filename, which may be null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if (playlist != null &&
			filename != null &&
			!"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				success = true;
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Field and preferences are updated together, so broadcasts and readStatus callers see the
	 * same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS_PREF_KEY, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = createBroadcastIntent(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so the status is stored before the step that set
				// it goes on.
				editor.commit();
			}
		}
	}
	
	/**
	 * Callers set status first, because the broadcast carries status.name() read at send time;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = createBroadcastIntent(BROADCAST_ERROR);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus readStatus = readStatus(contextWrapper);
		// EXPANDING counts as loading here and as saving in isSaving, so both report true during
		// an expand.
		return (readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus readStatus = readStatus(contextWrapper);
		return (readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not marked cancelled when the service is destroyed; a pending or
		// running load is.
		if (status != PlaylistStatus.SAVING &&
			playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Intent broadcastIntent;
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is missing the age limit defaults to one day; createLoadIntent
				// passes 0 instead, which disables the check.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				
				if (filename == null ||
					"".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// The expander check also catches an expander left cancelled by an earlier expand
				// in this instance.
				if (cancelled ||
					(playlistStore != null && playlistStore.isCancelled()) ||
					(playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						broadcastIntent = createBroadcastIntent(BROADCAST_PLAYLIST_LOADED);
						// The loaded playlist becomes the base for later expand and save requests.
						PlaylistManager.currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// status here holds the reason loadPlaylist set, such as STALE, NOT_FOUND or
					// ERROR_LOADING.
					broadcastIntent = createBroadcastIntent(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);					
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// With no current playlist the request ends as ERROR_EXPANDING with a null
				// playlist id.
				Playlist unexpandedPlaylist = currentPlaylist;
				String playlistID = null;
				if (unexpandedPlaylist != null) {
					playlistID = unexpandedPlaylist.id;
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so with the save flag set it reaches
					// savePlaylist and ends as ERROR_SAVING; an empty one skips saving.
					boolean save = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
					} else if (unexpandedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResID);
								String[] titles = resources.getStringArray(titlesResID);
								String[] descriptions = resources.getStringArray(descriptionsResID);
								String[] trackTypes = resources.getStringArray(trackTypesResID);
								playlistExpander.description = unexpandedPlaylist.description;
								playlistExpander.album = unexpandedPlaylist.album;
								playlistExpander.artist = unexpandedPlaylist.artist;
								playlistExpander.genre = unexpandedPlaylist.genre;

								playlist = playlistExpander.setTracks(
										files,
										titles,
										descriptions,
										trackTypes
								).expand();
							}
						}
					}
					// Cancellation is checked first, so an expander cancelled mid-run reports
					// CANCELLED_EXPANDING even if expand returned a playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
						return;
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The service is told about the expanded playlist, which currentPlaylist
						// also becomes.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcastIntent2 = createBroadcastIntent(BROADCAST_PLAYLIST_EXPANDED);
							PlaylistManager.currentPlaylist = playlist;
							broadcastIntent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent2);
						}
						// Saving runs after the expanded broadcast and replaces EXPANDED with
						// SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current, which may be null and then ends as
				// ERROR_SAVING.
				savePlaylist(PlaylistManager.currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread for each start request before the intent is queued, so a cancel
		// takes effect while the worker is still busy with an earlier request.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still passed on to the queue, where onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
