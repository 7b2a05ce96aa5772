/*
 * Loads, expands and saves playlists on the IntentService worker thread, and reports each outcome
 * as a local broadcast while recording a status in shared preferences. onHandleIntent picks a
 * branch from the intent action. Load runs loadPlaylist. Expand builds a PlaylistExpander from the
 * static currentPlaylist plus four string-array resources. Save writes the current playlist
 * through savePlaylist. The loaded and expanded broadcasts replace the static currentPlaylist,
 * which later expand and save requests read, so a load must come first. Cancel requests are
 * handled on the main thread in onStartCommand by setting volatile fields that the worker checks
 * between steps.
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

public class Audioplayer_1588470327_4103ea2d0a_PlaylistManager extends IntentService {
    /**
     * Name of the SharedPreferences file that holds the persisted status under STATUS_KEY.
     * getPrefix returns this text followed by a dot, which is not the same string.
     */
    private static final String PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_4103ea2d0a.PlaylistManager";
    /**
     * Request actions are private, so callers outside this class can only build a load request,
     * through createLoadIntent.
     */
    private static final String ACTION_LOAD = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_4103ea2d0a.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_4103ea2d0a.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_4103ea2d0a.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_4103ea2d0a.PlaylistManager.action.EXPAND";
    /**
     * Result actions are sent through LocalBroadcastManager, so only receivers registered with
     * that manager in this process get them.
     */
    public static final String ACTION_ERROR = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_4103ea2d0a.PlaylistManager.broadcast.ERROR";
    public static final String ACTION_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_4103ea2d0a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_NOT_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_4103ea2d0a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_EXPANDED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_4103ea2d0a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_SAVED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_4103ea2d0a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String EXTRA_FILENAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME";
    /**
     * Age limit for a load in milliseconds. When absent it defaults to 86400000 (24 * 60 * 60 *
     * 1000, one day). Zero or less turns the age check off.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_STATUS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID";
    static final String STATUS_KEY = "STATUS";

    public static String getPrefix() {
        return "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_4103ea2d0a.PlaylistManager.";
    }
    static final String EXTRA_FILES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not an empty string.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives any one service instance and is shared with getCurrentPlaylist and
     * setCurrentPlaylist callers. It is replaced only by the loaded and expanded broadcasts or by
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * These four are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * In-memory copy of the status. Only setStatus should change it, so that the persisted copy
     * stays in step.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1588470327_4103ea2d0a_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588470327_4103ea2d0a_PlaylistManager");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent always sends 0 here, so the one-day default applies only to
                // intents built some other way.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A null or empty filename is reported as ERROR_LOADING before any loader is
                // created. With a null filename the error broadcast carries no filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // The result is dropped as CANCELLED_LOADING if cancelled is set, if the loader
                // reports finished, or if an expander left in this instance reports cancelled.
                // This overwrites any status that loadPlaylist set.
                if (cancelled || (loader != null && loader.isFinished())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    }
                } else {
                    // The not-loaded broadcast carries the status left by loadPlaylist, such as
                    // STALE or NOT_FOUND, so receivers can tell why.
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works only on the static current playlist. Without a prior load or
                // setCurrentPlaylist it fails with ERROR_EXPANDING and no extras.
                Playlist playlist = getCurrentPlaylist();
                final String playlistId;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist expandedPlaylist = null;
                playlistId = playlist.playlistId;
                // All four resource ids must be supplied. The default 0 is never a valid resource
                // id, and getStringArray throws Resources.NotFoundException for it.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String saveAsFilename = intent.getStringExtra(EXTRA_FILENAME);
                // "".equals(null) is false, so a missing filename passes this test. savePlaylist
                // then rejects the null name and reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(saveAsFilename)
                                && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.playlistId);
                } else if (playlist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The expander is stored in the field before expand runs so that
                        // onStartCommand or onDestroy can cancel it part way through.
                        expander = new Playlist.PlaylistExpander(playlist.playlistId,
                                                                playlist.title);
                        if (expander != null) {
                            final String[] filesArray = resources.getStringArray(filesResId);
                            final String[] titlesArray = resources.getStringArray(titlesResId);
                            final String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                            final String[] trackTypesArray = resources.getStringArray(trackTypesResId);

                            // The expanded playlist keeps the source playlist's id, title, artist,
                            // image URL, album and description. The arrays only supply its tracks.
                            expander.artist = playlist.artist;
                            expander.imageUrl = playlist.imageUrl;
                            expander.album = playlist.album;
                            expander.description = playlist.description;
                            expandedPlaylist =
                                    expander.expand(filesArray,
                                            titlesArray,
                                            descriptionsArray,
                                            trackTypesArray).build();
                        } else {
                            expandedPlaylist = null;
                        }
                    }
                }
                // Cancellation is checked after expand returns, so a cancel that arrives during
                // expansion wins over a playlist that was already built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    // AudioService is told first. The broadcast then replaces currentPlaylist, and
                    // only after that is the optional save run, so a later ACTION_SAVE also writes
                    // the expanded playlist.
                    setStatus(PlaylistStatus.EXPANDED);
                    // the service is told about the expanded playlist
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        broadcastPlaylistExpanded(expandedPlaylist);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, saveAsFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever is current at the time, whether the last loaded or the last
                // expanded playlist.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        // broadcastManager must exist before any broadcast. onCreate runs before onStartCommand
        // queues work.
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so the write can finish. Otherwise an active load
        // or save is marked cancelled, and a running or pending expander is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * The max age of 0 turns off the staleness check in loadPlaylist, so any saved playlist that
     * loads is read.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588470327_4103ea2d0a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Stores the new loader in the field so that cancel paths can reach it. Returns null for
     * stale, missing, failed or finished loads, and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        try {
            // now is taken before start, so age counts from the request time. Example: with a
            // limit of 86400000 and loadedAt 90000000 ms before now, age is 90000000, which
            // exceeds the limit, so the result is STALE and null. A negative age, where loadedAt
            // is after now, is also treated as stale.
            long now  = System.currentTimeMillis();
            loader.start(this, filename);
            if (loader.isFinished() || loader.isFailed()) {
                if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            long age = now - loader.loadedAt;
            if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            }
        } catch (FileNotFoundException ne) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e1) {
            e1.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Needs a non-null playlist and a non-empty filename. Otherwise, or if the write throws
        // IOException, the method falls through to ERROR_SAVING and an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one wrapping the playlist. With status at SAVING,
            // onDestroy will not cancel it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here keeps a successful save from reaching the error reporting below.
                return;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus newStatus) {
        // commit writes synchronously, so readStatus in another component sees the new value as
        // soon as this returns.
        status = newStatus;
        writeStatus(STATUS_KEY, status);
    }

    /**
     * Returns UNKNOWN when no status was ever written. The value may come from an earlier service
     * run, because nothing clears it.
     */
    static PlaylistStatus readStatus(ContextWrapper ctxWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctxWrapper.getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void writeStatus(String statusKey, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // currentPlaylist is set before the broadcast is sent, so receivers that call
        // getCurrentPlaylist get this playlist.
        Audioplayer_1588470327_4103ea2d0a_PlaylistManager.currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Audioplayer_1588470327_4103ea2d0a_PlaylistManager.currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * EXTRA_STATUS is always included. The filename and playlist id are added only when they are
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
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

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * These checks read the persisted status rather than the instance field, so they work from any
     * component even when no service instance exists.
     */
    static boolean isExpanding(ContextWrapper ctxWrapper) {
        return (readStatus(ctxWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
        PlaylistStatus status = readStatus(ctxWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
        PlaylistStatus status = readStatus(ctxWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
}
