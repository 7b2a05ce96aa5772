/*
 * Shows a podcast's episodes in a RecyclerView and controls their playback, download, sharing and
 * ringtone use through a playback service (AudioService) and a download cache service
 * (AudioCacheService), both bound in onStart and released in onStop. The playlist is built from
 * resource arrays when static, or requested from the PlaylistManager service, whose local
 * broadcast hands the result to PlaylistManagerReceiver to install, reconcile with the player and
 * redraw. Once either service connects, a CacheStatusTask checks each episode's cached file and
 * player state and redraws the list. Menu choices and buttons become service intents; ringtone
 * choices wait in two pending fields while permissions are asked.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The activity is its own listener for row taps, row context menus and the transport buttons, and
 * refreshAdapter passes it to EpisodeAdapter for those roles. Shared state lives in fields read by
 * service callbacks, broadcast receivers and a background task, so the lifecycle methods (onStart,
 * onStop) decide which of those can fire at any moment.
 */
public class Podcast_1588470327_91c660d1e1 extends AndromoActivity
        implements View.OnClickListener, EpisodeViewHolder.OnEpisodeClickListener, EpisodeViewHolder.OnEpisodeContextMenuListener, EpisodeAdapter.OnPlaylistChangeListener, EpisodeAdapter.OnCacheChangeListener {
    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsThenSet;
     * onActivityResult matches on this value to resume a ringtone request that was waiting for
     * that permission.
     */
    private static final int REQUEST_SET_WRITE_SETTINGS = 50;
    /**
     * Ids for the managed dialogs: DIALOG_GETTING_TRACKINFO is the progress dialog whose
     * preparation in onPrepareDialog starts the metadata fetch, and DIALOG_TRACKINFO shows the
     * fetched result once showTrackInfoDialog has filled the trackInfo fields.
     */
    private static final int DIALOG_TRACKINFO = 2;
    private static final int DIALOG_GETTING_TRACKINFO = 3;
    /**
     * Context-menu group ids: onContextItemSelected switches on the group id to pick the action,
     * while the item id of every entry carries the track position, so each group value must stay
     * distinct from the others for the switch to work.
     */
    private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_GROUP_SET_ALARM = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_STREAM = 14;
    private static final int CONTEXT_MENU_GROUP_PLAY = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_REWIND = 18;
    private static final int CONTEXT_MENU_GROUP_DELETE = 19;
    private static final int CONTEXT_MENU_GROUP_SHOW_TRACK_INFO = 6;
    /**
     * Static so a single checker serves every instance of the activity; isParentReachable asks it
     * whether the parent screen can be reached.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Static flag consulted by onCreateEpisodeContextMenu; when it is false the download and
     * download-and-play entries are left out of the menu.
     */
    private static boolean canDownload = true;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Track info dialog contents. They are written by showTrackInfoDialog, read by
     * onPrepareDialog, and saved in onSaveInstanceState and restored in onCreate so the dialog can
     * be rebuilt with the same text after the activity is recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The loader fetching metadata for the track info dialog; it is cancelled when the progress
     * dialog is cancelled or the activity is destroyed, and cleared by showTrackInfoDialog when
     * the result arrives.
     */
    FetchTask currentTask;
    /**
     * Uri of the last live stream whose metadata fetch returned nothing. isNewBadHtml compares
     * against it so the same failing stream is not fetched again; volatile so a write from the
     * loader listener is seen by the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog is on screen; cleared by its OK button or cancel, saved
     * across recreation, and also used by onCreate to pick a zero playlist age.
     */
    boolean showingTrackInfo;
    /**
     * Item whose metadata is being fetched; non-null means a fetch is in progress. It is saved as
     * a parcelable so onPrepareDialog can restart the fetch after recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * audioCacheStarted marks that onStart has started and bound the cache service, so a second
     * onStart before the connection arrives does not bind again; onStop resets it.
     */
    private boolean audioCacheStarted;
    private boolean audioCacheBound;
    /**
     * audioServiceBound is set by the connection callback; audioServiceBindRequested is set when
     * bindService is called, so onStart and playTrack do not bind twice while a connection is
     * still pending. Both are reset in onStop after unbinding.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBindRequested = false;
    /**
     * Feature switches, each starting false; the matching ringtone, notification, alarm, share
     * context-menu entries and the share toolbar action are offered only when the flag is true.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = false;
    private boolean showShareAction = false;
    /**
     * Visibility phase toggled on every run of blinkRunnable.
     */
    private boolean blinkVisible = false;
    /**
     * Created during activity construction on the main thread, so runnables posted to it run on
     * the UI thread; showTrackInfoDialog relies on this to touch dialogs from loader callbacks.
     */
    private final Handler handler = new Handler();
    private AudioService audioService;
    /**
     * Receives the playback service once bindService succeeds and reconciles this activity's
     * playlist with whatever the service is already holding.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be a ServiceBinder wrapping a reference to the service;
            // the null check on audioService below covers the case where that reference yields
            // nothing.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            audioServiceBound = true;
            // Three outcomes: the service has no playlist (null or size 0), so it takes ours; the
            // service holds the same playlist, so we adopt the service's instance, keeping its
            // current index and state, and repoint the adapter at it; or it holds a different
            // playlist, which is left alone so another screen's playback is not replaced.
            if (playlist != null && audioService != null) {
                Playlist playlistFromService = audioService.getPlaylist();
                if (playlistFromService == null || playlistFromService.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.notifyPlaylistChanged(true);
                } else if (playlist.isSamePlaylist(playlistFromService)) {
                    playlist = playlistFromService;
                    audioService.playerType = 2;
                    audioService.notifyPlaylistChanged(true);
                    EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlistFromService);
                    }
                }
                // Player state is now known, so the cache states of the episodes can be reconciled
                // with it in the background.
                cacheStatusTask = new CacheStatusTask();
                if (cacheStatusTask != null) {
                    cacheStatusTask.execute();
                }
                // A track requested through the launching intent is played once the service is
                // available, and autoPlayTrack is reset to -1 so a later reconnect does not start
                // it again. needsScrollToStart instead plays the first track.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    needsScrollToStart = false;
                } else if (needsScrollToStart) {
                    playTrack(0);
                    needsScrollToStart = false;
                }
            }
            // The options menu depends on audioService (goto_current_track visibility), so it is
            // rebuilt now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last reference until
            // onDestroy nulls it.
            audioServiceBound = false;
        }
    };
    /**
     * playlistIsExpandable records whether the resource arrays describe an expandable playlist,
     * which decides whether the playlist is loaded and saved through PlaylistManager;
     * playlistExpandable decides whether the refresh menu item is kept. Both are saved across
     * recreation.
     */
    private boolean playlistIsExpandable;
    private boolean needsScrollToStart;
    /**
     * Pending ringtone request while permission prompts are open: the type holds the request kind
     * 1, 2 or 3 (ringtone, notification, alarm) rather than the final ringtone type, and -1 in
     * either field means nothing is pending.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Set when the activity retains state over a configuration change and cleared again in
     * onPause.
     */
    private boolean retainingConfig;
    private MenuItem refreshMenuItem;
    /**
     * refreshAnimating asks for the refresh animation to start as soon as refreshMenuItem exists;
     * it is set when expansion begins before the menu is built and is saved across recreation.
     */
    private boolean refreshAnimating;
    private boolean playlistExpandable;
    private AudioCacheService audioCacheService;
    private CacheController cacheController;
    /**
     * Receives the cache service; on connect it selects the shared cache file and merges this
     * podcast's own cache file into it, then hands the service to the adapter and starts a cache
     * status pass.
     */
    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            audioCacheBound = true;
            // The switch must come before the merge so the podcast-specific entries are merged
            // into the shared cache file rather than into whichever file was selected before.
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1588470327_91c660d1e1_cache.dat");
            // When the player holds this playlist it is told the playlist changed so it can pick
            // up cache information that is now available.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.notifyPlaylistChanged(true);
            }
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheController(audioCacheService);
            }
            cacheStatusTask = new CacheStatusTask();
            if (cacheStatusTask != null) {
                cacheStatusTask.execute();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // The adapter loses its cache controller so rows stop querying a service that is gone.
            audioCacheBound = false;
            cacheController = null;
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheController((CacheController) null);
            }
        }
    };
    /**
     * Each receiver field is non-null exactly while its receiver is registered: onStart creates
     * and registers, onStop unregisters and nulls.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The running cache status pass; replaced on each service connection or cache LOADED broadcast
     * and cancelled in onStop.
     */
    private CacheStatusTask cacheStatusTask;
    private LocalBroadcastManager localBroadcastManager;
    private View trackInfoView;
    private TextView trackTitleView;
    private Playlist playlist;
    /**
     * Overwritten from PodcastPreferences in every onStart.
     */
    private PlayMode playMode = PlayMode.STREAM;
    private Toast toast = null;
    private TextView currentTimeView;
    private SeekBar progressSeekBar;
    private int cachedOffsetX = -536870913;
    private int cachedOffsetY = -536870913;
    private int toolbarSwatch;
    private String statusText;
    /**
     * Display rotation captured in onCreate; -1 means it could not be read.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra; -1 means no automatic playback.
     * It is consumed by onServiceConnected or refreshAdapter, whichever first has both playlist
     * and service.
     */
    private int autoPlayTrack = -1;
    /**
     * Each run flips the current-time view between visible and invisible, so repeated runs make
     * the time blink.
     */
    private BlinkTimer blinkRunnable = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Pulls the playback position from the service, shows it on the seek bar and the time view,
     * and reschedules itself every 1000 ms while the service reports playing, so the loop ends by
     * itself once playback stops or pauses. It does nothing while progressSeekBar is null.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            int seekPosition;
            if (audioService != null) {
                if (progressSeekBar != null) {
                    seekPosition = audioService.getPosition();
                    // A position of -1 means the service has no position; the bar still receives
                    // -1 but the time view shows 0:00 instead of formatting it.
                    if (seekPosition != -1) {
                        progressSeekBar.setProgress(seekPosition);
                        if (currentTimeView == null) {
                            // The time view is looked up lazily and cached, so a missing view
                            // costs one lookup per run until found.
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(TimeFormatter.formatTime(seekPosition));
                        }
                    } else {
                        progressSeekBar.setProgress(seekPosition);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText("0:00");
                        }
                    }
                    if (audioService.isPlaying()) {
                        progressSeekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };
    /**
     * -1 means the theme color has not been read yet; onCreate fills it from ActivityKeys.
     */
    int themeColor = -1;

    /**
     * Wraps the play intent for the audio service. With flags 0, PendingIntent matches existing
     * entries by request code and intent action/component, not extras, so callers pass a fresh
     * request code to keep the track index and title of each pending intent from being merged with
     * another.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String trackTitle, int requestCode) {
        // Create the PendingIntent
        return PendingIntent.getService(context, requestCode,
                createPlayIntent(context, playlist, trackIndex, trackTitle), 0);
    }

    /**
     * Builds the PLAY intent for AudioService with the track index, player type 2 (the same value
     * this activity assigns to audioService.playerType), the playlist id and the playlist
     * manager's action prefix, plus a pending LOAD intent for the saved playlist JSON that the
     * service can fire.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String trackTitle) {
        String playlistPrefix;
        Intent service = new Intent(
                "com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, context, AudioService.class);
        service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
        service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2); // Type of player to use
        // A null playlist leaves the PLAYLIST_ID extra out entirely rather than putting a
        // placeholder.
        if (playlist != null) {
            service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_ID", playlist.id);
        }
        playlistPrefix = Podcast_1588470327_91c660d1e1_PlaylistManager.getActionPrefix();
        service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_MANAGER_PREFIX", playlistPrefix);
        // Put the track title
        if (trackTitle != null && trackTitle.isEmpty() == false) {
            // Empty or null titles are left out, so the service sees no TITLE extra in that case.
            service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TITLE", trackTitle);
        }
        // Put the Load intent
        Intent loadIntent = Podcast_1588470327_91c660d1e1_PlaylistManager.newLoadIntent(context,
                "Podcast_1588470327_91c660d1e1_playlist.json");
        // The load intent names the same JSON file used by loadPlaylist and savePlaylist, and gets
        // its own request code from IdGenerator so it does not collide with other pending intents.
        service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, IdGenerator.next(), loadIntent, 0));
        return service;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The analytics title is the localized activity title from resources.
        return getString(R.string.Podcast_1588470327_91c660d1e1_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The possible parent activities are listed in a string array resource rather than in code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent is decided by the shared static checker for the "material"
        // style.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Builds the share text for one item, wrapped in the listening_to string. Example: title "Ep
     * 1", artist "Ana", no album or year, uri "ep1.mp3" gives description "Ep 1 (Ana) ep1.mp3". A
     * null item gives an empty description, and an item with no title falls back to its uri alone.
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.title;
            // Without a title the uri stands in for the whole description; when the uri is also
            // empty the description stays empty.
            if (title == null || title.length() <= 0) {
                // Description is the track name
                String trackName = item.uri;
                if (trackName != null && trackName.length() > 0) {
                    description = item.uri;
                }
            } else {
                boolean hasAlbum;
                boolean hasArtist;
                boolean hasYear;
                // Description is a full description with title, etc.
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                hasAlbum = album != null && album.length() > 0;
                hasArtist = artist != null && artist.length() > 0;
                hasYear = year != null && year.length() > 0;
                // The parenthesised part appears only if at least one of album, artist or year is
                // non-empty, and its parts are joined with ", " in the order album, artist, date;
                // the year string is parsed by DateParser and shown as an abbreviated date.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        Date date = DateParser.parse(year);
                        title += DateUtils.formatDateTime(this, date.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }
                // The title is non-empty in this branch, so a single space always separates it
                // from the appended uri.
                description = title;
                if (description.length() > 0) {
                    description += " ";
                }
                description += item.uri;
            }
        }
        return getString(R.string.listening_to, description);
    }

    @Override
    public void onEpisodeClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION for a row that is no longer bound,
        // are ignored.
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1588470327_91c660d1e1_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        // The playlist is handed to the episode screen through PlaylistManager's shared slot
        // instead of intent extras; CLEAR_TOP reuses an existing episode screen, and the start
        // goes through AdManager so an ad action can run first.
        Podcast_1588470327_91c660d1e1_PlaylistManager.setSharedPlaylist(playlist);
        AdManager.performAction(this, new DelayedIntentAction(this, intent));
    }

    @Override
    public void onCreateEpisodeContextMenu(ContextMenu menu, int position) {
        boolean isSelectedTrack = false;
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // Every entry below except share depends on the cache service's view of the item, so
        // nothing else is added while it is unbound.
        if (audioCacheService != null) {
            // Remote, non-local and not yet downloaded: the options are about fetching or
            // streaming the file.
            if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isDownloaded(item.uri)) {
                if (canDownload) {
                    CacheItem.CacheState cacheState = audioCacheService.getState(item.uri);
                    // Download entries are skipped when the item is already queued, downloading,
                    // downloaded or playing; download-and-play is also skipped while it streams.
                    if (cacheState == CacheItem.CacheState.QUEUED || cacheState == CacheItem.CacheState.DOWNLOADING ||
                            cacheState == CacheItem.CacheState.DOWNLOADED || cacheState == CacheItem.CacheState.PLAYING) {
                        // File is already being downloaded
                    } else {
                        if (audioCacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                            menu.add(CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(CONTEXT_MENU_GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                    }
                }
                // Cancel is offered only while the file is actively downloading, not while it is
                // merely queued.
                if (audioCacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                    menu.add(CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState cacheState = audioCacheService.getState(item.uri);
                // Stream is offered only when no transfer or playback of the item is in progress.
                if (cacheState == CacheItem.CacheState.STREAMING || cacheState == CacheItem.CacheState.DOWNLOADING
                        || cacheState == CacheItem.CacheState.DOWNLOADED || cacheState == CacheItem.CacheState.PLAYING) {
                    // File is streaming/downloading/playing, do not add the stream menu item
                } else {
                    menu.add(CONTEXT_MENU_GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
                }
                // The row counts as selected only when the service holds this same playlist and
                // the row is that playlist's current index.
                isSelectedTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                if (isSelectedTrack && audioService.isPlaying()) {
                    // Playing, pause temporarily is an option
                    menu.add(CONTEXT_MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                }
                // Stop applies to a playing or paused current track, and rewind also needs a
                // position past 0. For other rows, rewind appears when the cache service remembers
                // a saved position above 0 from earlier streaming.
                if (isSelectedTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    // Playing or paused, stop completely is an option
                    menu.add(CONTEXT_MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                    // Playing or paused, rewind to the start of the track is an option
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu
                                .add(CONTEXT_MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getSavedPosition(item.uri) > 0) {
                    // We can add a "rewind" option if it was previously streamed
                    menu.add(CONTEXT_MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                // Local or downloaded items: here the player state stored on the playlist decides
                // the entries rather than a live query to the service.
                isSelectedTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                AudioService.PlayerState playerState = playlist.state;
                // Play is offered on every row except the current track while it is in the Playing
                // state.
                if (!isSelectedTrack || playerState != AudioService.PlayerState.Playing) {
                    menu.add(CONTEXT_MENU_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
                }
                if (isSelectedTrack) {
                    // Playing or preparing, pause temporarily is an option
                    if (playerState == AudioService.PlayerState.Playing || playerState == AudioService.PlayerState.Preparing) {
                        menu.add(CONTEXT_MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop is offered for the current track in any state other than Stopped,
                    // including Preparing and Paused.
                    if (playerState != AudioService.PlayerState.Stopped) {
                        // Not stopped, stop completely is an option
                        menu.add(CONTEXT_MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                    }
                    // Playing or paused, rewind is an option
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu
                                .add(CONTEXT_MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getSavedPosition(item.uri) > 0) {
                    // We can add a "rewind" option if it was previously streamed
                    menu.add(CONTEXT_MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                }
                // We can also add a "delete" option if the file is in cache
                if (item != null && audioCacheService.isDownloaded(item.uri)) {
                    // A downloaded file can be removed from the cache, which returns the row to
                    // the remote-item entries.
                    menu.add(CONTEXT_MENU_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
                }
            }
        }
        // Share is added for every valid row once canShare is on, whether or not the cache service
        // is bound.
        if (canShare) {
            menu.add(CONTEXT_MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Sets a ringtone, notification or alarm sound (request kind 1, 2 or 3) from a track, asking
     * for external storage write permission first when needed. The pending fields are set before
     * any prompt so onRequestPermissionsResult can recover the track; the request kind doubles as
     * the permission request code, which onRequestPermissionsResult maps to ringtone types 1, 2
     * and 4.
     */
    private void requestRingtoneSet(int what, int selectedTrack) {
        final int seventh = what;
        final int trackIndex = selectedTrack;
        pendingRingtoneType = what;
        pendingTrackIndex = selectedTrack;
        // Without the storage permission the set is deferred; with it the set happens at once in
        // the else branch.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When Android asks for an explanation, a confirm dialog comes first and the
                // permission request is made only after OK.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingRingtoneType still holds the request kind here,
                                        // so the permission callback receives 1, 2 or 3 as its
                                        // request code.
                                        ActivityCompat.requestPermissions(Podcast_1588470327_91c660d1e1.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                        break;
                                    // Cancel, or any button other than OK, abandons the request
                                    // and clears both pending fields.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, seventh);
            }
        } else {
            // Requests 1, 2 and 3 set ringtone types 1, 2 and 4
            switch (seventh) {
                case 1:
                    setAsRingtone(trackIndex, 1);
                    break;
                case 2:
                    setAsRingtone(trackIndex, 2);
                    break;
                case 3:
                    setAsRingtone(trackIndex, 4);
                    break;
                default:
                    break;
            }
            // The set was done synchronously, so no callback will consume the pending values and
            // they are cleared here.
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist JSON, passing the maximum age
     * the saved copy may have; the outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        // Playlist is expandable, so need to read the stored playlist, if it exists
        Intent svc = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.action.LOAD",
                null, this, Podcast_1588470327_91c660d1e1_PlaylistManager.class);
        svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME",
                "Podcast_1588470327_91c660d1e1_playlist.json");
        svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(svc);
    }

    /**
     * True when the bound player is working on the same playlist as this screen; used to route
     * prev/next and to filter player broadcasts.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        switch (request) {
            case REQUEST_SET_WRITE_SETTINGS:
                // A denial, or a return with no pending request, clears the pending fields so a
                // later permission callback cannot act on stale values.
                if (canWriteSettings() == true) {
                    if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                        requestRingtoneSet(pendingRingtoneType, pendingTrackIndex);
                    }
                } else {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }
        // super runs for every request code, including this activity's own, so the base class sees
        // each result.
        super.onActivityResult(request, result, data);
    }

    /**
     * Delivers fetched metadata to the info dialog. It clears the task and pending item at once,
     * then posts the dialog work to the main-thread handler so loader callbacks on any thread can
     * call it. The progress dialog is removed before the info dialog is shown.
     */
    private void showTrackInfoDialog(final AudioItem item, final TrackInfo trackstatus) {
        currentTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACKINFO);
                    String newline;
                    // No metadata, or the empty TrackInfo instance (compared by reference), shows
                    // the item title alone with no stream-status block.
                    if (trackstatus == null || trackstatus == TrackInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        // Example: item title "Ep 1" and stream title "Song A" give "Ep 1", two
                        // line separators, then "Song A"; a non-zero status selects the online
                        // text, then listener counts, peak, maximum and bitrate follow on separate
                        // lines.
                        newline = System.getProperty("line.separator");
                        // Format the data into a display line
                        trackInfoTitle = trackstatus.getTitle().length() > 0 ? item.title + newline + newline
                                + trackstatus.getTitle() : item.title;
                        trackInfoShoutcast = getString(trackstatus.status != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline)
                                + newline;
                        trackInfoShoutcast += getString(R.string.metadata_current_listeners,
                                trackstatus.currentListeners,
                                trackstatus.uniqueListeners) + newline;
                        trackInfoShoutcast += getString(
                                R.string.metadata_peak_listeners, trackstatus.peakListeners)
                                + newline;
                        trackInfoShoutcast += getString(R.string.metadata_max_listeners,
                                trackstatus.maxListeners) + newline;
                        trackInfoShoutcast += getString(R.string.metadata_bitrate, trackstatus.bitrate);
                    }
                    // Artist, album and year are emptied, so onPrepareDialog hides those three
                    // sections and only title, stream block and description can show.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = (item.description);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACKINFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies a repeat mode to the player and the playlist, persists its enum name under
     * REPEAT_MODE, and shows the given text in a reused toast. Passing null or empty text, as the
     * options menu does, skips the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        // commit writes the preference synchronously before returning, so the mode is stored even
        // if the activity stops right after.
        SharedPreferences preferences = getSharedPreferences("com.quavafen.kh.zainuddin.mz.offline.lengkap.SoundBoardActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            if (toastText != null && toastText.length() > 0) {
                // One Toast object is reused, so rapid taps replace the shown text instead of
                // queueing several toasts.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastText);
                    toast.show();
                }
            }
        }
    }

    /**
     * Shows an OK/Cancel dialog. Both buttons call the same listener, which tells them apart by
     * the which argument; dismissing with back or a touch outside calls the cancel listener
     * instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Create the AlertDialog object and show it
        builder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancel)
                .create()
                .show();
    }

    /**
     * Returns true for a non-null uri that differs from the last stream whose fetch failed.
     * Example: after "a" fails, "a" gives false and "b" gives true; once "b" fails too, "a" gives
     * true again.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    private boolean isCachedFileFound(String fileName) {
        // The field is read once into a local because this runs on the background task while
        // onStop may null the field; a null service or empty name yields false rather than a
        // crash.
        final AudioCacheService cache = audioCacheService;
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getCachedFilePath(fileName)).exists();
    }

    /**
     * Asks the user to grant the system write-settings permission before a ringtone is set. OK
     * opens the settings screen for this package with REQUEST_SET_WRITE_SETTINGS, and
     * onActivityResult then continues with the stored pending request; Cancel or dismiss clears
     * it.
     */
    private void requestWriteSettingsThenSet(int what, int selectedTrack) {
        pendingRingtoneType = what;
        pendingTrackIndex = selectedTrack;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: uri must name this application's package so the
                                // settings screen opens on its own toggle.
                                intent.setData(Uri.parse("package:com.quavafen.kh.zainuddin.mz.offline.lengkap"));
                                startActivityForResult(intent, REQUEST_SET_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Reconciles a freshly loaded or expanded playlist with the player and then installs it in the
     * player. When the player's playlist differs from the current one, the new playlist's current
     * index is aimed at the track the player last played. When the player is on a different
     * playlist altogether, the method returns before installing anything, leaving that playlist
     * alone.
     */
    private void updateFromAudioService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.sync();
                if (!audioServicePlaylist.matches(playlist)) {
                    // The player's playlist must at least be the same playlist as the new one;
                    // otherwise its tracks cannot be matched and the player is not touched.
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Make sure the track index refers to the track last played by the audio service
                    int index = audioServicePlaylist.getCurrentIndex();
                    // A stored index of -1, or one pointing at a different track than the player's
                    // current item, forces a search: first by item, then by uri. Example: the
                    // player is on "ep3.mp3", which sits at index 2 of the new playlist, so the
                    // index becomes 2.
                    if (index == -1 || !AudioItem.isSameTrack(audioServicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // Try to find the track in the playlist
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                // Try to find by filename
                                index = newPlaylist.indexOf(item.uri);
                            }
                        } else {
                            // Last track played is an invalid track
                            index = -1;
                        }
                    }
                    // An index that is still -1 or out of range is not applied, leaving the new
                    // playlist's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Update the state
                newPlaylist.state = audioService.getState();
            }
            // Update the Audio Service Playlist
            audioService.setPlaylist(newPlaylist);
            // Player type 2 marks the player as driven by this screen, the same value used for
            // every other hand-off here.
            audioService.playerType = 2;
        }
    }

    /**
     * Stores the status so onSaveInstanceState can keep it, then shows it if the title view can be
     * found. The cached view is dropped in playTrack and onStop, so the next call looks it up
     * again.
     */
    private void setStatusText(String status) {
        statusText = (status);
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }

    /**
     * Starts one track: marks it current, hands the playlist to the player, sends a PLAY intent
     * with the index and any saved stream position, and binds if no binding exists yet. Nothing is
     * sent when the adapter has no item at that index or the player is not bound.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        // The item comes from the adapter, so the index must be valid for the adapter's list,
        // which refreshAdapter keeps equal to the current playlist.
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(trackIndex);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);

            audioService.playerType = 2;
            audioService.notifyPlaylistChanged(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);          // The index of the track to play

            // If the file is streaming, pass the return position
            int seekTo = -1;
            // The saved position lets a previously streamed episode resume where it stopped; only
            // values of 0 or more are passed as SEEK_TO, so the player starts from its default
            // position otherwise.
            if (audioCacheService != null) {
                seekTo = audioCacheService.getSavedPosition(item.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", seekTo);
                }
            }

            startService(intent);
            // The title view is dropped so the next setStatusText looks it up again.
            trackTitleView = null;

            // Only bind if we haven't already
            if (audioServiceBound == false) {
                // A bind is issued only when neither a binding nor a pending bind request exists;
                // flag value 1 is Context.BIND_AUTO_CREATE.
                audioServiceBindRequested = true;
                bindService(intent, audioServiceConnection, 1);
            }
        }
    }

    /**
     * Starts SetRingtoneService for one track after checks that each end in a toast: external
     * storage mounted, playlist present, valid index, not a live stream, and for type 1 a phone
     * radio. The types 1, 2 and 4 are named by getRingtoneTypeName; the outcome arrives as a
     * SetRingtoneService broadcast.
     */
    private void setAsRingtone(int selectedTrack, int ringtoneType) {
        AudioItem item;
        // Check that external storage is mounted
        if (isExternalStorageMounted() == true) {
            if (playlist != null) {
                item = null;
                if (playlist.isValidIndex(selectedTrack)) {
                    // This is a valid track so retrieve the data
                    item = playlist.getItem(selectedTrack);
                }
                if (item != null) {
                    // Live streams have no file to copy, so they are refused with the type's name
                    // in the message.
                    if (item.trackType.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A ringtone (type 1) needs telephony; notification and alarm sounds are
                    // allowed on devices without a phone radio.
                    if (hasTelephony() || ringtoneType != 1) {
                        // Start the set ringtone intent service
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The service receives the whole item plus the playlist's folder, so it
                        // can locate the audio file itself.
                        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps 1, 2 and 4 to their display names. Every caller in this class passes one of those three
     * values; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Yields "podcast_event" built from the lower-cased activity type.
     */
    private static String getEventPrefix() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks PlaylistManager to rebuild the playlist from its resource arrays and save it as JSON. A
     * skeleton playlist carrying media path, modes and episode class is published through the
     * shared slot before the service starts, and the service receives the resource ids itself. The
     * result arrives as PLAYLIST_EXPANDED, or an ERROR broadcast, which also stop the refresh
     * animation.
     */
    private void expandPlaylist() {
        Intent svc = new Intent(
                "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1588470327_91c660d1e1_PlaylistManager.class);
        // Get the default playlist from the resource file
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // Media path and episode class match those used by the static path in onCreate, so both
        // paths produce playlists with the same settings.
        expander.mediaPath = "Podcast_1588470327_91c660d1e1/podcast_playlist_50";
        expander.expandMode = Playlist.ExpandMode.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.className = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1_Episode";
        Podcast_1588470327_91c660d1e1_PlaylistManager.setSharedPlaylist(expander.build());
        svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1588470327_91c660d1e1_track_files);
        svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1588470327_91c660d1e1_track_titles);
        svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1588470327_91c660d1e1_track_descriptions);
        svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1588470327_91c660d1e1_track_types);
        svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", "Podcast_1588470327_91c660d1e1_playlist.json");
        // The expanded playlist is saved by the service itself, which is why the EXPANDED branch
        // of PlaylistManagerReceiver does not call savePlaylist.
        svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(svc);
        // Starts immediately if the refresh menu item exists, otherwise it is flagged and started
        // by onCreateOptionsMenu.
        startRefreshAnimation();
    }

    /**
     * Attaches the current playlist to the list, creating the adapter the first time and otherwise
     * swapping playlist and cache controller in place, then restores the saved scroll position. It
     * also consumes any pending autoplay request when the player is bound.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is created with the activity as click, context-menu and playlist listener,
        // the playlist, the cache service (possibly null before it connects) and the row layout.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new EpisodeAdapter(this, this,
                    this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1588470327_91c660d1e1));
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCacheController(audioCacheService);
                }
            }
        }
        // Restore the list view position
        restoreListPosition();
        // A requested track plays only if the player is stopped, or paused on another playlist; a
        // playing player, or one paused on this playlist, is left alone. Example: paused on track
        // 4 of this playlist with autoPlayTrack 2 means nothing starts. Either way the request is
        // then consumed.
        boolean isCurrentTrack;
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentTrack)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                needsScrollToStart = false;
            } else if (needsScrollToStart) {
                isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentTrack)) {
                    playTrack(0);
                }
                needsScrollToStart = false;
            }
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffle == null) {
            if (playlist != null) {
                // Get the shuffle mode from the existing playlist
                shuffle = playlist.shuffleMode;
            } else if (audioService != null) {
                // Get the shuffle mode from the audio service
                shuffle = audioService.getShuffleMode();
            } else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;	// Default
            }
        }
        return shuffle;
    }

    /**
     * Scrolls to the row index stored by saveListPosition, or to row 0 when none is stored;
     * getPreferences keeps the value private to this activity class.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row plus the playlist's state name and current index in the
     * activity's preferences; called from onPause and before a refresh so the list returns to the
     * same place.
     */
    private void saveListPosition() {
        // Save the list view position
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION comes back when no row is fully visible, for example with an empty list,
            // and is stored as 0.
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    // Save the player state
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Before Android 6.0 (API 23) the write-settings permission is granted at install time, so
     * only newer versions are asked through Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this) == true;
        }
        return result;
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as having telephony; PHONE_TYPE_NONE marks a
        // device with no phone radio.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * External storage counts as usable only in the MEDIA_MOUNTED state; read-only and other
     * states fail.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Shows the refresh progress by expanding the refresh item's action view. Before the options
     * menu exists there is no item, so the request is remembered in refreshAdapter's sibling flag
     * refreshAnimating and replayed by onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshAnimating = false;
        } else {
            refreshAnimating = true;
        }
    }

    /**
     * Collapses the refresh action view if present and drops any pending start request, so a menu
     * built later does not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    /**
     * Saves the current playlist as JSON through PlaylistManager, publishing it in the shared slot
     * before starting the service; the later PLAYLIST_SAVED broadcast needs no handling.
     */
    private void savePlaylist() {
        Intent svc = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.action.SAVE",
                null, this, Podcast_1588470327_91c660d1e1_PlaylistManager.class);
        svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME",
                "Podcast_1588470327_91c660d1e1_playlist.json");
        Podcast_1588470327_91c660d1e1_PlaylistManager.setSharedPlaylist(playlist);
        startService(svc);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get the selected track index from the menu's item id
        int selectedTrack = item.getItemId();
        if (selectedTrack == -1) {
            return super.onContextItemSelected(item);
        } else {
            Intent svc;
            String fromUri;
            AudioItem audioItem;
            switch (item.getGroupId()) {
                // Stream and play both go through playTrack, which picks streaming or local
                // playback from the item; an analytics Play event is logged afterwards.
                case CONTEXT_MENU_GROUP_STREAM:
                case CONTEXT_MENU_GROUP_PLAY:
                    playTrack(selectedTrack);
                    getEventPrefix();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Podcast", "Play", "Podcast_1588470327_91c660d1e1");
                    break;
                // Pause acts only when the chosen row is the current track of the playlist the
                // player holds; the player is first re-marked as driven by this screen.
                case CONTEXT_MENU_GROUP_PAUSE:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedTrack)) {
                        // This is the current track of the selected playlist
                        audioService.playerType = 2;
                        audioService.notifyPlaylistChanged(true);
                        svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(svc);
                    }
                    break;
                case CONTEXT_MENU_GROUP_STOP:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedTrack)) {
                        // The selected context menu is for the currently playing track, so
                        // stop playback
                        audioService.playerType = 2;
                        audioService.notifyPlaylistChanged(true);
                        svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(svc);
                    }
                    break;
                // Rewind on the current track seeks the player to 0 and clears the saved position;
                // on any other track only the saved position is cleared, which needs the cache
                // service. The list is redrawn so progress shown on rows updates.
                case CONTEXT_MENU_GROUP_REWIND:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(selectedTrack)) {
                            // The selected context menu is for the currently playing track, so
                            // seek to the start of the current track.
                            audioService.playerType = 2;
                            audioService.notifyPlaylistChanged(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress2(playlist.getUri(selectedTrack), 0);
                            }
                            changed = true;
                        } else {
                            // Not the current track, but may have been streaming, etc.
                            if (audioCacheService != null) {
                                audioCacheService.setProgress2(playlist.getUri(selectedTrack), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Download queues a remote, non-live item without autoplay: directly on the bound
                // cache service, or through a DOWNLOAD intent to a freshly started service when it
                // is not bound.
                case CONTEXT_MENU_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        // Add the selected track to the download queue
                        audioItem = playlist.getItem(selectedTrack);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.uri, false);
                            } else {
                                svc = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", audioItem.uri);
                                svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
                                startService(svc);
                            }
                        }
                    }
                    break;
                // Download-and-play queues the file with a pending PLAY intent that is to start
                // playback once the download completes.
                case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        // Add the selected track to the download queue and start playing when
                        // download is complete
                        audioItem = playlist.getItem(selectedTrack);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.trackType.isLiveStream()) {
                            // A fresh request code per download keeps each pending PLAY intent
                            // separate, so two queued downloads do not end up with the same track
                            // index.
                            int requestCode = IdGenerator.next();
                            PendingIntent resultPendingIntent = createPlayPendingIntent(
                                    this, playlist, selectedTrack, audioItem.title, requestCode);
                            if (resultPendingIntent == null) {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // Bound service: direct call; unbound: the same request goes as a
                                // DOWNLOAD intent with AUTOPLAY true and the pending intent
                                // attached.
                                if (audioCacheService != null) {
                                    audioCacheService.downloadWithOptions(
                                            audioItem.uri,
                                            false, true, resultPendingIntent);
                                } else {
                                    svc = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", audioItem.uri);
                                    svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
                                    svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", resultPendingIntent);
                                    startService(svc);
                                }
                                getEventPrefix();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Podcast", "Play", "Podcast_1588470327_91c660d1e1");
                            }
                        }
                    }
                    break;
                // Delete removes the cached copy of the file, through the bound service or a
                // DELETE intent when it is not bound.
                case CONTEXT_MENU_GROUP_DELETE:
                    if (playlist != null) {
                        audioItem = playlist.getItem(selectedTrack);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(audioItem.uri);
                            } else {
                                svc = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null, getApplicationContext(),
                                        AudioCacheService.class);
                                // Deleting the file when this instance of the service isn't bound
                                svc.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", audioItem.uri);
                                startService(svc);
                            }
                        }
                    }
                    break;
                // Cancel needs the bound service; when it is not bound the choice is silently
                // ignored.
                case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(selectedTrack);
                        if (audioItem != null) {
                            fromUri = audioItem.uri;
                            audioCacheService.cancelDownload(fromUri);
                        }
                    }
                    break;
                // Sharing sends the track description as plain text through the system chooser; a
                // missing playlist or item shows an error toast instead.
                case CONTEXT_MENU_GROUP_SHARE:
                    if (canShare) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(selectedTrack);
                            if (audioItem != null) {
                                String sendText = describeTrack(audioItem);
                                if (sendText.length() == 0) {
                                    sendText = getString(R.string.listening_to, ActivityKeys.getActivityName(this, themeColor));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                // Each sound kind first needs the write-settings permission; if it is missing the
                // user is sent to the settings screen and onActivityResult resumes the request.
                // Example: the alarm entry becomes request kind 3, which sets ringtone type 4.
                case CONTEXT_MENU_GROUP_SET_RINGTONE:
                    if (canSetRingtone) {
                        if (canWriteSettings()) {
                            requestRingtoneSet(1, selectedTrack);
                        } else {
                            requestWriteSettingsThenSet(1, selectedTrack);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_SET_NOTIFICATION:
                    if (canSetNotificationSound) {
                        if (canWriteSettings()) {
                            requestRingtoneSet(2, selectedTrack);
                        } else {
                            requestWriteSettingsThenSet(2, selectedTrack);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_SET_ALARM:
                    if (canSetAlarmSound) {
                        if (canWriteSettings()) {
                            requestRingtoneSet(3, selectedTrack);
                        } else {
                            requestWriteSettingsThenSet(3, selectedTrack);
                        }
                    }
                    break;
                // Track info stores the item and shows the progress dialog; onPrepareDialog then
                // starts the fetch for pendingTrackItem.
                case CONTEXT_MENU_GROUP_SHOW_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(selectedTrack);
                        if (trackItem != null) {
                            pendingTrackItem = (trackItem);
                            showDialog(DIALOG_GETTING_TRACKINFO);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode buttons of the player bar; a null view is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play hands this playlist to the player and starts its current track, or track 0
            // without a playlist; nothing happens until the player is bound.
            if (viewId == R.id.play) {
                // Start playing the intent service
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventPrefix();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Podcast", "Play", "Podcast_1588470327_91c660d1e1");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(service);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
            } else if (viewId == R.id.prev) {
                // When the player is on this playlist, prev asks the player to move; otherwise
                // only the playlist's current index moves and the list is redrawn, without
                // starting playback.
                if (isPlayingThisPlaylist()) {
                    // Goto the previous track
                    Intent service = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(service);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        // Data has changed, so need to re-render the display
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                // Next mirrors prev, using a manual advance so the playlist's own rules for manual
                // skips apply.
                if (isPlayingThisPlaylist()) {
                    // Goto the next track
                    Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(service);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        // Data has changed, so need to re-render the display
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle) {
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleTurnedOn = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode shuffleTurnedOff = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF; a missing
                // playlist or mode counts as OFF.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The local broadcast manager must exist before onStart registers receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1588470327_91c660d1e1_activity_title);
        // Get the list for the recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // themeColor is read once, since it starts at -1; the value is later used to name the
        // activity in share text.
        if (themeColor == -1) {
            themeColor = ActivityKeys.getThemeColor(this);
        }
        boolean showingInfo = false;
        // Restores dialog state; showingInfo is true when a metadata fetch was still running when
        // the state was saved.
        if (savedInstanceState != null) {
            // Get the state of the track info dialog
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            showingInfo = pendingTrackItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = (savedInstanceState.getString("TrackInfoDescription"));
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The status text is shown again only when one was saved.
            if (statusText != null) {
                setStatusText(statusText);
            }
            // The refresh animation request and both expandability flags come back from the
            // bundle, so a recreated screen keeps its refresh item and progress display.
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            playlistExpandable = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Determine whether playback of a track was requested
        Intent intent = getIntent();
        // The AutoPlayTrack extra of the launching intent decides whether a track starts once
        // playlist and player are both ready.
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // needsScrollToStart starts false on every create. The check below avoids a second load
        // when PlaylistManager is already loading or expanding; that work's broadcast will deliver
        // the playlist.
        needsScrollToStart = false;
        // If the playlist is already loading/expanding, we don't need to reload it
        if (Podcast_1588470327_91c660d1e1_PlaylistManager.isLoadingOrExpanding(this) == false) {
            // Determine whether the playlist is expandable
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1588470327_91c660d1e1_track_types, R.array.Podcast_1588470327_91c660d1e1_track_files);
            // Expandable playlists are read from the saved JSON, so the list stays empty until
            // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED arrives.
            if (playlistIsExpandable) {
                playlistExpandable = true;
                // Playlist is expandable
                long maxAge = showingTrackInfo || showingInfo ? 0L : 86400000L;
                // The age limit is 0 while the track info dialog is being restored and 86,400,000
                // ms (24 hours) otherwise.
                loadPlaylist(maxAge);
            } else {
                // Playlist is static
                // Get the default playlist from the resource file
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Static playlists are built synchronously from the four resource arrays and shown
                // immediately, without PlaylistManager.
                expander.mediaPath = "Podcast_1588470327_91c660d1e1/podcast_playlist_50";
                expander = expander.loadResources(this,
                        R.array.Podcast_1588470327_91c660d1e1_track_files,
                        R.array.Podcast_1588470327_91c660d1e1_track_titles,
                        R.array.Podcast_1588470327_91c660d1e1_track_descriptions,
                        R.array.Podcast_1588470327_91c660d1e1_track_types);
                expander.expandMode = Playlist.ExpandMode.MANUAL;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.className = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1_Episode";
                playlist = expander.build();
                refreshAdapter();
            }
        } else {
            // The playlist manager is already working on the playlist
            if (savedInstanceState == null) {
                // Only on a fresh start are the flags computed here; with a saved bundle the
                // restored values are kept.
                playlistExpandable = playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1588470327_91c660d1e1_track_types, R.array.Podcast_1588470327_91c660d1e1_track_files);
            }
            // An expansion already underway shows the refresh animation again.
            if (Podcast_1588470327_91c660d1e1_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Set the volume control stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Get the content ad layout and load the ad
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Get the display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The current screen rotation is recorded when the default display is available.
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progress;
        switch (id) {
            case DIALOG_TRACKINFO:
                // Inflate the dialog contents
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // Setup the dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Create the AlertDialog object and return it
                dialog = builder
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACKINFO:
                progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // With a running task, cancelling discards it and its pending item and
                        // removes the dialog so its next show is rebuilt and refetches.
                        if (currentTask != null) {
                            currentTask.cancel(true);
                            currentTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GETTING_TRACKINFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            // Convert the share menu item to an action
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (playlistExpandable) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            // For static playlists the item reference is cleared too, so later refresh animation
            // calls only set the flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * A delayed ad load reloads the content ad into the same layout used in onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Get the content ad layout and load the ad
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        if (this.currentTask != null) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshAdapter can restore it
                // when the rebuilt playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                getEventPrefix();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Podcast", "Refresh", "Podcast_1588470327_91c660d1e1");
                break;
            // The repeat mode items act only with a playlist present and pass null text, so they
            // show no toast.
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            // Sharing prefers the player's now-playing text, skipped when it equals the no_track
            // string, followed by the current item's uri; with an inactive player it describes
            // this playlist's current track; if both give nothing it names the activity.
            case R.id.share: {
                String sendText = "";
                if (audioService != null && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        if (!title.equals(getString(R.string.no_track))) {
                            sendText = getString(R.string.listening_to, title);
                        }
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (sendText.length() > 0) {
                            sendText += " ";
                        }
                        sendText += currentItem.uri;
                    }

                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Description is a full description with title, etc.
                    AudioItem item2 = playlist.getCurrentItem();
                    sendText = describeTrack(item2);
                }
                if (sendText.length() == 0) {
                    sendText = getString(R.string.listening_to, ActivityKeys.getActivityName(this, themeColor));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sendText);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SHUFFLE;
                break;
            }

            // Opens the episode screen for the player's current track only when the player holds
            // this playlist and a current index exists; every other case ends in the
            // no_current_track toast.
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean playlistIsCorrect = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    if (playlistIsCorrect == true && trackIndex != -1) {
                        // Start the activity for the selected track
                        intent = new Intent(this, Podcast_1588470327_91c660d1e1_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast_1588470327_91c660d1e1_PlaylistManager.setSharedPlaylist(playlist);
                        startActivity(intent);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        switch (dialogId) {
            case DIALOG_TRACKINFO:
                // Nothing is filled unless the dialog is marked showing and its view exists; the
                // title falls back to the track_has_no_title string.
                if (showingTrackInfo == true && trackInfoView != null) {
                    // Set the label text and make visible or invisible
                    // Title
                    TextView view;
                    View v1, v2;
                    view = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (view != null) {
                        view.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }
                    // Artist
                    v1 = trackInfoView.findViewById(R.id.artist_heading);
                    v2 = trackInfoView.findViewById(R.id.artist_line);
                    view = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (v1 != null) {
                            v1.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoArtist);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v1 != null) {
                            v1.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    // Album
                    v1 = trackInfoView.findViewById(R.id.album_heading);
                    v2 = trackInfoView.findViewById(R.id.album_line);
                    view = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (v1 != null) {
                            v1.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoAlbum);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v1 != null) {
                            v1.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    // Year
                    v1 = trackInfoView.findViewById(R.id.year_heading);
                    v2 = trackInfoView.findViewById(R.id.year_line);
                    view = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (v1 != null) {
                            v1.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoYear);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v1 != null) {
                            v1.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    // Shoutcast information
                    v1 = trackInfoView.findViewById(R.id.shoutcast_heading);
                    v2 = trackInfoView.findViewById(R.id.shoutcast_line);
                    view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (v1 != null) {
                            v1.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoShoutcast);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v1 != null) {
                            v1.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    // Description
                    v1 = trackInfoView.findViewById(R.id.description_heading);
                    v2 = trackInfoView.findViewById(R.id.description_line);
                    view = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (v1 != null) {
                            v1.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoDescription);
                            view.setVisibility(View.VISIBLE);
                            // The scroll position saved in onSaveInstanceState is restored only
                            // for the description, the one section that can be long.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the new text is laid out;
                                // before layout the scroll range is still zero and the position
                                // would be lost.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (v1 != null) {
                            v1.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GETTING_TRACKINFO:
                // Picks a loader for the pending item: live streams go to ArtworkLoader unless
                // they failed last time, assets to AssetInfoLoader, other files to
                // RemoteInfoLoader. Each loader ends in showTrackInfoDialog.
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    // Determine whether we need to just show the existing data or fetch the data from a URL
                    if (item.trackType.isLiveStream()) {
                        // A stream that failed last time is not fetched again; the dialog opens at
                        // once with the title alone.
                        if (isNewBadHtml(item.uri)) {
                            pendingTrackItem = item;
                            // Start a background task to retrieve the metadata of the stream
                            FetchTask.Listener listener = new FetchTask.Listener() {
                                @Override
                                public void onTrackInfo(TrackInfo trackInfo) {
                                    // A failed stream fetch records its uri, so the next request
                                    // for it skips the network.
                                    if (trackInfo == null || trackInfo == TrackInfo.empty()) {
                                        // Remember the stream whose status could not be read
                                        lastBadHtml = item.uri;
                                    }
                                    showTrackInfoDialog(item, trackInfo);
                                }
                            };
                            // Every loader is kept in currentTask so cancelling the progress
                            // dialog or destroying the activity can stop it.
                            ArtworkLoader streamLoader = new ArtworkLoader(listener);
                            currentTask = streamLoader;
                            streamLoader.execute(new String[]{item.uri});
                        } else {
                            showTrackInfoDialog(item, TrackInfo.empty());
                        }
                    } else {
                        pendingTrackItem = item;
                        // Start a background task to retrieve the metadata of the file
                        FetchTask.Listener listener2 = new FetchTask.Listener() {
                            @Override
                            public void onTrackInfo(TrackInfo trackInfo) {
                                showTrackInfoDialog(item, trackInfo);
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoLoader assetLoader = new AssetInfoLoader(listener2);
                            currentTask = assetLoader;
                            try {
                                // Load from the assets folder
                                String filename = item.uri;
                                String folder = playlist.folder;
                                // Assets live under the playlist folder when one is set. Example:
                                // folder "media" and uri "ep1.mp3" open "media/ep1.mp3" from the
                                // assets.
                                if (folder != null && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }
                                assetLoader.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                            } catch (IOException e) {
                                // When the asset cannot be opened, the fetch is abandoned and the
                                // dialog is shown with the title alone.
                                e.printStackTrace();
                                currentTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            // Show whatever is known about the track
                                            showTrackInfoDialog(item, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Non-asset files are read from their uri in the background.
                            RemoteInfoLoader remoteLoader = new RemoteInfoLoader(listener2);
                            currentTask = remoteLoader;
                            remoteLoader.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // Without a pending item the progress dialog is removed and an error toast
                    // shown; the work is posted so it runs after the preparation in progress
                    // finishes.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(DIALOG_GETTING_TRACKINFO);
                                Toast.makeText(Podcast_1588470327_91c660d1e1.this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem goTo = menu.findItem(R.id.goto_current_track);
        if (goTo != null) {
            Playlist itemPl = this.playlist;
            boolean isPlaylistCorrect = (itemPl != null && audioService != null)
                    ? (itemPl.isSamePlaylist(audioService.getPlaylist()))
                    : false;
            int trackIndex = (itemPl != null ? itemPl.getCurrentIndex() : -1);
            goTo.setVisible(isPlaylistCorrect && trackIndex != -1);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, 4);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared after every result, granted or not, so it cannot fire
        // twice.
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            AdManager.resetAds();
            // Look for a previously saved playlist
            PlaylistStatus status = Podcast_1588470327_91c660d1e1_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Expand the existing playlist
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load an existing playlist
                long max = 86400000L;
                loadPlaylist(max);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            // A task is currently getting metadata
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        // The key spelling "LastBad7Html" is the one onCreate reads back; changing one side alone
        // loses the value.
        outState.putString("LastBad7Html", lastBadHtml);
        // Save state of track info page
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Save scroll state
        if (showingTrackInfo && trackInfoView != null) {
            // The scroll offset is read only while the info dialog is showing; otherwise the key
            // is left out and onCreate falls back to 0.
            View tv = trackInfoView.findViewById(R.id.scrollview);
            if (tv != null) {
                trackInfoScrollY = tv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // Save the displayed track info
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", playlistExpandable);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        playMode = PodcastPreferences.getPlayMode(this);
        // Bind to the audio service
        Intent intent;
        // Both flags are checked, so a bind already issued by playTrack and still waiting for its
        // connection is not duplicated.
        if (audioServiceBound == false && audioServiceBindRequested == false) {
            audioServiceBindRequested = true;
            intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Start the audio cache service
        if (audioCacheBound == false && audioCacheStarted == false) {
            // The cache service is started as well as bound, so it keeps running when onStop
            // unbinds; BIND_IMPORTANT raises its priority while bound.
            audioCacheStarted = true;
            intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Start the service so it isn't destroyed when we unbind
            startService(intent);
            // Bind to the service
            bindService(intent, audioCacheServiceConnection,
                    Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else if (audioCacheBound == true && audioCacheService != null) {
            // An already connected cache service is pointed at the shared file again and merged
            // with this podcast's cache file, as on first connection.
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1588470327_91c660d1e1_cache.dat");
        }
        // Register our audio cache service broadcast message receivers
        if (audioCacheServiceReceiver == null) {
            // The receivers are registered with LocalBroadcastManager, so they get broadcasts sent
            // within this app's process only.
            IntentFilter statusFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, statusFilter);
            }
        }
        // Register our audio service broadcast message receivers
        if (audioServiceReceiver == null) {
            IntentFilter statusFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, statusFilter);
            }
        }
        // Register the Set Ringtone service broadcast receiver
        if (setRingtoneReceiver == null) {
            IntentFilter statusFilter = new IntentFilter(
                    "com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_SET");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.ERROR");
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, statusFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter statusFilter = new IntentFilter(
                    "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.PLAYLIST_LOADED");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.PLAYLIST_SAVED");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            statusFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.ERROR");
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, statusFilter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving is skipped while PlaylistManager is already saving or expanding, so two writers
        // do not race on the same JSON file.
        if (playlistIsExpandable && Podcast_1588470327_91c660d1e1_PlaylistManager.isSavingOrExpanding(this) == false) {
            savePlaylist();
        }
        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }
        // Unbind from the audio service
        if (audioServiceBound == true) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBindRequested = false;
        }
        // Unregister the cache controller
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheController((CacheController) null);
        }
        // Cache changes are written out before unbinding, while the service reference is still
        // held.
        AudioCacheService.saveCacheIfChanged(this, audioCacheService);
        // Unbind from the audio cache service
        if (audioCacheBound == true) {
            unbindService(audioCacheServiceConnection);
            audioCacheBound = false;
            audioCacheStarted = false;
            audioCacheService = null;
        }
        // Unregister the receiver
        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        // Unregister the receiver
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        // Unregister our set ringtone service broadcast receiver
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        // Unregister our broadcast receivers used to report the completion or failure
        // of playlist loads/saves/expansions
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Ensure we don't hold a reference to a view
        trackTitleView = null;
        // View references are dropped so a stopped activity does not pin its views; the seek bar
        // becoming null also ends the progress updates.
        progressSeekBar = null;
        // Stop the refresh animation when the activity is stopped
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int swatchIndex) {
        // Store the swatch
        if (swatch != -1) {
            toolbarSwatch = swatch;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Keeps the list in step with the download cache: redraws on status changes, warns when a
     * deleted file belongs to this playlist, restarts the status pass after either cache file
     * loads, and shows error messages from the service as toasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Update the indicators
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // Data has changed, so need to re-render the display
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        // Look up the track in the playlist
                        playlist.indexOf(fromUri);
                    }
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // Is this file in our current playlist?
                    if (playlist != null && playlist.indexOf(fromUri) != -1) {
                        // The toast appears only for files in this playlist; deletions made for
                        // other screens pass silently.
                        Toast.makeText(Podcast_1588470327_91c660d1e1.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
                if (filename != null) {
                    // Only the shared cache file and this podcast's own file, the two chosen in
                    // onStart and on connection, trigger a new status pass; the old pass is
                    // cancelled first so two passes never run at once.
                    if (filename.equals("audio_cache.dat")
                            || filename.equals("Podcast_1588470327_91c660d1e1_cache.dat")) {
                        if (cacheStatusTask != null) {
                            cacheStatusTask.cancel(true);
                        }
                        cacheStatusTask = new CacheStatusTask();
                        if (cacheStatusTask != null) {
                            cacheStatusTask.execute();
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            // Data has changed, so need to re-render the display
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to do when a download is cancelled
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
                // Errors without a message, or with an empty one, are not shown.
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1588470327_91c660d1e1.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Updates the screen from player broadcasts, dropping all of them unless the player is on this
     * playlist: state changes redraw the list, position changes move the seek bar and time text,
     * and errors replace the status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingThisPlaylist() == false) {
                return;
            }
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                // Get the player state
                intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");
                // Get the player type
                intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);
                // Data has changed, so need to re-render the display
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                if (progressSeekBar != null) {
                    // Get the seek position
                    int seekPosition = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION", 0);
                    // The position from the broadcast, 0 when missing, updates the bar directly;
                    // the time view is looked up lazily as in progressRunnable.
                    progressSeekBar.setProgress(seekPosition);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        // Update the seek position
                        currentTimeView.setText(TimeFormatter.formatTime(seekPosition));
                    }
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals(action)) {
                String statusMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
                if (statusMessage != null) {
                    // Update the status text
                    setStatusText(statusMessage);
                }
            }
        }
    }

    /**
     * Receives the RINGTONE_SET and ERROR broadcasts of SetRingtoneService while registered
     * between onStart and onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get the action intent
            String action = intent.getAction();
            if (!"com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Installs playlists produced by PlaylistManager. LOADED and EXPANDED both adopt the shared
     * playlist with repeat OFF and the current shuffle mode, reconcile it with the player and
     * redraw. LOADED also saves it, while EXPANDED stops the refresh animation; NOT_LOADED
     * triggers an expansion, and an ERROR for a failed expansion stops the animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isPlayingCurrentPlaylist = false;
            Playlist pl;
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the player is idle or on this playlist is decided before the field is
                // replaced, comparing against the old playlist.
                isPlayingCurrentPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // Select Repeat Off as the default state
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getShuffleMode();
                // The manager hands the result over through its shared static slot; when that slot
                // is empty nothing changes.
                pl = Podcast_1588470327_91c660d1e1_PlaylistManager.getSharedPlaylist();
                if (pl != null) {
                    // Use the loaded playlist
                    playlist = pl;
                    // Update from the current settings
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    // Extract the track index from the audio service, if possible
                    updateFromAudioService(playlist);
                    // Reconciliation comes before the redraw, so the list shows the current index
                    // taken from the player.
                    refreshAdapter();
                    // Writing the loaded playlist back stores the repeat and shuffle settings just
                    // applied.
                    savePlaylist();
                    // A player that was idle or on this playlist receives the new instance, so
                    // further playback follows the freshly loaded data.
                    if (isPlayingCurrentPlaylist) {
                        // Also resume the play state using the playlist that was loaded
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The playlist hasn't been loaded, so create a new one
                expandPlaylist();
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                isPlayingCurrentPlaylist = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                // Select Repeat Off as the default state
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getShuffleMode();
                pl = Podcast_1588470327_91c660d1e1_PlaylistManager.getSharedPlaylist();
                if (pl != null) {
                    // Use the expanded playlist
                    playlist = pl;
                    // Update from the current settings
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    // Extract the track index from the audio service, if possible
                    updateFromAudioService(playlist);
                    refreshAdapter();
                    if (isPlayingCurrentPlaylist) {
                        // Also resume the play state using the playlist that was expanded
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The animation stops even when no playlist was delivered.
                stopRefreshAnimation();
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Do nothing
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusCodeText = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS");
                if (statusCodeText != null) {
                    // The STATUS extra must hold the exact name of a PlaylistStatus constant;
                    // valueOf throws IllegalArgumentException for any other text.
                    PlaylistStatus errorCode = PlaylistStatus.valueOf(statusCodeText);
                    switch (errorCode) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Background pass that brings each episode's cache entry in line with the files on storage and
     * the player's state, returning whether any entry changed; onPostExecute redraws the list on
     * the UI thread when it did.
     */
    final class CacheStatusTask extends AsyncTask {
        public CacheStatusTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean playlistChanged = false;
            // The cache is read once, because onStop may clear the field while this runs.
            final AudioCacheService audioCacheService = Podcast_1588470327_91c660d1e1.this.audioCacheService;
            // With the player bound, the pass also sets PLAYING, STREAMING, PAUSED and STOPPED
            // states; without it only the downloaded flags are checked against storage.
            if (playlist != null && audioCacheService != null) {
                // Check the cache state of every item in the playlist

                // Check whether cached files and the network can be used
                boolean fileAvailable = NetworkChecker.isStorageReadable();
                boolean networkAvailable = NetworkChecker.isConnected();

                if (audioService != null) {
                    boolean playlistIsCorrect = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the player is on another playlist, comparing against the empty item
                    // makes no row current.
                    AudioItem current = playlistIsCorrect ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    // The loop checks for cancellation each round, so onStop or a newer pass can
                    // end it between items.
                    for (int i = 0; i < count && isCancelled() == false; i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            boolean isCurrent = item.isSameTrack(current);
                            if (audioCacheService.contains(fromUri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(fromUri);
                                // A downloaded flag whose file is gone, or storage that cannot be
                                // read, clears the flag. Example: "ep1.mp3" marked downloaded with
                                // its cached file deleted becomes not downloaded and the list is
                                // redrawn.
                                if (cacheItem.downloaded == true) {
                                    boolean fileFound = fileAvailable && isCachedFileFound(cacheItem.fileName);
                                    if (fileFound == false) {
                                        // File was previously cached but is missing
                                        audioCacheService.setDownloaded(fromUri, false);
                                        playlistChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A DOWNLOADED state without the flag is resolved: the flag is
                                    // set when the file exists, and the state drops to NONE when
                                    // it does not.
                                    boolean fileFound = fileAvailable && isCachedFileFound(cacheItem.fileName);
                                    if (fileFound == true) {
                                        // File was previously cached and is still available
                                        audioCacheService.setDownloaded(fromUri, true);
                                    } else {
                                        audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                    }
                                    playlistChanged = true;
                                }

                                // Try to restart downloads if the network is available
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued downloads of remote, non-live items are resumed whenever
                                // the network is up.
                                if (networkAvailable && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.trackType.isLiveStream()) {
                                        // Item is queued for download, try to resume
                                        audioCacheService.downloadFile(item.uri, false);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    // Not current if this isn't the playing playlist or this isn't the current item
                                    // Mark this entry as stopped
                                    if (playlistIsCorrect == false || isCurrent == false) {
                                        // A PLAYING or STREAMING state left on an item that is not
                                        // the player's current one is stale and becomes STOPPED.
                                        audioCacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
                                        playlistChanged = true;
                                    }
                                }
                            }
                            if (playlistIsCorrect == true && isCurrent == true) {
                                // This is the playing/paused item
                                if (audioService.isPlaying()) {
                                    // The current item's state follows the player: STREAMING or
                                    // PLAYING while playing, PAUSED while paused; a stopped player
                                    // leaves the state as it is.
                                    if (audioService.isStreaming()) {
                                        // The item is streaming
                                        audioCacheService.setState(fromUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        // Playing
                                        audioCacheService.setState(fromUri, CacheItem.CacheState.PLAYING);
                                    }
                                    playlistChanged = true;
                                } else if (audioService.isPaused()) {
                                    // Paused
                                    audioCacheService.setState(fromUri, CacheItem.CacheState.PAUSED);
                                    playlistChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    int count = playlist.size();
                    for (int i = 0; i < count && isCancelled() == false; i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            if (audioCacheService.contains(fromUri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(fromUri);
                                if (cacheItem.downloaded == true) {
                                    boolean fileFound = fileAvailable && isCachedFileFound(cacheItem.fileName);
                                    if (fileFound == false) {
                                        // File was previously cached but is missing
                                        audioCacheService.setDownloaded(fromUri, false);
                                        playlistChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileFound = fileAvailable && isCachedFileFound(cacheItem.fileName);
                                    if (fileFound == true) {
                                        // File was previously cached and is still available
                                        audioCacheService.setDownloaded(fromUri, true);
                                    } else {
                                        audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                    }
                                    playlistChanged = true;
                                }
                            }
                        }
                    }

                }
            } else if (playlist != null) {
                AudioCacheService cacheService = audioCacheService;
            }
            // The result is boxed as a Boolean for onPostExecute.
            return playlistChanged;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean playlistChanged = (Boolean) result;
            // Redraws only for a pass that was not cancelled, changed something, and still has its
            // list view.
            if (isCancelled() == false &&
                    playlistChanged == true &&
                    recyclerView != null) {
                // Refresh the adapter, as the data has changed
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
