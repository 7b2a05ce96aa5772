/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, and
 * reports each outcome as a local broadcast. onHandleIntent dispatches on the intent action.
 * Loading goes through loadPlaylist and a PlaylistLoader, expanding adds string-array resources to
 * the static currentPlaylist through a PlaylistExpander, and saving goes through savePlaylist.
 * Progress is recorded with setStatus, which keeps it in a field and in shared preferences so
 * other components can poll it through readStatus, isLoading, isExpanding and isSaving. Cancel
 * requests arrive through onStartCommand on the main thread and reach the running job only through
 * the volatile cancelled, loader and expander fields.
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

public class Podcast_1588470328_50dbcba63f_PlaylistManager extends IntentService {
	public static String getPrefsName() {
		return "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.";
	}
	
	/**
	 * Set only by ACTION_CANCEL in onStartCommand, which runs on the main thread; volatile so the
	 * worker thread in onHandleIntent sees it. It is never set back to false here, so it applies
	 * to later jobs handled by the same service instance too.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status passed to setStatus; broadcastError and the not-loaded broadcast copy its name
	 * into EXTRA_STATUS, so it has to be set before those broadcasts are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives the service instance: the expand and save actions read it as their
	 * input, and the loaded and expanded broadcasts replace it before notifying receivers.
	 */
	private static Playlist currentPlaylist;

	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Holds whichever loader ran last: loadPlaylist and savePlaylist each replace it, and the
	 * cancel paths set its cancelReason rather than calling a method on it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Created anew for each expand job; onStartCommand and onDestroy call cancel() on it while it
	 * may still be expanding on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	// Constructor
	public Podcast_1588470328_50dbcba63f_PlaylistManager() { super("Podcast_1588470328_50dbcba63f_PlaylistManager"); }

	// Action for intent to initiate background playlist loading
	public static final String ACTION_LOAD = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.action.LOAD";
	
	// Action for intent to initiate background playlist expanding from string-array resources
	public static final String ACTION_EXPAND = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.action.EXPAND";
	
	// Action for intent to initiate background playlist saving
	public static final String ACTION_SAVE = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.action.SAVE";
	
	// Action for intent to cancel the current background load or save operation (stop the service also)
	public static final String ACTION_CANCEL = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.action.CANCEL";

	// Broadcast actions
	public static final String BROADCAST_PLAYLIST_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";	
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.ERROR";

	// Filename from which to load a playlist, or to which to save a playlist.
	public static final String EXTRA_FILENAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME";
	
	// Extra indicating whether to save the current playlist after an expansion 
	// (Playlist.PlaylistExpander) operation has finished. 
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Extra indicating the age cutoff for a saved playlist. A saved playlist older than this value 
	// will be considered stale.
	// A value of 0 indicates that the file should not be judged by age but merely assumed fresh 
	// if it exists.
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	// Extra indicating the playlist status   
	public static final String EXTRA_STATUS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS";
	
	// Indicate a playlist template as a string-array resource ID referencing its files 
	public static final String EXTRA_FILES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID";
	
	// Indicate a playlist template as a string-array resource ID referencing its titles 
	public static final String EXTRA_TITLES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID";
	
	// Indicate a playlist template as a string-array resource ID referencing its descriptions 
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	// Indicate a playlist template as a string-array resource ID referencing its track types 
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// The playlist ID  
	public static final String EXTRA_PLAYLIST_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID";
	
	// Constant for default value for saved playlist's age cutoff, in milliseconds
	public static final long MAX_AGE_MILLISECS_DEFAULT = 86400000; // 24 hours = 86400000 milliseconds

