/*
 * Runs playlist load, save and expand requests as a background IntentService, with each request
 * chosen by an action string built from ACTION_PREFIX and its arguments carried in extras keyed by
 * EXTRA_PREFIX. onHandleIntent handles each queued request on the worker thread: it calls
 * loadPlaylist or savePlaylist, or builds an expanded playlist, then reports the outcome through
 * local broadcasts. Every step records a PlaylistStatus through setStatus, which keeps it in a
 * field and in shared preferences, so static helpers such as isLoading can read it from any
 * context. The static currentPlaylist holds the result of the last load or expand, and it is the
 * input to SAVE and EXPAND. CANCEL is caught in onStartCommand on the main thread, where it flags
 * the running loader and expander.
 */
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

public class Podcast_1588470327_991d508fbb_PlaylistManager extends IntentService
{
    /**
     * Actions are this prefix plus a suffix such as action.LOAD, and broadcasts use the same
     * prefix plus a broadcast.* suffix.
     */
    private static final String ACTION_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.";
    /**
     * Every extra key is this prefix plus a name such as FILENAME or PLAYLIST_ID, so senders and
     * receivers must build keys the same way.
     */
    private static final String EXTRA_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.";
    /**
     * Name of the private preferences file that holds the persisted status; readStatus and
     * putStatusPref must both use it.
     */
    private static final String PREFS_NAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Last status set on this instance. It is volatile because onDestroy and onStartCommand read
     * it on the main thread while onHandleIntent writes it on the worker thread. Error broadcasts
     * copy its name, so it must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader used by the latest load or save, replaced on each call. It is kept in a field so
     * onDestroy and onStartCommand can cancel it from another thread.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * Expander from the latest EXPAND, held so the same cross-thread cancellation can reach it.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;
    // Used to send results
    private LocalBroadcastManager broadcastManager;
	/**
	 * Set by a CANCEL in onStartCommand and checked by LOAD and EXPAND. It is only ever set to
	 * true, so it stays set for the rest of this service instance.
	 */
	private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives each service instance. LOAD and EXPAND store their result
     * here, SAVE and EXPAND read it, and getCurrentPlaylist exposes it.
     */
    private static Playlist currentPlaylist;
	
	public Podcast_1588470327_991d508fbb_PlaylistManager()
	{
		super(Podcast_1588470327_991d508fbb_PlaylistManager.class.getSimpleName());
    }
    
    /**
     * Reads the status persisted by putStatusPref and returns UNKNOWN when none was ever stored.
     * The stored string goes through valueOf, so a value that is not a PlaylistStatus constant
     * name throws IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String key = PREFS_NAME;
		SharedPreferences pref =
			context.getSharedPreferences(key, Context.MODE_PRIVATE);

		if (pref != null && pref.contains(STATUS_KEY))
		{
			status = PlaylistStatus.valueOf(pref.getString(
				STATUS_KEY,
				PlaylistStatus.UNKNOWN.name()));
		}

        return status;
	}

	
	/**
	 * EXPANDING counts as loading here.
	 */
	static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
	
	/**
	 * EXPANDING counts here as well as SAVING, so during an expand both isLoading and isSaving
	 * return true.
	 */
	static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
	
