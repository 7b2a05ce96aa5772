/*
 * Runs playlist jobs on an IntentService worker thread, one intent at a time: LOAD reads and
 * parses a playlist file, EXPAND rebuilds the current playlist from four string-array resources,
 * and SAVE writes the current playlist, while CANCEL is acted on in onStartCommand. Each step
 * records a PlaylistStatus in a volatile field and in shared preferences, so the static isLoading,
 * isExpanding and isSaving checks work from anywhere. Outcomes go out as local broadcasts carrying
 * the status name, file name or playlist id. Broadcasting a loaded or expanded playlist makes it
 * current, and EXPAND and SAVE read that, so a LOAD must come first.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588470327_a04ff47f09_PlaylistManager extends IntentService {

    /**
     * Shared-preferences file holding the status; getPrefsName exposes it with a dot appended.
     */
    private static final String PREFS_NAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_a04ff47f09.PlaylistManager";
    /**
     * Key whose value is a PlaylistStatus name, written by writeStatus and parsed back by
     * readStatus.
     */
    private static final String PREFS_STATUS = "STATUS";

    /**
     * Request actions dispatched in onHandleIntent; CANCEL is acted on earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_a04ff47f09.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_a04ff47f09.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_a04ff47f09.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_a04ff47f09.PlaylistManager.action.CANCEL";

    /**
     * Result actions sent through LocalBroadcastManager, so only receivers in this process get
     * them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_a04ff47f09.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_a04ff47f09.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_a04ff47f09.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_a04ff47f09.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_a04ff47f09.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used both on request intents and on the result broadcasts.
     */
    private static final String PARAM_FILENAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME";
    private static final String PARAM_MAX_AGE_MILLISECS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PARAM_STATUS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS";
    private static final String PARAM_PLAYLIST_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID";
    private static final String PARAM_FILES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID";
    private static final String PARAM_TITLES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PARAM_DESCRIPTIONS_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PARAM_TRACK_TYPES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PARAM_SAVE_AFTER_EXPANDING = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by onStartCommand and read by the worker; nothing here clears it, so
     * it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;
    /**
     * Kept in fields so onStartCommand and onDestroy can reach the job the worker is running.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;

    /**
     * Static so it outlives service instances, which stop once their queue is empty; EXPAND and
     * SAVE read it.
     */
    private static Playlist currentPlaylist;

    /**
     * The name given to super names the IntentService worker thread.
     */
    public Audioplayer_1588470327_a04ff47f09_PlaylistManager() {
        super("Audioplayer_1588470327_a04ff47f09_PlaylistManager");
    }

    /*
     * Intents
     */

    static Intent createLoadIntent(Context context, String path) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588470327_a04ff47f09_PlaylistManager.class);
        intent.putExtra(PARAM_FILENAME, path);
        // A max age of 0 makes loadPlaylist parse the file whatever its age; onHandleIntent only
        // falls back to one day when this extra is absent.
        long maxAgeMillisecs = 0; // bypass stales
        intent.putExtra(PARAM_MAX_AGE_MILLISECS, maxAgeMillisecs);
        return intent;
    }

    /*
     * Worker methods
     */

    private Playlist loadPlaylist(String path, long maxAgeMillisecs) {
        // Returns the parsed playlist, or null when isSkipped or skippedNetworkAccess is true or
        // the file is stale, missing or unreadable; the last three each set their own status,
        // while a skip leaves the status unchanged.
        Playlist playlist = null;
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // Time is taken before loading, so the time spent loading does not add to the
                // file's age.
                long now = System.currentTimeMillis();
                loader.load(this, path);
                if (!loader.isSkipped() && !loader.skippedNetworkAccess()) {
                    long age = now - loader.lastmod;
                    // Example: a lastmod two hours before now gives age 7200000, within the
                    // one-day default of 86400000, so the file is parsed; a lastmod after now
                    // gives a negative age and counts as stale unless maxAgeMillisecs is 0 or
                    // less.
                    if (maxAgeMillisecs  <= 0 || (age >= 0 && age <= maxAgeMillisecs )) {
                        playlist = loader.parsePlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service is told before onHandleIntent broadcasts the result
                        // and makes the playlist current.
                        AudioService.notifyPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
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

    /*
     * Service intent callbacks
     */

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so intents can only be handled after onCreate
        // has run.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During SAVING the loader holds the playlist being written, so it is not marked replaced;
        // a running load or parse is.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isParsing())) {
                loader.cancelReason = PlaylistLoader.CancelReason.REPLACED;
            }
        }
        // An expansion still in progress is cancelled on every destroy, whether a save is running
        // or not.
        if (expander != null && (expander.isExpanding() || expander.isBuilding())) {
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
                String path = intent.getStringExtra(PARAM_FILENAME);
                // Defaults to one day in milliseconds when the extra is missing; createLoadIntent
                // always sends 0.
                long maxAgeMillisecs = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS, 86400000L /* 1 day */);
                // The error broadcast carries ERROR_LOADING and leaves out the file name when path
                // is null.
                if (path == null || "".equals(path)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(path, null);
                } else {
                    Playlist playlist = loadPlaylist(path, maxAgeMillisecs);
                    // A result is reported only when no cancel arrived, the loader did not skip,
                    // and no expander on this instance was cancelled; otherwise the load is
                    // reported as CANCELLED_LOADING.
                    if (!cancelled && (loader == null || !loader.isSkipped()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                broadcastPlaylistLoaded(path, playlist);
                            }
                        } else {
                            // A null playlist is reported with the current status, e.g. STALE or
                            // NOT_FOUND, or still LOADING when the loader skipped network access.
                            broadcastPlaylistNotLoaded(path);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(path, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist compactedPlaylist = getCurrentPlaylist();
                if (compactedPlaylist != null) {
                    // The id is kept aside so the error broadcasts below still name the compacted
                    // playlist.
                    String compactedPlaylistId = compactedPlaylist.id;
                    Playlist playlist = null;
                    // All four resource ids must be supplied; a missing extra leaves 0, which
                    // getStringArray cannot resolve.
                    int filesResId = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
                    int descrsResId = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
                    String path = intent.getStringExtra(PARAM_FILENAME);
                    // A save is chained only when requested and the path is not empty; a null path
                    // still passes here, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfter = !"".equals(path) && intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, compactedPlaylist.id);
                    } else if (compactedPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(compactedPlaylist.id, compactedPlaylist.title);
                            if (expander != null) {
                                String[] iris = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descrs = res.getStringArray(descrsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The previous and next playlist links are carried over so the
                                // expanded playlist keeps its neighbours.
                                expander.prevPlaylistId = compactedPlaylist.prevPlaylistId;
                                expander.prevTracks = compactedPlaylist.prevTracks;
                                expander.nextPlaylistId = compactedPlaylist.nextPlaylistId;
                                expander.nextTracks = compactedPlaylist.nextTracks;
                                playlist = expander.addTracks(iris, titles, descrs, trackTypes).build();
                            }
                        }
                    }
                    // The expander may be cancelled from onStartCommand while it builds; that
                    // outcome wins over any built playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, compactedPlaylistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // The expanded playlist is passed here, and it becomes current
                            // through broadcastPlaylistExpanded.
                            AudioService.notifyPlaylistExpanded(playlist);
                            if (playlist != null) {
                                broadcastPlaylistExpanded(playlist);
                            }
                            // Runs after the broadcast, so the expanded playlist is already
                            // current; the status then moves to SAVING and ends at SAVED or
                            // ERROR_SAVING.
                            if (saveAfter) {
                                savePlaylist(playlist, path);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, compactedPlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = getCurrentPlaylist();
                String path = intent.getStringExtra(PARAM_FILENAME);
                savePlaylist(playlist, path);
            } else if (ACTION_CANCEL.equals(action)) {
                // onStartCommand() handles the cancellation request
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives, so a cancel reaches the job in progress
        // instead of queueing behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.cancelReason = PlaylistLoader.CancelReason.REPLACED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf ends the service, which leads to onDestroy and its cancellation of any
            // running expansion.
            stopSelf();
        }
        // The CANCEL intent is still queued by super; onHandleIntent then does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * These checks read the stored status, so they work without a service instance; isLoading and
     * isSaving also count EXPANDING.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE. The stored string must be a PlaylistStatus name, because valueOf
        // throws IllegalArgumentException otherwise; with no key stored yet, UNKNOWN is returned.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void savePlaylist(Playlist playlist, String path) {
        // A missing playlist or an empty path fails at once with ERROR_SAVING.
        if (playlist == null || path == null || "".equals(path)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(path, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is replaced, so a later cancel or onDestroy acts on the save rather
            // than on the earlier load.
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, path);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(path);
                    // Returning here skips the error path below, which is reached only when save
                    // throws.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(path, null);
        }
    }

    private void broadcastPlaylistLoaded(String path, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is made current before sending, so a receiver calling getCurrentPlaylist
        // sees it; playlist must not be null.
        setCurrentPlaylist(playlist);
        intent.putExtra(PARAM_FILENAME, path);
        intent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String path) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing was loaded.
        intent.putExtra(PARAM_STATUS, status.name());
        intent.putExtra(PARAM_FILENAME, path);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        setCurrentPlaylist(playlist);
        intent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String path) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_FILENAME, path);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String path, String id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name says which step failed; path and id are added only when they are known.
        intent.putExtra(PARAM_STATUS, status.name());
        if (path != null) {
            intent.putExtra(PARAM_FILENAME, path);
        }
        if (id != null) {
            intent.putExtra(PARAM_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void setStatus(PlaylistStatus status) {
        // The field serves this instance and the preferences serve the static readers, so both are
        // updated together.
        this.status = status;
        writeStatus(PREFS_STATUS, status);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before any broadcast
                // that follows it.
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588470327_a04ff47f09_PlaylistManager.currentPlaylist = playlist;
    }

	public static String getPrefsName() {
		return PREFS_NAME + ".";
	}
}