	@Override public void onCreate() {
		super.onCreate();				
		// IntentService calls onCreate before any onHandleIntent, so every broadcast helper can
		// rely on this being set.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override public void onDestroy() {
		// Attempt to clean-up after ourselves when the intent service is stopped, by requesting
		// the loader and/or expander to cancel (if one is active)
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) loader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) expander.cancel();
		}
		super.onDestroy();
	}
	
	// Static accessors for the current playlist and the persisted status
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	static void setCurrentPlaylist(Playlist value) { currentPlaylist = value; }
	
	/**
	 * Reads the persisted status, so it works from any component holding a ContextWrapper even
	 * when the service is not running. EXPANDING counts as loading here and as saving in isSaving,
	 * because an expand job can end with a save.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Only builds the explicit intent for this service class; the caller still has to start the
	 * service with it.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1588470328_50dbcba63f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0); // overriding the default 24-hour age cutoff, so the saved file is never judged stale
		return intent;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; otherwise the stored enum name is mapped
	 * back with valueOf. It uses the same preferences file and STATUS key as writeStatus, opened
	 * with mode 0 (private).
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager", 0);
		if (sp != null) {
			if (sp.contains("STATUS")) {
				result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	@Override protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before any check so pollers see the job as active; loadPlaylist then
				// overwrites it with FRESH, STALE, NOT_FOUND or ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Intents from createLoadIntent carry 0 here; senders that omit the extra get the
				// 24-hour default.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_DEFAULT);
				if (filename != null && !"".equals(filename)) {
    				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation takes precedence over the result: even a playlist that loaded
					// is dropped and reported as an error with CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) { // Task cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
	    				broadcastError(filename, null);
					}
					else if (playlist == null) {
						final Intent loadFailedIntent = new Intent();
						loadFailedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						loadFailedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadFailedIntent.putExtra(EXTRA_STATUS, status.name());
						loadFailedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(loadFailedIntent);
					}
					else { // success
						broadcastPlaylistLoaded(playlist, filename);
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
				// Read once into a local, so the job works on one instance even if currentPlaylist
				// is replaced meanwhile; without a base playlist the job ends at once with
				// ERROR_EXPANDING.
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError(null, null);
    				return;
				}
				final String playlistId = basePlaylist.id;
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the empty-string test, so with the extra set savePlaylist
				// is still called and then reports ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				// Execution goes on to the checks below with playlist still null, so a second
				// error broadcast follows: ERROR_EXPANDING, unless the expander field still holds
				// a cancelled expander.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    				broadcastError(null, basePlaylist.id);
				}
				else {
					final Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
						if (expander != null) {
					    	final String[] files = res.getStringArray(filesResId);
	    					final String[] titles = res.getStringArray(titlesResId);
	    					final String[] descriptions = res.getStringArray(descriptionsResId);
	    					final String[] trackTypes = res.getStringArray(trackTypesResId);
			    			// The base playlist's four lists are handed to the expander before
			    			// expand receives the four resource arrays.
			    			expander.files = basePlaylist.fileList;
			    			expander.titles = basePlaylist.titleList;
			    			expander.descriptions = basePlaylist.descriptionList;
			    			expander.trackTypes = basePlaylist.trackTypeList;
			    			playlist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
			    		}
					}
				}
				// Checked before the result, so a cancel during expand discards any playlist that
				// expand returned.
				if (expander != null && expander.isCancelled()) { // Task cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    				broadcastError(null, playlistId);
				}
				else if (playlist != null) {
    				// The audio service gets the playlist first. The broadcast then replaces
    				// currentPlaylist and notifies receivers, and only after that does the
    				// optional save run, using its playlist argument.
    				setStatus(PlaylistStatus.EXPANDED);
    				// The audio service is notified with the expanded result.
    				AudioService.onPlaylistExpanded(playlist);

					broadcastPlaylistExpanded(playlist);
					
					// Save the newly-expanded playlist if requested 
					if (saveAfterExpanding) savePlaylist(playlist, filename);
				}
				else {
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves currentPlaylist as it stands when this job runs, not as it was when the
				// intent was sent.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// savePlaylist sets SAVING again and ends with SAVED or ERROR_SAVING.
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand
			}
		}
	}
	
	private void setStatus(PlaylistStatus value) { 
		// The field is updated first for broadcasts from this instance, then persisted for readers
		// in other components.
		status = value;
		writeStatus("STATUS", value);
	}
	
	private void writeStatus(String key, PlaylistStatus value) { 
		// Persist the status so that it can be read through readStatus
		SharedPreferences sp = getSharedPreferences("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager", 0);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString(key, value.name());
				// commit writes synchronously on the worker thread, so the new status is stored
				// before any broadcast that follows.
				ed.commit();
			}
		}
	}
	
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	Playlist result = null;
    	loader = new Playlist.PlaylistLoader();
    	if (loader != null) {
    		try {
        		// Time is taken before the load, so the load's own duration does not count toward
        		// the file's age.
        		long timeNow = System.currentTimeMillis();
        		loader.load(this, filename);
        		if (!loader.isCancelled() && !loader.hasFailed()) {
        			long timeDiff = (timeNow - loader.timestamp);
        			// A maxAge of 0 or less skips the age test. Otherwise a timestamp in the
        			// future (negative difference) is also stale; for example, maxAge 86400000 and
        			// timeDiff 90000000 give STALE and a null result.
        			if (maxAgeMillisecs > 0 && (timeDiff < 0 || timeDiff > maxAgeMillisecs)) 
        				setStatus(PlaylistStatus.STALE);
        			else {
        				// Only a fresh file is turned into a Playlist and passed to
        				// AudioService.onPlaylistLoaded.
        				result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
        			}
        		}    		
        		else if (!loader.isCancelled()) setStatus(PlaylistStatus.ERROR_LOADING);
    		} catch (FileNotFoundException fnfe) { 
    			// FileNotFoundException is caught before its parent IOException, so a missing file
    			// gets its own status.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException ioe) { 
    			ioe.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	return result;
    }
	
    /**
     * A null playlist, a null or empty filename, and an IOException all reach ERROR_SAVING and an
     * error broadcast; only a completed save returns early with SAVED and the saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
	    	// Replaces the loader field, so a later cancel reaches this save's loader; onDestroy
	    	// skips it while the status is SAVING.
	    	loader = new Playlist.PlaylistLoader(playlist);
	    	if (loader == null) return;
    		try {
	    		loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
	    		broadcastPlaylistSaved(filename);
	    		return;
    		}  
    		catch (IOException ioe) { 
    			ioe.printStackTrace();
    		}
    	}
    	setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
    }
    
	/**
	 * Runs on the main thread for each start request, before IntentService queues the intent, so a
	 * cancel flags the running job at once instead of waiting behind it. stopSelf then leads to
	 * onDestroy, which repeats the cancellation.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) loader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued; onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			final Intent loadedIntent = new Intent();
			loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending, so receivers that call getCurrentPlaylist see the loaded
			// playlist.
			currentPlaylist = playlist;
			loadedIntent.putExtra(EXTRA_FILENAME, filename);
			loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(loadedIntent);
		}
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent expandedIntent = new Intent();
			expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Same ordering as the loaded broadcast: receivers find the expanded playlist in
			// currentPlaylist.
			currentPlaylist = playlist;
			expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(expandedIntent);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		final Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(savedIntent);
	}
	
	/**
	 * EXTRA_STATUS carries the current status field, so callers set the specific error status
	 * first; filename and playlist ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) errorIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(errorIntent);
	}
}