	/**
	 * Opens filename and reads it unless the file is older than maxAgeMillis. It returns null on
	 * failure or staleness and leaves the reason in status. A maxAgeMillis of zero or less turns
	 * the age check off. Example: with a start of 10,000 and lastModified of 4,000 the age is
	 * 6,000, so a maximum of 5,000 marks the file STALE, while a maximum of 0 reads it. A negative
	 * age, from a modification time later than the start, is also treated as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistStore = new Playlist.PlaylistLoader();
        
        if (playlistStore != null)
        {
            PlaylistStatus errorStatus;
		
            try
            {
                 final long startTime = System.currentTimeMillis();
				 playlistStore.open(this, filename);
				 
				 // A cancelled open sets no status here, which leaves the caller to detect it
				 // through isCancelled; only a failure that is not a cancel becomes ERROR_LOADING.
				 if (!(playlistStore.isCancelled() ||
					   playlistStore.hasFailed()))
				 {
					 final long lastModified = playlistStore.lastModified;
					 long age = (startTime - lastModified);

					 if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					 {
						 playlist = null;
						 setStatus(PlaylistStatus.STALE);
					 }
					 else 
					 {
						 // On success, AudioService is told about the playlist before the caller
						 // broadcasts it.
						 playlist = playlistStore.read(this);
						 setStatus(PlaylistStatus.FRESH);
						 AudioService.onPlaylistLoaded(playlist);
					 }
				 }
				 else if (!playlistStore.isCancelled())
				 {
					 setStatus(PlaylistStatus.ERROR_LOADING);
				 }
			 }
			 catch (FileNotFoundException e)
			 {
				 errorStatus = PlaylistStatus.NOT_FOUND;
				 setStatus(errorStatus);
			 }
			 catch (IOException e)
			 {
				 e.printStackTrace();
				 errorStatus = PlaylistStatus.ERROR_LOADING;
				 setStatus(errorStatus);
			 }
		}
		
		return playlist;
	}
	
	/**
	 * Writes playlist to filename and broadcasts PLAYLIST_SAVED on success. A null playlist, a
	 * null or empty filename, or an IOException all fall through to ERROR_SAVING and an error
	 * broadcast that carries filename, which may itself be null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (!(playlist == null || filename == null || "".equals(filename)))
		{
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(playlist);
            
            if (playlistStore != null)
            {
                try
                {
                    playlistStore.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendPlaylistSavedBroadcast(filename);
                    // Returns early so that the error path below runs only on failure.
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
	}

    // Sets playlist state
	private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref(STATUS_KEY, status);
    }
	
	// The following Intents are routed via onHandleIntent
	// when this app's Service is started.
	public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
   
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	
	/**
	 * Builds a LOAD intent with a maximum age of 0, so the file is never rejected as stale.
	 * onHandleIntent applies its own default only when the extra is absent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
            ACTION_LOAD, null, context, Podcast_1588470327_991d508fbb_PlaylistManager.class);
        String key = EXTRA_PREFIX + "FILENAME";
        intent.putExtra(key, filename);
        key = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
        intent.putExtra(key, 0l);
        return intent;
    }
	// Playlist has been loaded
	// Sent when the Manager has loaded the playlist and the data is available for use
	static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	
	// Playlist has not been loaded
	// Sent when the Manager cannot load or refresh the playlist
	static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	// Playlist has been expanded
	// Sent when the Manager has finished expanding the playlist
	static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    // Playlist has been saved to persistent data store
    // Sent when the Manager has finished persisting the playlist
    static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    // An error has occurred
    static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	/**
	 * Sends BROADCAST_ERROR with the current status name. filename and playlistId are added only
	 * when they are non-null, so receivers must allow either one to be missing.
	 */
	private void sendErrorBroadcast(String filename, String playlistId)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        String key = EXTRA_PREFIX + "STATUS";
        i.putExtra(key, status.name());
        if (filename != null)
        {
            key = EXTRA_PREFIX + "FILENAME";
            i.putExtra(key, filename);
        }
        if (playlistId != null)
        {
            key = EXTRA_PREFIX + "PLAYLIST_ID";
            i.putExtra(key, playlistId);
        }

