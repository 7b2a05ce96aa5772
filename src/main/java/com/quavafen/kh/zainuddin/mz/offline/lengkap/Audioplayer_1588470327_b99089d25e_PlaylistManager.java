/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread and reports each
 * outcome as a local broadcast. onHandleIntent dispatches on the intent action: LOAD reads a file
 * through loadPlaylist, EXPAND builds a fuller playlist from four string-array resources around
 * the current one, and SAVE writes the current playlist through savePlaylist. Every status change
 * goes through setStatus, which keeps it in a volatile field and in private shared preferences, so
 * the static getStatus helpers can read it without a running service. The static currentPlaylist
 * links the actions: LOAD and EXPAND set it, EXPAND and SAVE read it, so one of them or
 * setCurrentPlaylist must come first. CANCEL is handled on the main thread in onStartCommand,
 * flagging whichever loader or expander is running.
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

public class Audioplayer_1588470327_b99089d25e_PlaylistManager extends IntentService {

    /**
     * Shared by every broadcast and command action and by the preferences file name, so changing
     * it also hides any status stored under the old name.
     */
    private static final String ACTION_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_b99089d25e.";

    /**
     * Sent when a load ends without a playlist and without cancellation; its status extra carries
     * the reason loadPlaylist recorded, such as NOT_FOUND, STALE or ERROR_LOADING.
     */
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Sent for every failure and cancellation, with the status and, when known, the file name and
     * playlist id.
     */
    private static final String ACTION_PLAYLIST_ERROR = ACTION_PREFIX + "PlaylistManager.broadcast.ERROR";



    /**
     * Intercepted in onStartCommand so it takes effect at once instead of waiting behind queued
     * work.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "PlaylistManager.action.CANCEL";

    private static final String ACTION_SAVE = ACTION_PREFIX + "PlaylistManager.action.SAVE";

    private static final String ACTION_LOAD = ACTION_PREFIX + "PlaylistManager.action.LOAD";

    private static final String ACTION_EXPAND = ACTION_PREFIX + "PlaylistManager.action.EXPAND";



    private static final String EXTRA_STATUS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS";

    private static final String EXTRA_PLAYLIST_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_FILENAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_FILES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";



    /**
     * A value of 0 turns the age check off; when the extra is absent the limit is one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Read only for EXPAND, and only when a file name is also supplied.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";



    /**
     * Obtained in onCreate; every broadcast goes through it, so they reach only receivers in this
     * process.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Written on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
     * nothing resets it within one service instance.
     */
    private volatile boolean cancelled;

    /**
     * Mirror of the persisted status; onDestroy reads it on the main thread to avoid cancelling a
     * save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced by each load and save so the cancel paths can reach whichever loader is currently
     * working.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static so it outlives the service instance, which IntentService stops once its queue is
     * empty; the next EXPAND or SAVE and other classes reach it through the accessors below.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }



    static void setCurrentPlaylist(
            Playlist        playlist
    ) {
        currentPlaylist = playlist;
    }



    /**
     * Reads the status last written by saveStatus, returning UNKNOWN when nothing is stored;
     * valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(
            ContextWrapper context
    ) {

        PlaylistStatus      result = PlaylistStatus.UNKNOWN;

        // Must match the preference name used in saveStatus.
        String				key = ACTION_PREFIX + "PlaylistManager";

        SharedPreferences   settings = context.getSharedPreferences(key, MODE_PRIVATE);

        String				sResult;


        if ((settings != null) && settings.contains("STATUS"))
        {
            sResult = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());

            result = PlaylistStatus.valueOf(sResult);
        }


        return result;
    }



    /**
     * Every broadcast and command action begins with this string, so callers can match all of them
     * by prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX + "PlaylistManager" + ".";
    }



    /**
     * Works from the persisted status, so it answers even when no service instance is alive.
     */
    static boolean isLoadingOrExpanding(
            ContextWrapper      context
    ) {

        PlaylistStatus      status;


        status = getStatus(context);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }



    static boolean isSavingOrExpanding(
            ContextWrapper      context
    ) {

        PlaylistStatus      status;


        status = getStatus(context);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }



