/*
 * Shows a podcast's episode list and drives playback, downloads and track details through separate
 * background services. onCreate either builds the playlist from resource arrays or asks the
 * playlist manager service to load or expand it. The answer returns as a local broadcast to
 * PlaylistManagerReceiver, which swaps in the new playlist and refreshes the adapter. onStart
 * binds the audio player and audio cache services and registers four local receivers; the two
 * ServiceConnection callbacks hand the playlist to the player and start a CacheSyncTask that
 * reconciles cache entries with files and player state. onStop undoes these steps, saving the
 * playlist and cache first, and the playlist, audioService and audioCache fields are the state
 * every handler reads and null-checks.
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
 * The activity is its own click listener for the player buttons and its own episode listener for
 * row clicks, context menus and adapter changes, so updateAdapter passes this activity to the
 * EpisodeAdapter constructor. The receivers and service connections are inner classes that read
 * and write the activity's fields directly, so they see the same playlist and service references
 * as the menu handlers.
 */
public class Podcast_1588470328_50dbcba63f extends AndromoActivity implements
        View.OnClickListener,
        EpisodeListeners.OnEpisodeClickListener,
        EpisodeListeners.OnEpisodeContextMenuListener,
        EpisodeAdapter.OnPlaylistChangeListener,
        EpisodeAdapter.OnCacheChangeListener {

    /**
     * Static switch read in onEpisodeContextMenu; while it is true, a remote episode that is not
     * yet downloaded can get the download items (groups 11 and 12), provided canDownload also
     * allows them for its cache state.
     */
    private static boolean downloadEnabled = true;

    /**
     * Shared by every instance of this activity; isParentReachable asks it whether a parent screen
     * can be reached, passing the activity and the "material" string.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    // View references
    protected RecyclerView recyclerView;
    /**
     * Kept so savePlaybackState can read the first fully visible row and restoreScrollPosition can
     * scroll back to it.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Updated by POSITION_CHANGED broadcasts and by progressUpdater; both skip their work while
     * this is null, and onStop clears it.
     */
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;

    // Listeners
    private LocalBroadcastManager localBroadcaster;
    /**
     * Each receiver field is null while unregistered. onStart registers only the null ones and
     * onStop unregisters and clears them, so a start/stop pair never registers the same receiver
     * twice with the local broadcast manager.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    // Audio player service
    private AudioService audioService;
    /**
     * Turns true in onServiceConnected and false when the connection is lost or onStop unbinds.
     */
    private boolean serviceBound = false;
    /**
     * Set before bindService so a second onStart that runs before the connection callback does not
     * send another bind; onStop resets it together with serviceBound.
     */
    private boolean serviceBindRequested = false;

    // Audio cache service
    private AudioCacheService audioCache;
    /**
     * True from the cache connection callback until onStop unbinds or the service disconnects;
     * onStart uses it to choose between binding and just reselecting the cache files.
     */
    private boolean audioCacheBound;
    /**
     * Set when onStart has started the cache service and asked to bind, so the start and bind go
     * out once per start/stop cycle; onStop clears it after unbinding.
     */
    private boolean audioCacheStarted;

    /**
     * Phase of the blinking current-time view; the blinker runnable flips it after each visibility
     * change.
     */
    private boolean blinkVisible = false;

    // Blinker for active track indicator
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each run shows the view when the flag is set and hides it otherwise, then flips the
            // flag, so repeated runs alternate visible and invisible. Nothing happens until
            // timeCurrentView has been looked up.
            if (timeCurrentView != null) {
                if (blinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Resource id looked up once in onCreate (-1 means not yet); AppName.getText turns it into the
     * app name used in the fallback share text when no track can be described.
     */
    int userListenerId = -1;

    // Permissions request
    private int permissionRequestType = -1;
    /**
     * Together with permissionRequestType this remembers which track and which sound request (1
     * ringtone, 2 notification, 3 alarm) a permission flow is for, because the permission and
     * settings callbacks only return a request code. A value of -1 in either field means nothing
     * is pending.
     */
    private int permissionRequestItem = -1;

    /**
     * True when the resource arrays describe a playlist that the playlist manager must expand;
     * kept across recreation and read by onRestart and onStop to reload or save the playlist.
     */
    private boolean playlistExpandable;
    /**
     * Cleared in onCreate; while true, updateAdapter and the player connection start playback at
     * track 0 and then clear it.
     */
    private boolean needsPlaylistRefresh;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; restored from saved state under
     * "NeedRefreshAction".
     */
    private boolean needsRefresh;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * Records that the refresh indicator was asked for before the menu existed, so
     * onCreateOptionsMenu can show it once refreshItem is found; saved under
     * "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;
    /**
     * Menu item whose action view is expanded and collapsed to show that the playlist is
     * refreshing; null while the menu has not been built or has no refresh item.
     */
    private MenuItem refreshItem;
    /**
     * Track index from the "AutoPlayTrack" extra; played once both playlist and player are
     * available, by updateAdapter or the player connection, and reset to -1 after that.
     */
    private int autoPlayTrack = -1;

    /**
     * The playlist on screen. PlaylistManagerReceiver replaces it with the manager's result, and
     * the player connection replaces it with the player's own instance when the player already
     * holds the same playlist.
     */
    private Playlist playlist;

    /**
     * Last text passed to setTrackTitle; saved in onSaveInstanceState and written back to the
     * title view in onCreate.
     */
    private String statusText;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheController loadTask;

    private int textColor = -536870913;
    private int toolbarColor = -536870913;
    /**
     * Stores the swatch given to onToolbarSwatchReady, which ignores -1.
     */
    private int toolbarSwatch;

    // Sound options available in the context menu
    private boolean canSetRingtone = false;
    /**
     * With canSetRingtone and canSetAlarm these gate the sound actions of groups 1, 2 and 3 in
     * onContextItemSelected; a group whose flag is false does nothing.
     */
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;

    // Share options
    private boolean showShareItem = false;
    /**
     * When true, onCreateOptionsMenu shows the share item as an always-visible action with its
     * icon; when false the item is removed from the menu.
     */
    private boolean showShareAction = false;

    // Set to TRUE when the track info dialog box is shown
    boolean showingTrackInfo;

    // Track info dialog box
    private View trackInfoView;

    // Track info data to be shown in the track info dialog box
    int trackInfoScrollY; // Scroll amount
    /**
     * The trackInfo strings hold what the info dialog shows: showTrackInfo fills them,
     * onPrepareDialog copies them into views and hides any section whose string is null or empty,
     * and onSaveInstanceState keeps them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // The track information currently being retrieved from the track info task
    AudioItem pendingTrack;

    // The track info retrieval task currently running
    FetchTask currentLoadTask;

    /**
     * URI of the last live stream whose info fetch gave no result; isNewHtml compares against it
     * so that stream is not fetched again, and it is saved under "LastBad7Html". volatile makes a
     * write on one thread visible to reads on another.
     */
    volatile String lastBadHtml;

    /**
     * Dialog ids passed to showDialog and removeDialog; onCreateDialog and onPrepareDialog switch
     * on them.
     */
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG_ID = 3;

    // Handler to perform delayed tasks
    private final Handler handler = new Handler();

    // Display rotation when the activity was created
    private int displayRotation = -1;

    /**
     * One Toast reused by setRepeatMode; it is created on first use and its text is replaced
     * before each show.
     */
    private Toast toast = null;

    /**
     * Wraps the intent from buildPlayIntent in a service PendingIntent. The caller passes a fresh
     * request code because, with flags 0, getService returns an existing PendingIntent whose
     * intent matches in action and component, keeping that one's old extras; a distinct code keeps
     * each track's extras.
     */
    static PendingIntent buildPlayPendingIntent(
            Context context,
            Playlist playlist,
            int trackIndex,
            String title,
            int requestCode) {
        Intent intent = buildPlayIntent(context, playlist, trackIndex, title);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds the AudioService PLAY intent that download-and-play (group 11) hands to the cache
     * service. It carries the track index, player type 2, the playlist id when a playlist is
     * given, the playlist manager's preference name, an optional title, and a PendingIntent that
     * asks the playlist manager to load the saved playlist file.
     */
    private static Intent buildPlayIntent(
            Context context,
            Playlist playlist,
            int trackIndex,
            String title) {
        Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
        // Without a playlist the intent carries no playlist id, only the track index and the other
        // extras.
        if (playlist != null) {
            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_ID", playlist.id);
        }
        String playlistManagerPrefsName = Podcast_1588470328_50dbcba63f_PlaylistManager.getPrefsName();
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_MANAGER_PREFIX",
                playlistManagerPrefsName);
        // A null or empty title adds no TITLE extra at all.
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1588470328_50dbcba63f_PlaylistManager.createLoadIntent(
                context, "Podcast_1588470328_50dbcba63f_playlist.json");
        // IdGenerator.next gives each load PendingIntent its own request code, so one built
        // earlier is not returned with its old extras.
        PendingIntent pendingIntent =
                PendingIntent.getService(context, IdGenerator.next(), loadIntent, 0);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
        return intent;
    }

    /**
     * Returns the listening_to string filled with "title (artist, album, date) uri", leaving out
     * missing parts. For title "Episode 5", no artist, album "Season 2" and a year, the text is
     * "Episode 5 (Season 2, <date>) <uri>". With no title only the uri is used, and a null item
     * fills the string with an empty description.
     */
    private String describeTrack(AudioItem audioItem) {
        String description = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                description = title;
                // Parentheses are added only when at least one of artist, album or year is
                // present; inside them the parts are joined with ", " in that order.
                if (hasArtist || hasAlbum || hasYear) {
                    description = title + " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasYear) {
                            // The year string goes through DateParser and is shown by DateUtils as
                            // an abbreviated date in the user's locale, not as the raw text.
                            Date date = DateParser.parse(year);
                            description += ", " +
                                    DateUtils.formatDateTime(this, date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            description += ", " +
                                    DateUtils.formatDateTime(this, date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        Date date = DateParser.parse(year);
                        description += DateUtils.formatDateTime(this, date.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    description += ")";
                }
                // The description holds at least the non-empty title here, so a space separates it
                // from the uri appended next.
                if (description.length() > 0) {
                    description += " ";
                }
                description += audioItem.uri;
            } else {
                // Without a title the uri alone is the description, and a null or empty uri leaves
                // it empty.
                String file = audioItem.uri;
                if (file != null && file.length() > 0) {
                    description = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Storage step of setting a track as a sound, reached once system settings can be written. The
     * pending type and track are stored first so later callbacks can finish the request. Without
     * storage write permission the user gets a rationale dialog whose OK requests it, or the
     * request goes out at once; the answer reaches onRequestPermissionsResult with requestType as
     * its code. With permission already held, setTrackAsSound runs now.
     */
    private void requestSoundPermission(int requestType, int selectedItem) {
        permissionRequestType = requestType;
        permissionRequestItem = selectedItem;
        int writePermissionResult = ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermissionResult != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is true after the user has denied the
            // permission once without asking not to be asked again; only then is the explanation
            // shown before the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is read from the field when the button is
                                // pressed, which holds the type stored when this method began.
                                ActivityCompat.requestPermissions(Podcast_1588470328_50dbcba63f.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Declining the explanation clears the pending request, so a later
                                // callback finds nothing to continue.
                                permissionRequestType = -1;
                                permissionRequestItem = -1;
                                break;
                            default:
                                permissionRequestType = -1;
                                permissionRequestItem = -1;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestType = -1;
                        permissionRequestItem = -1;
                    }
                };
                String message = getString(R.string.file_save_permission_request);
                // Both dialog buttons go to the same listener, which tells them apart by the
                // button argument.
                showConfirmDialog(message, listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);
            }
        } else {
            // Request types map to sound types: 1 gives 1 (ringtone), 2 gives 2 (notification), 3
            // gives 4 (alarm), matching getSoundTypeName. Any other type sets nothing, and the
            // pending request is cleared either way.
            switch (requestType) {
                case 1:
                    setTrackAsSound(selectedItem, 1);
                    break;
                case 2:
                    setTrackAsSound(selectedItem, 2);
                    break;
                case 3:
                    setTrackAsSound(selectedItem, 4);
                    break;
            }
            permissionRequestType = -1;
            permissionRequestItem = -1;
        }
    }

    /**
     * Asks the playlist manager service to LOAD the saved playlist file, passing the oldest cached
     * copy it should accept in milliseconds. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED at PlaylistManagerReceiver; onCreate passes one day or 0, onRestart one
     * day.
     */
    private void loadPlaylist(long cachedPlaylistTimeout) {
        Intent loadIntent = new Intent(
                "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.action.LOAD",
                null, this, Podcast_1588470328_50dbcba63f_PlaylistManager.class);
        loadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME",
                "Podcast_1588470328_50dbcba63f_playlist.json");
        loadIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS",
                cachedPlaylistTimeout);
        startService(loadIntent);
    }

    /**
     * Receives a fetch result, or null or TrackInfo.empty() when nothing could be read. The
     * load-task fields are cleared at once; the dialog work is posted to the handler, which was
     * created with the activity, so it runs on that thread whichever thread delivered the result.
     * The progress dialog is removed and the info dialog shown with freshly filled fields.
     */
    private void showTrackInfo(final AudioItem audioItem, final TrackInfo trackInfo) {
        // Clear load task info
        currentLoadTask = null;
        pendingTrack = null;
        // Show track info dialog box
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean isOnline = true;
                    removeDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
                    // Stream details are shown only for a real result. With a result titled "Live
                    // set", the dialog title becomes the item title, a blank line, then "Live
                    // set"; the stream section lists online or offline, current and unique
                    // listeners, peak, maximum and bitrate on separate lines.
                    if (trackInfo != null && trackInfo != TrackInfo.empty()) {
                        // A streamStatus of 0 is shown as offline; any other value as online.
                        isOnline = trackInfo.streamStatus != 0;
                        String lineFeed = System.getProperty("line.separator");
                        if (trackInfo.getTitle().length() > 0) {
                            trackInfoTitle = audioItem.title + lineFeed + lineFeed + trackInfo.getTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        int resourceId = isOnline ? R.string.metadata_status_online : R.string.metadata_status_offline;
                        trackInfoShoutcast = getString(resourceId) + lineFeed
                                + getString(R.string.metadata_current_listeners, trackInfo.currentListeners,
                                        trackInfo.uniqueListeners) + lineFeed
                                + getString(R.string.metadata_peak_listeners, trackInfo.peakListeners) + lineFeed
                                + getString(R.string.metadata_max_listeners, trackInfo.maxListeners) + lineFeed
                                + getString(R.string.metadata_bitrate, trackInfo.bitrate);
                    } else {
                        // Without stream info the stream string is empty, so onPrepareDialog hides
                        // that section.
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are cleared, so their sections are hidden; this call
                    // supplies only title, stream details and description.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    // A new dialog starts at the top; only a recreated dialog reuses a saved
                    // offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog creates the dialog once through onCreateDialog and calls
                    // onPrepareDialog on every show, which copies these fields into its views.
                    showDialog(TRACK_INFO_DIALOG_ID);
                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * True for a non-null URI that differs from the last one whose stream fetch failed, false for
     * null. Example: after URI A failed, A gives false and any other URI true.
     */
    private boolean isNewHtml(String html) {
        return (html != null) && !html.equals(lastBadHtml);
    }

    /**
     * Applies a repeat mode to the bound player and the shown playlist, stores its enum name under
     * "REPEAT_MODE" in a private preferences file, and shows repeatModeText as a toast when it is
     * non-empty. Menu items pass null and change the mode silently; the repeat indicator passes a
     * message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String repeatModeText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs =
                getSharedPreferences("com.quavafen.kh.zainuddin.mz.offline.lengkap.SoundBoardActivity",
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the stored mode is on disk before this method
                // returns.
                editor.commit();
            }
        }
        if (repeatModeText != null && repeatModeText.length() > 0) {
            if (repeatModeText != null && repeatModeText.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(repeatModeText);
                    toast.show();
                }
            }
        }
    }

    /**
     * Supplies the shuffle mode given to playlists built in onCreate, expanded in expandPlaylist
     * and applied in PlaylistManagerReceiver, and read by the shuffle indicator handler.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row index saved by savePlaybackState under "listIndex", or to row 0 when
     * nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int scrollPosition = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollPosition);
            }
        }
    }

    /**
     * Writes the list position and, when there is a playlist, the player state name and current
     * track index into the activity's private preferences. Nothing is written while layoutManager
     * is null.
     */
    private void savePlaybackState() {
        // Save current scroll position
        if (layoutManager != null) {
            int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible, such
            // as a row taller than the list; 0 is stored instead.
            if (scrollPosition == -1) {
                scrollPosition = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", scrollPosition);
                    if (playlist != null) {
                        // Stored as the enum name so it can be turned back into a player state by
                        // name.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////
    // Activity lifecycle
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the list, restores saved dialog and refresh state, then gets a playlist in one
        // of three ways: loading an expandable playlist through the manager, building a fixed
        // playlist from resource arrays right away, or, when the manager is already loading,
        // waiting for its broadcast. Services are bound later, in onStart.
        super.onCreate(savedInstanceState);
        // Acquire a reference to the system local broadcast manager
        this.localBroadcaster = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1588470328_50dbcba63f_activity_title);
        // Create the scrolling list view manager
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (userListenerId == -1) {
            userListenerId = AppName.getResId(this);
        }
        // Restore saved state
        boolean firstRun = true;
        // Values saved by onSaveInstanceState are read back under the same keys. A saved
        // pendingTrack means a track info fetch was running, so this start is not treated as a
        // first run.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                firstRun = false;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A saved status or error text is put back on the track title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Check if this is a re-entry
        boolean checkCache = true;
        Intent intent = getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra picks a track to start once the playlist and player are
            // ready; -1 means none.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        needsPlaylistRefresh = false;
        // This activity starts a load or builds a playlist itself only when the manager is not
        // already loading one.
        if (!Podcast_1588470328_50dbcba63f_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                    Playlist.isExpandable(
                            this,
                            R.array.Podcast_1588470328_50dbcba63f_track_types,
                            R.array.Podcast_1588470328_50dbcba63f_track_files);
            if (playlistExpandable) {
                needsRefresh = true;
                // The cached playlist is accepted only on a plain first run. Example: a recreation
                // while the info dialog was open has showingTrackInfo true, so checkCache is false
                // and the load asks with a max age of 0 instead of one day.
                checkCache = !(showingTrackInfo || !firstRun);
                long maxAge = 0;
                if (checkCache) {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                }
                loadPlaylist(maxAge);
            } else {
                // Build a new playlist
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                // The same id string expandPlaylist uses, so both paths describe the same
                // playlist.
                playlistExpander.id = "Podcast_1588470328_50dbcba63f/podcast_playlist_53";
                playlistExpander = playlistExpander.fromResources(this,
                        R.array.Podcast_1588470328_50dbcba63f_track_files,
                        R.array.Podcast_1588470328_50dbcba63f_track_titles,
                        R.array.Podcast_1588470328_50dbcba63f_track_descriptions,
                        R.array.Podcast_1588470328_50dbcba63f_track_types);
                // This path sets manual expansion, no repeat and the episode screen class before
                // build() creates the playlist, which updateAdapter then shows.
                playlistExpander.expandMode = Playlist.ExpandMode.MANUAL;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.episodeClassName =
                        "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f_Episode";
                playlist = playlistExpander.build();
                updateAdapter();
            }
        } else {
            // Expandability and the refresh need are worked out here only for a fresh start; after
            // recreation the restored values stand.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(
                                this,
                                R.array.Podcast_1588470328_50dbcba63f_track_types,
                                R.array.Podcast_1588470328_50dbcba63f_track_files);
                needsRefresh = playlistExpandable;
            }
            // While the manager is expanding, the refresh indicator is shown, or deferred until
            // the menu exists.
            if (Podcast_1588470328_50dbcba63f_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        }
        // Allow volume keys to set playback volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Display ad banner
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Rotation at creation time, stored in displayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Display ad banner
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels a running track info fetch and drops the references to the pending track and the
        // player service before the activity is destroyed.
        if (currentLoadTask != null) {
            currentLoadTask.cancel(true);
            currentLoadTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Inflates the list options menu and shapes it. The share item becomes an always-shown action
     * with an icon when showShareAction is set, and is removed otherwise. The refresh item stays
     * only when needsRefresh, and is kept in refreshItem so the indicator can be shown on it; a
     * refresh requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        // Make sure share item shows if needed
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Show refresh item if needed
        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshIndicator();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The superclass overload receives the inflater as well as the menu.
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Handles option items; setting messageSent to false passes the item on to the superclass
     * instead of consuming it. The two shuffle items and any unlisted item go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean messageSent = true;
        int itemId = item.getItemId();
        Intent intent;
        switch (itemId) {
            // The episode screen opens only when the player holds this playlist and it has a
            // current track; otherwise a toast says there is none.
            case R.id.goto_current_track:
                boolean trackShown = false;
                if (playlist != null && audioService != null) {
                    boolean isCurrentSong = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    if (isCurrentSong && trackIndex != -1) {
                        intent = new Intent(this, Podcast_1588470328_50dbcba63f_Episode.class);
                        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an episode screen
                        // already in the task and delivers the intent to it, instead of stacking
                        // another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        // The episode screen receives only the track index; the playlist itself is
                        // shared through the manager's static current playlist.
                        Podcast_1588470328_50dbcba63f_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        trackShown = true;
                    }
                }
                if (!trackShown) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                this.startActivity(intent);
                break;
            case R.id.refresh:
                // Scroll position and player state are saved before the expansion replaces the
                // playlist.
                savePlaybackState();
                expandPlaylist();
                getEventName();
                this.getActivityTitleForAnalytics();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast_1588470328_50dbcba63f");
                break;
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                messageSent = false;
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                messageSent = false;
                break;
            // The repeat items need a playlist; without one they go to the superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    messageSent = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    messageSent = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    messageSent = false;
                }
                break;
            // The share text prefers the player's now-playing text, unless it equals the no_track
            // string, followed by the current item's URI. When the player is not active it
            // describes the playlist's current track, and if both give nothing it names the app.
            case R.id.share:
                String message = "";
                if (audioService != null && audioService.isActive()) {
                    String navInfo = audioService.getNowPlayingText();
                    if (navInfo != null && navInfo.length() > 0) {
                        String none = getString(R.string.no_track);
                        if (!navInfo.equals(none)) {
                            message = getString(R.string.listening_to, navInfo);
                        }
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += currentItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        message = describeTrack(currentItem);
                    }
                }
                if (message.length() == 0) {
                    int id = userListenerId;
                    String appName = AppName.getText(this, id);
                    message = getString(R.string.listening_to, appName);
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                break;
            // Sends the player its own stop action as a service intent.
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            default:
                messageSent = false;
        }
        if (!messageSent) {
            // Pass on to superclass for handling
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The go-to-current-track item is visible only under the same test onOptionsItemSelected
     * applies: the player holds this playlist and the playlist has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set current track option to enabled state if playlist active
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            boolean isCurrentSong = false;
            if ((playlist != null) && (audioService != null)) {
                boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                isCurrentSong = isPlayingList && (trackIndex != -1);
            }
            gotoItem.setVisible(isCurrentSong);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves dialog and refresh state for onCreate. The info dialog's scroll offset is read from
     * its live view only while it is showing; otherwise nothing is written under that key and
     * onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Only expandable playlists react to a restart. The manager's saved status decides: EXPANDED
     * expands again, SAVED reloads with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1588470328_50dbcba63f_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else {
                if (status == PlaylistStatus.SAVED) {
                    long maxAge = DateUtils.DAY_IN_MILLIS;
                    loadPlaylist(maxAge);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves scroll position and player state each time the activity leaves the foreground, then
     * clears retainingConfig.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Save playing position
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Fills the info dialog from the trackInfo fields, or for the progress dialog starts the fetch
     * for pendingTrack. Each info section (artist, album, year, stream, description) has a
     * heading, a divider and a text; all three show when its string is non-empty and become GONE
     * otherwise, so empty sections take no space.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG_ID:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // A null or empty title shows the track_has_no_title text instead of a
                        // blank line.
                        String title = trackInfoTitle;
                        if (title == null || title.length() <= 0) {
                            title = getString(R.string.track_has_no_title);
                        }
                        textView.setText(title);
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // Restore the scroll position of the description
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The restore is posted so it runs after the new description text
                                // has been laid out; scrolling earlier could be limited by the old
                                // content height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case TRACK_INFO_PROGRESS_DIALOG_ID:
                // The progress dialog starts one of three fetches: live streams use ArtworkLoader
                // with the URI, assets use AssetInfoLoader with an asset file descriptor, and
                // other items use RemoteInfoLoader with the URI. Each is stored in currentLoadTask
                // so cancelling the progress dialog can stop it.
                if (pendingTrack != null) {
                    final AudioItem audioItem = pendingTrack;
                    // A live stream whose URI is lastBadHtml is not fetched again; the info dialog
                    // opens at once with no stream details.
                    if (audioItem.type.isLiveStream()) {
                        // Get stream info for a live stream
                        if (isNewHtml(audioItem.uri)) {
                            pendingTrack = audioItem;
                            FetchTask.OnResultListener listener = new FetchTask.OnResultListener() {
                                public void onResult(TrackInfo trackInfo) {
                                    // A null result records the URI as failed and is shown as an
                                    // empty result, so the dialog still opens with title and
                                    // description.
                                    if (trackInfo == null) {
                                        // Remember the URI that returned no stream info
                                        lastBadHtml = audioItem.uri;
                                        trackInfo = TrackInfo.empty();
                                    }
                                    showTrackInfo(audioItem, trackInfo);
                                }
                            };
                            ArtworkLoader loadTask = new ArtworkLoader(listener);
                            currentLoadTask = loadTask;
                            loadTask.execute(audioItem.uri);
                        } else {
                            showTrackInfo(audioItem, TrackInfo.empty());
                        }
                    } else {
                        // Start the requested load task
                        pendingTrack = audioItem;
                        FetchTask.OnResultListener listener = new FetchTask.OnResultListener() {
                            public void onResult(TrackInfo trackInfo) {
                                showTrackInfo(audioItem, trackInfo);
                            }
                        };
                        if (audioItem.isAsset()) {
                            // Load track info from assets
                            AssetInfoLoader loadTask = new AssetInfoLoader(listener);
                            currentLoadTask = loadTask;
                            try {
                                String assetPath = audioItem.uri;
                                // The playlist folder, when set, prefixes the asset path: folder
                                // "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
                                String assetFolder = playlist.folder;
                                if (assetFolder != null && !"".equals(assetFolder)) {
                                    assetPath = assetFolder + "/" + assetPath;
                                }
                                AssetFileDescriptor assetFd = getAssets().openFd(assetPath);
                                loadTask.execute(assetFd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                currentLoadTask = null;
                                pendingTrack = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfo(audioItem, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Load track info from remote host
                            RemoteInfoLoader loadTask = new RemoteInfoLoader(listener);
                            currentLoadTask = loadTask;
                            loadTask.execute(audioItem.uri);
                        }
                    }
                } else {
                    // Without a pending track there is nothing to fetch, so the progress dialog is
                    // removed; the removal is posted rather than done inside this prepare call.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Creates each dialog once. The info dialog's inflated view is kept in trackInfoView so
     * onPrepareDialog and onSaveInstanceState can reach its children; closing it by OK or by
     * cancelling clears showingTrackInfo. Ids other than the two dialogs here go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG_ID:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Clear flag to prevent restore when rotating
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Clear flag to prevent restore when rotating
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case TRACK_INFO_PROGRESS_DIALOG_ID:
                // Indeterminate progress dialog; cancelling it stops the running fetch and forgets
                // the pending track.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // With no running task, cancelling leaves the state and dialog as they
                        // are.
                        if (currentLoadTask != null) {
                            currentLoadTask.cancel(true);
                            currentLoadTask = null;
                            pendingTrack = null;
                            removeDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
                        }
                    }
                });
                break;
            default:
                // Let superclass build the dialog
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Binds the player service, starts and binds the cache service, and registers the four local
     * receivers. The binds complete asynchronously: audioService and audioCache stay null until
     * the ServiceConnection callbacks run, so code in between must cope with null.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Get player type
        playerType = PodcastPreferences.getPlayMode(this);
        // The START intent with player type 2 is used here only for binding; BIND_AUTO_CREATE
        // creates the service if it is not running.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent(
                    "com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is both started and bound, so it keeps running after this activity
        // unbinds; BIND_IMPORTANT asks the system to treat it as important as this client.
        if (!audioCacheBound) {
            if (!audioCacheStarted) {
                audioCacheStarted = true;
                // Start service to cache MP3 audio files if necessary
                Intent startIntent =
                        new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START", null,
                                getApplicationContext(), AudioCacheService.class);
                startService(startIntent);
                bindService(startIntent, cacheServiceConnection,
                        Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            }
        } else {
            // Already bound from an earlier start: the cache selects its shared file and merges
            // this podcast's file again, in the same order as the connection callback.
            if (audioCache != null) {
                audioCache.switchToFile("audio_cache.dat");
                audioCache.loadAndMerge("Podcast_1588470328_50dbcba63f_cache.dat");
            }
        }
        // Listen for cached audio file download complete
        if (audioCacheReceiver == null) {
            // Cache events this activity listens for; AudioCacheServiceReceiver takes no action
            // for CANCELLED.
            IntentFilter downloadFilter =
                    new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
            downloadFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
            downloadFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
            downloadFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED");
            downloadFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
            downloadFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcaster.registerReceiver(audioCacheReceiver, downloadFilter);
            }
        }
        // Listen for audio player state changes
        if (audioServiceReceiver == null) {
            // Player events; AudioServiceReceiver drops any that arrive while the player holds
            // another playlist.
            IntentFilter audioFilter =
                    new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcaster.registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        // Listen for set ringtone request results
        if (ringtoneReceiver == null) {
            // Results of a set-ringtone request sent by setTrackAsSound.
            IntentFilter ringtoneFilter =
                    new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcaster.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        // Listen for load requests
        if (playlistReceiver == null) {
            // Playlist manager results that complete loadPlaylist, expandPlaylist and
            // savePlaylist.
            IntentFilter loadFilter =
                    new IntentFilter(
                            "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadFilter.addAction(
                    "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            loadFilter.addAction(
                    "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            loadFilter.addAction(
                    "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            loadFilter.addAction(
                    "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.ERROR");
            loadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcaster.registerReceiver(playlistReceiver, loadFilter);
            }
        }
    }

    /**
     * Tears down in a fixed order: the playlist is saved and the sync task cancelled while the
     * service references still exist, the cache is saved before audioCache is cleared, and the
     * receivers are unregistered so no broadcast reaches the stopped activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Save playlist if it can be expanded
        if (playlistExpandable) {
            // A save is skipped while the manager is already saving.
            boolean isSaving = Podcast_1588470328_50dbcba63f_PlaylistManager.isSaving(this);
            if (!isSaving) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        // Clear cache data from episode list
        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
        // The adapter stops reading cache state before the cache service is unbound.
        if (adapter != null) {
            adapter.setCacheController(null);
        }
        // Runs before audioCache is set to null below, so changed cache state is written first.
        AudioCacheService.saveCacheIfChanged(this, audioCache);
        if (audioCacheBound) {
            unbindService(cacheServiceConnection);
            audioCacheBound = false;
            audioCacheStarted = false;
            audioCache = null;
        }
        if (audioCacheReceiver != null) {
            localBroadcaster.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcaster.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcaster.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcaster.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // These views are looked up again by id on next use.
        trackTitleView = null;
        seekBar = null;
        // Collapses the refresh indicator and clears any deferred request.
        hideRefreshIndicator();
    }

    @Override
    protected void setContentView() {
        // Layout holding the views this activity finds by id, such as the recycler list, the ad
        // banner container and the track title.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1588470328_50dbcba63f_activity_title);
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

    @Override
    protected boolean isParentReachable() {
        // The parent counts as reachable when the shared checker accepts this activity with the
        // "material" argument.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int toolbarColorFromBackground) {
        // A swatch of -1 leaves the stored swatch unchanged.
        if (swatch != -1) {
            toolbarSwatch = swatch;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private void showConfirmDialog(
            String message, DialogInterface.OnClickListener pressListener, DialogInterface.OnCancelListener cancelListener) {
        // The same listener serves OK and Cancel and tells them apart by the button argument;
        // dismissing the dialog any other way goes to cancelListener.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // Build and show dialog box
        alertBuilder.setMessage(message).setPositiveButton(android.R.string.ok, pressListener)
                .setNegativeButton(android.R.string.cancel, pressListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private static boolean isExternalStorageMounted() {
        // True only when external storage is mounted for reading and writing; a read-only mount
        // reports a different state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean canWriteSettings() {
        // Before Android 6.0 the WRITE_SETTINGS permission is granted at install, so true is
        // returned without a check.
        boolean writeSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            writeSettings = Settings.System.canWrite(this);
        }
        return writeSettings;
    }

    private boolean hasTelephony() {
        // Assumed true when no TelephonyManager is available; otherwise a phone type of NONE means
        // the device has no phone, and setTrackAsSound refuses ringtones.
        boolean hasTelephony = true;
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            hasTelephony = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasTelephony;
    }

    //////////////////////////////////////////////////////////////
    // Callbacks
    //

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        /**
         * Updates the list for cache events: status changes and a loaded cache file redraw it, a
         * deleted file that belongs to this playlist shows a toast, and an error with a message
         * shows that message. Cancellations change nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED".equals(action)
                        || "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE"
                        .equals(action)) {
                    String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0) {
                        if (playlist != null) {
                            playlist.indexOfUri(fromUri);
                        }
                    }
                } else {
                    if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED".equals(action)) {
                        String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
                        if (fromUri != null && fromUri.length() > 0) {
                            // Deletions of files that are not in this playlist show no toast.
                            if (playlist != null && playlist.indexOfUri(fromUri) != -1) {
                                Toast.makeText(Podcast_1588470328_50dbcba63f.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals(action)) {
                            String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
                            // Only the shared cache file or this podcast's cache file starts a new
                            // CacheSyncTask and a redraw; loads of other files are ignored.
                            if (filename != null
                                    && (filename.equals("audio_cache.dat")
                                    || filename.equals("Podcast_1588470328_50dbcba63f_cache.dat"))) {
                                cacheSyncTask = new CacheSyncTask();
                                if (cacheSyncTask != null) {
                                    cacheSyncTask.execute();
                                }
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED".equals(action)) {
                                // Do nothing
                            } else {
                                if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals(action)) {
                                    String message = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
                                    // Error broadcasts with no message text show nothing.
                                    if (message != null && message.length() > 0) {
                                        Toast.makeText(Podcast_1588470328_50dbcba63f.this, message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Handles player events for this playlist: state changes redraw the list, position updates
         * move the seek bar and time text, and errors replace the track title with the message.
         * Text and track change broadcasts need no action here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isPlayingPlaylist is false before the player is bound or while it plays another
            // playlist, so nothing below runs then.
            if (!isPlayingPlaylist()) {
                // Ignore broadcasts about other playlists
                return;
            }
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");
                intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        // The position defaults to 0 when the extra is absent and is formatted by
                        // TimeFormatter for the time text.
                        int seekTo = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekTo);
                        String seekPos = TimeFormatter.formatMillis(seekTo);
                        // The time view is found lazily and kept once found.
                        if (timeCurrentView == null) {
                            timeCurrentView = (TextView) findViewById(R.id.time_current);
                        }
                        if (timeCurrentView != null) {
                            timeCurrentView.setText(seekPos);
                        }
                    }
                } else {
                    if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        // Nothing to update
                    } else {
                        if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
                            // Nothing to update
                        } else {
                            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals(action)) {
                                String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
                                if (errorMessage != null) {
                                    setTrackTitle(errorMessage);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        /**
         * Registered for both results of a set-ringtone request; neither result changes the
         * screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do
            } else {
                if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.ERROR".equals(action)) {
                    // Nothing to do
                }
            }
        }

    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Applies playlist manager results. LOADED and EXPANDED replace the shown playlist with
         * the manager's current one, reset repeat to OFF, apply the shuffle mode, sync it with the
         * player and refresh the adapter and menu; LOADED also saves it again. NOT_LOADED starts
         * an expansion, and an ERROR with status ERROR_EXPANDING hides the refresh indicator.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Worked out against the playlist shown before the swap. A player with no playlist
                // counts as playing this one, so it receives the new playlist.
                boolean isPlayingPlaylist = false;

                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist)) {
                        isPlayingPlaylist = true;
                    }
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // Loading saved playlist
                Playlist loadedPlaylist = Podcast_1588470328_50dbcba63f_PlaylistManager.getCurrentPlaylist();
                // A null current playlist leaves the shown playlist and the player untouched.
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    updateAdapter();
                    // Save verified playlist state
                    savePlaylist();
                    // audioService is non-null whenever this flag is true, since it is set only
                    // inside the null check above.
                    if (isPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    // The menu is rebuilt so the go-to-current-track item matches the new
                    // playlist.
                    supportInvalidateOptionsMenu();
                }
            } else {
                // No acceptable cached copy: the playlist is built again from its sources.
                if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                        .equals(action)) {
                    // Cached playlist was not found, needs refresh
                    expandPlaylist();
                } else {
                    if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                            .equals(action)) {
                        boolean isPlayingPlaylist = false;
                        if (audioService != null) {
                            Playlist servicePlaylist = audioService.getPlaylist();
                            if (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist)) {
                                isPlayingPlaylist = true;
                            }
                        }
                        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                        Playlist.ShuffleMode shuffleMode = getShuffleMode();

                        // Loading newly generated playlist
                        Playlist expandedPlaylist = Podcast_1588470328_50dbcba63f_PlaylistManager.getCurrentPlaylist();
                        if (expandedPlaylist != null) {
                            playlist = expandedPlaylist;
                            playlist.repeatMode = repeatMode;
                            playlist.shuffleMode = shuffleMode;
                            syncWithServicePlaylist(playlist);
                            updateAdapter();
                            if (isPlayingPlaylist) {
                                audioService.setPlaylist(playlist);
                                audioService.playerType = 2;
                            }
                            supportInvalidateOptionsMenu();
                        }
                        // The indicator is hidden even when the manager returned no playlist.
                        hideRefreshIndicator();
                    } else {
                        if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.PLAYLIST_SAVED"
                                .equals(action)) {
                            // Nothing to do
                        } else {
                            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.broadcast.ERROR"
                                    .equals(action)) {
                                String status = intent.getStringExtra(
                                        "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS");
                                if (status != null) {
                                    // valueOf throws IllegalArgumentException for a status name
                                    // that PlaylistStatus does not define.
                                    PlaylistStatus eventStatus = PlaylistStatus.valueOf(status);
                                    switch (eventStatus) {
                                        case ERROR_EXPANDING:
                                            hideRefreshIndicator();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Carries the current track and player state over from the service's playlist
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        // Needs both a bound player and a playlist; otherwise nothing changes. When the player has
        // no playlist, the new one is handed over directly. When it holds the very same instance,
        // only the player state is copied before handing it over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.supportsStateRestore();
                // When the service's playlist is not the new playlist instance, the
                // current track is worked out again from the service. If the service playlist is a
                // different playlist altogether, the method returns here, and the new playlist is
                // not handed to the service.
                if (servicePlaylist != newPlaylist) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Example: the player's playlist is at index 3 but its current item is a
                    // different episode; that item is searched in the new playlist by indexOf,
                    // then by URI, and the found index becomes current if it is valid.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            trackIndex = newPlaylist.indexOf(audioItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist records the player's state, which onEpisodeContextMenu reads
                // back through playlist.playerState.
                newPlaylist.playerState = audioService.getState();
            }
            // The player ends up holding the new playlist with player type 2 in every case except
            // the different-playlist return above.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Runs in the background to bring the cache service's entries in line with the files on disk
     * and with the player, for each item of the shown playlist. doInBackground returns whether
     * anything changed, and onPostExecute then redraws the list unless cancelled. onStop cancels
     * the task, and the loops check isCancelled between items.
     */
    final class CacheSyncTask extends AsyncTask {

        public CacheSyncTask() { }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cache is read once, because onStop may clear the field while this runs.
            AudioCacheService audioCache = Podcast_1588470328_50dbcba63f.this.audioCache;
            // Starts false and turns true when an entry's pin or status is changed. Without a
            // playlist or cache, false is returned and the list is not redrawn.
            boolean reloadCache = false;
            if (playlist != null && audioCache != null) {
                // Queued files are downloaded only while NetworkChecker.isDownloadAllowed reports
                // true.
                boolean downloadOnUsingData = NetworkChecker.isDownloadAllowed();
                boolean isPlayingPlaylist = false;
                if (audioService != null) {
                    isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the player holds another playlist, items are compared with an empty
                    // item, so isCurrentTrack is expected to be false for each of them.
                    AudioItem audioItem = AudioItem.empty();
                    if (isPlayingPlaylist) {
                        audioItem =
                                audioService.getCurrentItem();
                    }
                    reloadCache = false;
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String fileUri = item.uri;
                            boolean isCurrentTrack = item.isSameAs(audioItem);

                            // Check if file is cached
                            if (audioCache.isCached(fileUri)) {
                                CacheItem cacheItem = audioCache.getCacheItem(fileUri);

                                // Ensure that cached files remain pinned as long as they exist
                                if (cacheItem.pinned) {
                                    // Check that pinned file still exists
                                    boolean fileToCache = (audioCache != null
                                            && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                            && new File(audioCache.getFilePath(cacheItem.fileName)).exists());
                                    // The file counts as present only with a non-empty file name
                                    // whose path from getFilePath exists on disk.
                                    if (!fileToCache) {
                                        // Unpin the cache item
                                        audioCache.setPinned(fileUri, false);
                                        reloadCache = true;
                                    }
                                } else {
                                    // A downloaded item that is not pinned is pinned if its file
                                    // exists. If not, it is reset to NONE.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileToCache = (audioCache != null
                                                && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                                && new File(audioCache.getFilePath(cacheItem.fileName)).exists());
                                        if (fileToCache) {
                                            // Pin the cache item
                                            audioCache.setPinned(fileUri, true);
                                        } else {
                                            audioCache.setStatus(fileUri, CacheItem.CacheState.NONE);
                                        }
                                        reloadCache = true;
                                    }
                                }

                                // Check item's cache state
                                CacheItem.CacheState fileState = cacheItem.state;
                                // Example: a QUEUED remote episode with downloads allowed is
                                // handed to downloadFile, while a QUEUED live stream is not. When
                                // downloads are not allowed the else branch runs, which only
                                // touches PLAYING or STREAMING entries.
                                if (downloadOnUsingData && fileState == CacheItem.CacheState.QUEUED) {
                                    // Remote file needs to be cached
                                    if (item.isRemote()) {
                                        if (!item.type.isLiveStream()) {
                                            audioCache.downloadFile(item.uri, false);
                                        }
                                    }
                                } else {

                                    // Unmark files that are no longer playing
                                    if (fileState == CacheItem.CacheState.PLAYING ||
                                            fileState == CacheItem.CacheState.STREAMING) {
                                        // A PLAYING or STREAMING mark stays only on the current
                                        // track of the playlist the player holds; any other such
                                        // entry becomes STOPPED.
                                        if (!isPlayingPlaylist || !isCurrentTrack) {
                                            // Unmark file
                                            audioCache.setStatus(fileUri,
                                                    CacheItem.CacheState.STOPPED);
                                            reloadCache = true;
                                        }
                                    }
                                }
                            }

                            // Check if current item is playing or streaming
                            if (isPlayingPlaylist && isCurrentTrack) {
                                CacheItem.CacheState cacheState;
                                AudioCacheService cacheTarget = audioCache;
                                // Update cache state of currently playing item
                                if (audioService.isPlaying()) {
                                    // The current track's entry mirrors the player: STREAMING or
                                    // PLAYING while playing, PAUSED while paused, left as is when
                                    // stopped. These writes happen on every run, so reloadCache
                                    // comes out true whenever this playlist is playing or paused.
                                    if (audioService.isStreaming()) {
                                        cacheState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        cacheState = CacheItem.CacheState.PLAYING;
                                    }
                                    cacheTarget.setStatus(fileUri, cacheState);
                                    reloadCache = true;
                                } else {
                                    if (audioService.isPaused()) {
                                        cacheState = CacheItem.CacheState.PAUSED;
                                        cacheTarget.setStatus(fileUri, cacheState);
                                        reloadCache = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Player not bound: only the pin rule is applied, with no downloads or playing
                    // marks. The continue statements skip setting reloadCache for entries that
                    // need no change, so an unchanged cache gives false and no redraw.
                    reloadCache = false;
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String fileUri = item.uri;
                            // Check if file is cached
                            if (audioCache.isCached(fileUri)) {
                                CacheItem cacheItem = audioCache.getCacheItem(fileUri);

                                // Ensure that cached files remain pinned as long as they exist
                                if (cacheItem.pinned) {
                                    // Check that pinned file still exists
                                    boolean fileToCache = (audioCache != null
                                            && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                            && new File(audioCache.getFilePath(cacheItem.fileName)).exists());
                                    // A pinned entry whose file is still present needs nothing.
                                    if (fileToCache) {
                                        continue;
                                    }
                                    // Unpin the cache item
                                    audioCache.setPinned(fileUri, false);
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileToCache = (audioCache != null
                                                && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                                && new File(audioCache.getFilePath(cacheItem.fileName)).exists());
                                        if (fileToCache) {
                                            // Pin the cache item
                                            audioCache.setPinned(fileUri, true);
                                        } else {
                                            audioCache.setStatus(fileUri, CacheItem.CacheState.NONE);
                                        }
                                    } else {
                                        // Unpinned entries in states other than DOWNLOADED are
                                        // left alone.
                                        continue;
                                    }
                                }
                                reloadCache = true;
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(reloadCache);
        }

        @Override
        protected void onCancelled() { }

        @Override
        protected void onPostExecute(Object returnValue) {
            // A cancelled task leaves the list as is, even if it found changes.
            Boolean reloadCache = (Boolean) returnValue;
            if (!this.isCancelled()) {
                if (reloadCache) {
                    if (recyclerView != null) {
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * The latest sync task, started by either service connection or by a cache LOADED broadcast;
     * onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * On connect, the player and the shown playlist are matched up. If the player already holds a
     * non-empty copy of this playlist, the activity adopts the player's instance so the list
     * reflects its current track; otherwise the player is given this playlist. A sync task then
     * checks the cache, and a pending auto-play track or a refresh start begins playback.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Register audio service to provide player
            audioService =
                    (AudioService) ((ServiceBinder) service).serviceRef.get();
            // The bind is complete, so onStart will not bind again while this stays true.
            serviceBound = true;
            // Pass playlist to the service
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty player playlist is treated like none and replaced.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setUseCache(true);
                        EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setUseCache(true);
                }
                // Verify cached items
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }
                // An auto-play index takes priority over the refresh start; both are cleared once
                // used.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    needsPlaylistRefresh = false;
                } else {
                    if (needsPlaylistRefresh) {
                        playTrack(0); // Start from the 1st track
                        needsPlaylistRefresh = false;
                    }
                }
            }
            // The menu is rebuilt so the go-to-current-track item reflects the player.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared here; the audioService field keeps its reference.
            serviceBound = false;
        }
    };

    /**
     * On connect, the cache switches to the shared cache file and merges this podcast's entries,
     * the player is told to use the cache if it holds this playlist, the adapter is given the
     * cache for its rows, and a sync task starts. On disconnect the adapter stops showing cache
     * state.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Activate Audio Cache service
            audioCache =
                    (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            audioCacheBound = true;
            // switchToFile runs before loadAndMerge, the same order onStart uses when the cache is
            // already bound.
            audioCache.switchToFile("audio_cache.dat");
            audioCache.loadAndMerge("Podcast_1588470328_50dbcba63f_cache.dat");
            // Pass cache to the player service
            if (audioService != null) {
                if (playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        audioService.setUseCache(true);
                    }
                }
            }
            // Update list view
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheController(audioCache);
            }
            // Verify cached items
            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCacheBound = false;
            loadTask = null;
            // Clear cache information from list view
            EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheController(null);
            }
        }
    };

    //////////////////////////////////////////////////////////////
    // Runnable handlers
    //

    // Timer task to update the player position
    private Runnable progressUpdater = new Runnable() {

        // Shows the player position on the seek bar and time text and, while playing, schedules
        // itself again one second later through seekBar.postDelayed. It stops rescheduling once
        // playback stops or the bar is gone; a position of -1 shows "0:00".
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekTo = audioService.getPosition();
                    seekBar.setProgress(seekTo);
                    String seekPos;
                    if (seekTo != -1) {
                        seekPos = TimeFormatter.formatMillis(seekTo);
                    } else {
                        seekPos = "0:00";
                    }
                    if (timeCurrentView == null) {
                        timeCurrentView = (TextView) findViewById(R.id.time_current);
                    }
                    if (timeCurrentView != null) {
                        timeCurrentView.setText(seekPos);
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    //////////////////////////////////////////////////////////////
    // General methods
    //

    private boolean isPlayingPlaylist() {
        // True when the bound player holds a playlist that isSamePlaylist matches with the shown
        // one; false while either is null.
        boolean isPlayingPlaylist = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            isPlayingPlaylist = playlist.isSamePlaylist(servicePlaylist);
        }
        return isPlayingPlaylist;
    }

    /**
     * With the refresh item present its action view is expanded now; otherwise refreshInProgress
     * records the request and onCreateOptionsMenu shows it when the item is found.
     */
    private void showRefreshIndicator() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Collapses the refresh action view if the item exists, and clears the deferred request in
     * both cases.
     */
    private void hideRefreshIndicator() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshInProgress = false;
    }

    /**
     * Starts a fresh expansion. An empty playlist with this podcast's id, manual expansion, the
     * shuffle mode, no repeat and the episode screen class is published to the manager first; the
     * intent then names the four resource arrays to read and the file to save, and asks for a save
     * after expanding. The answer comes back as PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent expandIntent =
                new Intent(
                        "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.action.EXPAND",
                        null, getApplicationContext(), Podcast_1588470328_50dbcba63f_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.id = "Podcast_1588470328_50dbcba63f/podcast_playlist_53";
        playlistExpander.expandMode = Playlist.ExpandMode.MANUAL;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.episodeClassName =
                "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f_Episode";
        // The template is published before startService, so it is in place before the EXPAND
        // request is sent.
        Podcast_1588470328_50dbcba63f_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        int resId = R.array.Podcast_1588470328_50dbcba63f_track_files;
        expandIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID", resId);
        resId = R.array.Podcast_1588470328_50dbcba63f_track_titles;
        expandIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID", resId);
        resId = R.array.Podcast_1588470328_50dbcba63f_track_descriptions;
        expandIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                resId);
        resId = R.array.Podcast_1588470328_50dbcba63f_track_types;
        expandIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                resId);
        expandIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME",
                "Podcast_1588470328_50dbcba63f_playlist.json");
        expandIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(expandIntent);
        // The indicator stays until PLAYLIST_EXPANDED, an ERROR_EXPANDING status or onStop hides
        // it.
        showRefreshIndicator();
    }

    /**
     * Publishes the shown playlist as the manager's current playlist, then asks the manager to
     * SAVE to the playlist file.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f.PlaylistManager.action.SAVE",
                null, this, Podcast_1588470328_50dbcba63f_PlaylistManager.class);
        saveIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME",
                "Podcast_1588470328_50dbcba63f_playlist.json");
        Podcast_1588470328_50dbcba63f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Shows the current playlist: creates the adapter on first use, otherwise gives the existing
     * one the playlist and, when bound, the cache. It then restores the scroll position and, when
     * both playlist and player exist, starts a requested auto-play track or the refresh start at
     * track 0.
     */
    private void updateAdapter() {
        if (recyclerView == null) {
            return;
        }
        // The first adapter gets audioCache as it is now, possibly null; the cache connection
        // supplies it once bound.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, audioCache,
                    R.layout.podcast_list_row_podcast_1588470328_50dbcba63f));
        } else {
            EpisodeAdapter adapter =
                    (EpisodeAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCache != null) {
                    adapter.setCacheController(audioCache);
                }
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            // The start test reads isStopped() || (isPaused() && !isPlayingList). Example: player
            // paused on this playlist starts nothing; paused on another playlist, or stopped,
            // starts the track.
            if (autoPlayTrack >= 0) {
                boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
                // Start track specified instead of current track
                if (audioService.isStopped() || audioService.isPaused() && !isPlayingList) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no refresh start pending nothing more is done.
                if (!needsPlaylistRefresh) {
                    return;
                }
                boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isPlayingList) {
                    // First position in list
                    playTrack(0);
                }
            }
            needsPlaylistRefresh = false;
        }
    }

    /**
     * Stores the text in statusText so it survives recreation and writes it to the title view,
     * finding the view only when the reference is null.
     */
    private void setTrackTitle(String titleText) {
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * Marks the track as current, takes its row item from the adapter and, when the player is
     * reachable, sends it a play intent for that index that resumes at the position the cache
     * saved. Nothing is sent without an adapter item or a player reference.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = null;
        EpisodeAdapter listAdapter = (EpisodeAdapter) recyclerView.getAdapter();
        if (listAdapter != null) {
            item = (AudioItem) listAdapter.getItem(trackIndex);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setUseCache(true);
                // Setup service intent, which will prime the service for media playback
                Intent audioServiceIntent = new Intent(audioService.getPlayAction(),
                        null, this,
                        audioService.getClass());
                // Set track index
                audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
                // Resume from the position saved in the cache
                if (audioCache != null) {
                    String fileUri = item.uri;
                    int seekPos = audioCache.getProgress(fileUri);
                    // A saved progress below 0 sends no SEEK_TO extra; a saved progress of 90000
                    // is passed on as SEEK_TO 90000.
                    if (seekPos >= 0) {
                        audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", seekPos);
                    }
                }
                startService(audioServiceIntent);
                // Cleared so the next setTrackTitle finds the view again.
                trackTitleView = null;
                // Bind the service to this Activity's lifecycle
                if (!serviceBound) {
                    // When the connection has been lost while audioService is still held, the play
                    // intent also serves as the bind intent.
                    serviceBindRequested = true;
                    bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Handles clicks on the player controls.
     */
    @Override
    public void onClick(View clickedItem) {
        // Play starts the playlist at its current index, or at 0 with no playlist. Previous and
        // next go to the player when it holds this playlist; otherwise they only move the
        // playlist's position and redraw the list, without starting playback.
        Intent audioServiceIntent;
        if (clickedItem != null) {
            int id = clickedItem.getId();
            if (id == R.id.play) {
                // Tell player service to play
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    // Start the playlist
                    audioServiceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Set track index
                    int selectedTrack = playlist != null ? playlist.getCurrentIndex() : 0;
                    audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX",
                            selectedTrack);
                    audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
                    // Send the intent to the service
                    startService(audioServiceIntent);
                    // Record play event
                    getEventName();
                    this.getActivityTitleForAnalytics();
                    Analytics.trackEvent("Podcast", "Play", "Podcast_1588470328_50dbcba63f");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    audioServiceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(audioServiceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    audioServiceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioServiceIntent);
                }
            } else if (id == R.id.prev) {
                // isPlayingPlaylist being true guarantees audioService is non-null in this branch.
                if (isPlayingPlaylist()) {
                    // Tell the service to reset or to play the previous track
                    audioServiceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(audioServiceIntent);
                } else {
                    if (playlist != null) {
                        // Move to the previous track
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    audioServiceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(audioServiceIntent);
                } else {
                    if (playlist != null) {
                        // Advance to the next track
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                String message;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                String message;
                // Each press cycles OFF to ONE_TRACK to ALL_TRACKS to OFF and shows a toast naming
                // the new mode; no playlist or a null mode counts as OFF.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        repeatMode = Playlist.RepeatMode.ONE_TRACK;
                        message = getString(R.string.repeating_current_song);
                        setRepeatMode(repeatMode, message);
                        break;
                    case ONE_TRACK:
                        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                        message = getString(R.string.repeating_all_songs);
                        setRepeatMode(repeatMode, message);
                        break;
                    case ALL_TRACKS:
                        repeatMode = Playlist.RepeatMode.OFF;
                        message = getString(R.string.repeat_is_off);
                        setRepeatMode(repeatMode, message);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onEpisodeClick(int trackIndex) {
        // Negative indexes are ignored. The episode screen receives the index and the playlist is
        // shared through the manager; the intent is handed to AdManager.showInterstitial wrapped
        // in a DelayedIntentAction instead of being started here.
        if (trackIndex < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1588470328_50dbcba63f_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1588470328_50dbcba63f_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.showInterstitial(this, new DelayedIntentAction(this, intent));
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Context menu handler
    //

    private boolean canDownload(String fileUri) {
        // True when a cache is bound and the file is not QUEUED, DOWNLOADING, DOWNLOADED or
        // PLAYING; NONE, STOPPED or STREAMING allow a download. The state is fetched once inside
        // the condition and reused for each comparison.
        CacheItem.CacheState state;
        return audioCache != null
                && (state = audioCache.getStatus(fileUri)) != CacheItem.CacheState.QUEUED
                && state != CacheItem.CacheState.DOWNLOADING
                && state != CacheItem.CacheState.DOWNLOADED
                && state != CacheItem.CacheState.PLAYING;
    }

    /**
     * Same form as canDownload with STREAMING in place of QUEUED: a QUEUED file can still be
     * streamed, a streaming one cannot.
     */
    private boolean canStream(String fileUri) {
        CacheItem.CacheState state;
        return audioCache != null
                && (state = audioCache.getStatus(fileUri)) != CacheItem.CacheState.STREAMING
                && state != CacheItem.CacheState.DOWNLOADING
                && state != CacheItem.CacheState.DOWNLOADED
                && state != CacheItem.CacheState.PLAYING;
    }

    @Override
    public void onEpisodeContextMenu(ContextMenu menu, int trackIndex) {
        // Builds the episode context menu. Each item's group id names the action and its item id
        // is the track index, both read back by onContextItemSelected. Remote items without a
        // downloaded file get download, cancel, stream, pause, stop and rewind choices; other
        // items get play, pause, stop, rewind and delete. Without a bound cache only the header
        // and share item are added.
        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (audioCache != null) {
                    // The row is the playing item only when the player holds this playlist and
                    // this row is its current index.
                    boolean isPlayingItem = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                    // Add remote file options if the file is not downloaded
                    if (item != null && item.isRemote() && !item.isLocal() && !audioCache.hasCachedFile(item.uri)) {
                        if (downloadEnabled) {
                            if (canDownload(item.uri)) {
                                // Download and play is left out while the file is streaming; plain
                                // download is still offered.
                                if (audioCache.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
                                    // Add download and play item
                                    menu.add(11, trackIndex, 0,
                                            R.string.audio_context_menu_download_and_play);
                                }
                                // Add download item
                                menu.add(12, trackIndex, 0,
                                        R.string.audio_context_menu_download);
                            }
                        }
                        // Cancel appears only while the cache reports DOWNLOADING, independent of
                        // the download switch.
                        if (audioCache.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                            // Add cancel download item
                            menu.add(13, trackIndex, 0,
                                    R.string.audio_context_menu_cancel_download);
                        }
                        if (canStream(item.uri)) {
                            menu.add(14, trackIndex, 0,
                                    R.string.audio_context_menu_stream);
                        }
                        if (isPlayingItem && audioService.isPlaying()) {
                            menu.add(16, trackIndex, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        // Rewind is offered when the player is past position 0 on this row, or for
                        // an idle row when the cache has saved progress for it.
                        if (isPlayingItem && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(17, trackIndex, 0,
                                    R.string.audio_context_menu_stop);
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(18, trackIndex, 0,
                                        R.string.audio_context_menu_rewind);
                            }
                        } else if (audioCache.getProgress(item.uri) > 0) {
                            menu.add(18, trackIndex, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // Add all item options
                        AudioService.PlayerState playerState = playlist.playerState;

                        // Add play item
                        if (!isPlayingItem || playerState != AudioService.PlayerState.Playing) {
                            // Play is offered unless this row is the one playing now, so a paused
                            // current row gets play again.
                            menu.add(15, trackIndex, 0,
                                    R.string.audio_context_menu_play);
                        }
                        if (isPlayingItem) {
                            // Add pause item
                            if (playerState == AudioService.PlayerState.Playing
                                    || playerState == AudioService.PlayerState.Preparing) {
                                menu.add(16, trackIndex, 0,
                                        R.string.audio_context_menu_pause);
                            }
                            // Add stop item
                            if (playerState != AudioService.PlayerState.Stopped) {
                                menu.add(17, trackIndex, 0,
                                        R.string.audio_context_menu_stop);
                            }
                            // Add rewind item
                            if (audioService != null
                                    && audioService.getPosition() > 0) {
                                menu.add(18, trackIndex, 0,
                                        R.string.audio_context_menu_rewind);
                            }
                        } else {
                            // Add rewind item
                            if (audioCache.getProgress(item.uri) > 0) {
                                menu.add(18, trackIndex, 0,
                                        R.string.audio_context_menu_rewind);
                            }
                        }
                        // Add delete downloaded file item
                        if (item != null) {
                            // Delete appears only when the cache holds a downloaded file for the
                            // item.
                            if (audioCache.hasCachedFile(item.uri)) {
                                menu.add(19, trackIndex, 0,
                                        R.string.audio_context_menu_delete);
                            }
                        }
                    }
                }
                // Added for every valid row when share items are enabled, whatever the cache
                // state.
                if (showShareItem) {
                    menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
                }

            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Dispatches context menu choices by group id, using the item id as the track index. Item
        // id -1 and unknown groups go to the superclass. Group 6 sets pendingTrack and opens the
        // progress dialog, whose onPrepareDialog starts the fetch.
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        if (groupId == 6) {
            // Show track info
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    pendingTrack = audioItem;
                    showDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
                }
            }
            return true;
        }
        Intent contextIntent = null;
        boolean fileAdded = false;
        boolean trackPlayed = false;
        switch (groupId) {
            case 1:
                // Setting a sound needs the matching flag, then the WRITE_SETTINGS check, then
                // storage permission; each step can pause for the user and resume from a callback.
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        requestSoundPermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        requestSoundPermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        requestSoundPermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (showShareItem) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String shareMessage = describeTrack(audioItem);
                            if (shareMessage.length() == 0) {
                                String appName = AppName.getText(this, userListenerId);
                                shareMessage = getString(R.string.listening_to, appName);
                            }
                            contextIntent = new Intent(Intent.ACTION_SEND);
                            contextIntent.setType("text/plain");
                            contextIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (contextIntent != null) {
                        this.startActivity(contextIntent);
                    }
                }
                break;
            // Download and play applies only to remote, non-live items; the play PendingIntent
            // built here travels to the cache service together with the download request.
            case 11:
                // Download the file and play it when done
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // A fresh request code keeps this PendingIntent from matching one built
                        // for another track.
                        int requestCode = IdGenerator.next();
                        PendingIntent playIntent = buildPlayPendingIntent(this, playlist,
                                itemId, audioItem.title, requestCode);
                        if (playIntent != null) {
                            // With a bound cache the call is direct; otherwise the same request
                            // goes to the cache service as a DOWNLOAD intent with FROM_URI,
                            // AUTOPLAY and AUTOPLAY_INTENT extras.
                            if (audioCache != null) {
                                audioCache.downloadWithOptions(
                                        audioItem.uri, false, true, playIntent);
                            } else {
                                contextIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                contextIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI",
                                        audioItem.uri);
                                contextIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
                                contextIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT",
                                        playIntent);
                                startService(contextIntent);
                            }
                            // trackPlayed makes the code below record an analytics play event.
                            trackPlayed = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                // Download the file without playing it
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // Without a bound cache the download request is sent as a service intent
                        // with AUTOPLAY false.
                        if (audioCache == null) {
                            contextIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            contextIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI",
                                    audioItem.uri);
                            contextIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
                            startService(contextIntent);
                        } else {
                            audioCache.downloadFile(audioItem.uri, false);
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null && audioCache != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCache.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Stream and play share one path through playTrack.
            case 14:
            case 15:
                playTrack(itemId);
                trackPlayed = true;
                break;
            case 16:
                // Pause and stop act only when the row is the current track of the playlist the
                // player holds.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setUseCache(true);
                    // Pause the currently playing track
                    contextIntent = new Intent(
                            audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(contextIntent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setUseCache(true);
                    // Stop the player
                    contextIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(contextIntent);
                }
                break;
            case 18:
                // Rewind: for the playing row the player seeks to 0 and the cached progress is
                // cleared; for any other row only the cached progress is cleared, which needs a
                // bound cache. The list is redrawn when either happened.
                if (audioService != null && playlist != null) {
                    boolean isPlayingItem = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId);
                    if (isPlayingItem) {
                        audioService.playerType = 2;
                        audioService.setUseCache(true);
                        // Reset player
                        audioService.seekTo(0);
                        // Clear cached time offset
                        if (audioCache != null) {
                            audioCache.setProgress(playlist.getUri(itemId), 0);
                        }
                        fileAdded = true;
                    } else if (audioCache != null) {
                        // Clear cached time offset
                        audioCache.setProgress(playlist.getUri(itemId), 0);
                        fileAdded = true;
                    }
                    if (fileAdded) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (audioCache == null) {
                            contextIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            contextIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI",
                                    audioItem.uri);
                            startService(contextIntent);
                        } else {
                            audioCache.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        // One play event is recorded for groups 11, 14 and 15.
        if (trackPlayed) {
            // Record play event
            getEventName();
            this.getActivityTitleForAnalytics();
            Analytics.trackEvent("Podcast", "Play", "Podcast_1588470328_50dbcba63f");
        }
        return true;
    }

    /**
     * Settings step, used when system settings cannot be written. It explains the need, and OK
     * opens the system screen that lets the user allow this package to modify settings, with
     * request code 50. Any other answer or a cancel clears the pending request.
     */
    private void requestWriteSettingsPermission(final int requestType, final int selectedItem) {
        permissionRequestType = requestType;
        permissionRequestItem = selectedItem;
        // Ask the user to allow changing system settings
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + "com.quavafen.kh.zainuddin.mz.offline.lengkap"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        permissionRequestType = -1;
                        permissionRequestItem = -1;
                        break;
                    default:
                        permissionRequestType = -1;
                        permissionRequestItem = -1;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                permissionRequestType = -1;
                permissionRequestItem = -1;
            }
        };
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, listener, cancelListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 returns from the write-settings screen. If the permission is now held
        // and a request is pending, the storage step runs next; otherwise the pending request is
        // dropped. The result code is not consulted.
        switch (requestCode) {
            case 50:
                // Continue the request if WRITE_SETTINGS permission was granted
                if (canWriteSettings()) {
                    if (permissionRequestType != -1 && permissionRequestItem != -1) {
                        requestSoundPermission(permissionRequestType, permissionRequestItem);
                    }
                } else {
                    permissionRequestType = -1;
                    permissionRequestItem = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 are the sound request types from requestSoundPermission. A
        // grant sets the pending track as ringtone (1), notification (2) or alarm (4); a denial or
        // empty result does nothing. The pending request is cleared after every result, including
        // codes passed to the superclass.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(permissionRequestItem, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(permissionRequestItem, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(permissionRequestItem, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        permissionRequestType = -1;
        permissionRequestItem = -1;
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream and, for a ringtone, that the device has telephony; then sends
     * the item, playlist folder and sound type to SetRingtoneService. Each failed check shows its
     * own toast.
     */
    private void setTrackAsSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only ringtones need telephony: type 2 or 4 proceeds on a device without
                        // a phone, while type 1 shows the unable_to_set_ringtone_on_wifi toast.
                        if (hasTelephony() || type != 1) {
                            Intent setRingtoneIntent =
                                    new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra(
                                    "com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra(
                                    "com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            setRingtoneIntent.putExtra(
                                    "com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        } else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps sound types 1, 2 and 4 to the ringtone, notification and alarm names used in toasts;
     * any other type throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int result;
        switch (type) {
            case 1:
                result = R.string.ringtone;
                break;
            case 2:
                result = R.string.notification_sound;
                break;
            case 4:
                result = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(result);
    }

    // Analytics
    private static String getEventName() {
        // Returns "podcast_event".
        return ("Podcast").toLowerCase() + "_event";
    }

}