        broadcastManager.sendBroadcast(i);
    }
	
	private void sendPlaylistSavedBroadcast(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        String key = EXTRA_PREFIX + "FILENAME";
        i.putExtra(key, filename);
        broadcastManager.sendBroadcast(i);
    }
	
	// The following Intents are routed via onStartCommand
	// for this app's Service
	// If this app's Activity wants to cancel a LOAD or EXPAND
	// we need a way to propagate cancel messages directly to
	// this app's Service.
    
    // Cancel the current playlist operation
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    // Expand the playlist
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    
    // The following Intents are routed via onHandleIntent
	// when this app's Service is started.
    
    // Save the current playlist to persistent storage for later use
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
        Podcast_1588470327_991d508fbb_PlaylistManager.currentPlaylist = currentPlaylist;
    }
	
	/**
	 * Stores the status under key as its enum name, which is the form readStatus parses back with
	 * valueOf.
	 */
	private void putStatusPref(String key, PlaylistStatus status) {
        final String storeKey = PREFS_NAME;
        SharedPreferences pref = getSharedPreferences(storeKey, MODE_PRIVATE);

        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Get the LocalBroadcastManager instance
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Cancel any outstanding LOAD or EXPAND operations,
        // but leave the loader alone while a SAVE is running

        if (status != PlaylistStatus.SAVING)
        {
            // The loader is cancelled by setting its cancelReason, and only a running or pending
            // loader is touched.
            if (playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending()))
                    playlistStore.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
        }
        // The expander is cancelled whatever the status, including during a save.
        if (playlistBuilder != null  && (playlistBuilder.isRunning() || playlistBuilder.isPending()))
            playlistBuilder.cancel();

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order. LOAD, SAVE
     * and EXPAND each set their in-progress status first, so isLoading, isSaving and isExpanding
     * report them while the work runs. CANCEL also arrives here after onStartCommand has acted on
     * it, and nothing is done with it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        String key;

        if (ACTION_LOAD.equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            key = EXTRA_PREFIX + "FILENAME";
            String filename = intent.getStringExtra(key);
            key = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
            // When the extra is absent, the maximum age defaults to 86,400,000 ms, which is 24
            // hours; createLoadIntent always supplies 0 instead.
            final long maxAge  = intent.getLongExtra(key,
                86400000L);
            
            // A null or empty filename is rejected as ERROR_LOADING without touching the loader.
            if (!(filename == null || "".equals(filename)))
            {
                Playlist playlist = loadPlaylist(filename, maxAge);
                
                // A cancel from the flag, from the loader or from an existing expander all count.
                // In that case the result is discarded and reported as CANCELLED_LOADING.
                if (!cancelled &&
                    (playlistStore == null || !playlistStore.isCancelled()) &&
                    (playlistBuilder == null  || !playlistBuilder.isCancelled()))
                {
                    // NOT_LOADED carries whatever status loadPlaylist left, such as STALE,
                    // NOT_FOUND or ERROR_LOADING.
                    if (playlist == null)
                    {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        key = EXTRA_PREFIX + "STATUS";
                        i.putExtra(key, status.name());
                        key = EXTRA_PREFIX + "FILENAME";
                        i.putExtra(key, filename);
                        broadcastManager.sendBroadcast(i);
                    }
                    else
                    {
                        // The loaded playlist becomes the current one before LOADED is sent, so
                        // receivers can fetch it with getCurrentPlaylist.
                        setCurrentPlaylist(playlist);
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        key = EXTRA_PREFIX + "FILENAME";
                        i.putExtra(key, filename);
                        key = EXTRA_PREFIX + "PLAYLIST_ID";
                        i.putExtra(key, playlist.id);
                        broadcastManager.sendBroadcast(i);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            }
            else
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
            }
        }
        else if (ACTION_SAVE.equals(action))
        {
            setStatus(PlaylistStatus.SAVING);
            key = EXTRA_PREFIX + "FILENAME";
            String filename = intent.getStringExtra(key);
            // SAVE always writes currentPlaylist, and savePlaylist treats a null playlist or
            // filename as an error.
            savePlaylist(currentPlaylist, filename);
        }
        else if (ACTION_EXPAND.equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND works from currentPlaylist, so a LOAD or EXPAND must already have set it, or
            // the request ends as ERROR_EXPANDING.
            Playlist sourcePlaylist = currentPlaylist;
            String playlistId = "";
            boolean ok = true;
            Resources res;

            Playlist playlist = null;

            boolean saveAfterExpanding = false;
            String filename = null;

            if (sourcePlaylist != null)
            {
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int typesResId;

                playlistId = sourcePlaylist.id;

                // Each resource id extra defaults to 0 when it is absent.
                key = EXTRA_PREFIX + "FILES_RES_ID";
                filesResId = intent.getIntExtra(key, 0);
                key = EXTRA_PREFIX + "TITLES_RES_ID";
                titlesResId = intent.getIntExtra(key, 0);
                key = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
                descriptionsResId = intent.getIntExtra(key, 0);
                key = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
                typesResId = intent.getIntExtra(key, 0);
                key = EXTRA_PREFIX + "FILENAME";
                filename = intent.getStringExtra(key);
                // ok only matters when saving, because an empty filename makes it false only if
                // SAVE_AFTER_EXPANDING is set. Example: a save requested with filename "" gives ok
                // false and no save, while a request with no FILENAME extra keeps ok true, and
                // savePlaylist then reports ERROR_SAVING.
                ok = !("".equals(filename));
                key = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
                saveAfterExpanding = intent.getBooleanExtra(key, false);
                ok = saveAfterExpanding ? ok : true;

                String[] files = null;
                String[] titles = null;
                String[] descriptions = null;
                String[] types = null;

                // A cancel that arrived before the expander was created is reported here, and no
                // arrays are read.
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, sourcePlaylist.id);
                    playlist = null;
                    ok = false;
                }
                else if ((res = getResources()) != null && sourcePlaylist != null)
                {
                    // The expander takes the source playlist's id and name and copies its manifest
                    // fields and expanderCreator, then receives the four string arrays read from
                    // the resource ids.
                    playlistBuilder = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                    if (playlistBuilder != null)
                    {
                        files = res.getStringArray(filesResId);
                        titles = res.getStringArray(titlesResId);
                        descriptions = res.getStringArray(descriptionsResId);
                        types = res.getStringArray(typesResId);
                        playlistBuilder.manifestUrl = sourcePlaylist.manifestUrl;
                        playlistBuilder.manifestTitle = sourcePlaylist.manifestTitle;
                        playlistBuilder.manifestDescription = sourcePlaylist.manifestDescription;
                        playlistBuilder.expanderCreator = sourcePlaylist.expanderCreator;
                        playlist = playlistBuilder.addTracks(files, titles, descriptions, types).build();
                    }
                }

                // A cancel during the build discards the result, even when build returned a
                // playlist.
                if (playlistBuilder != null && playlistBuilder.isCancelled())
                {
                    playlist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    ok = false;
                }
                else if (playlist != null)
                {
                    // AudioService is notified before the new playlist replaces currentPlaylist
                    // and EXPANDED is broadcast with its id.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null)
                    {
                        Intent intent2 = new Intent();
                        intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(playlist);
                        key = EXTRA_PREFIX + "PLAYLIST_ID";
                        intent2.putExtra(key, playlist.id);
                        broadcastManager.sendBroadcast(intent2);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    ok = false;
                }
            }
            else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                ok = false;
                sendErrorBroadcast(null, null);
            }

            // The save uses the newly expanded playlist and the request's filename, and it runs
            // only while ok is still true after the expand.
            if (ok && saveAfterExpanding)
            {
                savePlaylist(playlist, filename);
            }
        }
        else if (ACTION_CANCEL.equals(action))
        {
            // Handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread as each start request arrives and before the intent is queued, so a
     * CANCEL reaches the loader and expander while onHandleIntent is still busy with an earlier
     * intent. After stopSelf the intent is still passed to super, which queues it like any other.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;

        if (intent != null && ((action = intent.getAction()) != null))
        {
            // Cancel is the only command routed via onStartCommand
            if (ACTION_CANCEL.equals(action))
            {
                // The flag covers a LOAD or EXPAND that has not yet created its loader or
                // expander.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
                }
                if (playlistBuilder != null)
                    playlistBuilder.cancel();

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
