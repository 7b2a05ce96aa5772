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
 * This class manages playlists. Playlists are loaded in the background
 * (this class extends IntentService for that), and the results are
 * broadcast through a LocalBroadcastManager.
 */
public class Audioplayer_1588470327_090d90f5ec_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX =
			"com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_090d90f5ec.PlaylistManager.";

    private static final String EXTRA_PREFIX =
			"com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.";

    // Shared preferences file and key under which the status is kept.
    private static final String PREFERENCES_NAME =
			"com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_090d90f5ec.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
	
    /**
     * Possible actions to be performed by this class.
     * Supported actions are:
     *   - load a playlist (this replaces any existing playlist)
     *   - expand the existing playlist
     *   - save an existing playlist to file
     *   - cancel the loading, expanding or saving
     */
    public static final String ACTION_LOAD =
    		ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND =
    		ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE =
    		ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL =
    		ACTION_PREFIX + "action.CANCEL";

    /**
     * Extras for messages received by this class.
     */
    public static final String EXTRA_PLAYLIST_FILES_RES_ID =
    		EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_PLAYLIST_TITLES_RES_ID =
    		EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_PLAYLIST_DESCRIPTIONS_RES_ID =
    		EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_PLAYLIST_TRACK_TYPES_RES_ID =
    		EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
    		EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MSECS =
    		EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME =
    		EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID =
			EXTRA_PREFIX + "extra.PLAYLIST_ID";

	/**
     * Extras for messages broadcast by this class.
     */
	public static final String EXTRA_PLAYLIST_STATUS =
			EXTRA_PREFIX + "extra.STATUS";
	
	/**
     * Broadcast-actions supported by the class.
     */
	public static final String BROADCAST_PLAYLIST_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR =
			ACTION_PREFIX + "broadcast.ERROR";

	/**
     * Data members.
     */
	private LocalBroadcastManager broadcaster;
	/**
	 * Written from onStartCommand on the main thread and read in onHandleIntent on the worker
	 * thread, so volatile keeps the cancel request visible.
	 */
	private volatile boolean cancelled;
	// Loaded playlist.
	private static Playlist loadedPlaylist;
	// The object that loads playlists:
    private volatile Playlist.PlaylistLoader loader;
	// The object that expands playlists:
	private volatile Playlist.PlaylistExpander expander;
	// Keep track of status of the class.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Constructor.
	 */
	public Audioplayer_1588470327_090d90f5ec_PlaylistManager() {
		super(Audioplayer_1588470327_090d90f5ec_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Create the intent that loads a playlist,
	 * given a playlist filename.
	 * @param context Context in which the intent is to be used.
	 * @return Intent a properly created intent ready to be used.
	 */
    static Intent createLoadIntent(Context context, 
                                   String playlistFilename) {
        // The component class makes this an explicit intent, so only this service receives it.
        Intent intent = new Intent(ACTION_LOAD, null, context, 
                Audioplayer_1588470327_090d90f5ec_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        // A maximum age of zero disables the staleness check.
        long millis = 0;
 		// Stored as a long so getLongExtra finds it; with zero the 86400000 ms (one day) default
 		// in onHandleIntent never applies.
 		intent.putExtra(EXTRA_MAX_AGE_MSECS, millis);
        return intent;
    }
	
	/**
	 * Load a playlist given a playlist filename.
	 * @return the loaded playlist, or null.
	 */
    private Playlist loadPlaylist(String playlistFilename, 
    		long maxAgeMSecs) {
        
    	Playlist playlist = null;
        // Save reference for potential cancellation.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
	    	try {
	    		// Time is taken before loading, so a slow load does not add to the playlist's
	    		// measured age.
	    		long nowMSecs = System.currentTimeMillis(); 
	        	// Load the playlist.
	    		loader.load(this, playlistFilename);
	    		
	    		// A cancelled load returns null without setting a status, leaving LOADING in
	    		// place for the caller to resolve; a failed load sets ERROR_LOADING first.
	    		if (loader.isCancelled() || loader.isFailed()) {
	    			if (loader.isFailed()) {
	    				setStatus(PlaylistStatus.ERROR_LOADING);
	    			}
		    		return null;
	    		}
	    		
	    		// The playlist loaded, but is it stale?
	    		
	    		long playlistAgeMillis = nowMSecs - loader.timestampMillis;
	    		// Example: maxAgeMSecs 86400000 and age 90000000 gives STALE; a negative age, with
	    		// the timestamp in the future, is also STALE. Zero or a negative maximum skips the
	    		// check.
	    		if (maxAgeMSecs > 0 &&
	    				(playlistAgeMillis < 0 || 
	    					playlistAgeMillis > maxAgeMSecs)) {
	    			// Stale or clock is having trouble
	    			// or system clocks have been reset.
	    			setStatus(PlaylistStatus.STALE);
	    		}
	    		else {
	    			// It loaded and is fresh enough.
	    			playlist = loader.getPlaylist(this);
	                setStatus(PlaylistStatus.FRESH);
	                AudioService.onPlaylistLoaded(playlist);
	    		}
            }
	    	catch (FileNotFoundException e) {
	    		// A missing file gives NOT_FOUND, separate from other I/O errors, because
	    		// FileNotFoundException is caught before IOException.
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
     * Read the latest saved status of the class from shared preferences.
     * @param context
     * @return One of the PlaylistStatus values.
     */
    static PlaylistStatus readStatus (ContextWrapper context) {
    	// UNKNOWN is returned when the key was never written.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(
		        PREFERENCES_NAME, 
		        Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains(STATUS_KEY)) {
				// valueOf throws IllegalArgumentException if the stored text is not a
				// PlaylistStatus name.
				status = PlaylistStatus.valueOf(
						sp.getString(
			        			STATUS_KEY, 
			        			status.name())) ;
			}
		}
		return status;
    }

    /**
     * Get prefix of actions known to this class.
     * @return String the action prefix.
     */
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }
    
    /**
     * Set the loaded playlist.
     * @param playlist
     */
    static void setLoadedPlaylist(Playlist playlist) {
    	loadedPlaylist = playlist;
    }
    
    /**
     * Save a playlist to persistent store.
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
		
    	// An empty or null filename, or nothing loaded, is reported as ERROR_SAVING with no file
    	// work done.
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}
    	
		setStatus(PlaylistStatus.SAVING);
    	loader = new Playlist.PlaylistLoader(playlist);
    	if (loader == null)
    		return;
    	
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
		catch (IOException e) {
			e.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
		}
    }

    /**
     * Return true if the playlist is in the middle of expanding.
     * @param context
     * @return boolean
     */
    static boolean isExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Return true if the playlist is in the middle of loading or expanding.
     * @param context
     * @return boolean
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Return true if the playlist is in the middle of saving or expanding.
     * @param context
     * @return boolean
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Called when the service is created.
     */
	@Override
	public void onCreate() {
		super.onCreate();
			
    	// For broadcasting to callers.
    	broadcaster = LocalBroadcastManager.getInstance(this);
	}
    
	/**
	 * Called when the service is destroyed.
	 */
	@Override
	public void onDestroy() {
		// A loader that is saving is not cancelled, so a save in progress is not cut short by
		// destroying the service.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

    /**
     * Handle incoming requests to perform actions.
     * The messages contain the action to be done.
     */
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService runs this on one worker thread, one intent at a time, so loads, expands
		// and saves never overlap.
		if (intent != null) {
			
    		String playlistFilename;
    		
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist;

                playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // The key holds milliseconds despite the local name; the default is one day in
                // milliseconds.
                long maxAgeSecs = intent.getLongExtra(EXTRA_MAX_AGE_MSECS, 
                        86400000L);
                
                if (playlistFilename == null || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
	    			return;
                }
                
	    		playlist = loadPlaylist(playlistFilename, maxAgeSecs);
	    		
	    		// Checked after loading because CANCEL is handled on another thread and may arrive
	    		// during the load.
	    		if (cancelled || 
	    				(loader != null && loader.isCancelled()) ||
	    				(expander != null && expander.isCancelled())) {
	                setStatus(PlaylistStatus.CANCELLED_LOADING);
	                broadcastError(playlistFilename, null);
	                return;
	    		}
	    		
	            if (playlist != null) {
	            	if (playlist != null) {
		            	Intent broadcast = new Intent();
		            	broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
		            	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		            	// The static playlist is replaced only on a successful load; a failed load
		            	// keeps the earlier one.
		            	loadedPlaylist = playlist;
		            	broadcast.putExtra(
		            			EXTRA_FILENAME, 
		            			playlistFilename);
		            	broadcast.putExtra(
		            			EXTRA_PLAYLIST_ID, 
		            			playlist.id);
		        		broadcaster.sendBroadcast(broadcast);
	            	}
	            }
	            else {
	            	Intent broadcast = new Intent();
	            	broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	            	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	            	broadcast.putExtra(
	            			EXTRA_PLAYLIST_STATUS, 
	            			status.name());
	            	broadcast.putExtra(
	            			EXTRA_FILENAME, 
	            			playlistFilename);
	        		broadcaster.sendBroadcast(broadcast);
	            }
			}
			else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist;
				// With no loaded playlist there is nothing to expand, so ERROR_EXPANDING is
				// broadcast with neither filename nor id.
				if ((loadedPlaylist) != null) {
					
		    		String playlistId = loadedPlaylist.id;
					// A missing extra gives resource id 0, which getStringArray rejects with
					// Resources.NotFoundException.
					int playlistFilesResId = intent.getIntExtra(EXTRA_PLAYLIST_FILES_RES_ID, 0);
					int playlistTitlesResId = intent.getIntExtra(EXTRA_PLAYLIST_TITLES_RES_ID, 0);
					int playlistDescriptionsResId = intent.getIntExtra(EXTRA_PLAYLIST_DESCRIPTIONS_RES_ID, 0);
					int playlistTrackTypesResId = intent.getIntExtra(EXTRA_PLAYLIST_TRACK_TYPES_RES_ID, 0);
					
					playlistFilename = intent.getStringExtra(EXTRA_FILENAME);

	                // A null filename passes the empty check here; savePlaylist then rejects it.
	                boolean saveAfterExpanding = 
	                		!("".equals(playlistFilename)) &&
	                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					expandedPlaylist = null;
		    		String[] files, titles, descriptions, trackTypes;

		    		if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
		    		}
		    		else if (loadedPlaylist != null) {
			    		
			    		Resources resources = getResources();
			    		if (resources != null) {
			    			expander = new Playlist.PlaylistExpander(
			    					loadedPlaylist.id,
			    					loadedPlaylist.name);
				    		if (expander != null) {
				                files = resources.getStringArray(playlistFilesResId);
				            	titles = resources.getStringArray(playlistTitlesResId);
								descriptions = resources.getStringArray(playlistDescriptionsResId);
								trackTypes = resources.getStringArray(playlistTrackTypesResId);
				            	
			    				expander.title = loadedPlaylist.title;
				            	
				        		expander.author = loadedPlaylist.author;
				            	expander.description = 
				            			loadedPlaylist.description;
				            	expander.category = 
				            			loadedPlaylist.category;
								
				                expandedPlaylist = expander.expand(
				            			files, 
				            			titles, 
				            			descriptions, 
				            			trackTypes).build();
				    		}
			    		}
		    		}
		    		// A null expander means expanding never started; that is not a cancellation,
		    		// so the result decides between success and error.
		    		if (expander == null || !expander.isCancelled()) {
		    			
			    		if (expandedPlaylist != null) {
			    			
		    				setStatus(PlaylistStatus.EXPANDED);
		    				
		                     // AudioService is notified with the expanded playlist; loadedPlaylist
		                     // is replaced with the expanded one only after this call.
		                     AudioService.onPlaylistExpanded(expandedPlaylist);
		    				
		        			if (expandedPlaylist != null) {
		                    	Intent broadcast = new Intent();
		                    	broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
		                    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		                    	loadedPlaylist = expandedPlaylist;
		                    	broadcast.putExtra(
		                    			EXTRA_PLAYLIST_ID, 
		                    			expandedPlaylist.id);
		                		broadcaster.sendBroadcast(broadcast);	                
		        			}
		    				
		    				// Saving happens after the EXPANDED broadcast, so receivers learn of
		    				// the expansion even if the save fails.
		    				if (saveAfterExpanding) {
		    					savePlaylist(
		    							expandedPlaylist, 
		    							playlistFilename);
		    				}
		    			}
		    			else {
		    				setStatus(PlaylistStatus.ERROR_EXPANDING);
		    				broadcastError(null, playlistId);
		    			}
		    		}
		    		else {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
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
				savePlaylist(loadedPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation has already been applied in onStartCommand, which runs before the
				// intent is queued here.
				; // Only onStartCommand would know it was called with this action.
			}
		}
	}

	/**
	 * On start of the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Set on the main thread before the intent is queued, so a running job sees it at
				// its next check.
				cancelled = true;
				// Cancels the playlist.
				if (loader != null) {
					loader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The service stops once queued intents are done. Because the flag is never
				// cleared, later work in this instance is reported as cancelled.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
    /**
     * Set and save the status of the playlist.
     * @param status One of the PlaylistStatus values.
     */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Kept both in memory and in preferences, so the static readStatus checks can see the
		// status from outside the service.
		writeStatus(STATUS_KEY, status);
	}
	
    /**
     * Write status of the playlist manager to shared preferences.
     * @param name (key)
     * @param status (value)
     */
	private void writeStatus(String name, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(
		        PREFERENCES_NAME, 
				Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously; this runs on the worker thread, so blocking here
				// does not stall the UI.
				editor.commit();
			}
		}
	}

	/**
     * Broadcast the fact that a playlist has been saved.
     * @param filename
     */
	private void broadcastSaved(String filename) {
    	Intent broadcast = new Intent();
    	broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcast.putExtra(
    			EXTRA_FILENAME, 
    			filename);
		broadcaster.sendBroadcast(broadcast);
	}
	
    /**
     * Broadcast an error.
     * @param filename
     * @param playlistId
     */
	private void broadcastError(String filename, String playlistId) {
    	Intent broadcast = new Intent();
    	broadcast.setAction(BROADCAST_ERROR);
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcast.putExtra(
    			EXTRA_PLAYLIST_STATUS, 
    			status.name());
    	if (filename != null) {
        	broadcast.putExtra(
        			EXTRA_FILENAME, 
        			filename);
    	}
    	if (playlistId != null) {
        	broadcast.putExtra(
        			EXTRA_PLAYLIST_ID, 
        			playlistId);
    	}
		broadcaster.sendBroadcast(broadcast);
	}

	/**
	 * Read the loaded playlist.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
}
