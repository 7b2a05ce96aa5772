/*
 * Drives a podcast episode list screen: it shows a playlist in a RecyclerView, binds to
 * AudioService for playback and to AudioCacheService for downloads, and keeps the services, the
 * list and the toolbar in step. The playlist is built straight from resource arrays, or, when it
 * can be expanded, comes from Podcast_1588470327_991d508fbb_PlaylistManager, which answers LOAD,
 * EXPAND and SAVE requests with local broadcasts that PlaylistManagerReceiver turns into a new
 * playlist. Services and four local receivers are attached in onStart and released in onStop, so
 * service references and broadcasts are only live between those calls. Menu choices become intents
 * sent to the services. CacheSyncTask reconciles cache entries with files on disk and with the
 * player state.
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
 * The activity is its own click, context-menu, playlist-change and cache-change listener;
 * refreshAdapter passes it three times to the EpisodeAdapter it builds, so list rows call back
 * into onEpisodeClick and onCreateEpisodeContextMenu here.
 */
public class Podcast_1588470327_991d508fbb extends AndromoActivity
implements View.OnClickListener, EpisodeListeners.OnEpisodeClickListener,
		   EpisodeListeners.OnEpisodeContextMenuListener, EpisodeAdapter.OnPlaylistChangeListener,
		   EpisodeAdapter.OnCacheChangeListener {

    /**
     * Static, so one value is shared by every instance of this screen; while it is true, the
     * context menu offers the download entries for remote tracks that are not yet downloaded.
     */
    private static boolean downloadEnabled = true;
    /**
     * One checker shared by all instances; isParentReachable asks it with the key "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Filled from the binder in onServiceConnected and nulled in onDestroy; it stays set after
     * onServiceDisconnected, and nearly every use tests it for null first because it is absent
     * until the first bind completes.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True from the cache connection's onServiceConnected until onStop unbinds or the service
     * disconnects; audioCacheBinding below marks a bind already in flight so onStart does not bind
     * twice.
     */
    private boolean audioCacheBound;
    private boolean audioCacheBinding;
    private AudioCacheService audioCache;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds only the task most recently started by startCacheSync; onStop cancels that one and
     * clears the field.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated by onCreateDialog for dialog 2 and read by onPrepareDialog and onSaveInstanceState
     * to fill the sections and capture the scroll offset.
     */
    private View trackInfoView;
    /**
     * This field and the text fields below hold what the track info dialog shows;
     * onSaveInstanceState writes them and onCreate reads them back, so an open dialog keeps its
     * content across recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose metadata is being fetched: set when dialog 3 is prepared, cleared by
     * showTrackInfo, by a cancel of the progress dialog or by onDestroy; it is saved as
     * GettingTrackInfo so onCreate counts a fetch in progress as resuming.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata fetch; the progress dialog's cancel listener and onDestroy cancel it
     * and drop the reference.
     */
    MetadataTask metadataTask;
    /**
     * Compared with a live stream's URI in isNewHtml; when they are equal, onPrepareDialog shows
     * empty metadata instead of starting a fetch. Declared volatile, so a write is visible to
     * other threads without locking.
     */
    volatile String lastBad7Html;
    /**
     * True when the resource arrays describe a playlist PlaylistManager can expand; it decides
     * whether onStop saves the playlist file and whether onRestart reloads or expands it.
     */
    private boolean playlistExpandable;
    /**
     * A pending request to play track 0 as soon as both the playlist and the service exist;
     * onServiceConnected and refreshAdapter consume it, and onCreate resets it.
     */
    private boolean playRequested;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh item from the options menu, or null before the menu is built or when the menu drops
     * the item; the spinner methods only touch it when it is set.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made while refreshMenuItem was still null, so
     * onCreateOptionsMenu can start it once the item exists; it is also saved across recreation.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set in onCreate for expandable playlists
     * and restored from saved state.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible; its OK and cancel listeners clear
     * it, and onPrepareDialog fills nothing while it is false.
     */
    boolean showingTrackInfo;
    /**
     * The list shown on screen; onServiceConnected may swap it for the service's own matching
     * instance, and PlaylistManagerReceiver replaces it with a loaded or expanded one.
     */
    private Playlist playlist;
    private CacheController playlistSource;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private int toolbarColor;
    private String statusText;
    /**
     * -1 means not resolved yet; onCreate looks it up once, and the share actions use it for the
     * fallback text.
     */
    int appNameResId = -1;
    /**
     * Together with pendingStorageCode, carries a ringtone request (type 1 to 3 and the track
     * index) across permission dialogs and the settings screen; -1 in both means nothing is
     * pending.
     */
    private int pendingStorageRequest = -1;
    private int pendingStorageCode = -1;
    /**
     * Reread from PodcastPreferences in every onStart.
     */
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * One toast reused by setRepeatMode, so quick repeated taps replace its text instead of
     * queueing new toasts.
     */
    private Toast toast = null;
    private int customTextColor = -536870913;
    private int customBackgroundColor = -536870913;
    /**
     * serviceBound is true once the audio service connection reports connected; serviceBinding
     * marks a bind already requested, and onStart binds only when both are false. Both reset
     * together in onStop.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These flags gate the ringtone, notification and alarm menu groups in onContextItemSelected
     * and the share entries; all start false here.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareEnabled = false;
    private boolean showShareAction = false;
    /**
     * Phase of the blinking time label: when true the next tick shows it, when false it hides it.
     */
    private boolean handlerFlag = false;
    /**
     * Built with the activity, so runnables posted to it run on the thread that created the
     * activity; the metadata callbacks use it to touch dialogs from that thread.
     */
    private final Handler handler = new Handler();
    /**
     * -1 until onCreate reads the rotation of the default display.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when none;
     * onServiceConnected or refreshAdapter plays it and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Receives the audio service binding, reconciles the playlists and then runs any autoplay that
     * was waiting for the service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The service object comes out of the binder's serviceRef; the null check on
            // audioService below covers the case where none is returned, and then only the menu is
            // refreshed.
            Podcast_1588470327_991d508fbb.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            Podcast_1588470327_991d508fbb.this.serviceBound = true;
            if (Podcast_1588470327_991d508fbb.this.playlist != null && Podcast_1588470327_991d508fbb.this.audioService != null) {
                Playlist serviceList = Podcast_1588470327_991d508fbb.this.audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0) {
                    // A service playlist that matches this screen's list replaces the local one,
                    // so the screen and the service share one object and its current index; a
                    // non-empty list that does not match is left alone and playback of the other
                    // list is not disturbed.
                    if (Podcast_1588470327_991d508fbb.this.playlist.matches(serviceList)) {
                        Podcast_1588470327_991d508fbb.this.playlist = serviceList;
                        Podcast_1588470327_991d508fbb.this.audioService.playerType = 2;
                        Podcast_1588470327_991d508fbb.this.audioService.setPlaylistActive(true);
                        EpisodeAdapter adapter = (EpisodeAdapter) Podcast_1588470327_991d508fbb.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    // An empty or missing service playlist gets this screen's list, with the same
                    // player type 2 and the active flag used everywhere else in this class.
                    Podcast_1588470327_991d508fbb.this.audioService.setPlaylist(Podcast_1588470327_991d508fbb.this.playlist);
                    Podcast_1588470327_991d508fbb.this.audioService.playerType = 2;
                    Podcast_1588470327_991d508fbb.this.audioService.setPlaylistActive(true);
                }
                // Cache states depend on what the service is playing, so a sync starts once the
                // service is known.
                Podcast_1588470327_991d508fbb.this.startCacheSync();
                // The intent's track wins over a plain play request. Here it plays without
                // checking the player state, unlike refreshAdapter, and whichever of the two runs
                // first with both playlist and service present consumes the request; example:
                // AutoPlayTrack 4 plays index 4, then both flags clear.
                if (Podcast_1588470327_991d508fbb.this.autoPlayTrack >= 0) {
                    Podcast_1588470327_991d508fbb.this.playTrackAt(Podcast_1588470327_991d508fbb.this.autoPlayTrack);
                    Podcast_1588470327_991d508fbb.this.autoPlayTrack = -1;
                    Podcast_1588470327_991d508fbb.this.playRequested = false;
                } else if (Podcast_1588470327_991d508fbb.this.playRequested) {
                    Podcast_1588470327_991d508fbb.this.playTrackAt(0);
                    Podcast_1588470327_991d508fbb.this.playRequested = false;
                }
            }
            // Rebuilding the menu reruns onPrepareOptionsMenu, whose goto-current-track visibility
            // depends on the service just obtained.
            Podcast_1588470327_991d508fbb.this.supportInvalidateOptionsMenu();
        }

        // Only the bound flag drops here; audioService keeps its last value, which lets
        // playTrackAt bind again later.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Podcast_1588470327_991d508fbb.this.serviceBound = false;
        }
    };
    /**
     * Receives the cache service binding, points it at its cache files and hands it to the list
     * adapter.
     */
    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Podcast_1588470327_991d508fbb.this.audioCache = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            Podcast_1588470327_991d508fbb.this.audioCacheBound = true;
            // Two cache files are set: a global one and one for this screen; onStart sets the same
            // pair again when the binding already exists, and the LOADED broadcast reacts only to
            // these two names.
            Podcast_1588470327_991d508fbb.this.audioCache.setGlobalCacheFile("audio_cache.dat");
            Podcast_1588470327_991d508fbb.this.audioCache.setCacheFile("Podcast_1588470327_991d508fbb_cache.dat");
            // If the audio service is already playing this list, it is marked active again now
            // that download states can be shown.
            if (Podcast_1588470327_991d508fbb.this.audioService != null && Podcast_1588470327_991d508fbb.this.playlist != null
                    && Podcast_1588470327_991d508fbb.this.playlist.matches(Podcast_1588470327_991d508fbb.this.audioService.getPlaylist())) {
                Podcast_1588470327_991d508fbb.this.audioService.setPlaylistActive(true);
            }
            // The adapter may not exist yet; refreshAdapter hands the cache over when it builds or
            // updates the adapter.
            EpisodeAdapter adapter = (EpisodeAdapter) Podcast_1588470327_991d508fbb.this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheController(Podcast_1588470327_991d508fbb.this.audioCache);
            }
            // Cache entries are reconciled with disk as soon as the cache is reachable.
            Podcast_1588470327_991d508fbb.this.startCacheSync();
        }

        // Clears the bound flag and removes the cache from the adapter so rows stop reading it;
        // audioCache itself is cleared only in onStop.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Podcast_1588470327_991d508fbb.this.audioCacheBound = false;
            Podcast_1588470327_991d508fbb.this.playlistSource = null;
            EpisodeAdapter adapter = (EpisodeAdapter) Podcast_1588470327_991d508fbb.this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheController((CacheController) null);
            }
        }
    };
    // Toggles the elapsed-time label on and off.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Alternates the label between two visibility values on each tick and flips
            // handlerFlag afterwards; while the view has not been found the tick does nothing.
            if (Podcast_1588470327_991d508fbb.this.timeCurrentView != null) {
                TextView view;
                int visibility;
                if (Podcast_1588470327_991d508fbb.this.handlerFlag) {
                    view = Podcast_1588470327_991d508fbb.this.timeCurrentView;
                    visibility = 0;
                } else {
                    view = Podcast_1588470327_991d508fbb.this.timeCurrentView;
                    visibility = 4;
                }
                view.setVisibility(visibility);
                Podcast_1588470327_991d508fbb.this.handlerFlag = !Podcast_1588470327_991d508fbb.this.handlerFlag;
            }
        }
    });
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Copies the service's position into the seek bar and the time label, then posts
            // itself again one second later while the service is still playing, so it stops by
            // itself once playback ends.
            if (Podcast_1588470327_991d508fbb.this.audioService != null) {
                if (Podcast_1588470327_991d508fbb.this.seekBar != null) {
                    int position = Podcast_1588470327_991d508fbb.this.audioService.getCurrentPosition();
                    // A position of -1 still goes to the seek bar, but the label shows "0:00"
                    // instead of formatting -1.
                    if (position != -1) {
                        Podcast_1588470327_991d508fbb.this.seekBar.setProgress(position);
                        Podcast_1588470327_991d508fbb.this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        Podcast_1588470327_991d508fbb.this.seekBar.setProgress(position);
                        Podcast_1588470327_991d508fbb.this.setCurrentTimeText("0:00");
                    }
                    if (Podcast_1588470327_991d508fbb.this.audioService.isPlaying()) {
                        Podcast_1588470327_991d508fbb.this.seekBar.postDelayed(Podcast_1588470327_991d508fbb.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Wraps the play intent for AudioService in a PendingIntent; callers pass a fresh request code
     * from IdGenerator so each pending intent stays distinct from earlier ones.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int track, String title, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, track, title);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds a PLAY intent for AudioService with the track index, player type 2, the playlist id
     * when a playlist is given, the PlaylistManager prefix and the title when it is non-empty. It
     * also embeds a PendingIntent for the PlaylistManager load of the saved playlist JSON, which
     * gives the service a way to start that load.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int track, String title) {
        Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", track);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_ID", playlist.id);
        }
        String prefix = Podcast_1588470327_991d508fbb_PlaylistManager.getPrefix();
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_MANAGER_PREFIX", prefix);
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TITLE", title);
        }
        // The load intent gets its own request code from IdGenerator, separate from the one the
        // caller uses for the outer PendingIntent.
        Intent loadIntent = Podcast_1588470327_991d508fbb_PlaylistManager.createLoadIntent(context, "Podcast_1588470327_991d508fbb_playlist.json");
        PendingIntent loadPendingIntent = PendingIntent.getService(context, IdGenerator.next(), loadIntent, 0);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
        return intent;
    }

    /**
     * Builds the "listening to" share text for one track. A non-empty title is followed by artist,
     * album and formatted year in parentheses, separated by commas, and then by the URI; an empty
     * title leaves only the URI. Example: title "Ep 1", artist "Host", no album or year, uri "u"
     * gives "Ep 1 (Host) u" inside the listening_to string; a null item gives an empty track
     * title.
     */
    private String buildTrackTitle(AudioItem item) {
        String trackTitle = "";
        if (item != null) {
            String audioTitle = item.title;
            if (audioTitle != null && audioTitle.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses appear only if at least one of artist, album or year is present,
                // and the first present part starts the list without a leading comma.
                if (hasArtist || hasAlbum || hasYear) {
                    String str2 = audioTitle + " (";
                    if (hasArtist) {
                        str2 = str2 + artist;
                        if (hasAlbum) {
                            str2 = str2 + ", " + album;
                        }
                        if (hasYear) {
                            // DateParser turns the year text into a Date, which DateUtils formats
                            // with the flag value 524304, the same value used in the two branches
                            // below.
                            Date date = DateParser.parse(year);
                            str2 = str2 + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    } else if (hasAlbum) {
                        str2 = str2 + album;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            str2 = str2 + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    } else if (hasYear) {
                        Date date = DateParser.parse(year);
                        str2 = str2 + DateUtils.formatDateTime(this, date.getTime(), 524304);
                    }
                    audioTitle = str2 + ")";
                }
                // audioTitle is non-empty here, so a space always separates it from the URI.
                trackTitle = (audioTitle.length() > 0 ? audioTitle + " " : audioTitle) + item.uri;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    trackTitle = item.uri;
                }
            }
        }
        // The track title fills the listening_to resource string, so the result carries that
        // wording even when the track title is empty.
        return getString(R.string.listening_to, trackTitle);
    }

    /**
     * Stores the request in the pending fields, then either asks for storage permission or, when
     * the check already returns 0, sets the sound at once. Permission results come back through
     * onRequestPermissionsResult with the type as request code, and that method reads the track
     * from pendingStorageCode.
     */
    private void setRingtoneWithPermission(int type, int selectedTrackIndex) {
        this.pendingStorageRequest = type;
        this.pendingStorageCode = selectedTrackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // When a rationale is due, the explanation dialog comes first; only its positive
                // answer leads to the permission request, and any other answer or a cancel clears
                // the pending fields.
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case -1:
                                // The stored type doubles as the request code, so
                                // onRequestPermissionsResult can tell ringtone, notification and
                                // alarm requests apart.
                                ActivityCompat.requestPermissions(Podcast_1588470327_991d508fbb.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        Podcast_1588470327_991d508fbb.this.pendingStorageRequest);
                                return;
                            default:
                                Podcast_1588470327_991d508fbb.this.pendingStorageRequest = -1;
                                Podcast_1588470327_991d508fbb.this.pendingStorageCode = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Podcast_1588470327_991d508fbb.this.pendingStorageRequest = -1;
                        Podcast_1588470327_991d508fbb.this.pendingStorageCode = -1;
                    }
                });
                return;
            }
            // No rationale needed: request directly, again with the type as request code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }
        // Menu types map to sound types 1, 2 and 4; type 3 (alarm) becomes 4, which
        // getRingtoneTypeName names alarm_sound. Passing 3 straight to setAsRingtoneOrAlarm would
        // reach getRingtoneTypeName's exception on its error paths.
        switch (type) {
            case 1:
                setAsRingtoneOrAlarm(selectedTrackIndex, 1);
                break;
            case 2:
                setAsRingtoneOrAlarm(selectedTrackIndex, 2);
                break;
            case 3:
                setAsRingtoneOrAlarm(selectedTrackIndex, 4);
                break;
            default:
                break;
        }
        // The request has been carried out, so nothing stays pending.
        this.pendingStorageRequest = -1;
        this.pendingStorageCode = -1;
    }

    /**
     * Asks PlaylistManager to load the saved playlist file if it is no older than maxAge
     * milliseconds; the answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * handled by PlaylistManagerReceiver.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent loadIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.action.LOAD", null, this, Podcast_1588470327_991d508fbb_PlaylistManager.class);
        loadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", "Podcast_1588470327_991d508fbb_playlist.json");
        loadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Called from a metadata task's callback: it drops the task references at once and posts the
     * dialog work to the handler, which swaps the progress dialog (3) for the info dialog (2) with
     * the scroll reset to the top.
     */
    private void showTrackInfo(final AudioItem item, final TrackInfo info) {
        metadataTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Podcast_1588470327_991d508fbb.this.removeDialog(3);
                    Podcast_1588470327_991d508fbb.this.setTrackInfo(item, info);
                    Podcast_1588470327_991d508fbb.this.trackInfoScrollY = 0;
                    Podcast_1588470327_991d508fbb.this.showingTrackInfo = true;
                    Podcast_1588470327_991d508fbb.this.showDialog(2);
                    Podcast_1588470327_991d508fbb.this.isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist, stores its name under REPEAT_MODE
     * and shows the message when one is given; the options menu passes null and so shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        // The preferences file name is shared by name with other screens; commit writes
        // synchronously before the toast appears.
        SharedPreferences sharedPreferences = getSharedPreferences("com.quavafen.kh.zainuddin.mz.offline.lengkap.SoundBoardActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            // The single toast is made lazily and then reused.
            if (toast == null) {
                toast = Toast.makeText(this, "", 0);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Fills the dialog fields from the track and its fetched metadata. With real metadata the
     * title gains the song title after a blank line and a listeners block is built; null or the
     * TrackInfo.empty() value leaves just the track title and no block.
     */
    private void setTrackInfo(AudioItem item, TrackInfo info) {
        String shoutcastText;
        if (info != null && info != TrackInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: title "Radio" and song title "Song" give "Radio", two line separators, then
            // "Song"; an empty song title keeps "Radio" alone.
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(info.serverStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, info.peakListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, info.maxListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, info.bitrate))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are reset to empty, so onPrepareDialog hides those three sections
        // after every call here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Both buttons share one listener, which tells them apart by the which value; back-press or a
     * touch outside reaches the cancel listener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * True only when the cache is bound, the file name is non-empty and the file at the cache's
     * path for it exists; read once into a local so a later change of the field does not affect
     * the check.
     */
    private boolean isCachedFilePresent(String filename) {
        final AudioCacheService cache = audioCache;
        return cache != null && filename != null && filename.length() > 0
                && new File(cache.getCachedFilePath(filename)).exists();
    }

    /**
     * A null URI never counts as new; any other value counts as new unless it equals lastBad7Html.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBad7Html);
    }

    /**
     * Stores the request in the pending fields and explains why the system write-settings screen
     * is needed; on the positive answer that screen opens with request code 50, and
     * onActivityResult resumes from the pending fields.
     */
    private void requestWriteSettingsPermission(int type, int selectedTrackIndex) {
        this.pendingStorageRequest = type;
        this.pendingStorageCode = selectedTrackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -1: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package URI points the settings screen at this application's own
                        // entry.
                        intent.setData(Uri.parse("package:com.quavafen.kh.zainuddin.mz.offline.lengkap"));
                        Podcast_1588470327_991d508fbb.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default:
                        Podcast_1588470327_991d508fbb.this.pendingStorageRequest = -1;
                        Podcast_1588470327_991d508fbb.this.pendingStorageCode = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Podcast_1588470327_991d508fbb.this.pendingStorageRequest = -1;
                Podcast_1588470327_991d508fbb.this.pendingStorageCode = -1;
            }
        });
    }

    // Hands the given playlist to the audio service, keeping the service's current track where possible.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without both a service and a new playlist. A service with no playlist
        // just receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.empty();
                // When isIdentical reports the service already holds this activity's playlist, the
                // index search is skipped and only the player state is copied.
                if (!serviceList.isIdentical((Object) this.playlist)) {
                    // A service playing some other list keeps it: the method returns before
                    // setPlaylist.
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when the item there is the one playing;
                    // otherwise the playing item is looked up in the new list, first as the same
                    // item and then by URI. Example: service index 2 holds the playing item, so
                    // the new list is set to index 2; if it held something else and the playing
                    // item sits at 5 in the new list, index 5 is used.
                    int trackIndex = serviceList.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem trackBeingPlayed = audioService.getCurrentItem();
                        if (trackBeingPlayed != null) {
                            trackIndex = newPlaylist.indexOf(trackBeingPlayed);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(trackBeingPlayed.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is -1 or out of range for the new list leaves the new list's
                    // own current index untouched.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new list takes over the service's player state so the rows show the right
                // play state.
                newPlaylist.playerState = audioService.getPlayerState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Stores the text so onSaveInstanceState can keep it, then shows it in the track title view,
     * which is looked up on first use and again after the cached reference is cleared.
     */
    private void setStatusText(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Makes the given row current and asks AudioService to play it, resuming from the cache's
     * saved position when there is one. Nothing is sent when the adapter has no item at that index
     * or the service is not set yet.
     */
    private void playTrackAt(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(track);
        } else {
            item = null;
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setPlaylistActive(true);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", track);
            // A saved position of 0 or more becomes the SEEK_TO extra; a negative value means none
            // is stored.
            if (audioCache != null) {
                int seekPosition = audioCache.getSavedPosition(item.uri);
                if (seekPosition >= 0) {
                    serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", seekPosition);
                }
            }
            startService(serviceIntent);
            // Dropping the cached view makes the next setStatusText look it up afresh.
            trackTitleView = null;
            // audioService can still be set after a disconnect cleared serviceBound; in that case
            // the same intent is used to bind again.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(serviceIntent, audioServiceConnection, 1);
            }
        }
    }

    /**
     * Sends the chosen track to SetRingtoneService with its folder and sound type, after checking
     * external storage, the playlist, the index and the kind of source. Each failure shows its own
     * toast and stops.
     */
    private void setAsRingtoneOrAlarm(int itemId, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(itemId)) {
                    audioItem = playlist.getItem(itemId);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    // A live stream cannot be used as a sound; the toast names the sound type, so
                    // type must be 1, 2 or 4 here.
                    if (audioItem.sourceType.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 1).show();
                        return;
                    }
                    // Only the ringtone type needs telephony; notification and alarm sounds are
                    // allowed on devices without a phone.
                    if (!hasTelephony() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        return;
                    }
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.AUDIO_ITEM", audioItem);
                    serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(serviceIntent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 1).show();
    }

    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Maps sound type 1, 2 or 4 to its string; any other value throws, e.g. 3 raises
     * IllegalArgumentException "Invalid type: 3".
     */
    private String getRingtoneTypeName(int type) {
        int nameId;
        switch (type) {
            case 4:
                nameId = R.string.alarm_sound;
                break;
            case 1:
                nameId = R.string.ringtone;
                break;
            case 2:
                nameId = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
        return getString(nameId);
    }

    /**
     * Yields "podcast_event".
     */
    private static String buildEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks PlaylistManager to expand the playlist from the resource arrays and save the result to
     * the playlist file, and starts the refresh spinner; completion arrives as PLAYLIST_EXPANDED,
     * and an ERROR broadcast with status ERROR_EXPANDING stops the spinner.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1588470327_991d508fbb_PlaylistManager.class);
        // A playlist with the fixed id and modes but no tracks is handed to PlaylistManager
        // through its static setter before the intent goes out; the manager receives the track
        // data as the resource array ids below.
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.id = "Podcast_1588470327_991d508fbb/podcast_playlist_51";
        builder.expandMode = Playlist.ExpandMode.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.detailClassName = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb_Episode";
        Podcast_1588470327_991d508fbb_PlaylistManager.setPlaylist(builder.build());
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1588470327_991d508fbb_track_files);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1588470327_991d508fbb_track_titles);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1588470327_991d508fbb_track_descriptions);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1588470327_991d508fbb_track_types);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", "Podcast_1588470327_991d508fbb_playlist.json");
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshProgress();
    }

    /**
     * Builds the adapter on first call, otherwise gives the existing one the current playlist and
     * cache, then restores the saved scroll position and handles any pending autoplay or play
     * request. Does nothing without a RecyclerView.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            // The adapter gets the cache that is current at this moment, which may still be null;
            // the cache connection supplies it later.
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, audioCache, R.layout.podcast_list_row_podcast_1588470327_991d508fbb));
        } else {
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCache != null) {
                    adapter.setCacheController(audioCache);
                }
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            // A pending autoplay track wins over a plain play request; both are cleared afterwards
            // whether or not playback started.
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                // Reads as stopped, or paused on a different playlist; a service paused on this
                // same list is left paused. Example: paused on another screen's list with
                // autoPlayTrack 3 starts track 3.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a request the method ends here; playRequested stays false.
                if (!playRequested) {
                    return;
                }
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
            }
            playRequested = false;
        }
    }

    /**
     * As written the result is SEQUENTIAL, and expandPlaylist, onCreate and
     * PlaylistManagerReceiver copy it into every playlist they build or receive.
     */
    private Playlist.ShuffleMode getShuffleMode() {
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
     * Scrolls to the row index saved by saveListState in this activity's own preferences, row 0
     * when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Same lazy lookup as setStatusText, for the elapsed-time label.
     */
    private void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Saves the first fully visible row, plus the playlist's player state and current track, to
     * this activity's preferences; -1 (no row fully visible) is stored as 0 so
     * restoreScrollPosition gets a usable index.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == -1) {
                firstVisiblePosition = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisiblePosition);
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
     * True only when the service is set and its playlist matches the one on screen; prev, next and
     * AudioServiceReceiver rely on it to decide whether to drive the service.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * The write-settings check exists from SDK 23 on; older releases get true here.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * Each call starts a new task and overwrites the field, so onStop can cancel only the latest
     * one.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute(new Void[0]);
        }
    }

    /**
     * A missing telephony manager counts as having telephony; otherwise the device's phone type
     * must not be 0.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * True only when external storage reports the "mounted" state.
     */
    private static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view when the item exists; otherwise records the request so
     * onCreateOptionsMenu starts it later.
     */
    private void showRefreshProgress() {
        boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        startProgressWhenActionReady = pending;
    }

    /**
     * Collapses the spinner if the item exists and drops any deferred start.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Hands the current playlist to PlaylistManager through its static setter, then starts the
     * SAVE request for the playlist file.
     */
    private void savePlaylistFile() {
        Intent saveIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.action.SAVE", null, this, Podcast_1588470327_991d508fbb_PlaylistManager.class);
        saveIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", "Podcast_1588470327_991d508fbb_playlist.json");
        Podcast_1588470327_991d508fbb_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Opens the episode detail screen for the tapped row after the interstitial ad step; a
     * negative index is ignored. The playlist travels through PlaylistManager's static setter and
     * the index through TRACK_INDEX.
     */
    @Override
    public final void onEpisodeClick(int track) {
        if (track < 0) {
            return;
        }
        Intent episodeIntent = new Intent(this, Podcast_1588470327_991d508fbb_Episode.class);
        episodeIntent.addFlags(67108864);
        episodeIntent.putExtra("TRACK_INDEX", track);
        Podcast_1588470327_991d508fbb_PlaylistManager.setPlaylist(playlist);
        // StartActivityAction carries the detail intent, so the screen opens through the ad
        // manager rather than directly.
        AdManager.showInterstitial(this, new StartActivityAction(this, episodeIntent));
    }

    // Context menu group ids: 4 share, 11-19 playback and download actions.
    @Override
    public final void onCreateEpisodeContextMenu(ContextMenu menu, int track) {
        // Nothing is added for a missing playlist or an out-of-range index; a null item still gets
        // a header and, if sharing is on, the share entry.
        if (playlist != null && playlist.isValidIndex(track)) {
            AudioItem item = playlist.getItem(track);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCache != null) {
                // Remote tracks not yet downloaded get download and streaming entries; local,
                // asset or already downloaded tracks take the else branch with play and delete.
                // Both need the cache, so with no cache only share can appear.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCache.isDownloaded(item.uri)) {
                    if (downloadEnabled) {
                        String fromUri = item.uri;
                        CacheItem.CacheState state;
                        // Downloads are offered only when the cache state is not queued,
                        // downloading, downloaded or playing. Example: a remote track with no
                        // state and no saved position, not current, gets download-and-play (11),
                        // download (12) and stream (14).
                        boolean canDownload = audioCache != null && (state = audioCache.getStatus(fromUri)) != CacheItem.CacheState.QUEUED
                                && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED
                                && state != CacheItem.CacheState.PLAYING;
                        if (canDownload) {
                            // While the track is streaming, download-and-play is left out and
                            // plain download stays.
                            if (audioCache.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(11, track, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, track, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String fromUri = item.uri;
                    if (audioCache != null && audioCache.getStatus(fromUri) == CacheItem.CacheState.DOWNLOADING) {
                        menu.add(13, track, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String streamUri = item.uri;
                    CacheItem.CacheState streamState;
                    // Streaming is offered unless the track is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = audioCache != null && (streamState = audioCache.getStatus(streamUri)) != CacheItem.CacheState.STREAMING
                            && streamState != CacheItem.CacheState.DOWNLOADING && streamState != CacheItem.CacheState.DOWNLOADED
                            && streamState != CacheItem.CacheState.PLAYING;
                    if (canStream) {
                        menu.add(14, track, 0, R.string.audio_context_menu_stream);
                    }
                    // Current means the service plays this same list and the row is its current
                    // index; pause needs playback, while stop and rewind also work when paused.
                    boolean isCurrentTrack = audioService != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(track);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, track, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, track, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(18, track, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCache.getSavedPosition(item.uri) > 0) {
                        menu.add(18, track, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrentTrack = audioService != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(track);
                    // This branch reads the play state stored in the playlist, not the service's
                    // live state, so pause also appears while Preparing.
                    AudioService.PlayerState playerState = playlist.playerState;
                    if (!isCurrentTrack || playerState != AudioService.PlayerState.Playing) {
                        menu.add(15, track, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (playerState == AudioService.PlayerState.Playing || playerState == AudioService.PlayerState.Preparing) {
                            menu.add(16, track, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != AudioService.PlayerState.Stopped) {
                            menu.add(17, track, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(18, track, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCache.getSavedPosition(item.uri) > 0) {
                        menu.add(18, track, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for tracks the cache reports as downloaded.
                    if (item != null && audioCache.isDownloaded(item.uri)) {
                        menu.add(19, track, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, track, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1588470327_991d508fbb_activity_title);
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
     * Parent class names come from the activity_000_classes string array.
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
        return parentChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
     * the permission is now granted and a request is pending, the flow continues with the storage
     * step; otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingStorageRequest != -1 && pendingStorageCode != -1) {
                    setRingtoneWithPermission(pendingStorageRequest, pendingStorageCode);
                }
            } else {
                pendingStorageRequest = -1;
                pendingStorageCode = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the player bar buttons; play, pause and stop need the service, while prev and next
     * can also move the selection locally.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play first hands this screen's list to the service, then starts the current
                    // track (index 0 when there is no playlist).
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
                    startService(serviceIntent);
                    buildEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Podcast", "Play", "Podcast_1588470327_991d508fbb");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this list the service moves; otherwise only the
                // playlist's current index changes and the rows are redrawn.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (viewId == R.id.indicator_repeat) {
                // The cycle steps on from the playlist's current mode.
                Playlist.RepeatMode currentMode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // Cycle order: OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS, ALL_TRACKS back to
                // OFF, each with its own toast.
                switch (currentMode) {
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

    /**
     * The menu item id is the track index, set when onCreateEpisodeContextMenu adds each entry,
     * and the group id selects the action; an id of -1 goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int track = menuItem.getItemId();
        if (track == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int group = menuItem.getGroupId();
        // Group 6 shows the progress dialog; onPrepareDialog then starts the metadata fetch for
        // trackInfoItem.
        if (group == 6) {
            if (playlist != null) {
                AudioItem item = playlist.getItem(track);
                if (item != null) {
                    trackInfoItem = item;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (group) {
            // Groups 1 to 3 go through the write-settings permission first and then the storage
            // permission; with the matching allowed flag false the choice is consumed without
            // doing anything.
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, track);
                    } else {
                        requestWriteSettingsPermission(1, track);
                    }
                }
                return true;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, track);
                    } else {
                        requestWriteSettingsPermission(2, track);
                    }
                }
                return true;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, track);
                    } else {
                        requestWriteSettingsPermission(3, track);
                    }
                }
                return true;
            // Shares the track's text, falling back to the listening_to text with the app name
            // when the title comes back empty; a missing item or playlist shows an error toast and
            // sends nothing.
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(track);
                        if (item != null) {
                            String title = buildTrackTitle(item);
                            String shareText = title.length() == 0
                                    ? getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId)) : title;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            // Download-and-play gives the cache a play PendingIntent to fire once the file is
            // ready; without a bound cache the same request goes out as a DOWNLOAD intent with
            // AUTOPLAY. Live streams and local items are skipped.
            case 11:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(track);
                    if (item != null && item.isRemote() && !item.sourceType.isLiveStream()) {
                        // A fresh request code keeps this pending intent distinct from earlier
                        // ones made for other tracks.
                        int requestCode = IdGenerator.next();
                        PendingIntent playIntent = createPlayPendingIntent(this, playlist, track, item.title, requestCode);
                        if (playIntent != null) {
                            if (audioCache != null) {
                                audioCache.downloadAndPlay(item.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", item.uri);
                                downloadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            buildEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Podcast", "Play", "Podcast_1588470327_991d508fbb");
                            return true;
                        }
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
                    }
                }
                return true;
            // Plain download: through the bound cache if present, otherwise as a DOWNLOAD intent
            // with AUTOPLAY false.
            case 12:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(track);
                    if (item != null && item.isRemote() && !item.sourceType.isLiveStream()) {
                        if (audioCache == null) {
                            Intent downloadIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                            return true;
                        }
                        audioCache.download(item.uri, false);
                    }
                }
                return true;
            case 13:
                if (playlist != null && audioCache != null) {
                    AudioItem item = playlist.getItem(track);
                    if (item != null) {
                        audioCache.cancelDownload(item.uri);
                    }
                }
                return true;
            case 14:
            case 15:
                playTrackAt(track);
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Podcast", "Play", "Podcast_1588470327_991d508fbb");
                return true;
            // Pause and stop act only when the row is the current track of the list the service is
            // playing; the service is marked active for this list before the intent goes out.
            case 16:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(track)) {
                    audioService.playerType = 2;
                    audioService.setPlaylistActive(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                return true;
            case 17:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(track)) {
                    audioService.playerType = 2;
                    audioService.setPlaylistActive(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;
            // Rewind on the current track seeks the service to 0 and clears the saved position; on
            // any other track it only clears the saved position, which needs the cache. The rows
            // are redrawn when either happened.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean updateList = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(track)) {
                        audioService.playerType = 2;
                        audioService.setPlaylistActive(true);
                        audioService.seekTo(0);
                        if (audioCache != null) {
                            audioCache.setSavedPosition(playlist.getUri(track), 0);
                        }
                        updateList = true;
                    } else if (audioCache != null) {
                        audioCache.setSavedPosition(playlist.getUri(track), 0);
                        updateList = true;
                    }
                    if (updateList) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            // Delete goes through the bound cache, or as a DELETE intent to the cache service when
            // it is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(track);
                    if (item != null) {
                        if (audioCache == null) {
                            Intent deleteIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", item.uri);
                            startService(deleteIntent);
                            return true;
                        }
                        audioCache.delete(item.uri);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    /**
     * Sets up the list, restores the track info and refresh state, reads the autoplay track and
     * gets a playlist either by requesting a load or by building it from the resource arrays.
     * Services are not bound here; onStart does that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1588470327_991d508fbb_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The app name resource is resolved only once per instance.
        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }
        boolean resuming;
        if (savedInstanceState != null) {
            // resuming starts as the saved dialog flag and becomes true as well when a metadata
            // fetch was in progress, which makes the playlist load below accept a file of any age.
            resuming = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = resuming;
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                resuming = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restored status text goes straight back onto the track title view.
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            resuming = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // The fromNotification extra is read but nothing depends on it.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playRequested = false;
        // When PlaylistManager is not already running, this screen decides how to get its
        // playlist; otherwise the manager's broadcasts will deliver it.
        if (!Podcast_1588470327_991d508fbb_PlaylistManager.isRunning(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1588470327_991d508fbb_track_types, R.array.Podcast_1588470327_991d508fbb_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A fresh start accepts a saved playlist up to 86400000 ms (24 hours) old; a
                // restore with the info dialog open or a fetch in progress passes 0. The result
                // arrives through PlaylistManagerReceiver, registered in onStart.
                requestPlaylistLoad(!showingTrackInfo && !resuming ? 86400000L : 0L);
            } else {
                // A list that cannot be expanded is built at once from the four resource arrays,
                // with the same id and modes expandPlaylist uses, and shown immediately.
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.id = "Podcast_1588470327_991d508fbb/podcast_playlist_51";
                Playlist.Builder tracksBuilder = builder.addTracks(this,
                        R.array.Podcast_1588470327_991d508fbb_track_files,
                        R.array.Podcast_1588470327_991d508fbb_track_titles,
                        R.array.Podcast_1588470327_991d508fbb_track_descriptions,
                        R.array.Podcast_1588470327_991d508fbb_track_types);
                tracksBuilder.expandMode = Playlist.ExpandMode.MANUAL;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.detailClassName = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb_Episode";
                playlist = tracksBuilder.build();
                refreshAdapter();
            }
        } else {
            // After recreation these flags already came from the bundle, so they are computed here
            // only on a fresh start.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1588470327_991d508fbb_track_types, R.array.Podcast_1588470327_991d508fbb_track_files);
            }
            // An expansion started before recreation still gets its spinner.
            if (Podcast_1588470327_991d508fbb_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(3);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The default display's rotation is recorded once at creation.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Dialog 2 shows track info, dialog 3 is the indeterminate progress shown while metadata
     * loads; other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // The view is kept in trackInfoView because onPrepareDialog fills it each time the
                // dialog is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Podcast_1588470327_991d508fbb.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Podcast_1588470327_991d508fbb.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops the fetch and forgets the track, so
                        // a later recreation does not resume it; it acts only when a task is
                        // running.
                        if (Podcast_1588470327_991d508fbb.this.metadataTask != null) {
                            Podcast_1588470327_991d508fbb.this.metadataTask.cancel(true);
                            Podcast_1588470327_991d508fbb.this.metadataTask = null;
                            Podcast_1588470327_991d508fbb.this.trackInfoItem = null;
                            Podcast_1588470327_991d508fbb.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu, then keeps or removes the share and refresh items according to the
     * flags, and starts a spinner that was requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(2);
                if (menuItem != null) {
                    menuItem.setShowAsAction(2);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // refreshMenuItem is reassigned on every rebuild, so the spinner methods always act on the
        // item of the current menu.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * A delayed ad load also fills the banner in this screen's content layout.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running metadata fetch and drops the track and service references before the base
     * class tears down.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * handled records whether an item was consumed here; anything unhandled goes to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            // Opens the detail screen on the service's current track only when the service plays
            // this list and an index is set, the same test onPrepareOptionsMenu uses for
            // visibility; otherwise a toast says there is no current track.
            case R.id.goto_current_track: {
                handled = true;
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (samePlaylist && currentTrackIndex != -1) {
                        Intent episodeIntent = new Intent(this, Podcast_1588470327_991d508fbb_Episode.class);
                        episodeIntent.addFlags(67108864);
                        episodeIntent.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast_1588470327_991d508fbb_PlaylistManager.setPlaylist(playlist);
                        startActivity(episodeIntent);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, 1).show();
                break;
            }
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            // The scroll position is saved first because the refreshed list goes through
            // refreshAdapter, which scrolls back to it.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Podcast", "Refresh", "Podcast_1588470327_991d508fbb");
                handled = true;
                break;
            // The three repeat items apply their mode silently and count as handled only when a
            // playlist exists.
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
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share: {
                String trackTitle = "";
                // While the service is active, the share text is "listening to" plus its
                // now-playing text (skipped when it equals the no_track text) followed by the
                // playing item's URI; otherwise the playlist's current item goes through
                // buildTrackTitle.
                if (audioService != null && audioService.isActive()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0
                            && !nowPlayingText.equals(getString(R.string.no_track))) {
                        trackTitle = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (trackTitle.length() > 0) {
                            trackTitle = trackTitle + " ";
                        }
                        trackTitle = trackTitle + audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    trackTitle = buildTrackTitle(playlist.getCurrentItem());
                }
                // An empty result falls back to "listening to" with the app name. Example: an
                // active service with text "Talk" and item URI "u" shares the listening_to text
                // for "Talk", a space, then "u".
                String shareText = trackTitle.length() == 0
                        ? getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId)) : trackTitle;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode newShuffle = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode newShuffle = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the scroll position and current track each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * Fills dialog 2 from the stored fields, and for dialog 3 starts the metadata fetch that fits
     * the track's source.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled while the dialog is not meant to be shown or its view was never
            // inflated.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }
            TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleTextView != null) {
                // An empty or missing title shows the track_has_no_title text instead.
                titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                        : getString(R.string.track_has_no_title));
            }
            View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
            View artistUnderscoreView = trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            // Each section's heading, rule and text are shown together when its text is non-empty
            // and collapsed together otherwise; artist, album and year are blank after
            // setTrackInfo, so those collapse.
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(0);
                }
                if (artistUnderscoreView != null) {
                    artistUnderscoreView.setVisibility(0);
                }
                if (artistTextView != null) {
                    artistTextView.setText(trackInfoArtist);
                    artistTextView.setVisibility(0);
                }
            } else {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(8);
                }
                if (artistUnderscoreView != null) {
                    artistUnderscoreView.setVisibility(8);
                }
                if (artistTextView != null) {
                    artistTextView.setVisibility(8);
                }
            }
            View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
            View albumUnderscoreView = trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumHeadingView != null) {
                    albumHeadingView.setVisibility(0);
                }
                if (albumUnderscoreView != null) {
                    albumUnderscoreView.setVisibility(0);
                }
                if (albumTextView != null) {
                    albumTextView.setText(trackInfoAlbum);
                    albumTextView.setVisibility(0);
                }
            } else {
                if (albumHeadingView != null) {
                    albumHeadingView.setVisibility(8);
                }
                if (albumUnderscoreView != null) {
                    albumUnderscoreView.setVisibility(8);
                }
                if (albumTextView != null) {
                    albumTextView.setVisibility(8);
                }
            }
            View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
            View yearUnderscoreView = trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (yearHeadingView != null) {
                    yearHeadingView.setVisibility(0);
                }
                if (yearUnderscoreView != null) {
                    yearUnderscoreView.setVisibility(0);
                }
                if (yearTextView != null) {
                    yearTextView.setText(trackInfoYear);
                    yearTextView.setVisibility(0);
                }
            } else {
                if (yearHeadingView != null) {
                    yearHeadingView.setVisibility(8);
                }
                if (yearUnderscoreView != null) {
                    yearUnderscoreView.setVisibility(8);
                }
                if (yearTextView != null) {
                    yearTextView.setVisibility(8);
                }
            }
            View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastUnderscoreView = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeadingView != null) {
                    shoutcastHeadingView.setVisibility(0);
                }
                if (shoutcastUnderscoreView != null) {
                    shoutcastUnderscoreView.setVisibility(0);
                }
                if (shoutcastTextView != null) {
                    shoutcastTextView.setText(trackInfoShoutcast);
                    shoutcastTextView.setVisibility(0);
                }
            } else {
                if (shoutcastHeadingView != null) {
                    shoutcastHeadingView.setVisibility(8);
                }
                if (shoutcastUnderscoreView != null) {
                    shoutcastUnderscoreView.setVisibility(8);
                }
                if (shoutcastTextView != null) {
                    shoutcastTextView.setVisibility(8);
                }
            }
            View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
            View descriptionUnderscoreView = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(0);
                }
                if (descriptionUnderscoreView != null) {
                    descriptionUnderscoreView.setVisibility(0);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setText(trackInfoDescription);
                    descriptionTextView.setVisibility(0);
                    // The scroll is posted so it runs after the description has been laid out;
                    // trackInfoScrollY is 0 after a new fetch or the value restored from saved
                    // state.
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Podcast_1588470327_991d508fbb.this.trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(8);
                }
                if (descriptionUnderscoreView != null) {
                    descriptionUnderscoreView.setVisibility(8);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setVisibility(8);
                }
            }
        } else if (id == 3) {
            // Live streams use the Shoutcast task unless the URI equals lastBad7Html, in which
            // case empty metadata is shown straight away; assets are read through an asset file
            // descriptor; every other track goes to the remote task.
            final AudioItem trackInfo = trackInfoItem;
            if (trackInfo != null) {
                if (trackInfo.sourceType.isLiveStream()) {
                    if (isNewHtml(trackInfo.uri)) {
                        trackInfoItem = trackInfo;
                        MetadataTask.Callback shoutcastCallback = new MetadataTask.Callback() {
                            @Override
                            public void onMetadataReady(TrackInfo info) {
                                Podcast_1588470327_991d508fbb.this.showTrackInfo(trackInfo, info);
                            }
                        };
                        ShoutcastMetadataTask shoutcastTask = new ShoutcastMetadataTask(shoutcastCallback);
                        metadataTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{trackInfo.uri});
                        return;
                    }
                    showTrackInfo(trackInfo, TrackInfo.empty());
                    return;
                }
                trackInfoItem = trackInfo;
                MetadataTask.Callback metadataCallback = new MetadataTask.Callback() {
                    @Override
                    public void onMetadataReady(TrackInfo info) {
                        Podcast_1588470327_991d508fbb.this.showTrackInfo(trackInfo, info);
                    }
                };
                if (trackInfo.isAsset()) {
                    AssetMetadataTask assetTask = new AssetMetadataTask(metadataCallback);
                    metadataTask = assetTask;
                    try {
                        String filename = trackInfo.uri;
                        String folder = playlist.folder;
                        // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3"; a null or
                        // empty folder opens "a.mp3".
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        metadataTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Podcast_1588470327_991d508fbb.this.removeDialog(3);
                                    Podcast_1588470327_991d508fbb.this.setTrackInfo(trackInfo, null);
                                    Podcast_1588470327_991d508fbb.this.trackInfoScrollY = 0;
                                    Podcast_1588470327_991d508fbb.this.showingTrackInfo = true;
                                    Podcast_1588470327_991d508fbb.this.showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteMetadataTask remoteTask = new RemoteMetadataTask(metadataCallback);
                metadataTask = remoteTask;
                remoteTask.execute(new String[]{trackInfo.uri});
                return;
            }
            // With no track to fetch, for instance when dialog 3 is shown again after a cancel,
            // the progress dialog is removed through the handler.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Podcast_1588470327_991d508fbb.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Shows the goto-current-track item only when the service plays this list and it has a current
     * index, matching the test in onOptionsItemSelected.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                if (samePlaylist && currentTrackIndex != -1) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the types stored by setRingtoneWithPermission; a granted first
     * result (0) sets the sound for the pending track with sound type 1, 2 or 4. Any outcome
     * clears the pending request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsRingtoneOrAlarm(pendingStorageCode, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsRingtoneOrAlarm(pendingStorageCode, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsRingtoneOrAlarm(pendingStorageCode, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingStorageRequest = -1;
        pendingStorageCode = -1;
    }

    /**
     * Coming back to an expandable list resets the interstitial and refreshes the playlist: an
     * EXPANDED status expands again, a SAVED one reloads a file up to 24 hours old; other statuses
     * do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.resetInterstitial();
            PlaylistStatus playlistStatus = Podcast_1588470327_991d508fbb_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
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

    /**
     * Marks that the instance is being kept for a configuration change; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track info state, the refresh flags and the status text for onCreate to restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fetch in progress is stored so the recreated screen can prepare dialog 3 again for the
        // same track.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog is showing; otherwise the last
        // stored value is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio and cache services if not bound or binding, and registers the four local
     * receivers that were released in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The play mode preference is reread each time the screen becomes visible.
        playMode = PodcastPreferences.getPlayMode(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The START action with player type 2 is used only for binding here; nothing is
            // started through startService for the audio service.
            Intent serviceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, 1);
        }
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            // The cache service is started before it is bound, so its lifetime is not tied only to
            // this binding.
            Intent serviceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(serviceIntent);
            bindService(serviceIntent, audioCacheConnection, 65);
        } else if (audioCacheBound && audioCache != null) {
            audioCache.setGlobalCacheFile("audio_cache.dat");
            audioCache.setCacheFile("Podcast_1588470327_991d508fbb_cache.dat");
        }
        // Each receiver is created and registered only while its field is null; onStop unregisters
        // and clears them, so every start registers each one exactly once.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                broadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    /**
     * Releases what onStart and the connections acquired, in an order where the adapter loses the
     * cache and the cache is saved before the binding and the reference go away.
     */
    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is written to its file unless a save is already running.
        if (playlistExpandable && !Podcast_1588470327_991d508fbb_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // The adapter stops reading the cache before the cache is unbound and its reference
        // cleared below.
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheController((CacheController) null);
        }
        // saveCacheIfChanged gets the cache while the reference is still set; it is nulled only
        // after unbinding.
        AudioCacheService.saveCacheIfChanged(this, audioCache);
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCache = null;
        }
        if (audioCacheReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so they are looked up afresh next time, and any refresh spinner
        // is stopped.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    /**
     * A color of -1 leaves the stored toolbar color unchanged.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            this.toolbarColor = color;
        }
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * Supplies the audio_main layout to the base class's setup.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies playlist results from PlaylistManager: a loaded or expanded list replaces the one on
     * screen, a missing file triggers an expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // restoreAudioPlayer is computed before the playlist is replaced, so it compares
                // the service with the old list: true when the service has no playlist or plays
                // one matching it.
                boolean restoreAudioPlayer = Podcast_1588470327_991d508fbb.this.audioService != null
                        && (Podcast_1588470327_991d508fbb.this.audioService.getPlaylist() == null
                        || Podcast_1588470327_991d508fbb.this.audioService.getPlaylist().matches(Podcast_1588470327_991d508fbb.this.playlist));
                Playlist.RepeatMode repeatMode = Podcast_1588470327_991d508fbb.getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = Podcast_1588470327_991d508fbb.this.getShuffleMode();
                Playlist loadedPlaylist = Podcast_1588470327_991d508fbb_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    // The received list takes the default repeat mode (OFF) and the current
                    // shuffle mode before it is synced to the service and shown.
                    Podcast_1588470327_991d508fbb.this.playlist = loadedPlaylist;
                    Podcast_1588470327_991d508fbb.this.playlist.repeatMode = repeatMode;
                    Podcast_1588470327_991d508fbb.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1588470327_991d508fbb.this.syncServicePlaylist(Podcast_1588470327_991d508fbb.this.playlist);
                    Podcast_1588470327_991d508fbb.this.refreshAdapter();
                    // A loaded list is saved back to the file right away; the expanded branch
                    // below does not save, since expandPlaylist asked the manager to save after
                    // expanding.
                    Podcast_1588470327_991d508fbb.this.savePlaylistFile();
                    if (restoreAudioPlayer) {
                        Podcast_1588470327_991d508fbb.this.audioService.setPlaylist(Podcast_1588470327_991d508fbb.this.playlist);
                        Podcast_1588470327_991d508fbb.this.audioService.playerType = 2;
                    }
                    Podcast_1588470327_991d508fbb.this.supportInvalidateOptionsMenu();
                }
                return;
            }
            // No saved playlist could be loaded, so it is rebuilt by expansion.
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Podcast_1588470327_991d508fbb.this.expandPlaylist();
                return;
            }
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean restoreAudioPlayer = Podcast_1588470327_991d508fbb.this.audioService != null
                        && (Podcast_1588470327_991d508fbb.this.audioService.getPlaylist() == null
                        || Podcast_1588470327_991d508fbb.this.audioService.getPlaylist().matches(Podcast_1588470327_991d508fbb.this.playlist));
                Playlist.RepeatMode repeatMode = Podcast_1588470327_991d508fbb.getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = Podcast_1588470327_991d508fbb.this.getShuffleMode();
                Playlist expandedPlaylist = Podcast_1588470327_991d508fbb_PlaylistManager.getPlaylist();
                if (expandedPlaylist != null) {
                    Podcast_1588470327_991d508fbb.this.playlist = expandedPlaylist;
                    Podcast_1588470327_991d508fbb.this.playlist.repeatMode = repeatMode;
                    Podcast_1588470327_991d508fbb.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1588470327_991d508fbb.this.syncServicePlaylist(Podcast_1588470327_991d508fbb.this.playlist);
                    Podcast_1588470327_991d508fbb.this.refreshAdapter();
                    if (restoreAudioPlayer) {
                        Podcast_1588470327_991d508fbb.this.audioService.setPlaylist(Podcast_1588470327_991d508fbb.this.playlist);
                        Podcast_1588470327_991d508fbb.this.audioService.playerType = 2;
                    }
                    Podcast_1588470327_991d508fbb.this.supportInvalidateOptionsMenu();
                }
                // The spinner stops even when no expanded playlist was returned.
                Podcast_1588470327_991d508fbb.this.hideRefreshProgress();
                return;
            }
            // SAVED needs no handling; for ERROR, only the ERROR_EXPANDING status stops the
            // spinner. PlaylistStatus.valueOf throws on a status name that is not one of its
            // constants.
            if (!"com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    switch (PlaylistStatus.valueOf(statusName)) {
                        case ERROR_EXPANDING:
                            Podcast_1588470327_991d508fbb.this.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the rows in step with the cache service: status changes and cache file loads redraw
     * the list, deletions and errors show toasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A status change redraws every row because the broadcast is not matched to a row
            // here.
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1588470327_991d508fbb.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && Podcast_1588470327_991d508fbb.this.playlist != null) {
                    Podcast_1588470327_991d508fbb.this.playlist.indexOfUri(fromUri);
                }
                return;
            }
            // The deletion toast appears only if the URI belongs to this screen's playlist.
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && Podcast_1588470327_991d508fbb.this.playlist != null
                        && Podcast_1588470327_991d508fbb.this.playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(Podcast_1588470327_991d508fbb.this, R.string.downloaded_file_deleted, 1).show();
                }
                return;
            }
            // Only this screen's two cache files trigger a new sync and a redraw.
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1588470327_991d508fbb_cache.dat"))) {
                    Podcast_1588470327_991d508fbb.this.startCacheSync();
                    RecyclerView.Adapter adapter = Podcast_1588470327_991d508fbb.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            // A cancelled download needs no handling; an error shows its message when the
            // broadcast carries a non-empty one.
            if (!"com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1588470327_991d508fbb.this, errorMessage, 1).show();
                }
            }
        }
    }

    /**
     * Reflects player broadcasts on this screen, but only while the service plays this screen's
     * list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Podcast_1588470327_991d508fbb.this.isPlayingThisPlaylist()) {
                return;
            }
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");
                intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = Podcast_1588470327_991d508fbb.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // The position extra defaults to 0, and the seek bar and label are updated only once
            // the seek bar exists.
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                if (Podcast_1588470327_991d508fbb.this.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION", 0);
                    Podcast_1588470327_991d508fbb.this.seekBar.setProgress(seekPosition);
                    Podcast_1588470327_991d508fbb.this.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
                return;
            }
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            }
            // Track changes need no handling here; an error message replaces the status text on
            // the track title view.
            if (!"com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED".equals(action)
                    && "com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals(action)) {
                String statusMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
                if (statusMessage != null) {
                    Podcast_1588470327_991d508fbb.this.setStatusText(statusMessage);
                }
            }
        }
    }

    // Brings the cache status of every track in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {}

        /**
         * Walks every track and fixes cache entries that disagree with the disk: a downloaded flag
         * without a file is cleared, and a DOWNLOADED state with a file sets the flag, otherwise
         * it falls back to NONE. With a service present it also requeues downloads and sets the
         * current track's play state. It returns whether anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = Podcast_1588470327_991d508fbb.this.playlist;
            // The cache is read once, because onStop may clear the field while this runs.
            final AudioCacheService audioCache = Podcast_1588470327_991d508fbb.this.audioCache;
            boolean changed = false;
            if (currentPlaylist != null && audioCache != null) {
                // Both checks are taken once before the loop, so all tracks are judged against the
                // same storage and network state.
                boolean storageReady = NetworkChecker.canUseStorage();
                boolean connected = NetworkChecker.isConnected();
                if (Podcast_1588470327_991d508fbb.this.audioService != null) {
                    boolean listIsActive = Podcast_1588470327_991d508fbb.this.playlist.matches(Podcast_1588470327_991d508fbb.this.audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() stands in for the
                    // current track.
                    AudioItem currentTrack = listIsActive ? Podcast_1588470327_991d508fbb.this.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = Podcast_1588470327_991d508fbb.this.playlist.size();
                    changed = false;
                    // The loop ends early once onStop cancels the task.
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = Podcast_1588470327_991d508fbb.this.playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            boolean isCurrentTrack = item.isSame(currentTrack);
                            if (audioCache.contains(key)) {
                                CacheItem cacheItem = audioCache.getItem(key);
                                if (cacheItem.downloaded) {
                                    // Example: an entry flagged downloaded whose local file is
                                    // gone, or whose storage cannot be used, loses the flag and
                                    // marks the result as changed, so onPostExecute redraws the
                                    // list.
                                    if (!(storageReady && Podcast_1588470327_991d508fbb.this.isCachedFilePresent(cacheItem.localFilename))) {
                                        audioCache.setDownloaded(key, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageReady && Podcast_1588470327_991d508fbb.this.isCachedFilePresent(cacheItem.localFilename)) {
                                        audioCache.setDownloaded(key, true);
                                    } else {
                                        audioCache.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With a network connection, queued entries of remote, non-live
                                // tracks are submitted to the cache again.
                                if (connected && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.sourceType.isLiveStream()) {
                                        audioCache.download(item.uri, false);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!listIsActive || !isCurrentTrack)) {
                                    audioCache.setStatus(key, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's state follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; any other player state leaves it
                            // alone and moves on to the next track.
                            if (listIsActive && isCurrentTrack) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (Podcast_1588470327_991d508fbb.this.audioService.isPlaying()) {
                                    if (Podcast_1588470327_991d508fbb.this.audioService.isStreaming()) {
                                        service = audioCache;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = audioCache;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!Podcast_1588470327_991d508fbb.this.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = audioCache;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setStatus(key, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the downloaded flags are reconciled; entries that
                    // already agree with the disk are skipped without counting as a change.
                    int trackCount = Podcast_1588470327_991d508fbb.this.playlist.size();
                    changed = false;
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = Podcast_1588470327_991d508fbb.this.playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            if (audioCache.contains(key)) {
                                CacheItem cacheItem = audioCache.getItem(key);
                                if (cacheItem.downloaded) {
                                    if (storageReady && Podcast_1588470327_991d508fbb.this.isCachedFilePresent(cacheItem.localFilename)) {
                                        continue;
                                    }
                                    audioCache.setDownloaded(key, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageReady && Podcast_1588470327_991d508fbb.this.isCachedFilePresent(cacheItem.localFilename)) {
                                        audioCache.setDownloaded(key, true);
                                    } else {
                                        audioCache.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (Podcast_1588470327_991d508fbb.this.playlist != null) {
                AudioCacheService service = audioCache;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {}

        /**
         * Redraws the list only when the task was not cancelled, something changed and the
         * RecyclerView exists.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && Podcast_1588470327_991d508fbb.this.recyclerView != null) {
                RecyclerView.Adapter adapter = Podcast_1588470327_991d508fbb.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
