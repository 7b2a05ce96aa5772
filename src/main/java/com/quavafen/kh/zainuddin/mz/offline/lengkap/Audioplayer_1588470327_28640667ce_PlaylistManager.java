/*
 * A background IntentService loads, expands and saves playlists, one queued intent at a time, in
 * onHandleIntent and reports each outcome as a local broadcast. Every status change is kept in the
 * volatile status field and also in a private SharedPreferences file, so the static getStatus
 * helpers can read it from any context. The static currentPlaylist holds the last loaded or
 * expanded playlist, and EXPAND and SAVE both work on it, so one of those must come first. CANCEL
 * is handled in onStartCommand on the main thread, which lets it reach a load or expansion already
 * running on the worker thread.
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

public class Audioplayer_1588470327_28640667ce_PlaylistManager extends IntentService {
    /**
     * Equals SERVICE_PREFIX followed by a dot, so appending action.LOAD, action.EXPAND,
     * action.SAVE or action.CANCEL yields exactly the action strings onHandleIntent compares
     * against.
     */
    public static String getActionPrefix() {
        return "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_28640667ce.PlaylistManager.";
    }

    private final static String PACKAGE_NAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap";
    private final static String CLASS_NAME = "PlaylistManager";
    
    /**
     * Extra keys use PACKAGE_NAME plus PlaylistManager, without the Audioplayer segment that
     * SERVICE_PREFIX carries, so extras and actions have different prefixes.
     */
    private final static String EXTRA_PREFIX = PACKAGE_NAME + "." + CLASS_NAME;
    // Prefix of actions, broadcasts and the preferences file
    private final static String SERVICE_PREFIX = PACKAGE_NAME + ".Audioplayer_1588470327_28640667ce." + CLASS_NAME;
    
    private final static String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private final static String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    /**
     * A long value in milliseconds; zero or a negative value turns off the expiry check in
     * loadPlaylist.
     */
    private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    /**
     * These four extras name string-array resources read by EXPAND; each one defaults to 0 when
     * the extra is absent.
     */
    private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    /**
     * Read only when the FILENAME extra is not exactly the empty string; a null filename still
     * lets it be read, and savePlaylist then reports ERROR_SAVING.
     */
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    
    /**
     * All broadcasts below go through LocalBroadcastManager, so they reach only receivers in this
     * process registered for these actions and this category.
     */
    final private static String BROADCAST_CATEGORY = "android.intent.category.DEFAULT";
    final private static String BROADCAST_PREFIX = SERVICE_PREFIX + ".broadcast.";
    final private static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    final private static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    final private static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    final private static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    final private static String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    
	final private static long EXPIRATION_TIME = 1000 * 60 * 60 * 24;   // 1 day in milliseconds
    
    /**
     * Assigned in onCreate; every broadcast helper uses it, so none of them may run before
     * onCreate.
     */
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy read these fields on the main thread while
     * onHandleIntent writes them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by CANCEL and never reset, so any later LOAD or EXPAND in the same service instance is
     * reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by every load and every save, so it always refers to the most recent loader
     * operation only.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    
    /**
     * Shared across service instances and with callers through the static accessors;
     * broadcastPlaylistLoaded and broadcastPlaylistExpanded write it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audioplayer_1588470327_28640667ce_PlaylistManager() {
        super("Audioplayer_1588470327_28640667ce_PlaylistManager");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((SERVICE_PREFIX + ".action.CANCEL").equals(action)) {
                this.cancelled = true;

                if (this.playlistLoader != null)
                    this.playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
                if (this.playlistExpander != null)
                    this.playlistExpander.cancel();

                // Stopping leads to onDestroy, which checks the loader and expander again and
                // cancels whichever is still active.
                this.stopSelf();
            }
        }

        // CANCEL is still passed to super and queued, and onHandleIntent treats it as a no-op;
        // every other action is simply queued here.
        return super.onStartCommand(intent, flags, startId);
    }
    
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit intent aimed at this service class, carrying the LOAD action that
        // onHandleIntent matches.
        Intent intent = new Intent(SERVICE_PREFIX + ".action.LOAD", null, context, Audioplayer_1588470327_28640667ce_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);   // zero max age means disable expiration
        return intent;
    }
    
    /**
     * Returns the playlist only when the load was neither cancelled nor failed and the file is
     * fresh enough. Every other outcome returns null with status NOT_FOUND, ERROR_LOADING or
     * STALE, except a cancelled load, which leaves status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long expirationTime) {
        Playlist playlist = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        
        if (playlistLoader != null) {
            try {
                long currentTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A cancelled load sets no status here; onHandleIntent detects it afterwards and
                // sets CANCELLED_LOADING.
                if (!this.playlistLoader.isCancelled() && !this.playlistLoader.isFailed()) {
                    // Age runs from the loader's timeLoaded to the time sampled before load. For
                    // example, with the default of 86,400,000 ms, a file whose age is 90,000,000
                    // ms is STALE. A negative age, meaning timeLoaded lies in the future, is also
                    // rejected unless expiry is off.
                    long age = currentTime - this.playlistLoader.timeLoaded;
                    if (expirationTime <= 0 || (age >= 0 && age <= expirationTime)) {
                        playlist = this.playlistLoader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent checks for
                        // cancellation, so it may learn of a playlist that is then reported as
                        // cancelled.
                        AudioService.playlistLoaded(playlist);
                    }
                    else {
                        // Playlist is stale;
                        // fall through to return null.
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (this.playlistLoader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // This catch comes before the IOException catch because FileNotFoundException is a
                // subtype; a missing file therefore maps to NOT_FOUND rather than ERROR_LOADING.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }
    
    /**
     * Writes the playlist to filename through a new PlaylistLoader that wraps it. A null playlist,
     * a null or empty filename, or an IOException each end in ERROR_SAVING plus an error
     * broadcast; success ends in SAVED plus PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set again, even though the SAVE action already sets it, because EXPAND
            // calls this method directly after EXPANDED.
            this.setStatus(PlaylistStatus.SAVING);
            
            // Replacing playlistLoader means CANCEL and onDestroy now act on this save rather than
            // on an earlier load.
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            
            if (playlistLoader != null) {
                try {
                    this.playlistLoader.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastPlaylistSaved(filename);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    this.broadcastError(filename, (String)null);
                }
            }
        }
        else {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, (String)null);
        }
    }
    
    /**
     * Each change of status is written to both the field and shared preferences, so getStatus can
     * see it from other components even after this instance is destroyed.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", status);
    }
    
    /**
     * Sets currentPlaylist before sending, so a receiver handling PLAYLIST_LOADED can read it
     * through getCurrentPlaylist. Only the filename and the playlist id travel in the intent, and
     * playlist must be non-null because its id is read.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(BROADCAST_CATEGORY);
        
        currentPlaylist = playlist;
        
        intent.putExtra(EXTRA_FILENAME, filename);
        
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        
        this.localBroadcastManager.sendBroadcast(intent);
    }    
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(BROADCAST_CATEGORY);
        
        intent.putExtra(EXTRA_FILENAME, filename);
        
        this.localBroadcastManager.sendBroadcast(intent);
    }
    
    /**
     * These three checks read the status stored in shared preferences, not the field, so they work
     * from any context whether or not the service is running.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when there is no STATUS key; otherwise the stored string, which saveStatus
     * writes as an enum name, is mapped back through valueOf.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SERVICE_PREFIX, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status; 
    }
    
    /**
     * Sends the current status name as EXTRA_STATUS so receivers can tell which failure or
     * cancellation happened. Filename and playlistId are added only when non-null: the LOAD path
     * passes a filename and the EXPAND path passes a playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(BROADCAST_CATEGORY);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        
        this.localBroadcastManager.sendBroadcast(intent);
    }    

    /**
     * commit writes synchronously on the calling worker thread, so the status is stored before the
     * broadcast that usually follows.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(SERVICE_PREFIX, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        this.localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // Cancel loading if active and not saving
        if (this.status != PlaylistStatus.SAVING &&
                playlistLoader != null &&
                (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }

        // Cancel expanding if active
        if (playlistExpander != null &&
                (playlistExpander.isLoading() || playlistExpander.isExpanding())) {
            playlistExpander.cancel();
        }

        // The cancellation flags are set before super.onDestroy shuts down the worker thread's
        // looper.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((SERVICE_PREFIX + ".action.LOAD").equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default applies only when the extra is absent; createLoadIntent always
                // supplies 0, which disables expiry.
                final long expirationTime = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, EXPIRATION_TIME);
                
                // A null or empty filename skips loading entirely and reports ERROR_LOADING with a
                // null filename extra.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = this.loadPlaylist(filename, expirationTime);
                    
                    // Cancellation takes precedence over a result: even if a playlist was
                    // returned, a cancel flag reports CANCELLED_LOADING and no PLAYLIST_LOADED is
                    // sent. A cancelled expander left over from an earlier EXPAND in this instance
                    // also counts.
                    if (this.cancelled ||
                            (this.playlistLoader != null && this.playlistLoader.isCancelled()) ||
                            (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, (String)null);
                    }
                    else if (playlist != null) {
                        this.broadcastPlaylistLoaded(filename, playlist);
                    }
                    else {
                        // broadcast not loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(BROADCAST_CATEGORY);
                        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        this.localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, (String)null);
                }
            }
            else if ((SERVICE_PREFIX + ".action.EXPAND").equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                
                // EXPAND works on currentPlaylist, so it needs an earlier successful LOAD or a
                // call to setCurrentPlaylist; without one it reports ERROR_EXPANDING with neither
                // filename nor id.
                Playlist source = currentPlaylist;
                if (source != null) {
                    String playlistId = source.id;

                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    
                    boolean save = false;
                    if (!"".equals(filename))
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;
                    // A CANCEL that arrived before this intent was dequeued is caught here, before
                    // any resource is read.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError((String)null, playlistId);
                    }
                    else if (source != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander takes the source's id and name, and the source's
                            // startedBy, path, server and urlParams are copied onto it before
                            // expand runs.
                            this.playlistExpander = new Playlist.PlaylistExpander(source.id, source.name);
                            
                            if (this.playlistExpander != null) {
                                String files[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] = resources.getStringArray(descriptionsResId);
                                String trackTypes[] = resources.getStringArray(trackTypesResId);
                                
                                playlistExpander.startedBy = source.startedBy;
                                playlistExpander.path = source.path;
                                playlistExpander.server = source.server;
                                playlistExpander.urlParams = source.urlParams;
                                
                                // A null result from getPlaylist falls through to ERROR_EXPANDING
                                // below unless the expander was cancelled.
                                playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                            }
                        }
                    }
                    
                    // A cancel during expansion takes precedence over any playlist it produced.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError((String)null, playlistId);
                    }
                    else if (playlist != null) {
                        // The order is: status EXPANDED, then AudioService is told about the
                        // source rather than the expanded playlist, then the broadcast replaces
                        // currentPlaylist, then the optional save runs, whose SAVING and SAVED
                        // overwrite EXPANDED.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.playlistExpanded(source);
                        this.broadcastPlaylistExpanded(playlist);
                        
                        if (save)
                            this.savePlaylist(playlist, filename);
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError((String)null, playlistId);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError((String)null, (String)null);
                }
            }
            else if ((SERVICE_PREFIX + ".action.SAVE").equals(action)) {
                    // SAVE stores whatever currentPlaylist holds at this moment; a null playlist
                    // or filename becomes ERROR_SAVING inside savePlaylist.
                    this.setStatus(PlaylistStatus.SAVING);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    Playlist playlist = currentPlaylist; 
                    this.savePlaylist(playlist, filename);
            }
            else if ((SERVICE_PREFIX + ".action.CANCEL").equals(action)) {
                // Nothing to do here;
                // cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Replaces currentPlaylist with the expanded playlist before sending, so receivers read it
     * through getCurrentPlaylist; only its id travels in the intent.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(BROADCAST_CATEGORY);
        
        setCurrentPlaylist(playlist);
        
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        this.localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
