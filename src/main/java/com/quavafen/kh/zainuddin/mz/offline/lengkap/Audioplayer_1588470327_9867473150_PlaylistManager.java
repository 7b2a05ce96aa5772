/*
 * A background service that loads, expands and saves playlists, handling one queued intent at a
 * time on the IntentService worker thread and reporting each outcome as a local broadcast. Each
 * step records a PlaylistStatus in the volatile status field and in a private SharedPreferences
 * file, so the static readStatus, isLoading, isExpanding and isSaving helpers can check progress
 * from any ContextWrapper without binding to the service. The last loaded or expanded playlist is
 * kept in the static current_playlist, which EXPAND and SAVE read, so a successful LOAD or a
 * setCurrentPlaylist call must come before them. CANCEL is acted on at once in onStartCommand on
 * the main thread, which sets flags that the worker checks after loading or expanding.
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

public class Audioplayer_1588470327_9867473150_PlaylistManager extends IntentService {
	 /**
	  * Builds a LOAD intent whose max age is 0, which turns off the staleness check in
	  * loadPlaylist, so a saved playlist of any age is accepted; without this extra,
	  * onHandleIntent would use a one-day limit instead.
	  */
	 static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, 
                Audioplayer_1588470327_9867473150_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Replaces the shared loader field before loading, so onDestroy and a CANCEL in onStartCommand
     * act on this load. Returns a playlist only if the load is neither cancelled nor failed and
     * the playlist is fresh enough; otherwise it returns null and leaves STALE, ERROR_LOADING or
     * NOT_FOUND in status. If the load is cancelled without failing, status stays LOADING, and
     * onHandleIntent then reports CANCELLED_LOADING. Example: with max_age_millis 86400000 and a
     * timestamp 90000000 ms before now, the age exceeds the limit and the result is STALE.
     */
    private Playlist loadPlaylist(String filename, long max_age_millis) {
        Playlist playlist = null;
        loader = new PlaylistLoader();

        if (loader != null) {
            try {
                // The time is read before the load, so the time spent loading does not add to the
                // playlist's measured age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // A negative age, meaning the timestamp is later than now, is also treated as
                    // stale when a limit applies.
                    long playlist_age = now - loader.timestamp;
                    // Reject a playlist older than max_age_millis (no limit if max_age_millis <= 0)
                    if (max_age_millis > 0 && (playlist_age < 0 || playlist_age > max_age_millis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The service is notified on the worker thread before onHandleIntent sends
                        // the PLAYLIST_LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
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

    /**
     * Returns UNKNOWN when no status has been stored yet. Otherwise it parses the stored enum name
     * with valueOf, which throws IllegalArgumentException if the string is not the name of a
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context_wrapper) {
        PlaylistStatus playlist_status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context_wrapper.getSharedPreferences(PREFS_FILENAME, 
                Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(PREFS_KEY_STATUS))
            playlist_status = PlaylistStatus.valueOf(
                    preferences.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlist_status;
    }

    private LocalBroadcastManager broadcast_manager;
    /**
     * Static, so it is shared by every service instance and caller, and it outlives the service as
     * long as the process lives.
     */
    private static Playlist current_playlist;
    /**
     * Prefix for action and broadcast names, which getPrefix exposes to other components.
     */
    private static final String BASE_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_9867473150.PlaylistManager.";
    // Extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.";
    /**
     * Written on the worker thread and read in onDestroy on the main thread, so it is volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Set only by CANCEL in onStartCommand. Once set, it stays true for this service instance, so
     * any LOAD or EXPAND still queued on it ends as cancelled.
     */
    private volatile boolean cancelled;

    public static String getPrefix() {
        return BASE_PREFIX;
    }

    public static final String ACTION_CANCEL;
    public static final String ACTION_EXPAND;
    public static final String ACTION_LOAD;
    public static final String ACTION_SAVE;
    public static final String BROADCAST_ERROR;
    public static final String BROADCAST_PLAYLIST_EXPANDED;
    public static final String BROADCAST_PLAYLIST_LOADED;
    public static final String BROADCAST_PLAYLIST_NOT_LOADED;
    public static final String BROADCAST_PLAYLIST_SAVED;
    public static final String EXTRA_DESCRIPTIONS_RES_ID;
    public static final String EXTRA_FILENAME;
    public static final String EXTRA_FILES_RES_ID;
    public static final String EXTRA_MAX_AGE_MILLISECS;
    public static final String EXTRA_PLAYLIST_ID;
    public static final String EXTRA_SAVE_AFTER_EXPANDING;
    public static final String EXTRA_STATUS;
    public static final String EXTRA_TITLES_RES_ID;
    public static final String EXTRA_TRACK_TYPES_RES_ID;
    public static final String PREFS_FILENAME;
    public static final String PREFS_KEY_STATUS;

    static {
        // Each action and broadcast name is BASE_PREFIX plus a suffix, for example ACTION_LOAD
        // ends in "PlaylistManager.action.LOAD". Extras use EXTRA_PREFIX instead. PREFS_FILENAME
        // is BASE_PREFIX without its trailing dot.
        ACTION_CANCEL = (new StringBuilder(String.valueOf(BASE_PREFIX))).append("action.CANCEL").toString();
        ACTION_EXPAND = (new StringBuilder(String.valueOf(BASE_PREFIX))).append("action.EXPAND").toString();
        ACTION_LOAD = (new StringBuilder(String.valueOf(BASE_PREFIX))).append("action.LOAD").toString();
        ACTION_SAVE = (new StringBuilder(String.valueOf(BASE_PREFIX))).append("action.SAVE").toString();
        BROADCAST_ERROR = (new StringBuilder(String.valueOf(BASE_PREFIX))).append("broadcast.ERROR").toString();
        BROADCAST_PLAYLIST_EXPANDED = (new StringBuilder(String.valueOf(BASE_PREFIX))).append("broadcast.PLAYLIST_EXPANDED").toString();
        BROADCAST_PLAYLIST_LOADED = (new StringBuilder(String.valueOf(BASE_PREFIX))).append("broadcast.PLAYLIST_LOADED").toString();
        BROADCAST_PLAYLIST_NOT_LOADED = (new StringBuilder(String.valueOf(BASE_PREFIX))).append("broadcast.PLAYLIST_NOT_LOADED").toString();
        BROADCAST_PLAYLIST_SAVED = (new StringBuilder(String.valueOf(BASE_PREFIX))).append("broadcast.PLAYLIST_SAVED").toString();
        EXTRA_MAX_AGE_MILLISECS = (new StringBuilder(String.valueOf(EXTRA_PREFIX))).append("extra.MAX_AGE_MILLISECS").toString();
        EXTRA_FILENAME = (new StringBuilder(String.valueOf(EXTRA_PREFIX))).append("extra.FILENAME").toString();
        EXTRA_FILES_RES_ID = (new StringBuilder(String.valueOf(EXTRA_PREFIX))).append("extra.FILES_RES_ID").toString();
        EXTRA_TITLES_RES_ID = (new StringBuilder(String.valueOf(EXTRA_PREFIX))).append("extra.TITLES_RES_ID").toString();
        EXTRA_DESCRIPTIONS_RES_ID = (new StringBuilder(String.valueOf(EXTRA_PREFIX))).append("extra.DESCRIPTIONS_RES_ID").toString();
        EXTRA_TRACK_TYPES_RES_ID = (new StringBuilder(String.valueOf(EXTRA_PREFIX))).append("extra.TRACK_TYPES_RES_ID").toString();
        EXTRA_PLAYLIST_ID = (new StringBuilder(String.valueOf(EXTRA_PREFIX))).append("extra.PLAYLIST_ID").toString();
        EXTRA_SAVE_AFTER_EXPANDING = (new StringBuilder(String.valueOf(EXTRA_PREFIX))).append("extra.SAVE_AFTER_EXPANDING").toString();
        EXTRA_STATUS = (new StringBuilder(String.valueOf(EXTRA_PREFIX))).append("extra.STATUS").toString();
        PREFS_FILENAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_9867473150.PlaylistManager";
        PREFS_KEY_STATUS = "STATUS";
    }

    static Playlist getCurrentPlaylist() {
        return current_playlist;
    }
    
    static boolean isExpanding(ContextWrapper context_wrapper) {
        return readStatus(context_wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper context_wrapper) {
        PlaylistStatus status = readStatus(context_wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context_wrapper) {
        // EXPANDING counts as saving as well, since an expand with EXTRA_SAVE_AFTER_EXPANDING ends
        // by calling savePlaylist.
        PlaylistStatus status = readStatus(context_wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        current_playlist = playlist;
    }

    public Audioplayer_1588470327_9867473150_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1588470327_9867473150_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled. Every broadcast from this service goes through it,
        // so the broadcasts stay inside the app's process.
        broadcast_manager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
    	// Cancel the loader if it is busy, unless a playlist is being saved
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.cancelReason = CancelReason.STOPPED;
                }
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, the limit defaults to 86400000 ms, which is 24 × 60 × 60
                // × 1000, or one day.
                long max_age_millis = 
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename fails at once. broadcastError leaves out a null
                // filename.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist loaded_playlist = loadPlaylist(filename, max_age_millis);
                    // Cancellation is checked before the result, so a playlist returned after
                    // CANCEL is neither broadcast nor stored in current_playlist. An expander left
                    // over from an earlier EXPAND on this instance can also trigger this branch.
                    if (cancelled || (loader != null && loader.isCancelled()) || 
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loaded_playlist != null) {
                        if (loaded_playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored so that later EXPAND and SAVE intents work on this playlist.
                            // Status stays FRESH, as set in loadPlaylist.
                            current_playlist = loaded_playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, loaded_playlist.id);
                            broadcast_manager.sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason set in loadPlaylist, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing was loaded.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast_manager.sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever LOAD or setCurrentPlaylist last stored, and it fails
                // with ERROR_EXPANDING if nothing is stored.
                Playlist playlist = current_playlist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlist_id = playlist.id;
                    // Callers must supply all four resource ids. The default 0 names no resource,
                    // so getStringArray would throw Resources.NotFoundException.
                    int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving follows only if the extra is true and the filename is not empty. A
                    // null filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean save_after_expanding = 
                        !"".equals(filename) && 
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expanded_playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so that onDestroy and CANCEL can stop the
                            // expansion. The playlist's title, description, subtitle and category
                            // are copied onto it before expand runs.
                            expander = new PlaylistExpander(playlist.id, 
                                    playlist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(files_res_id);
                                String[] titles = resources.getStringArray(titles_res_id);
                                String[] descriptions = resources.getStringArray(descriptions_res_id);
                                String[] track_types = resources.getStringArray(track_types_res_id);
                                expander.title = playlist.title;
                                expander.description = playlist.description;
                                expander.subtitle = playlist.subtitle;
                                expander.category = playlist.category;
                                expanded_playlist = 
                                        expander.expand(
                                                files, titles, descriptions, track_types)
                                            .toPlaylist();
                            }
                        }
                    }
                    // An expander cancellation wins over any result, in the same way as the load
                    // path.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    } else if (expanded_playlist != null) {
                        // Order of steps: status EXPANDED, notify AudioService, replace
                        // current_playlist, send PLAYLIST_EXPANDED, then save if requested. A save
                        // therefore sends PLAYLIST_SAVED or ERROR after the EXPANDED broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist.
                        AudioService.onPlaylistExpanded(expanded_playlist);
                        if (expanded_playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            current_playlist = expanded_playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded_playlist.id);
                            broadcast_manager.sendBroadcast(broadcast);
                        }
                        if (save_after_expanding) {
                            savePlaylist(expanded_playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    } 
                } 
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever current_playlist holds. A null playlist or filename ends as
                // ERROR_SAVING.
                Playlist playlist = current_playlist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            } 
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.cancelReason = CancelReason.STOPPED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Always includes the current status name. The filename and playlist id are added only when
     * they are non-null.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }
        broadcast_manager.sendBroadcast(broadcast);
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcast_manager.sendBroadcast(broadcast);
    }

    /**
     * commit() writes synchronously, so once this returns, readStatus in another component sees
     * the new value.
     */
    private void putStatus(String key, PlaylistStatus playlist_status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, playlist_status.name());
                editor.commit();
            }
        }
    }

    /**
     * Wraps the playlist in a new PlaylistLoader that replaces the loader field. While status is
     * SAVING, onDestroy leaves this loader alone, but a CANCEL still sets its cancelReason. An
     * IOException from save ends as ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates both the in-memory field and the preferences, so that in-service checks and the
     * static status readers agree.
     */
    private void setStatus(PlaylistStatus playlist_status) { 
        status = playlist_status;
        putStatus(PREFS_KEY_STATUS, playlist_status);
    }
}
