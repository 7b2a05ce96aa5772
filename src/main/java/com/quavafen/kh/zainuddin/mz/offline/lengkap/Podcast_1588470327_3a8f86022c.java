/*
 * Shows a podcast's episodes in a RecyclerView and lets the user play, stream, download, delete,
 * rewind and share them by driving two bound services: AudioService for playback, and
 * AudioCacheService for downloads and saved progress. The playlist is either built directly from
 * resource arrays in onCreate or delivered later by the playlist manager service. That service's
 * LOADED and EXPANDED broadcasts replace the playlist field, merge it into the playback service
 * and rebuild the adapter. onStart binds both services and registers four local broadcast
 * receivers, and onStop saves the playlist and cache, unbinds and unregisters, so the service
 * references are only meaningful between those two calls. Context-menu entries carry the action as
 * the menu group id and the track index as the item id. Track-info dialogs run a background fetch
 * whose result is posted back through a Handler, while a background task reconciles cache entries
 * with files on disk and with the current playback state.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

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
 * The activity is its own click, episode-click, context-menu, playlist-change and cache-change
 * listener. The adapter built in refreshAdapter receives this instance three times, so row taps
 * and long-presses come back to onEpisodeClick and onEpisodeContextMenu.
 */
public class Podcast_1588470327_3a8f86022c extends AndromoActivity implements
        View.OnClickListener,
        EpisodeListeners.OnEpisodeClickListener,
        EpisodeListeners.OnEpisodeContextMenuListener,
        EpisodeAdapter.OnPlaylistChangeListener,
        EpisodeAdapter.OnCacheChangeListener {
    /**
     * Obtained in onCreate, before onStart uses it. Every receiver is registered through it in
     * onStart and unregistered in onStop, so the receivers only see broadcasts sent inside this
     * process.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Static and shared by every instance of this screen; onEpisodeContextMenu adds the download
     * entries (groups 11 and 12) only while it is true.
     */
    private static boolean canDownload = true;
    /**
     * Static so all instances share one checker; isParentReachable asks it with the key
     * "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * The list shown by the adapter. onServiceConnected swaps in the service's instance when both
     * describe the same playlist, and the playlist-manager broadcasts replace it. It is also
     * handed to the manager through the static setCurrentPlaylist before saving or opening the
     * detail screen.
     */
    private Playlist playlist;

    /**
     * A value of -1 means no ringtone request is pending. While a permission dialog or the system
     * settings screen is open, these hold the menu group (1 ringtone, 2 notification, 3 alarm) and
     * the track index. They are reset to -1 after each attempt, whether it succeeds, is refused or
     * is cancelled.
     */
    private int pendingGroupRequest = -1, pendingItemRequest = -1;

    /**
     * Resource id of the app name, looked up once in onCreate and used for the fallback share
     * text.
     */
    int appNameId = -1;

    private SeekBar seekBar;
    private TextView timeCurrentView, trackTitleView;
    private int toolbarColor;
    private String statusText;
    /**
     * needsTrackScroll, when true, makes the next service connection or adapter refresh play track
     * 0. playlistExpandable records whether a saved playlist file exists. needRefreshAction
     * decides whether the refresh item stays in the options menu. All three except
     * needsTrackScroll survive recreation through the saved state.
     */
    private boolean needsTrackScroll, playlistExpandable, needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh indicator was requested before the options menu existed;
     * onCreateOptionsMenu checks it and calls showRefreshAction again.
     */
    private boolean progressWhenReady;

    //control of audio playback service and track list
    private AudioService audioService;
    /**
     * Together these prevent a second bind: audioBindRequested is set before bindService and only
     * cleared in onStop after unbinding, so onStart and playTrack skip binding while a bind is in
     * flight.
     */
    private boolean audioConnected = false, audioBindRequested = false;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayMode playerMode = PlayMode.STREAM;

    /**
     * One Toast is created lazily and reused by setRepeatMode, so pressing the repeat indicator
     * repeatedly replaces the message instead of queuing several.
     */
    private Toast toast = null;

    private int unsetPosition = -0x20000001, unsetSeekPosition = unsetPosition;

    /**
     * These flags gate the context-menu groups 1 to 4 (ringtone, notification, alarm, share) and
     * the share item of the options menu.
     */
    private boolean canSetRingtone = false, canSetNotification = false, canSetAlarm = false,
            canShare = false, canShareMenu = false;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;

    //whether the current time is shown in the next blink
    private boolean timeBlinkOn = false;

    /**
     * Constructed without a Looper, so it posts to the thread that creates the activity.
     * showTrackInfo and the dialog-3 error paths use it to run dialog changes there.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none. Whichever comes
     * first, onServiceConnected or refreshAdapter with a connected service, plays it once and
     * resets it to -1.
     */
    private int autoPlayIndex = -1;

    //serialized and activity-persistent variables
    boolean showingTrackInfo;

    /**
     * Vertical scroll offset of the track-info description. onSaveInstanceState captures it from
     * the view, and onPrepareDialog reapplies it after the layout pass.
     */
    int trackInfoScrollY;
    /**
     * Text shown by dialog 2. fillTrackInfo fills these fields, and they are saved and restored so
     * a recreated activity can redraw the dialog without fetching again.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
            trackInfoDescription;
    /**
     * Non-null while dialog 3 is fetching information for this item. It is saved as a Parcelable,
     * and onCreate treats a restored value as wanting track info.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running fetch. It is cancelled when dialog 3 is cancelled or the activity is destroyed,
     * and cleared by showTrackInfo when a result arrives.
     */
    FetchTask trackInfoLoader;

    /**
     * A uri that isDifferentFromLastHtml compares against. A live item with this uri is shown with
     * empty info instead of being fetched. It is kept across recreation under the key
     * "LastBad7Html".
     */
    volatile String lastBadHtml; //can be updated from a background task

    /**
     * Content view of dialog 2, inflated once in onCreateDialog. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position from it.
     */
    private View trackInfoView;

    //track caching progress
    private AudioCacheService audioCacheService;
    /**
     * Same request/bound pair as for the audio service: cacheBindRequested blocks a second bind in
     * onStart until onStop clears both flags.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    /**
     * Each receiver field is non-null exactly while that receiver is registered; onStart creates
     * and registers it, and onStop unregisters it and sets it to null.
     */
    private AudioCacheServiceReceiver audioCacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private CacheController cacheStatusList;
    /**
     * The most recently started sync task; onStop cancels it through this field.
     */
    private TrackCacheSyncTask cacheSyncTask;

    /**
     * Receives the playback service once bindService succeeds and reconciles this screen's
     * playlist with whatever the service already holds.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries a reference to the service, and get() can yield null, which is
            // why the next check also tests audioService.
            audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            audioConnected = true;
            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                // If the service already holds a non-empty playlist, it is only adopted when it is
                // the same playlist; a different one is left playing untouched. An empty or
                // missing service playlist is replaced by this screen's list.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        //the service already plays this playlist, so use its copy
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        final EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }
                // Sync runs after connecting so the cache statuses can pick up which track the
                // service is playing or streaming.
                startCacheSync();
                // A requested auto-play index takes priority over the play-from-start request.
                // Both flags are cleared, so refreshAdapter does not start playback a second time.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    needsTrackScroll = false;
                } else if (needsTrackScroll) {
                    playTrack(0);
                    needsTrackScroll = false;
                }
            }
            // Rebuilds the options menu so onPrepareOptionsMenu can show the go-to-current-track
            // item now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            audioConnected = false;
        }
    };

    /**
     * Connects the cache service, loads its data and makes it the adapter's source of per-track
     * download status.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
            cacheBound = true;
            // The shared cache file is selected first, and then this screen's own cache file is
            // merged into it. onStart repeats the same two calls when the service is already
            // bound.
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1588470327_3a8f86022c_cache.dat");
            // Reactivates playback state in the service only when it is playing this screen's
            // playlist.
            if (audioService != null && playlist != null
                    && playlist.isSameAs(audioService.getPlaylist())) {
                audioService.setActive(true);
            }
            final EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheStatusList(audioCacheService);
            }
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // On loss of the service the adapter stops reading cache status, so rows no longer
            // show stale download states.
            cacheBound = false;
            cacheStatusList = null;
            final EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheStatusList((CacheController) null);
            }
        }
    };

    /**
     * Each run shows or hides the current-time label and flips timeBlinkOn, so consecutive runs
     * alternate between visible and hidden; nothing happens before the label has been looked up.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                if (timeBlinkOn) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });

    /**
     * Copies the service's playback position into the seek bar and time label. A position of -1
     * means none, which sets progress to -1 and the text to "0:00". The runnable reposts itself
     * every 1000 ms while the service reports playing, so updates stop on their own when playback
     * stops.
     */
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeCurrent("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1588470327_3a8f86022c.this.seekBarUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * From API 23 (M) the WRITE_SETTINGS permission must be checked at runtime with
     * Settings.System.canWrite; earlier versions have no such check, so this returns true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Opens the detail screen for the tapped episode. Negative indexes are ignored.
     */
    @Override
    public final void onEpisodeClick(int i) {
        if (i < 0) {
            return;
        }

        final Intent intent = new Intent(this, Podcast_1588470327_3a8f86022c_Episode.class);

        //if there's already a detail activity on the stack, it will be reused
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The detail screen receives only the index; the playlist itself travels through the
        // manager's static current playlist set on the next line.
        intent.putExtra("TRACK_INDEX", i);

        //make the playlist available to the detail activity
        Podcast_1588470327_3a8f86022c_PlaylistManager.setCurrentPlaylist(playlist);
        // The intent is not started directly but wrapped in DelayedIntentAction and handed to
        // AdManager.showThen.
        AdManager.showThen(this, new DelayedIntentAction(this, intent));
    }

    /**
     * Builds the long-press menu for one track. The group id names the action and the item id is
     * the track index, which onContextItemSelected reads back: "Download" on track 5 becomes group
     * 12, item 5. Nothing is added for an invalid index or a missing playlist.
     */
    @Override
    public final void onEpisodeContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                // Uses the item's c field as the header, or a generic title when the index yields
                // no item.
                menu.setHeaderTitle(item.c);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Every playback and cache entry needs the cache service to be bound; the share entry
            // further down does not.
            if (audioCacheService != null) {
                boolean isCurrent = true;
                // First branch: a remote, downloadable item that is not yet downloaded gets
                // download, cancel and stream choices. The else branch covers local,
                // non-downloadable or already downloaded items and offers play, pause, stop and
                // delete.
                if (item != null
                        && item.isDownloadable()
                        && !item.isLocalFile()
                        && !audioCacheService.isDownloaded(item.uri)) {
                    if (canDownload) {
                        final String uri = item.uri;
                        CacheItem.CacheState state;
                        // A download may start only when the cache status is none of QUEUED,
                        // DOWNLOADING, DOWNLOADED or PLAYING; for example, a STOPPED or NONE track
                        // qualifies.
                        final boolean canStartDownload = audioCacheService != null
                                && (state = audioCacheService.getStatus(uri)) != CacheItem.CacheState.QUEUED
                                && state != CacheItem.CacheState.DOWNLOADING
                                && state != CacheItem.CacheState.DOWNLOADED
                                && state != CacheItem.CacheState.PLAYING;
                        if (canStartDownload) {
                            // While the track is being streamed only the plain download entry is
                            // added, not download-and-play.
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }

                    // Cancelling is offered only while the cache reports DOWNLOADING.
                    if (audioCacheService != null
                            && audioCacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }

                    final String streamUri = item.uri;
                    CacheItem.CacheState streamState;
                    // Streaming is offered unless the track is already streaming, downloading,
                    // downloaded or playing.
                    final boolean canStream = audioCacheService != null
                            && (streamState = audioCacheService.getStatus(streamUri)) != CacheItem.CacheState.STREAMING
                            && streamState != CacheItem.CacheState.DOWNLOADING
                            && streamState != CacheItem.CacheState.DOWNLOADED
                            && streamState != CacheItem.CacheState.PLAYING;
                    if (canStream) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }

                    // isCurrent stays true only when the service holds this same playlist and the
                    // index is that playlist's current track; the pause, stop and rewind choices
                    // depend on it.
                    if (!(audioService != null && playlist.isSameAs(audioService.getPlaylist()))
                            || !playlist.isCurrentIndex(index)) {
                        isCurrent = false;
                    }
                    // In this branch the entries follow the service's live state. A non-current
                    // track with saved progress above zero still gets a rewind choice.
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(audioService != null && playlist.isSameAs(audioService.getPlaylist()))
                            || !playlist.isCurrentIndex(index)) {
                        isCurrent = false;
                    }
                    // Here the state comes from the playlist's stored playerState rather than from
                    // the service. Play is offered for any track except the current one while it
                    // is Playing.
                    final AudioService.State state = playlist.playerState;
                    if (!isCurrent || state != AudioService.State.Playing) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        // Pause appears while the current track is Playing or Preparing, and stop
                        // in any state other than Stopped.
                        if (state == AudioService.State.Playing || state == AudioService.State.Preparing) {
                            menu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.State.Stopped) {
                            menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                    // Deleting is offered only for items whose file the cache reports as
                    // downloaded.
                    if (item != null && audioCacheService.isDownloaded(item.uri)) {
                        menu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share uses group 4 and is added whenever canShare is set, even without the cache
            // service.
            if (canShare) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Asks the playlist manager service to write the playlist to its JSON file. The playlist is
     * placed in the manager's static slot before startService, so it is already there when the
     * SAVE request is delivered.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.action.SAVE",
                null, this, Podcast_1588470327_3a8f86022c_PlaylistManager.class);

        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME",
                "Podcast_1588470327_3a8f86022c_playlist.json");
        Podcast_1588470327_3a8f86022c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);

    }

    /**
     * Wraps the play intent in a service PendingIntent. The caller's id becomes the request code;
     * with flags 0 Android returns an existing PendingIntent for a matching request code and
     * intent, so distinct ids keep pending plays for different tracks apart.
     */
    static PendingIntent buildPlayPendingIntent(Context context,
                                                Playlist playlist,
                                                int selectedIndex,
                                                String displayName,
                                                int id) {
        final Intent intent = buildPlayIntent(context,
                playlist,
                selectedIndex,
                displayName);

        return PendingIntent.getService(context,
                id,
                intent,
                0);
    }

    /**
     * Builds an AudioService PLAY intent for one track. It carries player type 2, the playlist id
     * when there is a playlist, the manager's action prefix, an optional title, and a
     * PendingIntent that starts the manager's load of the saved playlist JSON.
     */
    private static Intent buildPlayIntent(Context context,
                                          Playlist playlist,
                                          int selectedIndex,
                                          String displayName) {


        final Intent playIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY",
                null, //uri
                context, //context
                AudioService.class);

        //ask the audio service to play the selected track
        playIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", selectedIndex);

        //tell the audio service that it is playing an on-demand playlist
        playIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            playIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_ID", playlist.playlistId);
        }

        playIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1588470327_3a8f86022c_PlaylistManager.getActionPrefix());
        // A null or empty display name leaves the TITLE extra out.
        if (displayName != null
                && !displayName.isEmpty()) {
            playIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TITLE", displayName);
        }

        final Intent loadIntent = Podcast_1588470327_3a8f86022c_PlaylistManager.buildLoadIntent(context,
                "Podcast_1588470327_3a8f86022c_playlist.json");

        // Each call gets a new request code from IdGenerator, so every play intent carries its own
        // load PendingIntent.
        playIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context,
                        IdGenerator.nextId(),
                        loadIntent,
                        0));

        return playIntent;
    }

    /**
     * Builds the share and "listening to" text. Title "Ep 1", artist "A" and a year string give
     * "Ep 1 (A, <abbreviated date>) <uri>". Without a title only the uri is used. A null item, or
     * one with neither title nor uri, passes an empty string into the R.string.listening_to
     * format.
     */
    private String describeItem(AudioItem ai) {
        //builds a localized string for display or sharing that
        // describes the current item
        String what = "";
        if (ai != null) {
            final String title = ai.c;
            if (title != null
                    && title.length() > 0) {

                final boolean hasArtist, hasAlbum, hasYear;
                final String artist = ai.f;
                final String album = ai.g;
                final String year = ai.h;

                hasArtist = (artist != null && artist.length() > 0);
                hasAlbum = (album != null && album.length() > 0);
                hasYear = (year != null && year.length() > 0);

                what = title;

                if (hasArtist || hasAlbum || hasYear) {
                    what += " (";

                    if (hasArtist) {
                        what += artist;

                        if (hasAlbum) {
                            what += ", " + album;
                        }

                        if (hasYear) {
                            // The year field is parsed as a date and formatted in the device
                            // locale with abbreviated month and weekday names.
                            final Date d = DateParser.parse(year);
                            what += (", " + DateUtils.formatDateTime(this,
                                    d.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (hasAlbum) {
                        what += album;

                        if (hasYear) {
                            final Date d = DateParser.parse(year);
                            what += (", " + DateUtils.formatDateTime(this,
                                    d.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (hasYear) {
                        final Date d = DateParser.parse(year);
                        what += DateUtils.formatDateTime(this,
                                d.getTime(),
                                DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    what += ")";
                }

                // The uri follows after a space whether or not the bracketed details were added.
                what += " " + ai.uri;
            } else {
                final String uri = ai.uri;
                if (uri != null
                        && uri.length() > 0) {
                    what = ai.uri;
                }
            }
        }

        return getString(R.string.listening_to, what);
    }

    /**
     * Runs the ringtone action once the storage permission is granted, and otherwise asks for it.
     * The group number doubles as the permission request code, so onRequestPermissionsResult can
     * tell ringtone (1), notification (2) and alarm (3) apart. A value of 0 from
     * checkSelfPermission means granted.
     */
    private void retryStorageAction(int groupRequest, int itemRequest) {
        pendingGroupRequest = groupRequest;
        pendingItemRequest = itemRequest;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // When Android wants a rationale, the request is made only after the user confirms the
            // dialog; any other button or a cancel drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1588470327_3a8f86022c.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingGroupRequest);
                                        return;
                                    default:
                                        pendingGroupRequest = -1;
                                        pendingItemRequest = -1;
                                        return;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingGroupRequest = -1;
                                pendingItemRequest = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    groupRequest);
            return;
        }

        // Maps menu groups to ringtone types: 1 to 1, 2 to 2, and 3 (alarm) to 4, the type value
        // getRingtoneTypeName accepts for alarms.
        switch (groupRequest) {
            case 1:
                setRingtone(itemRequest, 1);
                break;
            case 2:
                setRingtone(itemRequest, 2);
                break;
            case 3:
                setRingtone(itemRequest, 4);
                break;
            default:
                break;
        }
        pendingGroupRequest = -1;
        pendingItemRequest = -1;
    }

    /**
     * Asks the playlist manager to load the saved playlist JSON if it is no older than maxAge
     * milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast;
     * PlaylistManagerReceiver adopts the list in the first case and expands the resources in the
     * second.
     */
    private void requestPlaylistLoad(long maxAge) {
        final Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.action.LOAD",
                null, this, Podcast_1588470327_3a8f86022c_PlaylistManager.class);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME",
                "Podcast_1588470327_3a8f86022c_playlist.json");
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Callback target of the info loaders. The loader state is cleared at once so a later cancel
     * has nothing to abort. The dialog switch (remove progress dialog 3, fill the text, scroll to
     * top, show dialog 2) is posted to the handler's thread.
     */
    private void showTrackInfo(final AudioItem item, final TrackInfo info) {
        trackInfoLoader = null;
        gettingTrackInfo = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist and stores its enum name under
     * "REPEAT_MODE" in a shared preferences file. commit writes synchronously. A null or empty
     * message, as the options-menu items pass, suppresses the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        final SharedPreferences sharedPreferences = getSharedPreferences("com.quavafen.kh.zainuddin.mz.offline.lengkap.SoundBoardActivity",
                0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0 && message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Fills the dialog-2 strings. TrackInfo.empty() is compared by identity and treated like null.
     * With real info, a non-empty current song is added to the title after a blank line, and a
     * five-line block lists status, current/unique listeners, peak, maximum and bitrate. Artist,
     * album and year are always set empty, which hides their rows in onPrepareDialog.
     */
    private void fillTrackInfo(AudioItem item, TrackInfo info) {
        String shoutcast;
        if (info != null && info != TrackInfo.empty()) {
            final String newline = System.getProperty("line.separator");
            trackInfoTitle = info.getCurrentSong().length() > 0
                    ? item.c + newline + newline + info.getCurrentSong()
                    : item.c;
            shoutcast = new StringBuilder()
                    .append(getString(info.serverStatus != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.peakListeners))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.maxListeners))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = item.c;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.d;
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the which argument
     * (BUTTON_POSITIVE or not); the cancel listener handles back or an outside tap.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * A file counts as cached only when the cache service is bound, the name is non-empty and the
     * path the service builds for it exists on disk.
     */
    private boolean isFileCached(String fileName) {
        final AudioCacheService cache = audioCacheService;
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; while lastBadHtml is null, every
     * non-null uri counts as different.
     */
    private boolean isDifferentFromLastHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Used when WRITE_SETTINGS is missing. The user is sent to the system screen for this package
     * with request code 50, and onActivityResult resumes with retryStorageAction if the permission
     * was granted, so a ringtone needs write-settings first and storage second.
     */
    private void writeSettingsRetry(int groupRequest, int itemRequest) {
        pendingGroupRequest = groupRequest;
        pendingItemRequest = itemRequest;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.quavafen.kh.zainuddin.mz.offline.lengkap"));
                                startActivityForResult(intent, 50);
                                return;
                            }
                            default:
                                pendingGroupRequest = -1;
                                pendingItemRequest = -1;
                                return;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingGroupRequest = -1;
                        pendingItemRequest = -1;
                    }
                });
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service while keeping the service's
     * selection and state. If the service's playlist matches neither the old nor the new list, the
     * method returns and the service is left alone.
     */
    private void mergePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.beginMerge();
                if (!current.matches((Object) playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }

                    //keep the track that the service is playing selected
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOf(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's player state so the adapter shows the same
                // play or pause status as before.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Stores the text so onSaveInstanceState can keep it, and looks the label up lazily; playTrack
     * and onStop set trackTitleView to null, forcing a fresh lookup next time.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Starts playback of one track through the service. The item is taken from the adapter, so
     * nothing plays without an adapter or a connected service. Saved progress from the cache, when
     * 0 or more, is sent as SEEK_TO so the track resumes where it stopped. If the service is not
     * connected, it is bound with the same intent.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        final EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        final AudioItem item;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        } else {
            item = null;
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                //resume where the track was left off
                final int position = audioCacheService.getProgress(item.uri);
                if (position >= 0) {
                    intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);
                }
            }
            startService(intent);
            trackTitleView = null;
            if (!audioConnected) {
                audioBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid index, a non-live source
     * and, for ringtones (type 1), a phone-capable device. Each failure shows a long toast; on
     * success SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                final AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.source.isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhone() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Valid types are 1 (ringtone), 2 (notification) and 4 (alarm); 3 or any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        final int nameId;
        if (type != 4) {
            switch (type) {
                case 1:
                    nameId = R.string.ringtone;
                    break;
                case 2:
                    nameId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            nameId = R.string.alarm_sound;
        }
        return getString(nameId);
    }

    /**
     * Evaluates to "podcast_event".
     */
    private static String getAnalyticsEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Requests a rebuild of the playlist from the four resource arrays. An empty skeleton with
     * name, manual expansion, play order, repeat off and episode class is placed in the manager
     * first. The service then expands and saves it, and the refresh indicator stays shown until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1588470327_3a8f86022c_PlaylistManager.class);

        final Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.playlistName = "Podcast_1588470327_3a8f86022c/podcast_playlist_52";
        pe.expandMode = Playlist.ExpandMode.MANUAL;
        pe.shuffleMode = getPlayOrder();
        pe.repeatMode = Playlist.RepeatMode.OFF;
        pe.episodeClass = Podcast_1588470327_3a8f86022c_Episode.class.getName();
        Podcast_1588470327_3a8f86022c_PlaylistManager.setCurrentPlaylist(pe.build());

        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1588470327_3a8f86022c_track_files);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1588470327_3a8f86022c_track_titles);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1588470327_3a8f86022c_track_descriptions);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1588470327_3a8f86022c_track_types);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME",
                "Podcast_1588470327_3a8f86022c_playlist.json");
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Creates the adapter on first use or pushes the current playlist and cache into the existing
     * one, then restores the saved scroll position. Pending auto-play or play-from-start is only
     * consumed when both playlist and service exist; otherwise the flags wait for
     * onServiceConnected.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1588470327_3a8f86022c));
        } else {
            final EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCacheStatusList(audioCacheService);
                }
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                final boolean isPlayingCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Playback starts only when the service is stopped, or paused on a different
                // playlist (&& binds tighter than ||). A service paused on this same playlist is
                // left paused.
                if (audioService.isStopped() || audioService.isPaused() && !isPlayingCurrentPlaylist) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else {
                if (!needsTrackScroll) {
                    return;
                }
                final boolean isPlayingCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isPlayingCurrentPlaylist) {
                    playTrack(0);
                }
            }
            needsTrackScroll = false;
        }
    }

    /**
     * The result is the initial value; the fallback to the playlist's mode, then the service's,
     * runs only when that value is null.
     */
    private Playlist.ShuffleMode getPlayOrder() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the item index that saveScrollPosition stored under "listIndex" in this
     * activity's private preferences; 0 (the top) when nothing was saved.
     */
    private void restoreScrollPosition() {
        final SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void setTimeCurrent(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Stores the first fully visible row, with -1 (no row fully visible) saved as 0, together with
     * the playlist's player state and current track. It is called from onPause and before a
     * refresh rebuilds the list.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            final SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                final SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Gates prev/next forwarding in onClick and every broadcast handled by AudioServiceReceiver.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Each call starts a new task and keeps only the newest in cacheSyncTask. It runs after either
     * service connects and after the cache service reports one of its files loaded.
     */
    private void startCacheSync() {
        cacheSyncTask = new TrackCacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute(new Void[0]);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE, a device without
     * a telephony radio, makes setRingtone refuse a ringtone.
     */
    private boolean hasPhone() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view. If the menu has not been created yet, the request is
     * remembered in progressWhenReady.
     */
    private void showRefreshAction() {
        final boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            //the menu isn't ready yet, so show it once it is
            pending = true;
        }
        progressWhenReady = pending;
    }

    /**
     * Clearing progressWhenReady keeps a later onCreateOptionsMenu from showing the indicator
     * again.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1588470327_3a8f86022c_activity_title);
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
     * The parent screens are listed in the activity_000_classes string array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the static checker shared by all instances.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isAllowed(this,
                "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Code 50 is the write-settings screen opened by writeSettingsRetry. resultCode is not used;
     * the permission is read again, and when granted with a request pending, the storage step
     * follows. When it was refused the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingGroupRequest != -1
                            && pendingItemRequest != -1) {
                        retryStorageAction(pendingGroupRequest,
                                pendingItemRequest);
                    }
                } else {
                    pendingGroupRequest = -1;
                    pendingItemRequest = -1;
                }
                break;
        }
        super.onActivityResult(requestCode,
                resultCode,
                data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the playback buttons. Play gives the service this playlist and starts the current
     * index, 0 without a playlist. Pause and stop are forwarded to the service. Prev and next go
     * to the service only while it plays this playlist; otherwise they just move the local
     * selection and redraw the list without playing.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        final int id = v.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist); //just to be sure it's in the service before
                audioService.playerType = 2; // the next part
                final Intent intent = new Intent(audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX",
                        (playlist != null ? playlist.getCurrentIndex() : 0));
                intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Podcast", "Play", "Podcast_1588470327_3a8f86022c");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                final Intent intent = new Intent(audioService.getPrevAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                getString(R.string.audio_shuffle_is_on);
            } else {
                getString(R.string.audio_shuffle_is_off);
            }
        } else if (id == R.id.indicator_repeat) {
            // Each press cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
            // the new mode; a missing playlist or repeat mode counts as OFF.
            final Playlist.RepeatMode rm = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (rm) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs the action chosen from the long-press menu. The item id is the track index and the
     * group is the action, as set up in onEpisodeContextMenu. Known groups return true, while
     * unknown groups and an item id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int selectedIndex = item.getItemId();

        if (selectedIndex != -1) {
            final int groupId = item.getGroupId();
            switch (groupId) {
                case 6: //track info
                    // Stores the item and shows progress dialog 3; onPrepareDialog for that dialog
                    // starts the actual fetch.
                    if (playlist != null) {
                        final AudioItem ai = playlist.getItem(selectedIndex);
                        if (ai != null) {
                            gettingTrackInfo = ai;
                            showDialog(3);
                        }
                    }
                    break;

                case 4: //share
                    if (canShare) {
                        Intent intent = null;
                        if (playlist != null) {
                            final AudioItem ai = playlist.getItem(selectedIndex);
                            if (ai != null) {
                                String what = describeItem(ai);
                                // Falls back to a "listening to" line naming the app when the
                                // description came out empty.
                                if (what.length() == 0) {
                                    what = getString(R.string.listening_to,
                                            AppInfo.getAppName(this,
                                                    appNameId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT,
                                        what);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 3: //set alarm
                    if (canSetAlarm) {
                        // Ringtone-type actions need WRITE_SETTINGS first; with it, the storage
                        // step runs at once, and without it, the settings screen is opened and the
                        // request is carried in the pending fields.
                        if (canWriteSettings()) {
                            retryStorageAction(3,
                                    selectedIndex);
                        } else {
                            writeSettingsRetry(3,
                                    selectedIndex);
                        }
                    }
                    break;

                case 2: //set notification
                    if (canSetNotification) {
                        if (canWriteSettings()) {
                            retryStorageAction(2,
                                    selectedIndex);
                        } else {
                            writeSettingsRetry(2,
                                    selectedIndex);
                        }
                    }
                    break;

                case 1: //set ringtone
                    if (canSetRingtone) {
                        if (canWriteSettings()) {
                            retryStorageAction(1,
                                    selectedIndex);
                        } else {
                            writeSettingsRetry(1,
                                    selectedIndex);
                        }
                    }
                    break;

                case 19: //delete
                    if (playlist != null) {
                        final AudioItem ai = playlist.getItem(selectedIndex);
                        if (ai != null) {
                            // With the cache service unbound, a DELETE intent starts it; otherwise
                            // the bound instance deletes the file directly.
                            if (audioCacheService == null) {
                                final Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", ai.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteFile(ai.uri);
                            }
                        }
                    }
                    break;

                case 18: //rewind
                    if (audioService != null && playlist != null) {
                        boolean didSomething = false;
                        // For the track the service is playing, the player seeks to 0 and its
                        // saved progress is cleared; for any other track only the saved progress
                        // is set to 0. The list is redrawn only if one of these happened.
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(selectedIndex)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress2(playlist.getUri(selectedIndex), 0);
                            }
                            didSomething = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress2(playlist.getUri(selectedIndex), 0);
                            didSomething = true;
                        }
                        if (didSomething) {
                            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 17: //stop
                    if (audioService != null && playlist != null) {
                        // Stop, like pause below, only acts on the current track of the playlist
                        // the service is playing; other indexes are ignored.
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(selectedIndex)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            final Intent intent = new Intent(audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 16: //pause
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(selectedIndex)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            final Intent intent = new Intent(audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 15: //play
                // Play and stream both go through playTrack; stream entries are only offered for
                // remote items.
                case 14: //stream
                    playTrack(selectedIndex);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Podcast", "Play", "Podcast_1588470327_3a8f86022c");
                    break;

                case 13: //cancel download
                    if (playlist != null
                            && audioCacheService != null) {
                        final AudioItem ai = playlist.getItem(selectedIndex);
                        if (ai != null) {
                            audioCacheService.cancelDownload(ai.uri);
                        }
                    }
                    break;

                case 12: //download
                    if (playlist != null) {
                        final AudioItem ai = playlist.getItem(selectedIndex);
                        if (ai != null
                                && ai.isDownloadable()
                                && !ai.source.isLive()) {
                            // Without a bound cache service the download is requested by starting
                            // it with a DOWNLOAD intent and AUTOPLAY false.
                            if (audioCacheService == null) {
                                final Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", ai.uri);
                                intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.downloadFile(ai.uri,
                                        false);
                            }
                        }
                    }
                    break;

                case 11: //download and play
                    if (playlist != null) {
                        final AudioItem ai = playlist.getItem(selectedIndex);
                        if (ai != null
                                && ai.isDownloadable()
                                && !ai.source.isLive()) {
                            // A fresh id keeps this track's play PendingIntent distinct from
                            // earlier ones. The cache service receives it, directly or as the
                            // AUTOPLAY_INTENT extra, together with AUTOPLAY true.
                            final int id = IdGenerator.nextId();
                            final PendingIntent autoplay = buildPlayPendingIntent(this,
                                    playlist,
                                    selectedIndex,
                                    ai.c,
                                    id);
                            if (autoplay != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadWithOptions(ai.uri,
                                            false,
                                            true,
                                            autoplay);
                                } else {
                                    final Intent downloadIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);

                                    downloadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", ai.uri);
                                    downloadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", autoplay);
                                    startService(downloadIntent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Podcast", "Play", "Podcast_1588470327_3a8f86022c");
                            } else {
                                Toast.makeText(this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the list, restores saved state and reads the auto-play request before choosing where
     * the playlist comes from. If the manager is idle and a saved playlist exists, a load is
     * requested. Without one, the playlist is built directly from resources and shown. If the
     * manager is already busy, its broadcast will deliver the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1588470327_3a8f86022c_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        //get the app name
        if (appNameId == -1) {
            appNameId = AppInfo.getAppNameId(this);
        }

        boolean trackInfoWanted; //whether the asset information is displayed or being fetched
        if (savedInstanceState != null) {
            trackInfoWanted = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoWanted;

            // The key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html"); //don't re-lookup bad uris

            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was running when the activity was destroyed counts as wanting track
            // info, which changes the maximum age passed to requestPlaylistLoad below.
            if (gettingTrackInfo != null) {
                trackInfoWanted = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                    0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoWanted = false;
        }

        //handle input data, if any
        final Intent intent = getIntent();
        if (intent != null) {
            // -1 means no track should start automatically.
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }


        //load the playlist, if one is available
        needsTrackScroll = false;

        if (!Podcast_1588470327_3a8f86022c_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.hasSavedPlaylist(this,
                    R.array.Podcast_1588470327_3a8f86022c_track_types,
                    R.array.Podcast_1588470327_3a8f86022c_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is one day (86 400 000 ms) normally, and 0 while a track-info
                // dialog is shown or pending.
                requestPlaylistLoad(!showingTrackInfo && !trackInfoWanted
                        ? 86400000L
                        : 0L); //not stale if showing a dialog
            } else {
                //force an expansion right away
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.playlistName = "Podcast_1588470327_3a8f86022c/podcast_playlist_52";
                // fromResources reads files, titles, descriptions and types from four parallel
                // arrays; the result is shown immediately through refreshAdapter.
                pe = pe.fromResources(this,
                        R.array.Podcast_1588470327_3a8f86022c_track_files,
                        R.array.Podcast_1588470327_3a8f86022c_track_titles,
                        R.array.Podcast_1588470327_3a8f86022c_track_descriptions,
                        R.array.Podcast_1588470327_3a8f86022c_track_types);

                pe.expandMode = Playlist.ExpandMode.MANUAL;
                pe.shuffleMode = getPlayOrder();
                pe.repeatMode = Playlist.RepeatMode.OFF;
                pe.episodeClass = Podcast_1588470327_3a8f86022c_Episode.class.getName();

                playlist = pe.build();
                refreshAdapter();
            }
        } else {
            //already loading or expanding
            if (savedInstanceState == null) {
                // On a fresh start while the manager is busy, whether a saved playlist exists is
                // worked out again, since there is no saved state to restore it from.
                needRefreshAction = playlistExpandable = Playlist.hasSavedPlaylist(this,
                        R.array.Podcast_1588470327_3a8f86022c_track_types,
                        R.array.Podcast_1588470327_3a8f86022c_track_files);
            }

            if (Podcast_1588470327_3a8f86022c_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        //keep track of rotation for mobile ads
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display disp = wm.getDefaultDisplay();
        if (disp != null) {
            displayRotation = disp.getRotation();
        }
    }

    /**
     * Builds the two managed dialogs. Dialog 2 inflates trackInfoView once for onPrepareDialog to
     * fill, and OK or cancel clears showingTrackInfo. Dialog 3 is an indeterminate progress
     * dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;

        switch (id) {
            case 2: //show track info
                final LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);
                d = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3: //getting track info
                final ProgressDialog progress = new ProgressDialog(this);
                d = progress;

                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling aborts the fetch and removes the dialog, so the next
                        // showDialog(3) builds a fresh one and onPrepareDialog starts a new fetch.
                        if (trackInfoLoader != null) {
                            //the loader shouldn't have finished yet
                            trackInfoLoader.cancel(true);
                            trackInfoLoader = null;
                            gettingTrackInfo = null;
                            removeDialog(3);
                        }
                    }
                });
                break;

            default:
                d = super.onCreateDialog(id);
                break;
        }

        return d;
    }

    /**
     * Inflates the options menu. The share item is kept only when canShareMenu is set, and the
     * refresh item only when needRefreshAction is. A refresh indicator requested before the menu
     * existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (canShareMenu) {
            final MenuItem item = menu.findItem(R.id.share);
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

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater,
                menu,
                true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadBanner(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any running info fetch and drops the service reference; unbinding and unregistering
     * already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        gettingTrackInfo = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Handles the options menu. Refresh saves the scroll position before asking for a new
     * expansion. The shuffle items fall through with handled false, so the superclass sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                handled = true;
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Podcast", "Refresh", "Podcast_1588470327_3a8f86022c");
                break;

            case R.id.goto_current_track: {
                if (playlist != null && audioService != null) {
                    final boolean isPlayingCurrentPlaylist
                            = playlist.isSameAs(audioService.getPlaylist());

                    final int currentIndex = playlist.getCurrentIndex();

                    // The detail screen opens only when the service plays this playlist and it has
                    // a current index; otherwise a toast explains there is no current track, and
                    // the item still counts as handled.
                    if (isPlayingCurrentPlaylist
                            && currentIndex != -1) {
                        final Intent intent = new Intent(this, Podcast_1588470327_3a8f86022c_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX",
                                currentIndex);

                        //make the playlist available to the detail activity
                        Podcast_1588470327_3a8f86022c_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);

                        handled = true;
                    }
                }

                if (!handled) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;
            }

            case R.id.shuffle_mode_on:
                break;

            case R.id.shuffle_mode_off:
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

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

            case R.id.stop:
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.share: {
                String from = "";
                // The share text prefers the service's now-playing text, unless it equals the
                // no_track string, followed by the current item's uri. Without a loaded track it
                // describes this playlist's selected item, and as a last resort it names the app.
                if (audioService != null
                        && audioService.hasTrack()) {
                    final String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null
                            && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track))) {
                        from = getString(R.string.listening_to, nowPlaying);
                    }

                    final AudioItem ai = audioService.getCurrentItem();
                    if (ai != null) {
                        if (from.length() > 0) {
                            from += " ";
                        }
                        from += ai.uri;
                    }
                } else if (playlist != null
                        && playlist.getCurrentIndex() != -1) {
                    from = describeItem(playlist.getCurrentItem());
                }
                if (from.length() == 0) {
                    from = getString(R.string.listening_to,
                            AppInfo.getAppName(this,
                                    appNameId));
                }
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, from);
                startActivity(intent);

                handled = true;
                break;
            }

            case R.id.preferences: {
                final Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            }

            default:
                break;
        }

        return handled //true if we handled the event
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The scroll position is saved on every pause so refreshAdapter can restore it later.
        super.onPause();
        saveScrollPosition();
        retainingConfig = false;
    }

    /**
     * Dialog 2 is filled from the stored strings: each section's heading, divider and text become
     * visible when its value is non-empty and GONE otherwise. Dialog 3 starts the fetch for
     * gettingTrackInfo, which also runs when a restored dialog is prepared again after recreation.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: //show track info
                if (showingTrackInfo
                        && trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }

                    final View heading = trackInfoView.findViewById(R.id.artist_heading);
                    final View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null
                            && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    final View album_heading = trackInfoView.findViewById(R.id.album_heading);
                    final View album_line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null
                            && trackInfoAlbum.length() > 0) {
                        if (album_heading != null) {
                            album_heading.setVisibility(View.VISIBLE);
                        }
                        if (album_line != null) {
                            album_line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (album_heading != null) {
                            album_heading.setVisibility(View.GONE);
                        }
                        if (album_line != null) {
                            album_line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    final View year_heading = trackInfoView.findViewById(R.id.year_heading);
                    final View year_line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null
                            && trackInfoYear.length() > 0) {
                        if (year_heading != null) {
                            year_heading.setVisibility(View.VISIBLE);
                        }
                        if (year_line != null) {
                            year_line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (year_heading != null) {
                            year_heading.setVisibility(View.GONE);
                        }
                        if (year_line != null) {
                            year_line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    final View shoutcast_heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (shoutcast_heading != null) {
                            shoutcast_heading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast_line != null) {
                            shoutcast_line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcast_heading != null) {
                            shoutcast_heading.setVisibility(View.GONE);
                        }
                        if (shoutcast_line != null) {
                            shoutcast_line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    final View description_heading = trackInfoView.findViewById(R.id.description_heading);
                    final View description_line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (description_heading != null) {
                            description_heading.setVisibility(View.VISIBLE);
                        }
                        if (description_line != null) {
                            description_line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            //restore the saved scroll position of the description
                            final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollview != null) {
                                // Posted because the scroll view has not been laid out yet at this
                                // point, and scrolling before layout would have no effect.
                                scrollview.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollview.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (description_heading != null) {
                            description_heading.setVisibility(View.GONE);
                        }
                        if (description_line != null) {
                            description_line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3: //getting track info
                final AudioItem item = gettingTrackInfo;
                if (item != null) {
                    // Live items get an artwork loader, unless their uri equals lastBadHtml, in
                    // which case the dialog shows only the item's own fields.
                    if (item.source.isLive()) {
                        if (isDifferentFromLastHtml(item.uri)) {
                            gettingTrackInfo = item; //runs in background
                            final FetchTask.Callback liveCallback = new FetchTask.Callback() {
                                @Override
                                public void onFinish(TrackInfo result) {
                                    showTrackInfo(item, result);
                                }
                            };
                            final ArtworkLoader loader = new ArtworkLoader(liveCallback);
                            trackInfoLoader = loader;
                            loader.execute(new String[]{item.uri});
                        } else {
                            //not a valid url, so just show what is known
                            showTrackInfo(item,
                                    TrackInfo.empty());
                        }
                    } else {
                        gettingTrackInfo = item; //runs in background
                        final FetchTask.Callback cb
                                = new FetchTask.Callback() {
                            @Override
                            public void onFinish(TrackInfo result) {
                                showTrackInfo(item, result);
                            }
                        };

                        // Asset items are opened from the APK assets, prefixed with the playlist
                        // folder; folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3". Items
                        // that are not assets are fetched by RemoteInfoLoader.
                        if (item.isAsset()) {
                            final AssetInfoLoader temp = new AssetInfoLoader(cb);
                            trackInfoLoader = temp;
                            try {
                                String uri = item.uri;

                                String folder = playlist.folder;
                                if (folder != null && !"".equals(folder)) {
                                    uri = folder + '/' + uri;
                                }

                                temp.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoLoader = null;
                                gettingTrackInfo = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            setStatusText(item.uri);
                                        }
                                    });
                                }
                            }
                        } else {
                            final RemoteInfoLoader temp = new RemoteInfoLoader(cb);
                            trackInfoLoader = temp;
                            temp.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    // Without an item there is nothing to fetch, so the progress dialog is removed
                    // and the status reads no_track.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            setStatusText(getString(R.string.no_track));
                        }
                    });
                }
                break;
        }
    }

    /**
     * The go-to-current-track item is visible only while the service plays this playlist and that
     * playlist has a current index; supportInvalidateOptionsMenu calls elsewhere trigger this
     * check again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result;

        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean isPlayingCurrentPlaylist = false;

            if (playlist != null
                    && audioService != null) {
                final Playlist temp = audioService.getPlaylist();

                isPlayingCurrentPlaylist = playlist.isSameAs(temp);

                final int currentIndex = playlist.getCurrentIndex();

                isPlayingCurrentPlaylist = isPlayingCurrentPlaylist
                        && currentIndex != -1;
            }

            item.setVisible(isPlayingCurrentPlaylist);
        }

        result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    /**
     * The request codes are the menu groups used by retryStorageAction. A granted result (0) runs
     * setRingtone with the stored index and type 1, 2 or 4. The pending fields are cleared in
     * every case, including denial, an empty result array and unknown codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: //ringtone
                if ((grantResults.length > 0)
                        && (grantResults[0] == 0)) {
                    setRingtone(pendingItemRequest,
                            1);
                }
                break;

            case 2: //notification
                if ((grantResults.length > 0)
                        && (grantResults[0] == 0)) {
                    setRingtone(pendingItemRequest,
                            2);
                }
                break;

            case 3: //alarm
                if ((grantResults.length > 0)
                        && (grantResults[0] == 0)) {
                    setRingtone(pendingItemRequest,
                            4);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode,
                        permissions,
                        grantResults);
                break;
        }

        pendingGroupRequest = -1;
        pendingItemRequest = -1;
    }

    /**
     * Only screens backed by a saved playlist do work here: an EXPANDED status triggers a new
     * expansion, and a SAVED status a load limited to one day, so a version saved while the screen
     * was stopped is picked up.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.resumeAds();

            final PlaylistStatus status = Podcast_1588470327_3a8f86022c_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(DateUtils.DAY_IN_MILLIS); //check to see if a new version was saved since this activity was last active
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Every key written here is read back in onCreate. The scroll offset is captured only while
     * dialog 2 is showing; otherwise the key is absent and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (gettingTrackInfo != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo
                && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service (START action, player type 2) and the cache service, unless a
     * bind is connected or in flight. The cache service is also started, so it keeps running after
     * onStop unbinds it. If the cache was still bound, its files are reloaded instead. Then any
     * missing receiver is created and registered.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerMode = PodcastPreferences.getPlayMode(this);

        //bind buttons to the audio service
        if (!audioConnected
                && !audioBindRequested) {
            audioBindRequested = true;
            final Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START",
                    null,
                    this,
                    AudioService.class);

            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);

            bindService(intent,
                    audioConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound
                && !cacheBindRequested) {
            cacheBindRequested = true;
            final Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START",
                    null,
                    this.getApplicationContext(),
                    AudioCacheService.class);

            startService(intent);

            bindService(intent,
                    cacheConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound
                && audioCacheService != null) {
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1588470327_3a8f86022c_cache.dat");
        }

        // A receiver is only registered when its field is null; onStop nulls the fields after
        // unregistering, so each start registers each receiver once.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver();

            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver,
                        filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver,
                        filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver,
                        filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver,
                        filter);
            }
        }
    }

    /**
     * Releases in order: save the playlist if the manager is idle, cancel the sync task, unbind
     * playback, detach the adapter from the cache, save the cache, then unbind it. After that the
     * receivers are unregistered, the cached views dropped and the refresh indicator hidden.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Podcast_1588470327_3a8f86022c_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist(); //if possible, save the file first
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioConnected) {
            unbindService(audioConnection);
            audioConnected = false;
            audioBindRequested = false;
        }

        // The adapter is detached from the cache service before it is unbound, so rows stop
        // reading a service that is going away.
        final EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheStatusList((CacheController) null);
        }

        AudioCacheService.saveCacheIfChanged(this, audioCacheService);

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchPrimary, int swatchTitle) {
        // A swatch of -1 leaves the previous toolbar colour in place.
        if (swatchPrimary != -1) {
            toolbarColor = swatchPrimary;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!"com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to the playlist manager service. A loaded or expanded playlist replaces the field
     * with repeat OFF and the current play order, is merged into the playback service and redraws
     * the list. A playlist that was not loaded triggers an expansion from resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before the field is replaced, so it tells whether the service had no
                // playlist or was on this screen's old list; only then does the service get the
                // new one below.
                final boolean isSameAsService = (audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist)));

                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getPlayOrder();

                final Playlist loaded = Podcast_1588470327_3a8f86022c_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist(playlist);
                    refreshAdapter();
                    // Saved again after loading, since the merge may have changed its selection or
                    // state.
                    savePlaylist(); //save a new version because it may have changed

                    if (isSameAsService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu(); //allow them to view current track, if applicable
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean isSameAsService = (audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist)));

                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getPlayOrder();

                final Playlist expanded = Podcast_1588470327_3a8f86022c_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist(playlist);
                    refreshAdapter();

                    if (isSameAsService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu(); //allow them to view current track, if applicable
                }

                // The expansion finished, so the refresh indicator is hidden; a failed expansion
                // hides it too, in the ERROR branch below.
                hideRefreshAction();
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusStr = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is
                    // not one of its constants.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reacts to cache service broadcasts. A status change redraws the list, a deletion shows a
     * toast when the uri belongs to this playlist, and a LOADED for either cache file used here
     * starts a new sync and redraws. A non-empty error message is shown as a toast.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
                if (uri != null
                        && uri.length() > 0
                        && playlist != null) {
                    playlist.indexOf(uri);
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED".equals(action)) {
                final String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
                if (uri != null
                        && uri.length() > 0) {
                    if (playlist != null) {
                        final int i = playlist.indexOf(uri);
                        if (i != -1) {
                            Toast.makeText(Podcast_1588470327_3a8f86022c.this,
                                    R.string.downloaded_file_deleted,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
                if (filename != null
                        && (filename.equals("audio_cache.dat")
                        || filename.equals("Podcast_1588470327_3a8f86022c_cache.dat"))) {
                    startCacheSync();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals(action)) {
                final String msg = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
                if (msg != null
                        && msg.length() > 0) {
                    Toast.makeText(Podcast_1588470327_3a8f86022c.this,
                            msg,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Follows the playback service only while it plays this screen's playlist; every broadcast is
     * ignored otherwise.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");
                intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);

                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // Redraws the rows so their play state follows the service.
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION extra counts as 0; nothing is updated while there is
                    // no seek bar.
                    final int seekPosition = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(seekPosition);

                    setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals(action)) {
                // Error messages replace the status text shown above the list.
                final String msg = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setStatusText(msg);
                }
            }
        }
    }

    /**
     * Brings cache entries in line with the files on disk and the current playback: downloads are
     * pinned while the file exists, and stale playing states are reset; it returns
     * true when the list needs redrawing.
     */
    final class TrackCacheSyncTask extends AsyncTask {
        public TrackCacheSyncTask() {
        }

        /**
         * Runs off the main thread and reads the activity's fields. With a playback service, each
         * track gets its pinning reconciled, queued downloads re-requested on a mobile network,
         * stale PLAYING or STREAMING states reset to STOPPED, and the current track's status set
         * from the service. Without a service only pinning is reconciled. The result says whether
         * anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            final Playlist current = playlist;
            final AudioCacheService audioCacheService = Podcast_1588470327_3a8f86022c.this.audioCacheService;
            boolean needsItemRefresh = false;

            if (current != null && audioCacheService != null) {
                // Queried once per run; while it is true, tracks marked QUEUED are passed to
                // downloadFile again, provided they are downloadable and not live.
                final boolean mobile = NetworkChecker.isMobile();

                if (audioService != null) {
                    final boolean playingThis = playlist.isSameAs(audioService.getPlaylist());
                    // When the service is on another playlist, AudioItem.empty() is the comparison
                    // target, which is what the !playingThis test further down relies on to treat
                    // every track as not current.
                    final AudioItem playingItem = (playingThis ? audioService.getCurrentItem() : AudioItem.empty());

                    final int c = playlist.size();
                    for (int i = 0;
                         i < c && !isCancelled(); i++) {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isCurrent = item.isSameAs(playingItem);

                            if (audioCacheService.hasCacheItem(uri)) {
                                final CacheItem ci = audioCacheService.getCacheItem(uri);

                                // A pinned entry whose file is gone is unpinned. An unpinned
                                // DOWNLOADED entry is pinned when its file exists and reset to
                                // NONE when it does not.
                                if (ci.pinned) {
                                    //should still be pinned?
                                    if (!isFileCached(ci.fileName)) {
                                        audioCacheService.setPinned(uri, false);
                                        needsItemRefresh = true;
                                    }
                                } else if (ci.status == CacheItem.CacheState.DOWNLOADED) {
                                    //should it be pinned?
                                    if (isFileCached(ci.fileName)) {
                                        audioCacheService.setPinned(uri, true);
                                    } else {
                                        //status no longer reflects actual cache:
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    needsItemRefresh = true;
                                }

                                final CacheItem.CacheState status = ci.status;
                                if (mobile
                                        && status == CacheItem.CacheState.QUEUED) {
                                    //can only download if it's not a live stream
                                    if (item.isDownloadable()
                                            && !item.source.isLive()) {
                                        audioCacheService.downloadFile(item.uri,
                                                false);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING
                                        || status == CacheItem.CacheState.STREAMING)
                                        && (!playingThis || !isCurrent)) {
                                    //no longer playing
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    needsItemRefresh = true;
                                }
                            }

                            // The current track's status is rewritten on every run: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and left unchanged
                            // otherwise.
                            if (playingThis && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    needsItemRefresh = true;
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    needsItemRefresh = true;
                                }
                            }
                        }
                    }
                } else {
                    final int c = playlist.size();
                    for (int i = 0;
                         i < c && !isCancelled(); i++) {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;

                            if (audioCacheService.hasCacheItem(uri)) {
                                final CacheItem ci = audioCacheService.getCacheItem(uri);

                                // continue skips the refresh flag when nothing changed: a pinned
                                // entry whose file exists, or an unpinned entry that is not
                                // DOWNLOADED.
                                if (ci.pinned) {
                                    //should still be pinned?
                                    if (isFileCached(ci.fileName)) {
                                        continue;
                                    }
                                    audioCacheService.setPinned(uri, false);
                                } else {
                                    //should it be pinned?
                                    if (ci.status != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (isFileCached(ci.fileName)) {
                                        audioCacheService.setPinned(uri, true);
                                    } else {
                                        //status no longer reflects actual cache:
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                needsItemRefresh = true;
                            }
                        }
                    }
                }
            }

            // Boxed to Boolean for onPostExecute.
            return needsItemRefresh;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread and redraws the list only when the task was not cancelled,
         * reported a change and the list still exists.
         */
        @Override
        protected final void onPostExecute(Object result) {
            final Boolean updated = (Boolean) result;
            if (!isCancelled()
                    && updated
                    && recyclerView != null) {
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
