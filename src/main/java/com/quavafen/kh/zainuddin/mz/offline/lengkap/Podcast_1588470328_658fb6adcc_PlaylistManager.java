package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService yang loads, expands dan saves Playlist objects
 * menggunakan Playlist.PlaylistLoader dan Playlist.PlaylistExpander.
 * 
 * Service ini dijalankan dengan {@link Context#startService(Intent)}
 * dengan the following intent actions:
 * <ul>
 * <li>{@link #ACTION_LOAD} - Loads playlist dari internal app storage</li>
 * <li>{@link #ACTION_SAVE} - Saves playlist ke internal app storage</li>
 * <li>{@link #ACTION_EXPAND} - Expands the current playlist from resource arrays</li>
 * <li>{@link #ACTION_CANCEL} - Cancels any loading/expanding operations</li>
 * </ul>
 */
public class Podcast_1588470328_658fb6adcc_PlaylistManager extends IntentService {
	
	/**
	 * The Broadcasts when the playlist was saved
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Broadcast when the playlist was loaded (includes the file name and playlist ID)
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast when the playlist was expanded. (includes the playlist ID)
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Broadcast ketika terdapat error di PlaylistManager
	 */
	public static final String BROADCAST_ERROR = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.ERROR";
	/**
	 * Broadcast ketika playlist file not loaded
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		
	/**
	 * Intent Action to load a Playlist object from internal app storage
	 */
	public static final String ACTION_LOAD = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.action.LOAD";
	/**
	 * Intent Action to save the Playlist into internal app storage
	 */
	public static final String ACTION_SAVE = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.action.SAVE";
	/**
	 * Intent Action to expand the current Playlist with the metadata from string array resources
	 */
	public static final String ACTION_EXPAND = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.action.EXPAND";
	/**
	 * Intent Action to cancel any loading/expanding operations
	 */
	public static final String ACTION_CANCEL = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.action.CANCEL";
		
	/**
	 * This extra provides the file name of the file to read or write
	 */
	public static final String EXTRA_FILENAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME";
	/**
	 * This extra provides the maximum age of a saved playlist that may still be loaded
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * This extra provides the Playlist status
	 */
	public static final String EXTRA_STATUS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS";
	/**
	 * This extra provides the Playlist ID value
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * This extra provides the string array resource ID of the files metadata
	 */
	public static final String EXTRA_FILES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * This extra provides the string array resource ID of the titles metadata
	 */
	public static final String EXTRA_TITLES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * This extra provides the string array resource ID of the descriptions metadata
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * This extra provides the string array resource ID of the track types metadata
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * This extra tells whether the expanded playlist is saved right away
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	
	/**
	 * Static so it outlives the service instance; it is replaced only after a successful load or
	 * expand, never cleared on failure.
	 */
	private static Playlist currentPlaylist; // Currently loaded/created Playlist object
	
	/**
	 * Mirrored to SharedPreferences by setStatus so other components can read the state through
	 * readStatus without a service instance.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set from onStartCommand on the main thread and read on the worker thread, hence volatile; it
	 * is never reset, so once set every later load or expand in this instance reports
	 * cancellation.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcaster;
	
	public Podcast_1588470328_658fb6adcc_PlaylistManager() {
		super(Podcast_1588470328_658fb6adcc_PlaylistManager.class.getSimpleName());
	}
	
	public static String getActionPrefix() {
		return "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.";
	}
	
	/* package-local */ 
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/* SharedPreferences constants */
	private static final String PREF_NAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager";
	private static final String PREF_STATUS_KEY = "STATUS";
	
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as loading, so callers polling isLoading see a busy state for the whole
		// expand step.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) ? true : false;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING ? true : false);
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING also counts as saving because an expand may end in a save when
		// EXTRA_SAVE_AFTER_EXPANDING is set.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING ? true : false);
	}
	
	/*
	 * Utility Sub-Methods untuk reading the PlaylistManager's current status
	 * and common actions
	 */
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(Podcast_1588470328_658fb6adcc_PlaylistManager.PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS_KEY)) {
				// valueOf throws IllegalArgumentException if the stored name no longer matches a
				// PlaylistStatus constant, for example after an enum rename.
				result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return result;
	}

	static Intent createLoadIntent(Context context, String filename) {
			
			Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1588470328_658fb6adcc_PlaylistManager.class);
			intent.putExtra(EXTRA_FILENAME, filename);
			// A max age of 0 disables the age check, so this intent accepts a saved playlist of
			// any age.
			intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
			return intent;
		}
		

	/**
	 * Sub Method ketika meminta PlaylistManager untuk loads a previously-saved
	 * file
	 * @param filename
	 * @param allowedAgeMillisecs 
	 * @return the loaded playlist, atau null
	 */

	private Playlist loadPlaylist(String filename, long allowedAgeMillisecs) {
		Playlist result = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					// If the loader was canceled for any reason, just return early
					return result;
				}
				
				// Measured against the time taken before open, so the time spent opening the file
				// is not counted toward the age.
				long playlistAge = now - loader.timestamp;
				
				/*
				 * allowedAgeMillisecs = 0 translates to always return the saved
				 * version. Setiap value > 0 only accepts the saved playlist
				 * when the difference between the current system
				 * time dan the time stored with the playlist
				 * <b>DOES NOT EXCEED</b> the maximum allotted age.
				 */
				
				if (allowedAgeMillisecs > 0) {
					// Return null if playlist is older than allowed maximum age
					if (playlistAge < 0 || (playlistAge > allowedAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
				}
				
				// If we got here, the playlist have an acceptable age, so return it
				result = loader.load(this);
				setStatus(PlaylistStatus.FRESH);
				
				// Called only on the accepted path; stale, missing or failed loads never reach
				// AudioService.
				AudioService.onPlaylistLoaded(result);
			} catch (FileNotFoundException e) {
				// Missing file and other I/O errors set different statuses so receivers of
				// BROADCAST_PLAYLIST_NOT_LOADED can tell them apart via EXTRA_STATUS.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	

	/**
	 * Sub Method ketika meminta PlaylistManager untuk save its current contents
	 * @param playlist
	 * @param filename
	 */

	private void savePlaylist(Playlist playlist, String filename) {
		/*
		 * DIsini dapat dipanggil oleh ACTION_EXPAND (dengan save flag diset dan nilai playlist tidak null) atau
		 * intent dengan ACTION_SAVE.
		 */
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a later cancel or onDestroy sees the saving loader
			// rather than any earlier loading one.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here keeps the ERROR_SAVING path below for null playlist, null or
					// empty filename, and IOException alike.
					return; // If the save succeeds, return early
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// error saving the Playlist
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	 
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(PREF_STATUS_KEY, newStatus);
	}

	private void saveStatus(String statusKey, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(Podcast_1588470328_658fb6adcc_PlaylistManager.PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(statusKey, newStatus.name());
				// commit writes synchronously, so the status is persisted before readStatus in
				// another component can observe it.
				editor.commit();
			}
		}
		
	}
	
	/*
	 * Sub Methods within onHandleIntent() for broadcasting events to any interested recipients
	 */
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
	Intent intent = new Intent();
	intent.setAction(BROADCAST_ERROR);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	
	// Carries the status set just before the call, which is how receivers learn which operation
	// failed.
	intent.putExtra(EXTRA_STATUS, status.name());
	if (filename != null) {
		intent.putExtra(EXTRA_FILENAME, filename);
	}
	if (playlistId != null) {
		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	}
	
	broadcaster.sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running save is deliberately not cancelled on destroy, so an in-progress write can
		// finish.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				/*
				 * Fields (yang diberikan oleh intent ini ketika starting service untuk load) 
				 */
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				
				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
				
				// Checked after loadPlaylist returns, so a cancel during loading discards any
				// result even if it was read fully.
				if (cancelled || 
						(loader != null && loader.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
					
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
								
				if (loadedPlaylist != null) {
					broadcastPlaylistLoaded(filename, loadedPlaylist);	
			}
				else {
					Intent noPlaylistIntent = new Intent();
					noPlaylistIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					noPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// Status here is STALE, NOT_FOUND or ERROR_LOADING as set inside loadPlaylist.
					noPlaylistIntent.putExtra(EXTRA_STATUS, status.name());
					noPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(noPlaylistIntent);
				}
			}
		
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				// Read once so a concurrent load replacing the static field cannot swap the source
				// mid-expand.
				Playlist sourcePlaylist = currentPlaylist;
				
				// jika nilai playlist null/invalid, quit; otherwise start the playlist expander
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				String playlistId = sourcePlaylist.id;
				
				/*
				 * Fields (provided by the client that starts the service for expanding)
				 */
				
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this check; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				boolean save = ((!"".equals(saveFilename)) && intent.getBooleanExtra(
										EXTRA_SAVE_AFTER_EXPANDING, false));
				
				/*
				 * The PlaylistManager may already be CANCEL ed while starting service,
				 * so quit if thats the case. Otherwise, create a new playlist
				 * expander and run it
				 */
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					expandedPlaylist = null;
				}
				else if (sourcePlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
						if (expander != null) {
							String[] filesMetatdata = resources.getStringArray(filesResId);
							String[] titlesMetatdata = resources.getStringArray(titlesResId);
							String[] descsMetatdata = resources.getStringArray(descsResId);
							String[] trackTypesMetatdata = resources.getStringArray(trackTypesResId);
							
							/* Merge data dari current playlist ke playlist baru */
							expander.currentIndex = sourcePlaylist.currentIndex;
							expander.repeatMode = sourcePlaylist.repeatMode;
							expander.position = sourcePlaylist.position;
							expander.shuffle = sourcePlaylist.shuffle;
							
							expandedPlaylist = expander.expand(
									filesMetatdata, titlesMetatdata, descsMetatdata, trackTypesMetatdata).getResult();							
						}
					}
				}
					
				/* 
				 * If Expand task diabatalkan for any reason, just return early 
				 */
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				/*
				 * Broadcast kalau playlist suceeded (error task ditunjukaan dengan null expandedPlaylist)
				 * dan update field static nilai variable sebelum keluar
				 */
				
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// Receives the expanded playlist, and is called before currentPlaylist is
					// replaced.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					if (expandedPlaylist != null) {
						final Intent intent1 = new Intent();
						intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
						intent1.addCategory(Intent.CATEGORY_DEFAULT);
						// Updated before the broadcast so receivers calling getCurrentPlaylist see
						// the expanded playlist.
						currentPlaylist = expandedPlaylist;
						intent1.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						
						broadcaster.sendBroadcast(intent1);
					}
					
					/*
					 * Save the playlist right away (if necessary)
					 */
					if (save) {
						savePlaylist(expandedPlaylist, saveFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}

			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is done in onStartCommand()
			}
		}
		
		

	}

/*
 * Cancel requests are handled here right away, before they reach the
 * queue of onHandleIntent().
 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			
			if (intent != null) {
				String action = intent.getAction();
				if (ACTION_CANCEL.equals(action)) {
					// Runs on the main thread immediately, so it takes effect even while
					// onHandleIntent is busy with an earlier intent.
					cancelled = true;
					if (loader != null) {
						loader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
					}
					if (expander != null) {
						expander.cancel();
					}
					
					// Stops the service once queued work drains; onDestroy then cancels any loader
					// or expander still active.
					stopSelf();
				}
			}
			
			return super.onStartCommand(intent, flags, startId);
		}

		/*
		 * Broadcast an intent dengan informasi when the Playlist was loaded, dan include
		 * file name dan playlist ID dalam intent payload.
		 */
		private void broadcastPlaylistLoaded(String filename, Playlist loadedPlaylist) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// The static playlist is replaced only when a load succeeds and is not cancelled.
			currentPlaylist = loadedPlaylist;
			
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
			
			broadcaster.sendBroadcast(intent);
		}
}
