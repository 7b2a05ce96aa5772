/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts. A load opens a file through a
 * Playlist.PlaylistLoader and checks its age. On success it hands the playlist to AudioService and
 * records it as the static current playlist. Expand rebuilds that current playlist with tracks
 * from four string-array resources, and save writes it to a file. Every step goes through
 * setStatus, which commits the status to shared preferences so the static readers can check
 * progress from any context, while cancel requests are handled at once on the main thread in
 * onStartCommand.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1588470327_209bbd4748_PlaylistManager extends IntentService {
    // Actions for Intent
    private static final String ACTION_LOAD = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_209bbd4748.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_209bbd4748.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_209bbd4748.PlaylistManager.action.SAVE";
    /**
     * Acted on in onStartCommand before the request is queued; when the queued copy later reaches
     * onHandleIntent it is ignored.
     */
    private static final String ACTION_CANCEL = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_209bbd4748.PlaylistManager.action.CANCEL";

    // Extras for Intent
    private static final String EXTRA_FILENAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME";
    /**
     * A value of 0 or below turns the age check in loadPlaylist off; when the extra is missing,
     * onHandleIntent uses one day (86,400,000 ms).
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when the filename extra is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Holds mStatus.name(), so receivers get the enum constant name, for example NOT_FOUND or
     * CANCELLED_LOADING.
     */
    private static final String EXTRA_STATUS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS";

    // Actions for Broadcast
    private static final String ACTION_PLAYLIST_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_209bbd4748.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * The request actions above and these broadcast actions all begin with the string
     * getActionPrefix returns; the extra keys do not.
     */
    private static final String ACTION_PLAYLIST_EXPANDED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_209bbd4748.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_209bbd4748.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_209bbd4748.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_209bbd4748.PlaylistManager.broadcast.ERROR";

    // Preference file and keys
    private static final String PREFS_NAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_209bbd4748.PlaylistManager";
    /**
     * readStatus returns UNKNOWN while this key has never been written.
     */
    private static final String KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives a single service instance; set by successful load and expand
     * broadcasts and by setCurrentPlaylist, and read by expand and save requests.
     */
    private static Playlist sCurrentPlaylist;

    /**
     * Max age 0 disables the age check, so the file is loaded whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588470327_209bbd4748_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * it is never reset, so it stays true for later requests handled by this instance.
     */
    private volatile boolean mCancelled;

    /**
     * In-memory copy of the last status; the same value is also committed to preferences by
     * setStatus.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager mBroadcastManager;

    /**
     * Kept in fields so onStartCommand and onDestroy, which run on the main thread, can reach the
     * task the worker thread is using.
     */
    private volatile Playlist.PlaylistLoader mPlaylistTask;
    private volatile Playlist.PlaylistExpander mExpandTask;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1588470327_209bbd4748_PlaylistManager() {
        super(Audioplayer_1588470327_209bbd4748_PlaylistManager.class.getSimpleName());
    }

    /**
     * Returns a playlist only in the FRESH case; for every other outcome it returns null and
     * leaves the reason in mStatus. The age is checked after open and before load, so a stale file
     * is never loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist pl = null;

        mPlaylistTask = new Playlist.PlaylistLoader();

        if (mPlaylistTask != null) {
            try {
                long t = System.currentTimeMillis();

                mPlaylistTask.open(this, filename);

                if (!mPlaylistTask.isCancelled() && !mPlaylistTask.isFailed()) {
                    // Example: max age 86,400,000 and a timestamp 90,000,000 ms before t give age
                    // 90,000,000, which exceeds the limit, so the status is STALE and null is
                    // returned. A negative age, meaning a timestamp later than t, is also treated
                    // as stale.
                    long age = t - mPlaylistTask.timestamp;
                    if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        pl = mPlaylistTask.load(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(pl);
                    }
                } else if (!mPlaylistTask.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    /**
     * A null playlist or a null or empty filename skips the save and goes straight to ERROR_SAVING
     * with an error broadcast.
     */
    private void savePlaylist(Playlist pl, String filename) {
        boolean error = pl == null || filename == null || "".equals(filename);

        if (!error) {
            setStatus(PlaylistStatus.SAVING);

            mPlaylistTask = new Playlist.PlaylistLoader(pl);

            if (mPlaylistTask == null) return;

            try {
                mPlaylistTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here keeps the error status and error broadcast below for failures
                // only.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Reached either by invalid input or by an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left alone, and the loader only gets its cancel reason set, while the
        // expander is cancelled outright.
        if (mStatus != PlaylistStatus.SAVING && mPlaylistTask != null && (mPlaylistTask.isRunning() || mPlaylistTask.isPending())) {
            mPlaylistTask.cancelReason = Playlist.PlaylistLoader.CancelReason.STOPPED;
        }

        if (mExpandTask != null && (mExpandTask.isRunning() || mExpandTask.isPending())) {
            mExpandTask.cancel();
        }

        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each start request arrives, so a cancel takes effect even
        // while the worker thread is busy with an earlier request.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                mCancelled = true;

                if (mPlaylistTask != null) {
                    mPlaylistTask.cancelReason = Playlist.PlaylistLoader.CancelReason.STOPPED;
                }

                if (mExpandTask != null) {
                    mExpandTask.cancel();
                }

                // Stopping the service leads to onDestroy, which flags any task still running or
                // pending.
                stopSelf();
            }
        }

        // The super call still queues the intent, including a cancel, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Committed before the filename is checked, so isLoading reports true for the
                // whole request.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

                boolean fileExists = filename != null && !"".equals(filename);

                if (fileExists) {
                    Playlist pl = loadPlaylist(filename, maxAgeMillisecs);

                    // The expander is checked as well because a task from an earlier expand
                    // request in this instance may still be held. A null result leads to the
                    // not-loaded broadcast carrying STALE, NOT_FOUND or ERROR_LOADING.
                    if (!mCancelled && (mPlaylistTask == null || !mPlaylistTask.isCancelled()) && (mExpandTask == null || !mExpandTask.isCancelled())) {
                        if (pl != null) {
                            broadcastPlaylistWasLoaded(pl, filename);
                        } else {
                            broadcastPlaylistWasNotLoaded(filename);
                        }
                    } else {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // No file name given
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Copied to a local so a concurrent change to the static field cannot switch the
                // playlist partway through this request.
                final Playlist current = sCurrentPlaylist;

                if (current != null) {
                    String playlistId = current.id;

                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename extra gives null, which is not equal to "", so with the
                    // flag set savePlaylist runs and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist pl = current;

                    if (mCancelled) {
                        pl = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (pl != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // The expander starts from the current id and name, copies the
                            // metadata below, and build() returns a new playlist from the four
                            // resource arrays passed to addTracks.
                            mExpandTask = new Playlist.PlaylistExpander(pl.id, pl.name);

                            if (mExpandTask != null) {
                                final String[] files = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descriptionsId);
                                final String[] trackTypes = resources.getStringArray(trackTypesId);

                                mExpandTask.author = pl.author;
                                mExpandTask.category = pl.category;
                                mExpandTask.description = pl.description;
                                mExpandTask.artwork = pl.artwork;

                                pl = mExpandTask.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                pl = null;
                            }
                        } else {
                            pl = null;
                        }
                    }

                    // Cancellation of the expander is only checked after build() has returned.
                    if (mExpandTask == null || !mExpandTask.isCancelled()) {
                        if (pl != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // The service receives the expanded playlist, which the broadcast
                            // below also stores as current.
                            AudioService.onPlaylistExpanded(pl);
                            broadcastPlaylistWasExpanded(pl);
                            // Saving comes after the expanded broadcast, so receivers get
                            // PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
                            if (saveAfterExpanding) {
                                savePlaylist(pl, filename);
                            }
                        } else {
                            // Expanding failed
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again for valid input; invalid input moves straight to
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist pl = sCurrentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Ignore
            }
        }
    }


    /**
     * Does nothing for a null playlist, so a failed load never replaces the current playlist.
     */
    private void broadcastPlaylistWasLoaded(Playlist pl, String filename) {
        if (pl != null) {
            Intent sendIntent = new Intent();

            sendIntent.setAction(ACTION_PLAYLIST_LOADED);
            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // Set before sending, because LocalBroadcastManager.sendBroadcast delivers later on
            // the main thread and receivers calling getCurrentPlaylist must see the new playlist.
            sCurrentPlaylist = pl;

            sendIntent.putExtra(EXTRA_FILENAME, filename);
            sendIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);

            mBroadcastManager.sendBroadcast(sendIntent);
        }
    }

    private void broadcastPlaylistWasExpanded(Playlist pl) {
        if (pl != null) {
            Intent sendIntent = new Intent();

            sendIntent.setAction(ACTION_PLAYLIST_EXPANDED);
            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // Replaces the current playlist, so later expand and save requests work on the
            // expanded version.
            sCurrentPlaylist = pl;

            sendIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);

            mBroadcastManager.sendBroadcast(sendIntent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent sendIntent = new Intent();

        sendIntent.setAction(ACTION_PLAYLIST_SAVED);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);

        sendIntent.putExtra(EXTRA_FILENAME, filename);

        mBroadcastManager.sendBroadcast(sendIntent);
    }

    private void broadcastPlaylistWasNotLoaded(String filename) {
        Intent sendIntent = new Intent();

        sendIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing was loaded.
        sendIntent.putExtra(EXTRA_STATUS, mStatus.name());
        sendIntent.putExtra(EXTRA_FILENAME, filename);

        mBroadcastManager.sendBroadcast(sendIntent);
    }

    /**
     * Each id extra is added only when non-null, so receivers must cope with either one being
     * absent; expand errors send a playlist id but no filename.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent sendIntent = new Intent();

        sendIntent.setAction(ACTION_ERROR);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.putExtra(EXTRA_STATUS, mStatus.name());

        if (filename != null) {
            sendIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            sendIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        mBroadcastManager.sendBroadcast(sendIntent);
    }


    /**
     * Each change updates the field and commits it to preferences on the calling thread.
     */
    private void setStatus(PlaylistStatus status) {
        mStatus = status;
        saveStatus(KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so the value is on disk before setStatus returns
                // and the static readers see it.
                editor.commit();
            }
        }
    }

    /**
     * Reads the status committed by setStatus and turns the stored name back into the enum with
     * valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Counts EXPANDING as loading too, so callers see an expand as a load in progress.
     */
    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);

        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);

        // True while either a save or an expand is in progress, both of which can end with a file
        // write.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the shared start of every request and broadcast action string, so callers can match
     * them without the private constants.
     */
    public static String getActionPrefix() {
        return "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_209bbd4748.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    /**
     * Replaces the playlist that later expand and save requests will read.
     */
    static void setCurrentPlaylist(Playlist pl) {
        sCurrentPlaylist = pl;
    }
}
