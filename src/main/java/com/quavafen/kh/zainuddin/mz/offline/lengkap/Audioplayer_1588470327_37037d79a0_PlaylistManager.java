/*
 * Runs playlist jobs one at a time on a background worker thread: loading a saved playlist file,
 * expanding the current playlist with tracks from string-array resources, and saving it. Each job
 * moves a PlaylistStatus that is kept in a field and also written to SharedPreferences, so other
 * components can poll it through readStatus and the is... helpers. Results go out as local
 * broadcasts, and loaded or expanded playlists are also handed to AudioService. The playlist
 * itself is held in a static field shared with other classes. A cancel intent is handled in
 * onStartCommand on the main thread, which flags the live loader or expander.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.quavafen.kh.zainuddin.mz.offline.lengkap.Playlist.PlaylistExpander;
import com.quavafen.kh.zainuddin.mz.offline.lengkap.Playlist.PlaylistLoader;
import com.quavafen.kh.zainuddin.mz.offline.lengkap.Playlist.PlaylistLoader.CancelReason;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588470327_37037d79a0_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name starts with this prefix; getActionPrefix exposes it so
	 * receivers can build matching filters.
	 */
	private static final String ACTION_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_37037d79a0.PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	/**
	 * Extra keys use their own prefix, not ACTION_PREFIX, so senders and receivers must use these
	 * exact strings.
	 */
	private static final String EXTRA_FILENAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS";
	
	/**
	 * Preferences file holding only the last status, stored as the enum's name() under KEY_STATUS.
	 */
	private static final String PREFS_NAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_37037d79a0.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	/**
	 * Static, so it outlives one service instance and is shared through getCurrentPlaylist and
	 * setCurrentPlaylist; this class replaces it only after a successful load or expand.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a cancel intent; once true it stays true for the rest of this instance, so every
	 * later load or expand it handles reports as cancelled.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1588470327_37037d79a0_PlaylistManager() {
		super("Audioplayer_1588470327_37037d79a0_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist skip the staleness check, so a playlist loaded this way is
	 * used however old its file is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588470327_37037d79a0_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the playlist only when loading succeeded and the file is fresh enough; otherwise it
	 * returns null and leaves the outcome in status (STALE, NOT_FOUND or ERROR_LOADING). After a
	 * cancel, status is left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
		loader = new PlaylistLoader();
		Playlist playlist = null;
		
		if (loader != null) {	
			try {
				// The time is taken before the load, so time spent reading the file does not count
				// towards the file's age.
				long timeMillisec = System.currentTimeMillis();
				loader.load(this, filename);
				
				if (!loader.isCancelled() && !loader.isFailed()) {
					// Example: with maxAgeMillisec 86400000 and a file timestamp one hour old,
					// diffMillisec is 3600000, so the playlist is fresh; at 25 hours it is stale.
					long diffMillisec = timeMillisec - loader.timestamp;
					
					// A negative difference means the file's timestamp lies in the future, and
					// that also counts as stale.
					if (maxAgeMillisec > 0 && (diffMillisec < 0 || diffMillisec > maxAgeMillisec)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.createPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService gets the playlist here, before onHandleIntent stores it in
						// currentPlaylist and broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Works from any component whether or not the service is running. It returns UNKNOWN when the
	 * key is absent; stored values come from name(), so valueOf maps them back.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedSettings = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        
        if (sharedSettings != null) {
        	if (sharedSettings.contains(KEY_STATUS)) {
        		status = PlaylistStatus.valueOf(sharedSettings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        	}
        }
        
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * A null playlist, a null filename or an empty filename skips the write and is reported like
	 * an I/O failure: status ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist p, String filename) {
		boolean error = false;
		
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The loader is rebuilt around the playlist to save; this replaces any loader left
			// from an earlier load.
			loader = new PlaylistLoader(p);
			
			if (loader != null) {
				try {
					loader.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
	
					broadcastPlaylistSaved(filename);
				} catch (IOException ex) {
					ex.printStackTrace();
					error = true;
				}
			}
		} else {
			error = true;
		}
		
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the field and the preferences in step, so readStatus in another component sees the
	 * same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}

	private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedSettings = getSharedPreferences(PREFS_NAME, 0);
        
        if (sharedSettings != null) {
        	SharedPreferences.Editor editor = sharedSettings.edit();
        	
        	if (editor != null) {
        		editor.putString(key, status.name());
        		
        		// commit writes synchronously, so the status is on disk before the next step; this
        		// is acceptable because it runs on the worker thread, apart from onCreate.
        		editor.commit();
        	}
        }
	}

	/**
	 * Puts the current status in the broadcast, which lets the receiver tell which failure
	 * happened. Filename and playlist id are attached only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		
        intent.setAction(ACTION_PLAYLIST_ERROR);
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
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * The three helpers below read the persisted status, not the field, so they reflect the latest
	 * job of any instance.
	 */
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
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While SAVING, the loader is left alone, so a save in progress is not marked cancelled on
		// destroy; a pending or running expander is always cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.cancelReason = CancelReason.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();		
	}

	/**
	 * Called on the single worker thread, one intent at a time. For each action it sets a starting
	 * status first, so the pollers see the job as soon as it begins.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, files older than 86400000 ms (24 hours) are treated as
				// stale.
				long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisec);
					
					// Cancellation is checked after loading returns, so a cancel that came in
					// during the load wins over any result.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent intent2 = new Intent();
								
						        intent2.setAction(ACTION_PLAYLIST_LOADED);
						        intent2.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced only here, on success; a failed or
								// stale load keeps the previous playlist.
								currentPlaylist = playlist;
						        intent2.putExtra(EXTRA_FILENAME, filename);
						        intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						        
						        broadcastManager.sendBroadcast(intent2);
							}
						} else {
							// The status sent here is the one loadPlaylist left: STALE, NOT_FOUND
							// or ERROR_LOADING.
							Intent intent3 = new Intent();
							
					        intent3.setAction(ACTION_PLAYLIST_NOT_LOADED);
					        intent3.addCategory(Intent.CATEGORY_DEFAULT);
					        intent3.putExtra(EXTRA_STATUS, this.status.name());
					        intent3.putExtra(EXTRA_FILENAME, filename);
					        broadcastManager.sendBroadcast(intent3);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever playlist is current; if none is set, it fails at
				// once with no playlist id.
				Playlist playlist = Audioplayer_1588470327_37037d79a0_PlaylistManager.currentPlaylist;
				
				if (playlist != null) {
					String playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					// The four resource ids are read with a default of 0 when an extra is missing.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off the save after expanding. A null filename with
					// the flag set still reaches savePlaylist, which reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
					} else if (playlist != null) {
						Resources resources = getResources();
						
						if (resources != null) {
							// The new playlist keeps the current id and name; description,
							// artwork, category and language are copied across below.
							expander = new PlaylistExpander(playlist.id, playlist.name);
							
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.description = playlist.description;
								expander.artwork = playlist.artwork;
								expander.category = playlist.category;
								expander.language = playlist.language;
								// The four arrays are passed in this order, presumably matched by
								// index, one entry per track.
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// expander.cancel from onStartCommand can land while addTracks runs; checking
					// here reports CANCELLED_EXPANDING even if a playlist was built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// The service is given the expanded playlist with the added tracks.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							Intent intent2 = new Intent();
							
					        intent2.setAction(ACTION_PLAYLIST_EXPANDED);
					        intent2.addCategory(Intent.CATEGORY_DEFAULT);
					        currentPlaylist = expandedPlaylist;
					        intent2.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					        
					        broadcastManager.sendBroadcast(intent2);
						}

						// The save runs only after the expanded playlist is stored and broadcast,
						// so a save failure does not undo the expansion.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again and then checks its arguments, so a missing
				// playlist or filename ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the running job
	 * immediately instead of waiting behind it. The intent is still passed to super, and
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			
			if (loader != null) {
				loader.cancelReason = CancelReason.CANCELLED;
			}
			
			if (expander != null) {
				expander.cancel();
			}
			
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
