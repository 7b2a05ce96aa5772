/*
 * Shows a podcast episode list in a RecyclerView and drives playback through a bound AudioService
 * and downloads through a bound AudioCacheService. onStart binds both services and registers four
 * local broadcast receivers, and onStop saves state, unbinds and unregisters them, so service
 * fields are only usable between those two calls. The playlist is built straight from resource
 * arrays, or it comes from the PlaylistManager service, which loads a JSON file or expands the
 * arrays and then broadcasts the result; the receiver installs that playlist into the list and the
 * audio service. Context-menu group ids encode actions and item ids encode list positions.
 * CacheSyncTask reconciles cache entries with files on disk and with the service's current track.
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

/**
 * Serves as the click, context-menu and change listener for its own EpisodeAdapter;
 * bindPlaylistToList passes this activity to the adapter constructor three times, once for each
 * listener role.
 */
public class Podcast_1588470328_658fb6adcc extends AndromoActivity implements View.OnClickListener, EpisodeListeners.OnEpisodeClickListener, EpisodeListeners.OnEpisodeContextMenuListener, EpisodeAdapter.OnPlaylistChangeListener, EpisodeAdapter.OnCacheChangeListener {

    /**
     * Static, so all instances of this screen share one checker; isParentReachable asks it about
     * the "material" parent.
     */
    private static AndromoActivity.ParentChecker sharedState = new AndromoActivity.ParentChecker();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Item whose track info is being fetched. Context group 6 sets it before showing dialog 3, and
     * onPrepareDialog reads it to start the fetch. showTrackInfo, dialog cancel and onDestroy
     * clear it, and it survives recreation under "GettingTrackInfo".
     */
    AudioItem pendingAudioItem;
    private LocalBroadcastManager broadcastManager;
    /**
     * True when the resource arrays describe an expandable playlist. It decides whether onCreate
     * loads through PlaylistManager or builds the playlist directly, whether onRestart reloads,
     * and whether onStop saves the JSON file.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    private Playlist playlist;
    /**
     * When true, the next service connection or list binding starts track 0 unless an auto-play
     * track is pending; onCreate resets it to false.
     */
    private boolean needsScrollToTop;
    /**
     * Keeps the refresh item in the options menu; saved and restored as "NeedRefreshAction".
     */
    private boolean needsRefresh;
    /**
     * Remembers a refresh animation requested while no menu item existed, so onCreateOptionsMenu
     * can start it once the item is found.
     */
    private boolean refreshAnimating = false;
    /**
     * Null until the options menu is built with a refresh item, and set back to null when that
     * item is removed; the start and stop animation helpers check for null.
     */
    private MenuItem refreshMenuItem;
    private boolean shareMenuEnabled = false;
    /**
     * Static gate for the download commands (groups 11 and 12) in the episode context menu.
     */
    private static boolean cacheMenuEnabled = true;
    /**
     * True while the track-info dialog (id 2) is showing. Its OK button and cancel reset it, and
     * it decides whether onPrepareDialog fills the view and whether its scroll offset is saved.
     */
    boolean showingTrackInfo;
    /**
     * The trackInfo strings feed the sections of dialog 2. showTrackInfo fills them and onCreate
     * restores them. A null or empty value hides that section's heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the description's scroll view; captured in onSaveInstanceState and
     * reapplied after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Running track-info fetch. It is cancelled when the progress dialog is cancelled and in
     * onDestroy, and showTrackInfo clears it once a result arrives.
     */
    FetchTask infoTask;
    /**
     * URL of the last live-stream fetch that failed. isDifferentHtml compares against it so the
     * same URL is not fetched again; volatile makes the write from the fetch callback visible to
     * other threads.
     */
    volatile String lastBadHtml;
    private AudioService audioService;
    /**
     * serviceBound and serviceBinding together stop onStart and playTrackAt from binding twice.
     * serviceBinding is set before bindService is called, and onStop clears both after unbinding.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    private AudioServiceReceiver audioServiceReceiver;
    private TextView trackTitleView;
    /**
     * Last text put in the track_title view; saved as "StatusText" and shown again in onCreate.
     */
    private String statusText;
    /**
     * -1 means not yet read; onCreate fills it from ActivityKeys.getKey, and the share paths pass
     * it to ActivityKeys.getLabel when they have no track text.
     */
    int listenerCount = -1;
    private int toolbarColor;
    /**
     * -1 means nothing pending. This holds the context group (1, 2 or 3) that asked to save a
     * sound, and pendingPermissionType holds the list position; the permission and settings
     * callbacks map group 1, 2 and 3 to sound type 1, 2 and 4.
     */
    private int pendingPermissionTrack = -1;
    private int pendingPermissionType = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once and reused, so each repeat-mode change replaces the visible text instead of
     * queueing another toast.
     */
    private Toast statusToast = null;
    private int defaultFlagA = -536870913;
    private int defaultFlagB = -536870913;
    /**
     * These flags gate context groups 1 to 3 (set as sound) and group 4 (share); group 4 is only
     * added to the menu while sharingEnabled is true.
     */
    private boolean storagePermissionAsked = false;
    private boolean ringtonePermissionAsked = false;
    private boolean alarmPermissionAsked = false;
    private boolean sharingEnabled = false;
    private boolean showingCacheMenu = false;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Runs when the audio service binds. It adopts or hands over the playlist, restarts cache
     * syncing and plays any pending auto-play track.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The service comes from the binder's reference; the null check on the next branch
            // covers an empty result.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;
            if (playlist != null && audioService != null) {
                final Playlist serviceList = audioService.getPlaylist();
                // A service with no playlist, or an empty one, is given this screen's playlist and
                // made active.
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                } else {
                    // When the service already holds the same playlist, the activity switches to
                    // the service's instance. From then on both share one current index and player
                    // state, and the adapter is repointed to it.
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                }
                // Sync runs again here because the current-track statuses it writes depend on
                // audioService, which was null until now.
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }
                // A pending auto-play index takes precedence over needsScrollToTop. It is played
                // once and reset to -1 so a later reconnect does not replay it.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    needsScrollToTop = false;
                } else if (needsScrollToTop) {
                    playTrackAt(0);
                    needsScrollToTop = false;
                }
            }
            // Menu is rebuilt so goto_current_track visibility reflects the newly bound service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; the audioService reference stays in place until onDestroy.
            serviceBound = false;
        }
    };
    private boolean audioCacheBound;
    private boolean audioCacheStarted;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private CacheController currentTask;
    private CacheSyncTask cacheSyncTask;
    /**
     * Runs when the cache service binds. It loads the cache files, gives the adapter the cache so
     * rows can show download state, and starts a sync.
     */
    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            audioCacheBound = true;
            // The service is pointed at the shared "audio_cache.dat" and then this screen's own
            // cache file is merged in. onStart repeats the same pair when the service is already
            // bound.
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1588470328_658fb6adcc_cache.dat");
            // Marks the audio service active again when it is playing this very playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setActive(true);
            }
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Clearing currentTask and the adapter's cache stops rows from querying a service that
            // is gone.
            audioCacheBound = false;
            currentTask = null;
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheController) null);
            }
        }
    };
    /**
     * Each tick shows or hides the current-time view; visibility 0 is View.VISIBLE and 4 is
     * View.INVISIBLE, and blinkVisible flips after every tick.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkVisible ? 0 : 4);
                blinkVisible = !blinkVisible;
            }
        }
    });
    private boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity. Fetch callbacks post dialog work through it.
     */
    private final Handler mainHandler = new Handler();
    private SeekBar seekBar;
    private TextView timeCurrentView;
    /**
     * Rotation of the default display, recorded in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * List position to auto-play from the launching intent's "AutoPlayTrack" extra; -1 means none.
     */
    private int autoPlayTrack = -1;
    /**
     * Copies the service's playback position into the seek bar and time label. A position of -1
     * shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                int position;
                if (seekBar != null) {
                    position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String text = TimeFormatter.formatTime(position);
                        // The time view is looked up lazily and cached, since it may not be found
                        // until the layout holds it.
                        if (timeCurrentView == null) {
                            timeCurrentView = (TextView) findViewById(R.id.time_current);
                        }
                        if (timeCurrentView != null) {
                            timeCurrentView.setText(text);
                        }
                    } else {
                        seekBar.setProgress(position);
                        if (timeCurrentView == null) {
                            timeCurrentView = (TextView) findViewById(R.id.time_current);
                        }
                        if (timeCurrentView != null) {
                            timeCurrentView.setText("0:00");
                        }
                    }
                    // It re-posts itself every 1000 ms only while the service is playing, so the
                    // updates stop on their own once playback pauses or stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Wraps the play intent in a service PendingIntent. Callers pass a fresh requestCode because
     * PendingIntents whose intents differ only in extras are treated as the same one when the
     * request code also matches.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String autoPlayTitle, int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, index, autoPlayTitle), 0);
    }

    /**
     * Builds a PLAY action for AudioService carrying the track index, player type 2, the playlist
     * id when a playlist exists, and the PlaylistManager action prefix. It also nests a
     * PendingIntent that starts a PlaylistManager load of this screen's playlist JSON.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String autoPlayTitle) {
        Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", index);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1588470328_658fb6adcc_PlaylistManager.getActionPrefix());
        // The title extra is added only when the title is non-empty.
        if (autoPlayTitle != null && !autoPlayTitle.isEmpty()) {
            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TITLE", autoPlayTitle);
        }
        Intent loadIntent = Podcast_1588470328_658fb6adcc_PlaylistManager.createLoadIntent(context, "Podcast_1588470328_658fb6adcc_playlist.json");
        // IdGenerator gives each nested load PendingIntent its own request code.
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, IdGenerator.nextId(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds the share text "listening to" from a track. A title gets a bracketed part built from
     * album, artist and date, then a space and the URL. Example: title "T", empty album, artist
     * "B", no date gives "T (B) " + url. Without a title the label is the URL alone, and with
     * neither it is an empty label.
     */
    private String buildTrackLabel(AudioItem audioItem) {
        String trackLabel = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String date = audioItem.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The bracket is opened only when at least one of album, artist or date is
                // present, so a lone title gets no empty "()".
                if (hasAlbum || hasArtist || hasDate) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        if (hasDate) {
                            // The date string goes through DateParser, then
                            // DateUtils.formatDateTime with the fixed flag value used in all three
                            // date branches.
                            title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                        }
                    } else if (hasArtist) {
                        title = title + artist;
                        if (hasDate) {
                            title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                        }
                    } else if (hasDate) {
                        title = title + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                    }
                    title = title + ")";
                }
                // The title is non-empty at this point, so a single space always separates it from
                // the URL.
                if (title.length() > 0) {
                    title = title + " ";
                }
                trackLabel = title + audioItem.url;
            } else {
                title = audioItem.url;
                if (title != null && title.length() > 0) {
                    trackLabel = audioItem.url;
                }
            }
        }
        return getString(R.string.listening_to, new Object[]{trackLabel});
    }

    /**
     * Stores the pending group and position first so the permission callbacks can finish the job.
     * It calls setAsSound right away if storage writing is already granted (0 is
     * PERMISSION_GRANTED), mapping group 1, 2 and 3 to sound type 1, 2 and 4. Otherwise it shows a
     * rationale dialog or asks for the permission directly.
     */
    private void saveWithPermission(int trackType, int ringtoneType) {
        this.pendingPermissionTrack = trackType;
        this.pendingPermissionType = ringtoneType;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            switch (trackType) {
                case 1:
                    setAsSound(ringtoneType, 1);
                    break;
                case 2:
                    setAsSound(ringtoneType, 2);
                    break;
                case 3:
                    setAsSound(ringtoneType, 4);
                    break;
            }
            // The request is finished, so the pending values go back to -1.
            this.pendingPermissionTrack = -1;
            this.pendingPermissionType = -1;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // -1 is DialogInterface.BUTTON_POSITIVE. The stored group doubles as the
                        // permission request code, and onRequestPermissionsResult switches on it.
                        case -1:
                            ActivityCompat.requestPermissions(Podcast_1588470328_658fb6adcc.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionTrack);
                            return;
                        // Cancel or any other button drops the pending request.
                        default:
                            pendingPermissionTrack = -1;
                            pendingPermissionType = -1;
                            return;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface arg0) {
                    pendingPermissionTrack = -1;
                    pendingPermissionType = -1;
                }
            });
        } else {
            // The group number is the request code, so onRequestPermissionsResult can pick the
            // sound type from it.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, trackType);
        }
    }

    /**
     * Asks the PlaylistManager service to load this screen's playlist JSON, passing maxAge in
     * milliseconds as MAX_AGE_MILLISECS. The result comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.action.LOAD", null, this, Podcast_1588470328_658fb6adcc_PlaylistManager.class);
        loadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", "Podcast_1588470328_658fb6adcc_playlist.json");
        loadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Called from the fetch callbacks. Task state is cleared at once, and the dialog work is
     * posted to the main handler: dialog 3 is removed, the fields are filled and dialog 2 is
     * shown.
     */
    private void showTrackInfo(final AudioItem audioItem, final TrackInfo info) {
        this.infoTask = null;
        this.pendingAudioItem = null;
        if (this.mainHandler != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    String shoutcast;
                    // With no info, or the empty marker, only the item title is shown and the
                    // status section stays empty.
                    if (info == null || info == TrackInfo.empty()) {
                        trackInfoTitle = audioItem.title;
                        shoutcast = "";
                    } else {
                        String newline = System.getProperty("line.separator");
                        // A non-empty stream title is added below the item title after a blank
                        // line.
                        if (info.getTitle().length() > 0) {
                            trackInfoTitle = audioItem.title + newline + newline + info.getTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        // Builds a multi-line status block. A status other than 0 reads online;
                        // then come current and unique listeners, peak, maximum and bitrate, each
                        // on its own line.
                        shoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline + getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)}) + newline + getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.peakListeners)}) + newline + getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.maxListeners)}) + newline + getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.bitrate)});
                    }
                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are cleared, so onPrepareDialog hides those three
                    // sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentHtml(audioItem.url);
                }
            });
        }
    }

    /**
     * The same click handler serves OK and Cancel and tells them apart by the button code; the
     * separate cancel listener handles back presses and touches outside the dialog.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener handler, DialogInterface.OnCancelListener handler2) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).setOnCancelListener(handler2).create().show();
    }

    /**
     * True only for a non-null URL that differs from lastBadHtml. Example: after a fetch error for
     * URL U, lastBadHtml is U, so U returns false and onPrepareDialog shows empty info without
     * fetching again.
     */
    private boolean isDifferentHtml(String badHtml) {
        if (badHtml == null || badHtml.equals(this.lastBadHtml)) {
            return false;
        }
        return true;
    }

    /**
     * On OK it opens the system screen that lets this package write settings, with request code
     * 50. onActivityResult then checks canWriteSettings and resumes saveWithPermission with the
     * stored values.
     */
    private void requestWriteSettingsPermission(int trackType, int ringtoneType) {
        this.pendingPermissionTrack = trackType;
        this.pendingPermissionType = ringtoneType;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -1:
                        Intent settingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        settingsIntent.setData(Uri.parse("package:com.quavafen.kh.zainuddin.mz.offline.lengkap"));
                        startActivityForResult(settingsIntent, 50);
                        return;
                    default:
                        pendingPermissionTrack = -1;
                        pendingPermissionType = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionTrack = -1;
                pendingPermissionType = -1;
            }
        });
    }

    /**
     * Applies the mode to the service and the local playlist, stores its enum name under
     * REPEAT_MODE in shared preferences, and shows a toast only when a non-empty message is given.
     * The options-menu items pass null, so they change the mode silently.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.quavafen.kh.zainuddin.mz.offline.lengkap.SoundBoardActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor spe = sharedPreferences.edit();
            if (spe != null) {
                spe.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the mode is on disk before the toast shows.
                spe.commit();
            }
        }
        if (!(message == null || message.length() <= 0 || message == null || message.length() <= 0)) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", 0);
            }
            if (this.statusToast != null) {
                this.statusToast.setText(message);
                this.statusToast.show();
            }
        }
    }

    // Hands the loaded playlist to the audio service, keeping the service's current track where possible.
    private void syncServicePlaylist(Playlist target) {
        // Does nothing when there is no service or no target. When the service has no playlist,
        // the target is handed over as is.
        if (this.audioService != null && target != null) {
            Playlist source = this.audioService.getPlaylist();
            if (source != null) {
                Playlist.prepare();
                // When the service's playlist matches this.playlist, only the player state is
                // carried over.
                if (!source.matches(this.playlist)) {
                    // A different playlist in the service is left alone, and the target is not
                    // handed over.
                    if (!source.isSamePlaylist(target)) {
                        return;
                    }
                    // Starts from the service's own current index. If that is -1, or the item
                    // there is not the service's current item, it searches the target by item and
                    // then by URL. Without a current item it uses -1.
                    int targetIndex = source.getCurrentIndex();
                    if (targetIndex == -1 || !AudioItem.areSame(source.getItem(targetIndex), this.audioService.getCurrentItem())) {
                        AudioItem saveItem = this.audioService.getCurrentItem();
                        if (saveItem != null) {
                            targetIndex = target.indexOfItem(saveItem);
                            if (targetIndex == -1) {
                                targetIndex = target.indexOfUrl(saveItem.url);
                            }
                        } else {
                            targetIndex = -1;
                        }
                    }
                    // Only a valid index is applied, so a track that is missing from the new list
                    // leaves the target's index unchanged.
                    if (target.isValidIndex(targetIndex)) {
                        target.setCurrentIndex(targetIndex);
                    }
                }
                // The service's player state is copied so the list can show play or pause
                // correctly.
                target.playerState = this.audioService.getPlayerState();
            }
            this.audioService.setPlaylist(target);
            this.audioService.playerType = 2;
        }
    }

    /**
     * Remembers the text for instance-state saving and writes it to track_title, looking the view
     * up lazily after playTrackAt or onStop has cleared the cached one.
     */
    private void showStatusText(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Marks the position current, then, if the adapter yields an item and the service exists,
     * hands the playlist over and starts the service's play action for that index. The index is
     * set on the playlist even when no service is bound yet.
     */
    private void playTrackAt(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        EpisodeAdapter adapter = (EpisodeAdapter) this.recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setActive(true);
            Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", position);
            // A saved cache progress of 0 or more is passed as SEEK_TO, so playback resumes where
            // it stopped; a negative value means nothing was saved.
            if (this.audioCacheService != null) {
                int progress = this.audioCacheService.getProgress(audioItem.url);
                if (progress >= 0) {
                    serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", progress);
                }
            }
            startService(serviceIntent);
            // Cleared so the next status update looks the view up again.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                // Flag 1 is Context.BIND_AUTO_CREATE. The binding is only requested when not
                // already bound, so the connection callback can finish the setup.
                bindService(serviceIntent, this.audioServiceConnection, 1);
            }
        }
    }

    /**
     * Requests that the track at position become a system sound of the given type (1 ringtone, 2
     * notification, 4 alarm). In order it requires mounted external storage, a playlist, an item
     * at that position, a non-live track and, for ringtones, a phone device. Each failure shows
     * its own toast.
     */
    private void setAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getSoundTypeLabel(type)}), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneDevice() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService receives the item, the playlist folder and the type;
                        // it reports back through broadcasts that SetRingtoneReceiver listens for.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getSoundTypeLabel(type)}), Toast.LENGTH_LONG).show();
    }

    /**
     * Maps sound type 1, 2 or 4 to its label. Any other value throws IllegalArgumentException, so
     * callers must stay within those three.
     */
    private String getSoundTypeLabel(int type) {
        final int resId;
        switch (type) {
            case 1:
                resId = R.string.ringtone;
                break;
            case 2:
                resId = R.string.notification_sound;
                break;
            case 4:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Returns "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Builds a playlist template with this screen's folder path, manual expand, repeat OFF, the
     * resolved shuffle mode and the episode activity. It publishes the template through
     * setCurrentPlaylist before starting the EXPAND service with the resource array ids.
     * SAVE_AFTER_EXPANDING asks for the JSON file to be written too.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1588470328_658fb6adcc_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);

        // ---------- Playlist folder path ----------
        playlistExpander.path = "Podcast_1588470328_658fb6adcc/podcast_playlist_55";
        // ---------- Playlist folder path ----------

        playlistExpander.expandMode = Playlist.ExpandMode.MANUAL;
        playlistExpander.shuffleMode = resolveShuffleMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.activityClassName = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc_Episode";
        Podcast_1588470328_658fb6adcc_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        expandIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1588470328_658fb6adcc_track_files);
        expandIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1588470328_658fb6adcc_track_titles);
        expandIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1588470328_658fb6adcc_track_descriptions);
        expandIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1588470328_658fb6adcc_track_types);
        expandIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", "Podcast_1588470328_658fb6adcc_playlist.json");
        expandIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        // The spinner runs until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status stops
        // it.
        startRefreshAnimation();
    }

    /**
     * Creates the adapter once, passing this activity as its listeners, and afterwards only swaps
     * in the playlist and, when bound, the cache. It then restores the saved scroll position and
     * handles any pending auto-play.
     */
    private void bindPlaylistToList() {
        if (this.recyclerView != null) {
            boolean samePlaylist;
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new EpisodeAdapter(this, this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1588470328_658fb6adcc));
            } else {
                EpisodeAdapter adapter = (EpisodeAdapter) this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                    if (this.audioCacheService != null) {
                        adapter.setCache(this.audioCacheService);
                    }
                }
            }
            restoreScrollPosition();
            if (this.playlist != null && this.audioService != null) {
                if (this.autoPlayTrack >= 0) {
                    samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    // Playback starts only when the service is stopped, or paused on another
                    // playlist. Example: paused on this same playlist leaves playback alone, while
                    // paused on another one starts this track.
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                        playTrackAt(this.autoPlayTrack);
                    }
                    this.autoPlayTrack = -1;
                } else if (this.needsScrollToTop) {
                    samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                        playTrackAt(0);
                    }
                } else {
                    // With neither auto-play nor needsScrollToTop pending there is nothing to
                    // clear.
                    return;
                }
                this.needsScrollToTop = false;
            }
        }
    }

    /**
     * Yields SEQUENTIAL here, as the local is set to that constant before the null check.
     */
    private Playlist.ShuffleMode resolveShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode != null) {
            return shuffleMode;
        }
        if (this.playlist != null) {
            return this.playlist.shuffleMode;
        }
        if (this.audioService != null) {
            return this.audioService.getShuffleMode();
        }
        return Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * Scrolls to the "listIndex" stored by savePlayerState in this activity's private preferences;
     * 0 when nothing is saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first completely visible row, or 0 when none is fully visible (-1). With a
     * playlist it also stores its player state name and current index, and commits synchronously.
     */
    private void savePlayerState() {
        if (this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True when the service holds the same playlist as this screen, whether or not it is actually
     * playing.
     */
    private boolean isPlayingPlaylist() {
        if (this.audioService == null || this.playlist == null || !this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
            return false;
        }
        return true;
    }

    /**
     * From API 23 writing system settings needs the user's explicit grant; on older versions it is
     * treated as granted.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * False only when a TelephonyManager exists and reports PHONE_TYPE_NONE (0); no manager counts
     * as a phone.
     */
    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        if (telephonyManager == null || telephonyManager.getPhoneType() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Compares against Environment.MEDIA_MOUNTED, whose value is "mounted".
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item present it expands its action view and clears the pending flag. Without
     * it, refreshAnimating is set so onCreateOptionsMenu starts the animation later.
     */
    private void startRefreshAnimation() {
        boolean z = true;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            z = false;
        }
        this.refreshAnimating = z;
    }

    /**
     * Collapses the action view if there is one and clears any pending start.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.refreshAnimating = false;
    }

    /**
     * Publishes this.playlist through setCurrentPlaylist, then asks PlaylistManager to SAVE it to
     * this screen's JSON file.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.action.SAVE", null, this, Podcast_1588470328_658fb6adcc_PlaylistManager.class);
        saveIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", "Podcast_1588470328_658fb6adcc_playlist.json");
        Podcast_1588470328_658fb6adcc_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(saveIntent);
    }

    /**
     * Opens the episode screen for the tapped row. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
     * instance in the task instead of stacking another. The launch goes through
     * AdManager.showInterstitial with a DelayedIntentAction.
     */
    @Override
    public final void onItemClick(int position) {
        if (position >= 0) {
            Intent audioPlayerIntent = new Intent(this, Podcast_1588470328_658fb6adcc_Episode.class);
            audioPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            audioPlayerIntent.putExtra("TRACK_INDEX", position);
            Podcast_1588470328_658fb6adcc_PlaylistManager.setCurrentPlaylist(this.playlist);
            AdManager.showInterstitial(this, new DelayedIntentAction(this, audioPlayerIntent));
        }
    }

    /**
     * Builds the row context menu. Each item's group id names the action and its item id is the
     * row position, which onContextItemSelected decodes. Remote items not stored locally and not
     * yet cached get download and stream commands; other items get play, pause, stop, rewind and
     * delete commands.
     */
    @Override
    public final void populateItemMenu(ContextMenu menu, int position) {
        if (this.playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.audioCacheService != null) {
                boolean isPlaying = true;
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLocal() && !this.audioCacheService.hasCachedFile(audioItem.url)) {
                    if (cacheMenuEnabled) {
                        boolean showCommand;
                        String Url = audioItem.url;
                        CacheItem.CacheState cacheState = this.audioCacheService != null ? this.audioCacheService.getStatus(Url) : null;
                        // Download commands appear only when the cache state is none of queued,
                        // downloading, downloaded or playing.
                        if (this.audioCacheService != null && cacheState != CacheItem.CacheState.QUEUED && cacheState != CacheItem.CacheState.DOWNLOADING && cacheState != CacheItem.CacheState.DOWNLOADED && cacheState != CacheItem.CacheState.PLAYING) {
                            showCommand = true;
                        } else {
                            showCommand = false;
                        }
                        if (showCommand) {
                            // "Download and play" (11) is also hidden while the URL is streaming;
                            // plain download (12) is not.
                            if (this.audioCacheService.getStatus(audioItem.url) != CacheItem.CacheState.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String url = audioItem.url;
                    boolean isDownloading = this.audioCacheService != null && this.audioCacheService.getStatus(url) == CacheItem.CacheState.DOWNLOADING;
                    if (isDownloading) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    url = audioItem.url;
                    CacheItem.CacheState streamState = this.audioCacheService != null ? this.audioCacheService.getStatus(url) : null;
                    // Stream (14) is offered only when the URL is not streaming, downloading,
                    // downloaded or playing.
                    boolean showPlayCommand = this.audioCacheService != null && streamState != CacheItem.CacheState.STREAMING && streamState != CacheItem.CacheState.DOWNLOADING && streamState != CacheItem.CacheState.DOWNLOADED && streamState != CacheItem.CacheState.PLAYING;
                    if (showPlayCommand) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // isPlaying stays true only when the service holds this playlist and this row
                    // is its current index.
                    if (!(this.audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(position)) {
                        isPlaying = false;
                    }
                    if (isPlaying && this.audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop goes with an active track, and rewind only when the position is past 0.
                    // For any other row, rewind appears when the cache keeps a saved progress
                    // above 0.
                    if (isPlaying && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getProgress(audioItem.url) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(this.audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(position)) {
                        isPlaying = false;
                    }
                    // This branch uses the playlist's stored player state instead of asking the
                    // service.
                    AudioService.PlayerState playerState = playlist.playerState;
                    // Play is offered unless this row is the current one and already Playing.
                    if (!isPlaying || playerState != AudioService.PlayerState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isPlaying) {
                        if (playerState == AudioService.PlayerState.Playing || playerState == AudioService.PlayerState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != AudioService.PlayerState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getProgress(audioItem.url) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete (19) appears only when a cached file exists for the URL.
                    if (audioItem != null && this.audioCacheService.hasCachedFile(audioItem.url)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (this.sharingEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1588470328_658fb6adcc_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Reachability of the "material" parent comes from the shared static checker.
     */
    @Override
    protected boolean isParentReachable() {
        return sharedState.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the code used by requestWriteSettingsPermission. If the grant was given and both
        // pending values are set, saving resumes; otherwise the pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (!(this.pendingPermissionTrack == -1 || this.pendingPermissionType == -1)) {
                    saveWithPermission(this.pendingPermissionTrack, this.pendingPermissionType);
                }
            } else {
                this.pendingPermissionTrack = -1;
                this.pendingPermissionType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport and indicator buttons. Play, pause and stop send actions to the
     * service. Prev and next go through the service when it holds this playlist, and otherwise
     * only move the local index and redraw rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            Intent intent;
            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 2;
                    intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // With no playlist, play starts at index 0.
                    intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    // Each play path logs a "Play" event for this screen through Analytics.
                    Analytics.logEvent("Podcast", "Play", "Podcast_1588470328_658fb6adcc");
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                if (this.resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    String message = this.getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    String message = this.getString(R.string.audio_shuffle_is_off);
                }
            } else if (viewId == R.id.indicator_repeat) {
                // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each
                // with its own toast; a missing playlist counts as OFF.
                switch (this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                }
            }
        }
    }

    /**
     * The item id carries the row position from populateItemMenu; -1 marks an item not built there
     * and goes to super. Every branch handled here returns true, even when its guard skips the
     * action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        AudioItem audioItem;
        Intent intent;
        switch (item.getGroupId()) {
            case 1:
                // Groups 1 to 3 act only when their flag is set. If settings can be written they
                // save now; otherwise the user is asked for the write-settings grant first.
                if (this.storagePermissionAsked) {
                    if (canWriteSettings()) {
                        saveWithPermission(1, index);
                        break;
                    }
                    requestWriteSettingsPermission(1, index);
                }
                break;
            case 2:
                if (this.ringtonePermissionAsked) {
                    if (canWriteSettings()) {
                        saveWithPermission(2, index);
                        break;
                    }
                    requestWriteSettingsPermission(2, index);
                }
                break;
            case 3:
                if (this.alarmPermissionAsked) {
                    if (canWriteSettings()) {
                        saveWithPermission(3, index);
                        break;
                    }
                    requestWriteSettingsPermission(3, index);
                }
                break;
            case 4:
                if (this.sharingEnabled) {
                    intent = null;
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            String message = buildTrackLabel(audioItem);
                            // If the track label is empty, the text falls back to the ActivityKeys
                            // label.
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, new Object[]{ActivityKeys.getLabel(this, this.listenerCount)});
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                        break;
                    }
                }
                break;
            // The item is stored and progress dialog 3 shown; onPrepareDialog for dialog 3 starts
            // the actual fetch.
            case 6:
                if (this.playlist != null) {
                    audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        this.pendingAudioItem = audioItem;
                        showDialog(3);
                        break;
                    }
                }
                break;
            default:
                boolean isSameTrack;
                switch (item.getGroupId()) {
                    case 11:
                        if (this.playlist != null) {
                            audioItem = this.playlist.getItem(index);
                            if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLive()) {
                                // A fresh request code keeps this autoplay PendingIntent apart
                                // from earlier ones for other tracks.
                                int requestCode = IdGenerator.nextId();
                                PendingIntent pendingIntent = Podcast_1588470328_658fb6adcc.createPlayPendingIntent(this, this.playlist, index, audioItem.title, requestCode);
                                if (pendingIntent != null) {
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.downloadWithOptions(audioItem.url, false, true, pendingIntent);
                                    } else {
                                        intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", audioItem.url);
                                        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
                                        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", pendingIntent);
                                        startService(intent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                    Analytics.logEvent("Podcast", "Play", "Podcast_1588470328_658fb6adcc");
                                    break;
                                }
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case 12:
                        if (this.playlist != null) {
                            audioItem = this.playlist.getItem(index);
                            if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLive()) {
                                if (this.audioCacheService != null) {
                                    // Plain download without autoplay; the unbound fallback sends
                                    // AUTOPLAY false.
                                    this.audioCacheService.downloadFile(audioItem.url, false);
                                    break;
                                }
                                intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", audioItem.url);
                                intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
                                startService(intent);
                                break;
                            }
                        }
                        break;
                    case 13:
                        if (!(this.playlist == null || this.audioCacheService == null)) {
                            audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                this.audioCacheService.cancelDownload(audioItem.url);
                                break;
                            }
                        }
                        break;
                    case 14:
                    // Stream and play both go through playTrackAt, which resumes from any saved
                    // cache progress.
                    case 15:
                        playTrackAt(index);
                        getEventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Podcast", "Play", "Podcast_1588470328_658fb6adcc");
                        break;
                    case 16:
                        if (this.audioService != null && this.playlist != null) {
                            // Pause and stop act only when the row is the current track of the
                            // playlist the service holds; other rows are ignored.
                            isSameTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                            if (isSameTrack) {
                                this.audioService.playerType = 2;
                                this.audioService.setActive(true);
                                startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                                break;
                            }
                        }
                        break;
                    case 17:
                        if (this.audioService != null && this.playlist != null) {
                            isSameTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                            if (isSameTrack) {
                                this.audioService.playerType = 2;
                                this.audioService.setActive(true);
                                startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                                break;
                            }
                        }
                        break;
                    case 18:
                        if (this.audioService != null && this.playlist != null) {
                            boolean rewound = false;
                            // For the current track, rewinding seeks the service to 0 and clears
                            // the saved progress. For any other row it only clears the saved
                            // progress, which needs the cache service. Rows redraw only when
                            // something was rewound.
                            isSameTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                            if (isSameTrack) {
                                this.audioService.playerType = 2;
                                this.audioService.setActive(true);
                                this.audioService.seekTo(0);
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.setProgress2(playlist.getUrl(index), 0);
                                }
                                rewound = true;
                            } else if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress2(playlist.getUrl(index), 0);
                                rewound = true;
                            }
                            if (rewound) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                        break;
                    case 19:
                        if (this.playlist != null) {
                            audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                // Deletes through the bound cache service, or else starts the
                                // service with a DELETE intent for the URL.
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.deleteFile(audioItem.url);
                                    break;
                                }
                                intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", audioItem.url);
                                startService(intent);
                                break;
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
        }
        return true;
    }

    /**
     * super.onCreate runs first, then the list is set up and saved state restored. After that the
     * playlist comes from one of three paths: an ongoing PlaylistManager job, a load of the saved
     * JSON, or a direct build from resources.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1588470328_658fb6adcc_activity_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.listenerCount == -1) {
            this.listenerCount = ActivityKeys.getKey(this);
        }
        // This local becomes true when a track-info fetch was still running at the time of saving;
        // it is separate from the field of the same name.
        boolean showingTrackInfo = false;
        if (savedState != null) {
            this.showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedState.getString("LastBad7Html");
            this.pendingAudioItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            showingTrackInfo = this.pendingAudioItem != null;
            this.trackInfoTitle = savedState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedState.getString("TrackInfoArtist");
            this.trackInfoYear = savedState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedState.getString("StatusText");
            if (this.statusText != null) {
                showStatusText(this.statusText);
            }
            // A refresh animation requested before recreation is replayed by onCreateOptionsMenu.
            this.refreshAnimating = savedState.getBoolean("StartProgressWhenActionReady");
            this.needsRefresh = savedState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.needsScrollToTop = false;
        // While the manager is still working, no second load is started. On a fresh launch only
        // expandability is computed, and the spinner resumes if an expand is under way.
        if (Podcast_1588470328_658fb6adcc_PlaylistManager.isLoading(this)) {
            if (savedState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1588470328_658fb6adcc_track_types, R.array.Podcast_1588470328_658fb6adcc_track_files);
                this.needsRefresh = this.playlistExpandable;
            }
            if (Podcast_1588470328_658fb6adcc_PlaylistManager.expanding(this)) {
                startRefreshAnimation();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1588470328_658fb6adcc_track_types, R.array.Podcast_1588470328_658fb6adcc_track_files);
            if (this.playlistExpandable) {
                // Example: a fresh launch passes 86400000 ms (24 hours); recreation with the
                // track-info dialog open or a fetch pending passes 0.
                boolean useMaxAge = (this.showingTrackInfo || showingTrackInfo) ? false : true;
                this.needsRefresh = true;
                loadPlaylist(useMaxAge ? 86400000 : 0);
            } else {
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);

                // ---------- Playlist folder path ----------
                playlistExpander.path = "Podcast_1588470328_658fb6adcc/podcast_playlist_55";
                // ---------- Playlist folder path ----------

                Playlist.PlaylistExpander tracksExpander = playlistExpander.loadTracks(this, R.array.Podcast_1588470328_658fb6adcc_track_files, R.array.Podcast_1588470328_658fb6adcc_track_titles, R.array.Podcast_1588470328_658fb6adcc_track_descriptions, R.array.Podcast_1588470328_658fb6adcc_track_types);
                tracksExpander.expandMode = Playlist.ExpandMode.MANUAL;
                tracksExpander.shuffleMode = resolveShuffleMode();
                tracksExpander.repeatMode = Playlist.RepeatMode.OFF;
                tracksExpander.activityClassName = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc_Episode";
                // Non-expandable playlists are built synchronously from the resource arrays and
                // bound to the list at once.
                this.playlist = tracksExpander.build();
                bindPlaylistToList();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so volume keys change media volume on this screen.
        setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Dialog 2 shows the track info; its view is kept in trackInfoView for onPrepareDialog to
     * fill. Dialog 3 is an indeterminate progress dialog shown while the info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface arg0, int arg1) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling stops the fetch and removes the dialog, so onCreateDialog
                        // builds a new one next time.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingAudioItem = null;
                            removeDialog(3);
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
        MenuItem shareItem;
        if (this.shareMenuEnabled) {
            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS.
                shareItem.setShowAsAction(2);
                if (shareItem != null) {
                    shareItem.setShowAsAction(2);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item stays only while needsRefresh holds. Any animation requested before the
        // menu existed starts now that the item is found.
        if (this.needsRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running fetch and drops the service reference before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingAudioItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * z records whether this screen handled the item. A false value falls through to super, and
     * the result is true if either side handled it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean z = true;
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                int index;
                if (!(this.playlist == null || this.audioService == null)) {
                    boolean playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    index = this.playlist.getCurrentIndex();
                    // Goes to the current track only when the service holds this playlist and it
                    // has a current index; otherwise a toast says there is none.
                    if (playing && index != -1) {
                        intent = new Intent(this, Podcast_1588470328_658fb6adcc_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1588470328_658fb6adcc_PlaylistManager.setCurrentPlaylist(this.playlist);
                        startActivity(intent);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            case R.id.refresh:
                // Scroll and player state are saved before expanding so the list position can be
                // restored once the new playlist binds.
                savePlayerState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Podcast", "Refresh", "Podcast_1588470328_658fb6adcc");
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    break;
                }
                z = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    break;
                }
                z = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    break;
                }
                z = false;
                break;
            case R.id.share:
                String message = "";
                String title;
                // The share text prefers the service's now-playing text, unless it equals the
                // no_track string, followed by the current item's URL. Without a service track it
                // uses the playlist's current item, and with nothing at all the ActivityKeys
                // label.
                if (this.audioService == null || !this.audioService.hasCurrentTrack()) {
                    if (this.playlist != null && playlist.getCurrentIndex() != -1) {
                        message = buildTrackLabel(playlist.getCurrentItem());
                    }
                } else {
                    title = this.audioService.getNowPlayingText();
                    if (!(title == null || title.length() <= 0 || title.equals(getString(R.string.no_track)))) {
                        message = getString(R.string.listening_to, new Object[]{title});
                    }
                    AudioItem audioItem = this.audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (message.length() > 0) {
                            title = message + " ";
                        } else {
                            title = message;
                        }
                        message = title + audioItem.url;
                    }
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, new Object[]{ActivityKeys.getLabel(this, this.listenerCount)});
                }
                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", message);
                startActivity(intent);
                break;
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                z = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                z = false;
                break;
            }
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    break;
                }
                break;
            default:
                z = false;
                break;
        }
        if (z || super.onOptionsItemSelected(menuItem)) {
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position and player state each time the screen leaves the foreground.
        savePlayerState();
        this.retainingConfig = false;
    }

    /**
     * For dialog 2, each section is shown or hidden as a heading, divider and text trio, with 8
     * (View.GONE) for empty values and 0 for filled ones. For dialog 3, a fetch is started whose
     * loader depends on the item type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        View heading;
        View divider;
        switch (id) {
            case 2:
                if (this.showingTrackInfo && this.trackInfoView != null) {
                    textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        textView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    heading = this.trackInfoView.findViewById(R.id.artist_heading);
                    divider = this.trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(8);
                        }
                        if (divider != null) {
                            divider.setVisibility(8);
                        }
                        if (textView != null) {
                            textView.setVisibility(8);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(0);
                        }
                        if (divider != null) {
                            divider.setVisibility(0);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoArtist);
                            textView.setVisibility(0);
                        }
                    }
                    heading = this.trackInfoView.findViewById(R.id.album_heading);
                    divider = this.trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(8);
                        }
                        if (divider != null) {
                            divider.setVisibility(8);
                        }
                        if (textView != null) {
                            textView.setVisibility(8);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(0);
                        }
                        if (divider != null) {
                            divider.setVisibility(0);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoAlbum);
                            textView.setVisibility(0);
                        }
                    }
                    heading = this.trackInfoView.findViewById(R.id.year_heading);
                    divider = this.trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(8);
                        }
                        if (divider != null) {
                            divider.setVisibility(8);
                        }
                        if (textView != null) {
                            textView.setVisibility(8);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(0);
                        }
                        if (divider != null) {
                            divider.setVisibility(0);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoYear);
                            textView.setVisibility(0);
                        }
                    }
                    heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(8);
                        }
                        if (divider != null) {
                            divider.setVisibility(8);
                        }
                        if (textView != null) {
                            textView.setVisibility(8);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(0);
                        }
                        if (divider != null) {
                            divider.setVisibility(0);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoShoutcast);
                            textView.setVisibility(0);
                        }
                    }
                    heading = this.trackInfoView.findViewById(R.id.description_heading);
                    divider = this.trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(8);
                        }
                        if (divider != null) {
                            divider.setVisibility(8);
                        }
                        if (textView != null) {
                            textView.setVisibility(8);
                            break;
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(0);
                        }
                        if (divider != null) {
                            divider.setVisibility(0);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoDescription);
                            textView.setVisibility(0);
                            // Scrolling is posted so it runs after the dialog's layout pass, when
                            // the saved offset can take effect.
                            final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
                break;
            case 3:
                if (this.pendingAudioItem != null) {
                    final AudioItem audioItemBeingMeasured = this.pendingAudioItem;
                    // Live streams use ArtworkLoader unless this URL failed before; a URL that
                    // failed before shows empty info at once without a request.
                    if (audioItemBeingMeasured.type.isLive()) {
                        if (isDifferentHtml(audioItemBeingMeasured.url)) {
                            this.pendingAudioItem = audioItemBeingMeasured;
                            FetchListener listener = new FetchListener() {
                                @Override
                                public final void onFetchComplete(TrackInfo info) {
                                    showTrackInfo(audioItemBeingMeasured, info);
                                }

                                @Override
                                public final void onFetchError(String url) {
                                    // Remembering the failing URL makes isDifferentHtml return
                                    // false for it next time.
                                    lastBadHtml = url;
                                    showTrackInfo(audioItemBeingMeasured, TrackInfo.empty());
                                }
                            };
                            ArtworkLoader artworkLoader = new ArtworkLoader(listener);
                            this.infoTask = artworkLoader;
                            artworkLoader.execute(new String[]{audioItemBeingMeasured.url});
                            break;
                        }
                        showTrackInfo(audioItemBeingMeasured, TrackInfo.empty());
                        break;
                    }
                    this.pendingAudioItem = audioItemBeingMeasured;
                    FetchListener listener = new FetchListener() {
                        @Override
                        public final void onFetchComplete(TrackInfo info) {
                            showTrackInfo(audioItemBeingMeasured, info);
                        }

                        @Override
                        public final void onFetchError(String url) {
                            showTrackInfo(audioItemBeingMeasured, TrackInfo.empty());
                        }
                    };
                    // Asset items are read through an AssetFileDescriptor; every other non-live
                    // item goes to RemoteInfoLoader by URL.
                    if (audioItemBeingMeasured.isAsset()) {
                        AssetInfoLoader assetInfoLoader = new AssetInfoLoader(listener);
                        this.infoTask = assetInfoLoader;
                        try {
                            // The asset path is the folder and URL joined by "/". Example: folder
                            // "F" and url "a.mp3" open "F/a.mp3"; a null or empty folder opens
                            // "a.mp3".
                            assetInfoLoader.execute(new AssetFileDescriptor[]{getAssets().openFd(playlist.folder == null || "".equals(playlist.folder) ? audioItemBeingMeasured.url : playlist.folder + "/" + audioItemBeingMeasured.url)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared, the
                            // progress dialog removed and the URL shown as status text.
                            e.printStackTrace();
                            this.infoTask = null;
                            this.pendingAudioItem = null;
                            if (this.mainHandler != null) {
                                this.mainHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                        showStatusText(audioItemBeingMeasured.url);
                                    }
                                });
                            }
                        }
                        break;
                    }
                    RemoteInfoLoader remoteInfoLoader = new RemoteInfoLoader(listener);
                    this.infoTask = remoteInfoLoader;
                    remoteInfoLoader.execute(new String[]{audioItemBeingMeasured.url});
                    break;
                } else if (this.mainHandler != null) {
                    this.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                    break;
                }
                break;
        }
    }

    /**
     * goto_current_track is visible only when the service holds this playlist and a current index
     * exists.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrentTrackMenuItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrackMenuItem != null) {
            boolean visible = false;
            if (!(this.playlist == null || this.audioService == null)) {
                boolean playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int index = this.playlist.getCurrentIndex();
                visible = playing && index != -1;
            }
            gotoCurrentTrackMenuItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 come from saveWithPermission. A grant (0) sets the stored position as
     * sound type 1, 2 or 4; the pending values are cleared whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsSound(this.pendingPermissionType, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsSound(this.pendingPermissionType, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsSound(this.pendingPermissionType, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionTrack = -1;
        this.pendingPermissionType = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. An EXPANDED status expands again,
        // SAVED reloads the file with a 24-hour maximum age, and any other status does nothing.
        if (this.playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Podcast_1588470328_658fb6adcc_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
                return;
            } else {
                return;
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
     * Flags that the instance is being kept across a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingAudioItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog view only while it is showing; otherwise
        // the last stored value is not written.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshAnimating);
        outState.putBoolean("NeedRefreshAction", this.needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with a START intent unless bound or already binding, then makes sure
     * the cache service is bound. Each receiver is registered only if its field is null, and
     * onStop nulls the fields so the next start registers them again.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!(this.serviceBound || this.serviceBinding)) {
            this.serviceBinding = true;
            Intent startIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
            bindService(startIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Already bound means the cache files are reloaded. Started but not bound means a bind is
        // still in progress, so nothing is done.
        if (this.audioCacheBound || this.audioCacheStarted) {
            if (this.audioCacheBound && this.audioCacheService != null) {
                this.audioCacheService.switchToFile("audio_cache.dat");
                this.audioCacheService.loadAndMerge("Podcast_1588470328_658fb6adcc_cache.dat");
            }
        } else {
            this.audioCacheStarted = true;
            Intent cacheIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started before binding, so it keeps running after this screen
            // unbinds.
            startService(cacheIntent);
            bindService(cacheIntent, this.audioCacheConnection, 65);
        }
        if (this.audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (this.audioCacheServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioCacheServiceReceiver, filter);
            }
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, playlistFilter);
            }
        }
    }

    /**
     * Saves the playlist unless a save is already running, cancels the sync task and unbinds the
     * audio service. It detaches the cache from the adapter and saves the cache if changed, then
     * unbinds the cache service, unregisters all receivers and drops the cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Podcast_1588470328_658fb6adcc_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        // The adapter loses the cache before the service is unbound, so rows stop querying it.
        EpisodeAdapter adapter = (EpisodeAdapter) this.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheController) null);
        }
        AudioCacheService.saveCacheIfChanged(this, this.audioCacheService);
        if (this.audioCacheBound) {
            unbindService(this.audioCacheConnection);
            this.audioCacheBound = false;
            this.audioCacheStarted = false;
            this.audioCacheService = null;
        }
        if (this.audioCacheServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            this.toolbarColor = color;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Walks the playlist in the background and fixes cache entries, setting madeChanges when any
     * entry changes so onPostExecute knows whether to redraw. Both loops check isCancelled on each
     * step, so onStop's cancel ends the walk early.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        CacheSyncTask() {
        }

        @Override
        protected final Boolean doInBackground(Void... arg0) {
            boolean madeChanges = false;
            // The field is read once into a local, so the loop keeps one instance even if onStop
            // clears the field meanwhile.
            final AudioCacheService audioCacheService = Podcast_1588470328_658fb6adcc.this.audioCacheService;
            if (Podcast_1588470328_658fb6adcc.this.playlist == null || audioCacheService == null) {
                return Boolean.valueOf(madeChanges);
            }
            boolean isAutoDownloadEnabled = NetworkChecker.isAutoDownloadEnabled();
            if (audioService != null) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // When the service plays another playlist, an empty item stands in for the current
                // track.
                AudioItem currentTrack = isSamePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                int trackCount = playlist.size();
                for (int trkIndex = 0; trkIndex < trackCount && !isCancelled(); trkIndex++) {
                    AudioItem trk = playlist.getItem(trkIndex);
                    if (trk != null) {
                        String Url = trk.url;
                        boolean isCurrentTrack = trk.isSameItem(currentTrack);
                        if (audioCacheService.isCached(Url)) {
                            boolean isDownloadAvailable = false;
                            CacheItem cacheItem = audioCacheService.getCacheItem(Url);
                            // A pinned entry stays pinned only while its file still exists on
                            // disk with a non-empty name. Otherwise it is unpinned.
                            if (cacheItem.pinned) {
                                isDownloadAvailable = audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                if (!isDownloadAvailable) {
                                    audioCacheService.setPinned(Url, false);
                                    madeChanges = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheState.DOWNLOADED) {
                                isDownloadAvailable = audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                if (isDownloadAvailable) {
                                    audioCacheService.setPinned(Url, true);
                                } else {
                                    audioCacheService.setStatus(Url, CacheItem.CacheState.NONE);
                                }
                                madeChanges = true;
                            }
                            CacheItem.CacheState status = cacheItem.status;
                            // Queued entries start downloading only when auto-download is enabled
                            // and the track is remote and not live.
                            if (isAutoDownloadEnabled && status == CacheItem.CacheState.QUEUED) {
                                if (trk.isRemote() && !trk.type.isLive()) {
                                    audioCacheService.downloadFile(trk.url, false);
                                }
                            } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!isSamePlaylist || !isCurrentTrack)) {
                                audioCacheService.setStatus(Url, CacheItem.CacheState.STOPPED);
                                madeChanges = true;
                            }
                        }
                        // The service's current track gets STREAMING or PLAYING while playing, and
                        // PAUSED while paused.
                        if (isSamePlaylist && isCurrentTrack) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    audioCacheService.setStatus(Url, CacheItem.CacheState.STREAMING);
                                } else {
                                    audioCacheService.setStatus(Url, CacheItem.CacheState.PLAYING);
                                }
                                madeChanges = true;
                            } else if (audioService.isPaused()) {
                                audioCacheService.setStatus(Url, CacheItem.CacheState.PAUSED);
                                madeChanges = true;
                            }
                        }
                    }
                }
                return Boolean.valueOf(madeChanges);
            }
            // Without a service only the pinned and downloaded file checks run; no play statuses
            // are touched.
            int trkCount = playlist.size();
            for (int trkIndex = 0; trkIndex < trkCount && !isCancelled(); trkIndex++) {
                AudioItem trk = playlist.getItem(trkIndex);
                if (trk != null) {
                    String url = trk.url;
                    if (audioCacheService.isCached(url)) {
                        boolean isDownloadAvailable = false;
                        CacheItem cacheItem = audioCacheService.getCacheItem(url);
                        if (cacheItem.pinned) {
                            isDownloadAvailable = audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
                            if (!isDownloadAvailable) {
                                audioCacheService.setPinned(url, false);
                                madeChanges = true;
                            }
                        } else if (cacheItem.status == CacheItem.CacheState.DOWNLOADED) {
                            isDownloadAvailable = audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
                            if (isDownloadAvailable) {
                                audioCacheService.setPinned(url, true);
                            } else {
                                audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                            }
                            madeChanges = true;
                        }
                    }
                }
            }
            return Boolean.valueOf(madeChanges);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean madeChanges) {
            // The list redraws only for a finished, uncancelled run that changed something.
            if (!isCancelled() && madeChanges.booleanValue() && Podcast_1588470328_658fb6adcc.this.recyclerView != null) {
                RecyclerView.Adapter adapter = Podcast_1588470328_658fb6adcc.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Reacts to cache broadcasts. Status changes redraw the list. A deletion of a URL in this
     * playlist shows a toast. A load of either cache file reruns the sync, and errors with a
     * message show a toast.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1588470328_658fb6adcc.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && Podcast_1588470328_658fb6adcc.this.playlist != null) {
                    playlist.indexOfUrl(fromUri);
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && Podcast_1588470328_658fb6adcc.this.playlist != null && playlist.indexOfUrl(fromUri) != -1) {
                    Toast.makeText(Podcast_1588470328_658fb6adcc.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
                // Only the two files this screen uses trigger a resync.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1588470328_658fb6adcc_cache.dat"))) {
                    Podcast_1588470328_658fb6adcc.this.cacheSyncTask = new CacheSyncTask();
                    if (Podcast_1588470328_658fb6adcc.this.cacheSyncTask != null) {
                        Podcast_1588470328_658fb6adcc.this.cacheSyncTask.execute(new Void[0]);
                    }
                    RecyclerView.Adapter adapter = Podcast_1588470328_658fb6adcc.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED".equals(action) && "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1588470328_658fb6adcc.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Ignores every broadcast unless the service holds this playlist. State changes redraw the
     * list, position changes update the seek bar and time label, and error messages go to the
     * status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Podcast_1588470328_658fb6adcc.this.isPlayingPlaylist()) {
                RecyclerView.Adapter adapter;
                int position;
                if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");
                    intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);
                    adapter = Podcast_1588470328_658fb6adcc.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                    if (Podcast_1588470328_658fb6adcc.this.seekBar != null) {
                        // Position comes from the SEEK_POSITION extra, defaulting to 0.
                        position = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION", 0);
                        Podcast_1588470328_658fb6adcc.this.seekBar.setProgress(position);
                        String positionText = TimeFormatter.formatTime(position);
                        if (Podcast_1588470328_658fb6adcc.this.timeCurrentView == null) {
                            Podcast_1588470328_658fb6adcc.this.timeCurrentView = (TextView) Podcast_1588470328_658fb6adcc.this.findViewById(R.id.time_current);
                        }
                        if (Podcast_1588470328_658fb6adcc.this.timeCurrentView != null) {
                            Podcast_1588470328_658fb6adcc.this.timeCurrentView.setText(positionText);
                        }
                    }
                } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    return;
                } else if (!"com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED".equals(action) && "com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        Podcast_1588470328_658fb6adcc.this.showStatusText(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Installs playlists coming from PlaylistManager. LOADED and EXPANDED replace the playlist,
     * reset its modes, sync it into the service and rebind the list. NOT_LOADED falls back to
     * expanding the resources, and an ERROR_EXPANDING status stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist is replaced. It is true when the service has no
                // playlist or holds the same one as the old playlist, so the new one can be handed
                // over.
                boolean isPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                Playlist newPlaylist = Podcast_1588470328_658fb6adcc_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // Incoming playlists always get repeat OFF and the resolved shuffle mode.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    bindPlaylistToList();
                    // A loaded playlist is written back to the JSON file; the EXPANDED path leaves
                    // saving to the manager's SAVE_AFTER_EXPANDING flag.
                    savePlaylist();
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean serviceRunningPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                Playlist newPlaylist = Podcast_1588470328_658fb6adcc_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    bindPlaylistToList();
                    if (serviceRunningPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The spinner stops even when no playlist was delivered.
                stopRefreshAnimation();
            } else if (!"com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc.PlaylistManager.broadcast.ERROR".equals(action)) {
                String playlistStatusString = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS");
                if (playlistStatusString != null) {
                    // Enum.valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    switch (PlaylistStatus.valueOf(playlistStatusString)) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
