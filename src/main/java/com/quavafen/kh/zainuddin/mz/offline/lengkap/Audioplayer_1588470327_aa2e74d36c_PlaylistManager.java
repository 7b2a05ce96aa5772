package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A service that keeps track of playlist
 * and loads, expands and saves playlist files.
 */
public class Audioplayer_1588470327_aa2e74d36c_PlaylistManager extends IntentService {


    /**
     * IntentService needs a no-argument constructor so the system can create it; the name passed
     * here only labels the worker thread.
     */
    public Audioplayer_1588470327_aa2e74d36c_PlaylistManager() {
        super("Audioplayer_1588470327_aa2e74d36c_PlaylistManager");
    }

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread, and both read and write these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by ACTION_CANCEL on the main thread and never reset here, so every intent handled later
     * in this service instance is treated as cancelled.
     */
    private volatile boolean cancelled = false;

    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Singleton reference to current playlist.
     */
    private static Playlist currentPlaylist = null;


    private static final String ACTION_PREFIX =
            "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_aa2e74d36c.PlaylistManager.";

    /**
     * Name of the SharedPreferences file that stores the playlist status.
     */
    private static final String PREFS_NAME =
            "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_aa2e74d36c.PlaylistManager";

    /**
     * SharedPreferences key of the playlist status.
     */
    private static final String PREF_STATUS = "STATUS";

    private static final String EXTRA_PREFIX =
            "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.";

    /**
     * Action to load playlist from file.
     *
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    /**
     * Action to expand compacted tracks in playlist file.
     *
     */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * Action to save playlist to file.
     * Filename is specified in intent EXTRA.
     *
     */
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * Action to cancel current operation.
     *
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Intent extra that stores the filename for ACTION_LOAD or ACTION_SAVE.
     *
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    /**
     * Intent extra that stores the resId of tracks&files string array.
     *
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    /**
     * Intent extra that stores the resId of tracks&titles string array.
     *
     */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    /**
     * Intent extra that stores the resId of tracks&descriptions string array.
     *
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    /**
     * Intent extra that stores the resId of tracks&types string array.
     *
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Intent extra that stores the status of playlist.
     *
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Intent extra that stores the file age for ACTION_LOAD.
     *
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Intent extra that specify whether playlist expander
     * should save playlist to file after expanding.
     *
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Intent extra that stores the current playlist id.
     *
     */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    public static final String BROADCAST_PREFIX =
            ACTION_PREFIX + "broadcast.";