    static boolean isExpanding(
            ContextWrapper      context
    ) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }



    /**
     * Sets a maximum age of 0, which skips the staleness check in loadPlaylist; a LOAD intent
     * built without this extra gets the one-day default instead.
     */
    static Intent createLoadIntent(
            Context         context,
            String          fileName
    ) {

        Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1588470327_b99089d25e_PlaylistManager.class);


        result.putExtra(EXTRA_FILENAME, fileName);

        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);   /* Note: see getMaxAgeMillisecs() */


        return result;
    }


    public Audioplayer_1588470327_b99089d25e_PlaylistManager() {

        // The name becomes the name of the IntentService worker thread.
        super(Audioplayer_1588470327_b99089d25e_PlaylistManager.class.getSimpleName());

    }


    @Override
    public void onCreate() {

        super.onCreate();


        // Must be ready before onHandleIntent runs, since every result path broadcasts.
        broadcaster = LocalBroadcastManager.getInstance(this);

    }


    /**
     * Runs on the main thread, possibly while the worker is still busy; a loader is left alone
     * while saving so a half-written file is not abandoned, whereas any loading or expanding is
     * cancelled.
     */
    @Override
    public void onDestroy() {

        if ((status != PlaylistStatus.SAVING) &&
                (loader != null) &&
                (loader.isLoading() || loader.isSaving()))
        {
            loader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
        }


        if ((expander != null) &&
                (expander.isStarted() || expander.isRunning()))
        {
            expander.cancel();
        }


        super.onDestroy();

    }


    /**
     * onHandleIntent handles intents one at a time on the worker, so a CANCEL placed in that queue
     * would only run after the work it should stop; handling it here flags the live loader and
     * expander immediately. The intent is still passed on to super, which queues it, and
     * onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(
            Intent 	intent,
            int 	flags,
            int 	startId
    ) {

        if ((intent != null) &&
                ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;

            if (loader != null)
            {
                loader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
            }


            if (expander != null)
            {
                expander.cancel();
            }


            stopSelf();
        }


        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(
            Intent intent
    ) {

        long			maxAgeMillisecs;
        String			playlistID = null;
        String			fileName;
        Playlist		playlist;
        Intent 			eventIntent;


        if (intent != null)
        {
            String action = intent.getAction();

            // LOAD: status is set to LOADING first so isLoadingOrExpanding reports the load while
            // it runs.
            if (ACTION_LOAD.equals(action))   /* Start de loader */
            {
                setStatus(PlaylistStatus.LOADING);

                fileName = intent.getStringExtra(EXTRA_FILENAME);

                maxAgeMillisecs = getMaxAgeMillisecs(intent);

                // An empty or missing name fails at once with ERROR_LOADING and the file is never
                // opened.
                if ((fileName == null) || "".equals(fileName))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(fileName, null);
                }
                else
                {


                    playlist = loadPlaylist(fileName, maxAgeMillisecs);


                    // Cancellation is tested before the null result because a cancelled load also
                    // returns null; this way it is reported as CANCELLED_LOADING through the error
                    // broadcast rather than as not loaded.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(fileName, null);
                    }
                    else if (playlist != null)
                    {


                        if (playlist != null)
                        {
                            eventIntent = new Intent();

                            eventIntent.setAction(ACTION_PLAYLIST_LOADED);
                            eventIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The current playlist is replaced before the broadcast so receivers
                            // that call getCurrentPlaylist see the new one.
                            setCurrentPlaylist(playlist);

                            eventIntent.putExtra(EXTRA_FILENAME, fileName);

                            eventIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcaster.sendBroadcast(eventIntent);
                        }
                    }

                    else
                    {
                        // Reached when loadPlaylist returned null without cancellation; the status
                        // extra tells receivers whether the file was missing, stale or unreadable.
                        eventIntent = new Intent();

                        eventIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        eventIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        eventIntent.putExtra(EXTRA_STATUS, status.name());

                        eventIntent.putExtra(EXTRA_FILENAME, fileName);

                        broadcaster.sendBroadcast(eventIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // EXPAND works on the playlist already held in currentPlaylist, not on a file.
                setStatus(PlaylistStatus.EXPANDING);

                playlist = getCurrentPlaylist();

                if (playlist != null)
                {
                    // The id is kept apart because playlist may be set to null below, and the
                    // error broadcasts still need it.
                    playlistID = playlist.id;

                    // All four resource IDs default to 0 and are passed unchecked to
                    // getStringArray, so callers must supply each of them.
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

                    int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

                    int typesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    fileName = intent.getStringExtra(EXTRA_FILENAME);

                    // A null name gives true here when the flag is set, because "".equals(null) is
                    // false; savePlaylist then rejects the null name with ERROR_SAVING. An empty
                    // name gives false and skips saving.
                    boolean saveAfterExpand =
                            !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);



                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.id);

                        playlist = null;
                    }
                    else
                    {


                        if (playlist != null)
                        {
                            Resources resources = getResources();

                            if (resources != null)
                            {
                                // The expander starts from the current playlist's id and name and
                                // copies its author, image, description and category, so the
                                // expanded playlist keeps the same metadata.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);


                                if (expander != null)
                                {
                                    String[] files = resources.getStringArray(filesResID);

                                    String[] descriptions = resources.getStringArray(descriptionsResID);

                                    String[] titles = resources.getStringArray(titlesResID);

                                    String[] types = resources.getStringArray(typesResID);


                                    expander.author = playlist.author;
                                    expander.imageUrl = playlist.imageUrl;
                                    expander.description = playlist.description;
                                    expander.category = playlist.category;


                                    // Argument order is files, titles, descriptions, types, which
                                    // differs from the order the arrays are fetched above.
                                    playlist = expander.expand(files, titles, descriptions, types).getPlaylist();


                                }
                                else
                                {
                                    playlist = null;
                                }
                            }
                            else
                            {
                                playlist = null;
                            }
                        }
                        else
                        {
                            playlist = null;
                        }
                    }


                    // Cancellation wins over a non-null result, mirroring the LOAD path.
                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistID);
                    }

                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is told before the broadcast and before currentPlaylist
                        // changes.
                        AudioService.onPlaylistExpanded(playlist);


                        if (playlist != null)
                        {
                            eventIntent = new Intent();

                            eventIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            eventIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            setCurrentPlaylist(playlist);

                            eventIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcaster.sendBroadcast(eventIntent);
                        }


                        // Saving moves the status on to SAVING and then SAVED or ERROR_SAVING, so
                        // EXPANDED is not the final persisted status in this case.
                        if (saveAfterExpand)
                        {
                            savePlaylist(playlist, fileName);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistID);
                    }
                }
                else
                {
                    // No current playlist means there is nothing to expand, so no id can be
                    // reported.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // SAVING is set before the save starts, which also stops onDestroy from cancelling
                // the loader.
                setStatus(PlaylistStatus.SAVING);

                playlist = getCurrentPlaylist();

                fileName = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, fileName);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                /* Cancelling is handled in onStartCommand() */
            }
        }
    }



    /**
     * Keeps the field and the persisted copy in step; every call happens on the worker thread, so
     * the blocking commit in saveStatus does not hold up the main thread.
     */
    private void setStatus(
            PlaylistStatus 		status
    ) {
        this.status = status;


        saveStatus("STATUS", status);
    }



    /**
     * Rejects a null playlist or missing name with ERROR_SAVING; otherwise wraps the playlist in a
     * new loader stored in the field, so cancel paths see the loader doing the save.
     */
    private void savePlaylist(
            Playlist			playlist,
            String				fileName
    ) {

        if ((playlist == null) || (fileName == null) || "".equals(fileName))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(fileName, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);


            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null)
            {
                return;
            }


            try
            {
                loader.save(this, fileName);

                // SAVED is set only after save returns without an IOException.
                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(fileName);
            }
            catch (IOException e)
            {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_SAVING);

                broadcastError(fileName, null);
            }
        }
    }



    /**
     * commit writes synchronously, so getStatus called after setStatus returns sees the new value.
     */
    private void saveStatus(
            String		preference,
            PlaylistStatus playlistStatus
    ) {
        String preferenceName = ACTION_PREFIX + "PlaylistManager";

        SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);

        SharedPreferences.Editor editor;


        if (settings != null)
        {
            editor = settings.edit();

            if (editor != null)
            {
                editor.putString(preference, playlistStatus.name());

                editor.commit();
            }
        }
    }



    /**
     * The current time is taken before opening so the age reflects when the load began. Example:
     * with the one-day limit of 86,400,000 ms and a file timestamp 90,000,000 ms old, fileAge
     * exceeds the limit and the result is STALE; a timestamp later than now gives a negative age,
     * which is also STALE.
     */
    private Playlist loadPlaylist(
            String			fileName,
            long			maxAgeMillisecs
    ) {

        long			currTime;
        long			fileAge;
        Playlist		result = null;


        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {

                currTime = System.currentTimeMillis();

                loader.open(this, fileName);


                // A cancelled open returns null without changing the status, leaving
                // onHandleIntent to detect loader.isCancelled and report CANCELLED_LOADING; an
                // invalid file is recorded as ERROR_LOADING.
                if (loader.isCancelled() || loader.isInvalid())
                {
                    if (loader.isInvalid())
                    {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }

                    return null;
                }


                fileAge = currTime - loader.timestamp;

                if ((maxAgeMillisecs > 0) && ((fileAge < 0) || (fileAge > maxAgeMillisecs)))
                {
                    setStatus(PlaylistStatus.STALE);

                    return null;
                }

                result = loader.read(this);

                setStatus(PlaylistStatus.FRESH);

                // AudioService receives the result before onHandleIntent stores it as the current
                // playlist.
                AudioService.onPlaylistLoaded(result);
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }


        return result;
    }



    private long getMaxAgeMillisecs(
            Intent        intent
    ) {

        // One day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        final long MAX_AGE_MILLISECS = 86400000L;


        long        result;


        result = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);


        return result;
    }



    /**
     * The status extra is read from the field, so each caller sets the status before calling this.
     */
    private void broadcastError(
            String				fileName,
            String				playlistID
    ) {

        Intent eventIntent = new Intent();


        eventIntent.setAction(ACTION_PLAYLIST_ERROR);

        eventIntent.addCategory(Intent.CATEGORY_DEFAULT);

        eventIntent.putExtra(EXTRA_STATUS, status.name());


        if (fileName != null)
        {
            eventIntent.putExtra(EXTRA_FILENAME, fileName);
        }


        if (playlistID != null)
        {
            eventIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }


        broadcaster.sendBroadcast(eventIntent);
    }



    /**
     * Sent only after a successful save and carries only the file name.
     */
    private void broadcastPlaylistSaved(
            String				fileName
    ) {

        Intent				eventIntent = new Intent();


        eventIntent.setAction(ACTION_PLAYLIST_SAVED);

        eventIntent.addCategory(Intent.CATEGORY_DEFAULT);


        eventIntent.putExtra(EXTRA_FILENAME, fileName);


        broadcaster.sendBroadcast(eventIntent);
    }
}