    /**
     * Broadcast to inform that playlist has loaded.
     *
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            BROADCAST_PREFIX + "PLAYLIST_LOADED";

    /**
     * Broadcast to inform that playlist has NOT loaded.
     *
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    /**
     * Broadcast to inform that playlist has saved.
     *
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
            BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * Broadcast to inform that playlist has expanded.
     *
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    /**
     * Broadcast about error in PlaylistManager.
     *
     */
    public static final String BROADCAST_ERROR =
            BROADCAST_PREFIX + "ERROR";

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }


    /**
     * Utility method to create intent to load playlist from file.
     * @param context  Context object.
     * @param filename  Playlist filename.
     * @return  Intent to load given playlist from file.
     */
    static Intent createLoadIntent(
            Context context, String filename) {
        // Passing an explicit class to the Intent constructor means it reaches only this service,
        // whatever the action string is.
        Intent intent = new Intent(ACTION_LOAD,
                null, context, Audioplayer_1588470327_aa2e74d36c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // force load for all ages
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Utility method to load playlist from file.
     * The playlist is not read if the file is older than the given maximum age.
     * @param filename  Source file name.
     * @param maxAgeInMilliSecs  Maximum age of file in milli secs, 0 for any age.
     * @return  Loaded playlist, or null if not loaded.
     */
    private Playlist loadPlaylist(String filename,
                                  long maxAgeInMilliSecs) {
        Playlist list = null;
        // The loader is kept in a field so onStartCommand and onDestroy can set its cancel reason
        // while it is working.
        loader = new Playlist.PlaylistLoader();

        // if no loader then return
        if (loader == null) {
            return list;
        }
        try {
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // The playlist is only read when the loader is neither finished nor cancelled at this
            // point, so a finished loader gives a null result with no status change.
            if (!(loader.isFinished()
                    || loader.isCancelled())) {
                // check maximum age
                long age = now - loader.timestamp;
                // A maximum age of 0 turns the age check off. A negative age means the file
                // timestamp is later than now, and this is also treated as stale. For example,
                // with a one-day limit of 86400000 ms, a file 90000000 ms old is STALE.
                if (maxAgeInMilliSecs > 0
                        && (age < 0 || age > maxAgeInMilliSecs)) {
                    // file is too old
                    setStatus(PlaylistStatus.STALE);
                    return list;
                }
                // Status becomes FRESH only after read returns. If read throws, the IOException
                // branch sets ERROR_LOADING instead.
                list = loader.read(this);
                // set status to fresh
                setStatus(PlaylistStatus.FRESH);

                AudioService.onPlaylistLoaded(list);
            }
        } catch (FileNotFoundException e) {
            // set status to not found
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            // set status to error
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return list;
    }

    /**
     * Method to read playlist status
     * from SharedPreference.
     * @return  Corresponding playlist status.
     */
    static PlaylistStatus readStatus(
            ContextWrapper contextWrapper) {
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences pref =
                contextWrapper.getSharedPreferences(PREFS_NAME,
                        MODE_PRIVATE);
        if (pref != null
                && pref.contains(PREF_STATUS)) {
            String status = pref.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // name.
            return PlaylistStatus.valueOf(status);
        } else {
            return defaultStatus;
        }
    }


    /**
     * Static method to set current playlist.
     * @param playlist  Playlist object to set as current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Method to save playlist in memory to file.
     * @param filename  File name to save the playlist.
     */
    private void savePlaylist(Playlist list, String filename) {
        // if filename is empty or playlist is null, return without saving
        if (list == null || filename == null
                || "".equals(filename)) {
            // The status is written before broadcastError because the broadcast puts the current
            // status into the intent.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);

        // save playlist
        loader = new Playlist.PlaylistLoader(list);

        // if no loader then return
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            // set status to saved
            setStatus(PlaylistStatus.SAVED);

            // broadcast playlist saved
            broadcastPlaylistSaved(filename);

        } catch (IOException e) {
            e.printStackTrace();
            // set status to error
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * Checks whether the stored playlist status
     * is expanding.
     */
    static boolean isExpanding(
            ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Method to save playlist status.
     * @param status  Playlist status.
     */
    private void setStatus(PlaylistStatus status) {
        // The status is kept both in memory and in SharedPreferences, so the static isXxx checks
        // can read it from any context.
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Broadcast to notify that playlist has saved.
     *
     * @param filename  Playlist filename.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // put filename
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }


    /**
     * Method to save playlist status
     * to SharedPreference.
     * @param status  Playlist status.
     */
    private void saveStatus(String key,
                            PlaylistStatus status) {
        SharedPreferences pref =
                getSharedPreferences(PREFS_NAME,
                        MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor =
                    pref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored status is on disk before this method
                // returns.
                editor.commit();
            }
        }
    }


    /**
     * Checks whether the stored playlist status
     * is loading or expanding.
     */
    static boolean isLoadingOrExpanding(
            ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether the stored playlist status
     * is saving or expanding.
     */
    static boolean isSavingOrExpanding(
            ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Broadcast to notify that there is error. Use this for loading,
     * saving or expanding.
     *
     * @param filename  Playlist filename.
     * @param listId  Playlist id.
     */
    private void broadcastError(String filename, String listId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // put status
        intent.putExtra(EXTRA_STATUS, status.name());
        // put filename
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        // put playlist id
        if (listId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, listId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Method to expand compacted tracks in playlist.
     * Tracks' file id, title, description and type are read
     * from the given string array resources.
     * @return  Expanded playlist, or null if not expanded.
     */
    private Playlist expandPlaylist(Playlist playlist,
            int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        // getStringArray throws Resources.NotFoundException for an invalid id. The extras default
        // to 0 when they are missing.
        Resources res = getResources();

        // if there is no resource then return without expanding
        if (res == null) {
            return null;
        }

        // instantiate expander
        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

        // if expander not instantiated, return without expanding
        if (expander == null) {
            return null;
        }

        // get files string array
        String[] files = res.getStringArray(filesResId);

        // get titles string array
        String[] titles = res.getStringArray(titlesResId);

        // get descriptions string array
        String[] descriptions = res.getStringArray(descriptionsResId);

        // get track types string array
        String[] trackTypes = res.getStringArray(trackTypesResId);


        // Playlist metadata that the expander constructor does not take is copied over before
        // building.
        expander.description = playlist.description;
        expander.author = playlist.author;
        expander.thumbnail = playlist.thumbnail;
        expander.tag = playlist.tag;
        return expander.expand(files, titles,
                descriptions, trackTypes).build();
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // get broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // if intent is not null
        if (intent != null) {

            // read action
            String action = intent.getAction();

            // check if cancel
            if (ACTION_CANCEL.equals(action)) {
                // cancel all operations
                cancelled = true;
                if (loader != null) {
                    loader.cancelReason = Playlist.PlaylistLoader.CancelReason.USER;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }


        // The super call still queues the intent, so onHandleIntent later receives ACTION_CANCEL
        // and does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // if loader is still working and not saving
        if (status != PlaylistStatus.SAVING
                && loader != null
                && (loader.isRunning() || loader.isPending())) {

            // set reason
            loader.cancelReason = Playlist.PlaylistLoader.CancelReason.USER;
        }
        // if expanding tracks
        if (expander != null
                && (expander.isRunning() || expander.isPending())) {
            // cancel
            expander.cancel();
        }

        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // if intent is not null
        if (intent != null) {

            // read action
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                // read extras
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is missing, files older than one day are rejected. createLoadIntent
                // always sends 0, which means any age is accepted.
                long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                DateUtils.DAY_IN_MILLIS);

                // if no filename
                if (filename == null
                        || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // load playlist from file
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // if cancelled
                    if (cancelled
                            || (loader != null
                            && loader.isCancelled())
                            || (expander != null
                            && expander.isCancelled())) {
                        // set status to cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else {
                        if (playlist == null) {
                            // broadcast error
                            Intent intentResult = new Intent();
                            intentResult.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intentResult.addCategory(Intent.CATEGORY_DEFAULT);
                            // put status
                            intentResult.putExtra(EXTRA_STATUS, status.name());
                            intentResult.putExtra(EXTRA_FILENAME, filename);

                            broadcastManager.sendBroadcast(intentResult);
                        } else {
                            if (playlist != null) {
                                // broadcast playlist loaded
                                Intent intentResult = new Intent();
                                intentResult.setAction(BROADCAST_PLAYLIST_LOADED);
                                intentResult.addCategory(Intent.CATEGORY_DEFAULT);

                                // put playlist into singleton
                                Audioplayer_1588470327_aa2e74d36c_PlaylistManager.currentPlaylist = playlist;

                                intentResult.putExtra(EXTRA_FILENAME, filename);
                                intentResult.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(intentResult);
                            }
                        }
                    }
                }


            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;


                // get current playlist
                Playlist current = currentPlaylist;

                // if no playlist then return without expanding
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // The id is captured before expanding, so error broadcasts still refer to the
                // original playlist.
                String currentId = current.id;


                // read temporary extras data from intent
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // check if after expanding, save playlist to file
                boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    // set status to cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                } else {
                    playlist = expandPlaylist(current, filesResId, titlesResId,
                            descriptionsResId, trackTypesResId);
                }

                // This check runs even when the expansion was skipped, because an expander left
                // from an earlier intent may already be cancelled.
                if (expander != null
                        && expander.isCancelled()) {
                    // set status to cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentId);
                } else {
                    if (playlist == null) {
                        // set status to error
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentId);
                    } else {
                        // set status to expanded
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the expanded playlist, which is also stored in
                        // the singleton below.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            // broadcast playlist expanded
                            Intent intentResult = new Intent();
                            intentResult.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentResult.addCategory(Intent.CATEGORY_DEFAULT);
                            // put playlist into singleton

                            Audioplayer_1588470327_aa2e74d36c_PlaylistManager.currentPlaylist = playlist;

                            intentResult.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(intentResult);
                        }

                        // after expanding tracks, save playlist if flag on
                        if (saveAfterExpanding) {
                            // The save runs on this same worker thread, so the status goes from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);

                // save playlist to file
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

}
