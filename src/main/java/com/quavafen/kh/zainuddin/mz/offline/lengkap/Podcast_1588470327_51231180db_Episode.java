/*
 * Shows one podcast episode from a loaded playlist and controls its playback and offline download
 * through two bound services: a playback service and an audio cache service. onStart binds both
 * services and registers three local broadcast receivers, and onStop unbinds and unregisters them,
 * so each service reference can be null between those calls and the code checks it before use.
 * showTrack fills the screen for a playlist index and stores it in trackIndex. Each command, menu
 * check and broadcast filter compares that index against the service's current track and the
 * playlist's current index. Play requests choose between cached, streamed, downloaded-first or
 * local playback and send intents to the playback service. The receivers update the screen only
 * for the episode on display, and seek positions are stored in the cache service so they survive
 * between visits.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class Podcast_1588470327_51231180db_Episode extends AndromoActivity {
    /**
     * Static switch read only by onPrepareOptionsMenu and onCreateContextMenu. When it is false,
     * the options menu hides download, cancel and delete, and the context menu leaves out the
     * download entries.
     */
    private static boolean downloadsEnabled = true;

	// Fields
	int analyticsId = -1;

    // Playlist
    private Playlist playlist;                      // Current playlist
	/**
	 * Playlist index of the episode on screen. It stays -1 until showTrack accepts an index for
	 * which the playlist returns an item. onSaveInstanceState saves it under "Track".
	 */
	private int trackIndex = -1;					// Current track index

    // Parent tag
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	// Receivers
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver is null while unregistered. onStart creates and registers one only when its
	 * field is null, and onStop unregisters it and sets the field back to null, so registrations
	 * never stack.
	 */
	private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Listens for cache-service broadcasts about the current URL: download finished, already
     * cached, deleted, cancelled, error and status change.
     */
    private AudioCacheServiceReceiver audioCacheServiceReceiver;

    // Context menu
    private static final int GROUP_ID = 0;
    /**
     * Context menu command ids, matched in onContextItemSelected; any other id goes to the base
     * class. addMenuItem refuses an id that is already in the menu, so each command appears at
     * most once.
     */
    private static final int COMMAND_ID_PLAY_ANYWAY = 11;
    private static final int COMMAND_ID_DOWNLOAD = 12;
    private static final int COMMAND_ID_CANCEL_DOWNLOAD = 13;
    private static final int COMMAND_ID_STREAM = 14;
    private static final int COMMAND_ID_PLAY = 15;
    private static final int COMMAND_ID_PAUSE = 16;
    private static final int COMMAND_ID_STOP = 17;
    private static final int COMMAND_ID_REWIND = 18;
    private static final int COMMAND_ID_DELETE_FROM_CACHE = 19;

    // Handler
    private final Handler handler = new Handler();

    // Toolbar title
	private int titleColor = -536870913;

    // Toolbar swatch background
    private int toolbarSwatchColor;

    // Audio service connection
    private AudioService audioService;
    /**
     * Set before bindService is called so onStart does not bind a second time while a connection
     * is pending. serviceBound becomes true only when onServiceConnected receives a non-null
     * service, and onStop clears both flags together.
     */
    private boolean serviceBindRequested;
    private boolean serviceBound;
    /**
     * Receives the playback service when a bind made by onStart or startAndBind completes.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        // Takes the service from the binder and reconciles playlists. If the screen already has a
        // playlist, it adopts the service's copy when the tracks match. Otherwise it pushes its
        // own playlist, but only when the service is not Preparing, Playing or Paused, so a
        // running playback is not replaced. If the screen has no playlist, it adopts the service's
        // playlist, but only when that playlist was set with player type 2 by this activity class.
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            audioService = (AudioService)((ServiceBinder)iBinder).serviceReference.get();

            // If service is null we don't continue
            if (audioService == null)
                return;

            // Other stuff
            serviceBound = true;
            // Refreshes the seek bar and the play/pause buttons now that audioService is set. It
            // runs before the reconciliation below, so it compares against the playlist the screen
            // held before any adoption.
            updateSeekBar();

            // Update UI
            if (playlist != null) {
                // A null or empty service playlist is treated as though the service has none,
                // which leads to the else branch that hands over this screen's playlist.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Are the tracks in the service playlist the same as in our playlist?
                    if (playlist.isSameAs(servicePlaylist)) {
                        // Update stored playlist
                        playlist = servicePlaylist;
                    // Is the service currently idle?
                    } else if (servicePlaylist.state != AudioService.PlayerState.Preparing &&
                            servicePlaylist.state != AudioService.PlayerState.Playing &&
                            servicePlaylist.state != AudioService.PlayerState.Paused) {
                        // Update service playlist
                        audioService.setPlaylist(playlist);
                        // Marks the playlist as set with player type 2. The else branch below and
                        // the STATE_CHANGED handler test this value before acting on the service's
                        // state.
                        audioService.playerType = 2;
                    }
                } else {
                    // No playlist in service yet
                    // Update service playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // The menu may have been prepared before the service was bound. Invalidating it
                // makes onPrepareOptionsMenu recompute the go-to-track and download items.
                supportInvalidateOptionsMenu();

                // Blink the time if the current track is paused
                if (audioService != null && playlist.getCurrentIndex() == trackIndex &&
                        audioService.state == AudioService.PlayerState.Paused) {
                    AudioItem currentMediaItem = playlist.getCurrentItem();
                    if (currentMediaItem != null && currentMediaItem.isSameAs(audioService.getCurrentItem())) {
                        startBlink();
                    }
                }
            } else {
                // Get from service
                Playlist servicePlaylist = audioService.getPlaylist();
                // The service playlist is taken only when it is non-empty and was set with player
                // type 2, the same value this screen sets.
                if (servicePlaylist != null && servicePlaylist.size() > 0 &&
                        audioService.getPlayerType() == 2) {
                    // Make sure the current activity is of the same type
                    String currentClassName = Podcast_1588470327_51231180db_Episode.this.getClass().getName();
                    // Accepts a match on the full class name or a substring match on activityName,
                    // so the service's playlist is taken only when it came from this kind of
                    // screen.
                    if (currentClassName.equals(servicePlaylist.activityClassName) ||
                            currentClassName.contains(servicePlaylist.activityName)) {
                        // The service's playlist object becomes the screen's playlist, so its
                        // current index reflects the track the service selected, and showTrack
                        // displays that track.
                        playlist = servicePlaylist;
                        // Show selected track
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        // Clearing audioService sends every guarded method to its no-service branch.
        // serviceBindRequested is left unchanged here.
        public final void onServiceDisconnected(ComponentName componentName)
        {
            serviceBound = false;
            audioService = null;
        }
    };

    // Audio cache service connection
    private AudioCacheService audioCacheService;
    /**
     * Receives the cache service. cacheBound is set before the null check, unlike the playback
     * connection.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The binder's serviceReference may yield null, so everything below is skipped in that
            // case.
            audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).serviceReference.get();
            cacheBound = true;
            if (audioCacheService != null) {
                // The shared cache file is selected first, then this podcast's own cache file is
                // merged into it. onStart repeats the same pair when the binding is still alive.
                audioCacheService.switchToFile("audio_cache.dat");
                audioCacheService.loadAndMerge("Podcast_1588470327_51231180db_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    // The item lookup uses trackIndex, so nothing is restored when no episode has
                    // been shown yet.
                    if (item != null) {
                        // Update cached status
                        updateCacheStatus(item.url);
                        // Get saved offline position?
                        boolean serviceOnTop = audioService != null &&
                                playlist.isSameAs(audioService.getPlaylist()) == true &&
                                audioService.currentTrackIndex == trackIndex;
                        if (!serviceOnTop)
                            restoreCachedProgress(item.url);
                    }
                    // Download disabled?
                    updateMenuItems();
                }
            }
        }

        // Clearing the reference makes every cache-dependent check fall back to NONE or to false
        // until the service is bound again.
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            audioCacheService = null;
        }
    };

    // Audio cache service
    private boolean cacheBindRequested;
    /**
     * Same pattern as the playback flags: bindRequested blocks a duplicate bind while a connection
     * is pending, and onStop clears both flags together.
     */
    private boolean cacheBound;

	// Playback
	private PlayClickListener playClickListener = new PlayClickListener();
    /**
     * updatePlayButtons reuses these two listener instances on the buttons container, switching
     * between them as playback toggles.
     */
    private PauseClickListener pauseClickListener = new PauseClickListener();
    /**
     * Stays STREAM only until onStart reads the play mode from the preferences.
     */
    private PlayMode playerType = PlayMode.STREAM;

	// Labels
	private TextView statusText;
    /**
     * These views are bound lazily through getCurrentTextView, getTotalTextView and
     * updateStatusText. onStop clears statusText and seekBar, so they are looked up again after
     * the activity restarts.
     */
    private TextView timeCurrent;
    private TextView timeTotal;

    // SeekBar
    private SeekBar seekBar;

    // Progress bar
    private ProgressBar downloadProgress;

    // Controls
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    // Menu items
    private MenuItem goToTrackItem;
    /**
     * These references are captured in onCreateOptionsMenu and stay null until the menu exists, so
     * every visibility update checks them for null first.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * With this false, onCreateOptionsMenu removes the share item from the menu.
     */
    private boolean showShareItem = false;

    // Blink timer
    private boolean blinkVisible;
    /**
     * Each tick toggles the current-time label between visible and invisible, so a paused track's
     * time flashes. startBlink starts the timer, and stopBlink stops it and forces the label
     * visible again.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        public void run()
        {
            // While the label is not yet bound, a tick does nothing and the blinkVisible flag does
            // not flip.
            if (timeCurrent != null)
            {
                timeCurrent.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    }
    );
	
	/**
	 * Displays the playlist item at index. It does nothing when there is no playlist or the
	 * playlist returns no item for the index, and trackIndex changes only after an item is found,
	 * so a bad index keeps the previous episode on screen. It is called from the lifecycle
	 * methods, onNewIntent, go-to-track and the TRACK_CHANGED broadcast. It fills the text, then
	 * refreshes the cache status, download progress, saved position, duration, menus, controls and
	 * analytics.
	 */
	private void showTrack(int index)
	{
		// Playlist set?
		if (playlist != null)
		{
			// Get the music file
			AudioItem mediaItem = playlist.getItem(index);
			if (mediaItem != null)
			{
				// Store track index globally for later use
				trackIndex = index;

				// Fields
				String title = mediaItem.title;
				String description = mediaItem.description;
                // artist is never filled in this method, so the artist heading, line and text
                // further down end up hidden. The item's own artist is used only by the share
                // command.
                String artist = "";
                String date = "";

                // Get the formatted time span
                if (mediaItem.date != null && mediaItem.date.length() > 0)
                {
                    // When DateParser cannot parse the date, the raw date string is shown.
                    // Otherwise the date is shown as a time span relative to now, with minute
                    // resolution and the flags given here.
                    Date dateValue = DateParser.parse(mediaItem.date);
                    Date now = new Date();
                    if (dateValue != null)
                        date = DateUtils.getRelativeTimeSpanString(dateValue.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, 327680).toString();
                    else
                        date = mediaItem.date;
                }

				// Title
				TextView titleText = (TextView)findViewById(R.id.title_text);
				if (titleText != null)
					 titleText.setText(title);

                // Track number
                TextView trackText = (TextView)findViewById(R.id.track_text);
                // x_of_y receives a one-based number: index 0 of a 12-item playlist passes 1 and
                // 12.
                if (trackIndex != -1 && playlist != null)
                {
                    String trackTextValue = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackText != null)
                    {
                        trackText.setText(trackTextValue);
                        trackText.setVisibility(View.VISIBLE);
                    }
                }
                else if (trackText != null)
						trackText.setVisibility(View.GONE);

                // Date
                TextView dateText = (TextView)findViewById(R.id.date_text);
                // An item without a date leaves date empty, which hides the date row.
                if (date != null && date.length() > 0)
                {
                    if (dateText != null)
                    {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                }
                else if (dateText != null)
						dateText.setVisibility(View.GONE);

                // Description
                TextView descriptionText = (TextView)findViewById(R.id.description_text);
                // A null description shows the no_description text; an empty string is shown as it
                // is.
                if (descriptionText != null)
                    descriptionText.setText(description == null ? getString(R.string.no_description) : description);

                // Artist
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                if (artist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine!= null)
						artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
				}
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine!= null)
						artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);

                }

                // Update cache status and options menu
                updateCacheStatus(mediaItem.url);

                // Hide download progress if download is not in progress
                CacheItem.CacheState status = getCacheState(mediaItem.url);
                if (status != CacheItem.CacheState.DOWNLOADING)
                    hideDownloadProgress();

				// Get saved offline position?
				restoreCachedProgress(mediaItem.url);

				// Max value
				if (mediaItem.duration > 0)
				{
                    setTotalTime(TimeFormatter.formatSeconds(mediaItem.duration));
                    if (getSeekBar() != null)
                        seekBar.setMax(mediaItem.duration * 1000);
                }

                // Menu items
                updateGoToTrackItem();
                updateMenuItems();

                // Update control buttons
                updateControls();

                // Track in analytics
				getActivityTitleForAnalytics();
                // The event label combines the activity label looked up through analyticsId with
                // the episode title.
                Analytics.track("Podcast (" + ActivityKeys.getLabel(this, analyticsId) + ")", "Show Track", title);
            }
		}
	}
	
	/**
	 * Does nothing without the playback service. It maps the service state to the buttons, the
	 * blink and the status text. For Playing and Stopped, a cache status other than NONE is shown
	 * instead of the generic label, while Paused always shows PAUSED. Unlike the STATE_CHANGED
	 * handler, it reads the service state directly without comparing tracks.
	 */
	private void updateControls()
	{
        if (audioService != null)
        {
            // Show play or pause button
            updatePlayButtons(audioService.isPlaying());

            // Update text
            AudioService.PlayerState state = audioService.getState();
            if (state == AudioService.PlayerState.Playing)
            {
                updateSeekBar();
                stopBlink();
                updateStatusText(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));
            }
            else if (state == AudioService.PlayerState.Paused)
            {
                startBlink();
                updateStatusText(CacheItem.CacheState.PAUSED);
            }
            else if (state == AudioService.PlayerState.Stopped)
            {
                resetProgress();
                stopBlink();
                updateStatusText(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));
            }
            else if (state == AudioService.PlayerState.Preparing)
            {
                stopBlink();
				// Does a playlist exist?
				if (playlist != null)
				{
					// Get the current track
					AudioItem item = playlist.getItem(trackIndex);
					// Does the item exist?
					if (item != null)
					{
						// If the item is stream, display buffering status
						if (item.isStream())
						{
							// Shows "buffering" only for a stream that is not already cached; a
							// cached file starts without a buffering message.
							if (audioCacheService == null || !audioCacheService.hasCachedFile(item.url))
								setStatusMessage(getString(R.string.buffering));
						}
					}
				}
            }
        }
	}

    /**
     * Binds the status label lazily. STOPPED and READY are shown as an empty text, and every other
     * state shows its own label.
     */
    private void updateStatusText(CacheItem.CacheState status)
    {
        // Bind to text fields
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);

        // Set text
        if (statusText != null)
        {
            // Do not display the 'ready' string if the player
            // is stopped or the status is ready
            boolean displayAsEmpty = status == CacheItem.CacheState.STOPPED ||
                    status == CacheItem.CacheState.READY;
            if (displayAsEmpty)
            {
                statusText.setText("");
            }
            else
            {
                String statusString = status.getLabel(this);
                statusText.setText(statusString);
            }
        }
    }

	/**
	 * When showPause is true, the pause button is shown, the play button is hidden and a click on
	 * the buttons container pauses. When it is false, the reverse applies. All three views are
	 * looked up lazily, so a missing view is simply skipped.
	 */
	private void updatePlayButtons(boolean showPause)
	{
        // Bind to play button
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        // Bind to pause button
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        // Bind to buttons view
        if (buttonsView == null)
            buttonsView = (View)findViewById(R.id.buttons);

        // Assign click handler
        if (buttonsView != null)
            buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);

        // Toggle visibility
        if (playButton != null)
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false without the cache service. Otherwise downloading is allowed for any status
     * except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so NONE, CANCELLED and ERROR all allow a
     * download.
     */
    private boolean canDownload(String url)
    {
        if (audioCacheService == null)
            return false;

        CacheItem.CacheState status = audioCacheService.getStatus(url);
        return status != CacheItem.CacheState.QUEUED && status != CacheItem.CacheState.DOWNLOADING &&
                status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING;
    }
	
	/**
	 * Nothing happens unless the playlist selects trackIndex. The playlist is first handed to the
	 * service with autoplay on. An asset or local file is played directly. For a remote stream, a
	 * cached copy is played first; otherwise the STREAM mode streams it, and any other mode
	 * downloads it first when canDownload allows. Without the cache service only a toast appears.
	 */
	private void startPlayback(PlayMode playerType)
	{
        // Select the track in the playlist
        if (playlist != null && playlist.selectTrack(trackIndex))
        {
            // Hand the playlist to the service
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
            {
                if (!item.isAsset() && !item.isLocalFile())
                {
                    if (!item.isResource() && item.isStream())
                    {
                        if (audioCacheService != null)
                        {
                            // Already in the cache, play it
                            if (audioCacheService.hasCachedFile(item.url))
                            {
                                // Each PLAY intent carries the track index, player type 2 and the
                                // current seek bar position as SEEK_TO. The same position is
                                // stored as the file's progress so the screen shows it again
                                // later.
                                Intent audioServiceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY",
                                        null, getApplicationContext(), AudioService.class);
                                audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
                                audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
                                int position = getSeekPosition();
                                audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);
                                audioCacheService.setProgress2(item.url, position);
                                // Guesses the status before the service replies: STREAMING if the
                                // service is already streaming this URL, PLAYING otherwise. The
                                // STATE_CHANGED broadcast updates it afterwards.
                                updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().url) &&
                                        audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                startAndBind(audioServiceIntent);
                                return;
                            }
                            // Stream it
                            if (playerType == PlayMode.STREAM)
                            {
                                Intent audioServiceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY",
                                        null, getApplicationContext(), AudioService.class);
                                audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
                                audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
                                int position = getSeekPosition();
                                audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);
                                audioCacheService.setProgress2(item.url, position);
                                updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().url) &&
                                        audioService.isPlayingCachedFile() ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
                                startAndBind(audioServiceIntent);
                                return;
                            }
                            // Download it first
                            if (canDownload(item.url))
                            {
                                String url = item.url;
                                if (url != null && url.length() > 0)
                                {
                                    if (StorageUtils.isExternalStorageAvailable())
                                    {
                                        audioCacheService.setProgress2(item.url, getSeekPosition());
                                        // Passes true, where the plain download commands pass
                                        // false and send AUTOPLAY false when the service is not
                                        // bound.
                                        if (!audioCacheService.downloadFile(url, true))
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                                return;
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    // Local file, play it directly
                    Intent audioServiceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY",
                            null, getApplicationContext(), AudioService.class);
                    audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
                    audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
                    int position = getSeekPosition();
                    audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);
                    if (audioCacheService != null)
                        audioCacheService.setProgress2(item.url, position);
                    updateStatusText(CacheItem.CacheState.PLAYING);
                    startAndBind(audioServiceIntent);
                }
            }
        }
	}

    /**
     * startService keeps the playback service running apart from the binding. A bind is requested
     * only when not yet bound; when already bound, the seek bar is refreshed at once, because no
     * connection callback will follow.
     */
    private void startAndBind(Intent intent)
    {
        startService(intent);
        if (serviceBound == false) {
            serviceBindRequested = true;
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }
	
	/**
	 * Only acts when the service holds this playlist and is on the shown track. The cache status
	 * is set to PAUSED before the PAUSE intent is sent.
	 */
	private void pausePlayback()
	{
		if (isCurrentTrackPlaying())
		{
            if (audioCacheService != null)
                audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
            // Create service intent
            Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(intent);
		}
	}

    /**
     * onCreateContextMenu can reach the same command from more than one branch; an id already in
     * the menu is left as it is.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resourceStringId)
    {
        if (menu.findItem(id) != null)
            return;
        menu.add(GROUP_ID, id, Menu.NONE, resourceStringId);
    }

    /**
     * Recomputes the download, cancel and delete visibility and invalidates the menu only when at
     * least one of them changed, which avoids rebuilding the menu on every progress broadcast. The
     * cancel item here follows isDownloading, which means DOWNLOADING only, while
     * onPrepareOptionsMenu uses isQueuedOrDownloading once the menu is invalidated. Without the
     * cache service or a playlist all three items are hidden.
     */
    private void updateMenuItems()
    {
        boolean menuChanged = false;
        // Download
        // Cancel download
        // Delete
        if (audioCacheService != null && playlist != null)
        {
            String currentUri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            // isStream is true only for a stream item whose file is not yet cached.
            boolean isStream = item != null && item.isStream() &&
                !audioCacheService.hasCachedFile(currentUri);
            if (downloadItem != null)
            {
                boolean oldVisible = downloadItem.isVisible();
                boolean newVisible = isStream && canDownload(currentUri);
                if (oldVisible != newVisible)
                {
                    downloadItem.setVisible(newVisible);
                    menuChanged = true;
                }
            }
            if (cancelDownloadItem != null)
            {
                boolean oldVisible = cancelDownloadItem.isVisible();
                boolean newVisible = isStream && isDownloading(currentUri);
                if (oldVisible != newVisible)
                {
                    cancelDownloadItem.setVisible(newVisible);
                    menuChanged = true;
                }
            }
            if (deleteItem != null)
            {
                boolean oldVisible = deleteItem.isVisible();
                boolean newVisible = isStream && audioCacheService.hasCachedFile(getCurrentUri());
                if (oldVisible != newVisible)
                {
                    deleteItem.setVisible(newVisible);
                    menuChanged = true;
                }
            }
        }
        else
        {
            if (downloadItem != null && downloadItem.isVisible())
            {
                downloadItem.setVisible(false);
                menuChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
            {
                cancelDownloadItem.setVisible(false);
                menuChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible())
            {
                deleteItem.setVisible(false);
                menuChanged = true;
            }
        }
        if (menuChanged)
            supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // localBroadcastManager is fetched here because onStart registers the receivers with it,
        // and onStart runs after onCreate.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Set the title
		int titleId = R.string.Podcast_1588470327_51231180db_activity_title;
		setToolbarTitle(titleId);

		// Replace music control stub with audio controls
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.episode_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(-1);
			View stubInflated = controlsStub.inflate();
			// If inflation returns no view, the stub is hidden instead of leaving an empty
			// placeholder.
			if (stubInflated == null)
                controlsStub.setVisibility(View.GONE);
		}

        // Bind to play button
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        // Set event handlers
		if (playButton != null)
        {
			playButton.setOnClickListener(playClickListener);
            // Long-pressing play, pause or the buttons container opens the audio context menu
            // built in onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        // Bind to pause button
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        // Set event handlers
		if (pauseButton != null)
        {
			pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        // Bind to buttons view
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            registerForContextMenu(buttonsView);

        // Set up analytics
        if (analyticsId == -1)
            analyticsId = ActivityKeys.getId(this, "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_51231180db");

		// playlist is still null at this point in onCreate, so the restored index is shown by
		// onStart once it fetches the playlist.
		if (savedInstanceState != null)
		{
			// Get the track index and restore position
			int tracValue = savedInstanceState.getInt("Track");
			trackIndex = tracValue;
			if (playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}

        // Get the track index from the intent if playlist is set
        if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
            if (intent != null)
            {
                // This local variable hides the field. showTrack sets the field only if the
                // playlist returns an item for this index.
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                // Reload playlist from the manager
                playlist = Podcast_1588470327_51231180db_PlaylistManager.getLoadedPlaylist();
                showTrack(trackIndex);
            }
        }

        // Load ad
        LinearLayout adContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this call for a delayed ad load.
        AdManager.loadInto(this, adContainer);

        // Set Audio stream type
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set initial color
        applyToolbarColor(-1);
    }
	
	/**
	 * Fetches the loaded playlist, then shows the track from trackIndex or from the intent's
	 * TRACK_INDEX. It reads the play mode, binds the playback service, starts and binds the cache
	 * service, and registers the receivers. Binding completes asynchronously in the connection
	 * callbacks.
	 */
	@Override
    public void onStart()
    {
        super.onStart();

        // Get the loaded playlist from the manager
        if (playlist == null)
            playlist = Podcast_1588470327_51231180db_PlaylistManager.getLoadedPlaylist();

		// Is a playlist set?
		if (playlist != null)
        {
			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
            else
            {
                // Else get the track index from the intent
                Intent intent = getIntent();
                if (intent != null)
                {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1)
                        showTrack(trackIndex);
                }
            }
        }

        // Get play mode from shared preferences
        playerType = PodcastPreferences.getPlayMode(this);

        // Bind audio service
        if (serviceBound == false && serviceBindRequested == false)
        {
            serviceBindRequested = true;
            Intent audioServiceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            audioServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
            // The START intent is only bound here, not started. With BIND_AUTO_CREATE the service
            // exists while bound; startAndBind starts it explicitly when playback begins.
            bindService(audioServiceIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        // Start (if not started) and bind audio cache service
        if (cacheBound == false && cacheBindRequested == false)
        {
            cacheBindRequested = true;
            // Start the service using startService() in order for it to keep
            // running when the service connection is closed and auto start
            // is off.
            Intent serviceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(serviceIntent);
            // Now bind the service so we can communicate with it
            bindService(serviceIntent, cacheServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        }
        else if (cacheBound && audioCacheService != null)
        {
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1588470327_51231180db_cache.dat");
        }

        // Set up receivers
        if (audioServiceReceiver == null)
        {
            // Only these five actions reach the playback receiver. Because they go through
            // LocalBroadcastManager, only broadcasts sent inside this app are delivered.
            IntentFilter intentFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create receiver
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (fileDownloaderReceiver == null)
        {
            // Download progress, cancel and error broadcasts for any URL arrive here; the receiver
            // filters them by the current URL.
            IntentFilter intentFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create receiver
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null)
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
        }

        if (audioCacheServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create receiver
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, intentFilter);
        }

        // Trigger a position update which starts timing
        updateSeekBar();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * The cache is saved while audioCacheService is still set, since it is cleared below. Both
     * bindings are released with their flags reset so the next onStart binds again. The receivers
     * are unregistered so a stopped screen gets no updates, and statusText and seekBar are cleared
     * so later lookups find the views again.
     */
    @Override
	public void onStop()
    {
        super.onStop();

        // Save cache if changes were made
        AudioCacheService.saveCacheIfChanged(this, audioCacheService);

        // Unbind playback service
        if (serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
            audioService = null;
        }

        // Unbind cache service
        if (cacheBound)
        {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        // Dispose receivers
        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Nullify views
        statusText = null;
        seekBar = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

    /**
     * Reuses this instance for a new episode. setIntent makes a later onStart read the new
     * TRACK_INDEX. The latest loaded playlist replaces the current one only when it exists.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            setIntent(intent);
            Playlist loadedPlaylist = Podcast_1588470327_51231180db_PlaylistManager.getLoadedPlaylist();
            if (loadedPlaylist != null)
                playlist = loadedPlaylist;
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1)
                showTrack(index);
        }
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadInto(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
		// Paired with the "Track" read in onCreate.
		savedInstanceState.putInt("Track", trackIndex);
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
	
	@Override
	public void onBackPressed()
	{
		// Back to parent
		finish();
		// finish() is called before the base back handling, which returns to the parent.
		super.onBackPressed();
	}

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
    protected boolean isDetailActivity()
    {
        return true;
    }
	
	@Override
    protected boolean isParentReachable()
    {
		// Passes the fixed string "material" to the shared checker.
		return parentChecker.canReach(this, "material");
    }
	
	@Override
    public String[] getParentClassNamesArray()
    {
		return getResources().getStringArray(R.array.activity_000_classes);
    }
	
	/**
	 * Captures the four item references that the visibility updates use, and removes the share
	 * item unless showShareItem is set. The base class's three-argument variant then adds its
	 * inherited items.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		// Inflate the menu; this adds items to the action bar if it is present
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Find the items
        goToTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareItem)
        {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

	    // Call parent method to insert inherited static menu elements
	    return super.onCreateOptionsMenu(inflater, menu, true);
    }

	/**
	 * Runs on every menu invalidation and sets visibility from the current state rather than
	 * comparing it. Go-to-track appears only when the service holds the same tracks, its playlist
	 * has a selected index, and that index differs from the episode on screen.
	 */
	@Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
        // Show Go To Track only when the service plays another track of this playlist
        if (goToTrackItem != null)
        {
            if (playlist != null && audioService != null)
            {
                boolean playlistSame = playlist.isSameAs(audioService.getPlaylist());
                // When onServiceConnected adopted the service's playlist object, this is the
                // service's own current index.
                int playingTrackIndex = playlist.getCurrentIndex();
                goToTrackItem.setVisible(playlistSame && playingTrackIndex != -1 &&
                                         playingTrackIndex != trackIndex);
            }
            else
            {
                goToTrackItem.setVisible(false);
            }
        }

        if (downloadsEnabled && audioCacheService != null && playlist != null)
        {
            String currentUri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            // As in updateMenuItems, only a stream item that is not yet cached gets
            // download-related items.
            boolean isStream = item != null && item.isStream() &&
                    !audioCacheService.hasCachedFile(currentUri);
            if (downloadItem != null)
                downloadItem.setVisible(isStream && canDownload(currentUri));
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(isStream && isQueuedOrDownloading(currentUri));
            if (deleteItem != null)
                deleteItem.setVisible(isStream && audioCacheService.hasCachedFile(getCurrentUri()));
        }
        else
        {
            if (downloadItem != null)
                downloadItem.setVisible(false);
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(false);
            if (deleteItem != null)
                deleteItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Built fresh on each long press. Without the cache service or a playlist only the header is
     * set. For an uncached stream it offers download-and-play and download when allowed, cancel
     * while queued or downloading, stream when idle, and pause and stop while the service is on
     * this track. Other items get play, pause and stop. Rewind and delete are added after either
     * branch.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (menu == null)
            return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null && playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            boolean isStream = item != null && item.isStream() &&
                    !audioCacheService.hasCachedFile(getCurrentUri());

            if (isStream)
            {
                if (downloadsEnabled && canDownload(getCurrentUri()))
                {
                    addMenuItem(menu, COMMAND_ID_PLAY_ANYWAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, COMMAND_ID_DOWNLOAD, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUri()))
                    addMenuItem(menu, COMMAND_ID_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                String uri = getCurrentUri();
                CacheItem.CacheState status = getCacheState(uri);
                // Streaming is offered only when the status is none of STREAMING, DOWNLOADING,
                // DOWNLOADED, PLAYING or PAUSED.
                boolean canStream = audioCacheService != null &&
                        status != CacheItem.CacheState.STREAMING && status != CacheItem.CacheState.DOWNLOADING &&
                        status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING &&
                        status != CacheItem.CacheState.PAUSED;
                if (canStream)
                    addMenuItem(menu, COMMAND_ID_STREAM, R.string.audio_context_menu_stream);
                if (isCurrentTrackPlaying() && audioService.isPlaying())
                    addMenuItem(menu, COMMAND_ID_PAUSE, R.string.audio_context_menu_pause);
                if (isCurrentTrackPlaying() &&
                        (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, COMMAND_ID_STOP, R.string.audio_context_menu_stop);
            }
            else
            {
                if (audioService == null)
                {
                    if (!(isCurrentTrackPlaying() && audioService.isPlaying()))
                        addMenuItem(menu, COMMAND_ID_PLAY, R.string.audio_context_menu_play);
                }
                else
                {
                    if (!(isCurrentTrackPlaying() && audioService.isPlaying()))
                        addMenuItem(menu, COMMAND_ID_PLAY, R.string.audio_context_menu_play);
                    if (isCurrentTrackPlaying() && audioService.isPlaying())
                        addMenuItem(menu, COMMAND_ID_PAUSE, R.string.audio_context_menu_pause);
                    if (isCurrentTrackPlaying() &&
                            (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, COMMAND_ID_STOP, R.string.audio_context_menu_stop);
                }
            }

            // Rewind
            if (seekBar != null && seekBar.getProgress() > 0)
                addMenuItem(menu, COMMAND_ID_REWIND, R.string.audio_context_menu_rewind);

            // Delete From Cache
            if (audioCacheService.hasCachedFile(getCurrentUri()))
                addMenuItem(menu, COMMAND_ID_DELETE_FROM_CACHE, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Every case returns directly except share, which breaks out of the switch so the shared
     * startActivity at the end launches its SEND intent. Unknown ids go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;

        switch (item.getItemId())
	    {
	    	case R.id.preferences:
			    intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
			    return true;
			case R.id.goto_current_track:
			    if (playlist != null)
			    {
				    // -1 means the playlist has no selected track, which produces the
				    // no_current_track toast.
				    int playingTrackIndex = playlist.getCurrentIndex();
				    if (playingTrackIndex != -1)
					    showTrack(playingTrackIndex);
				    else
					    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				else
				    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return true;
            // Builds the text "title (artist, album, date) url", leaving out absent parts; the
            // date is included only when DateParser can parse it. Example: title "Ep 5" with
            // artist "A", no album and an unparsable date gives "Ep 5 (A)" followed by a space and
            // the URL.
            case R.id.share:
                {
                    // Get the item
                    String itemUriText = "";
                    String activityTitle = getTitle().toString();

                    // Playlist set?
                    if (playlist != null)
                    {
                        // Get the music file
                        AudioItem mediaItem = playlist.getItem(trackIndex);
                        if (mediaItem != null)
                        {
                            String trackTitle = mediaItem.title;
                            String mediaItemUri = mediaItem.url;
                            String artist = mediaItem.artist;
                            String album = mediaItem.album;
                            String date = mediaItem.date;
                            boolean hasArtist = artist != null && artist.length() > 0;
                            boolean hasAlbum = album != null && album.length() > 0;
                            boolean hasDate = date != null && date.length() > 0;

                            if (hasArtist || hasAlbum || hasDate)
                            {
                                trackTitle = trackTitle + " (";
                                if (hasArtist)
                                {
                                    trackTitle += artist;
                                    if (hasAlbum)
                                        trackTitle += ", " + album;
                                    if (hasDate)
                                    {
                                        Date d = DateParser.parse(date);
                                        if (d != null)
                                            trackTitle += ", " + DateUtils.formatDateTime(this, d.getTime(), 524304);
                                    }
                                }
                                else if (hasAlbum)
                                {
                                    trackTitle += album;
                                    if (hasDate)
                                    {
                                        Date d = DateParser.parse(date);
                                        if (d != null)
                                            trackTitle += ", " + DateUtils.formatDateTime(this, d.getTime(), 524304);
                                    }
                                }
                                else if (hasDate)
                                {
                                    Date d = DateParser.parse(date);
                                    if (d != null)
                                        trackTitle += DateUtils.formatDateTime(this, d.getTime(), 524304);
                                }
                                trackTitle += ")";
                            }
                            trackTitle += " ";
                            trackTitle += mediaItemUri;
                            itemUriText = trackTitle;
                        }
                        // With a playlist set, the built line replaces the screen title in the
                        // shared text.
                        activityTitle = itemUriText;
                    }

                    // Define intent
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    // Add data to the intent, the receiving app will
                    // decide what to do with it.
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, activityTitle));

                }
                break;
			case R.id.stop:
                // Stop is sent only when the service holds this playlist, so another screen's
                // playback is left alone.
                if (isPlaylistActive()) {
                    Intent serviceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(serviceIntent);
                }
				return true;
			case R.id.rewind:
                // The service seeks to zero and the stored progress of the playlist's current item
                // is reset. The seek bar is reset only when the episode on screen is the one the
                // service is on.
                if (isPlaylistActive()) {
					// Set progress to 0 (beginning) and update SeekBar
					audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentTrack = playlist.getCurrentItem();
                        if (currentTrack != null)
                            audioCacheService.setProgress2(currentTrack.url, 0);
                    }
					SeekBar seekBar = getSeekBar();
					if (seekBar != null && isCurrentTrackPlaying() == true)
                    {
						seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
				}
				return true;
            case R.id.download:
                // With the cache service bound the download is requested directly. Otherwise a
                // DOWNLOAD intent with AUTOPLAY false starts the service to do it.
                if (audioCacheService != null)
                {
                    audioCacheService.downloadFile(getCurrentUri(), false);
                }
                else
                {
                    Intent serviceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
                    serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
                    startService(serviceIntent);
                }
                return true;
            case R.id.cancel_download:
                // Cancelling needs the bound cache service; unbound, the command does nothing.
                if (audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentUri());
                return true;
            case R.id.delete:
                // Same direct-call-or-intent choice as download, using a DELETE intent that names
                // the current URL.
                if (audioCacheService != null)
                    audioCacheService.deleteFile(getCurrentUri());
                else
                {
                    Intent deleteIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
	    	default:
	    		return super.onOptionsItemSelected(item);
	    }
		
		// Reached only from the share case, with the SEND intent built there.
		startActivity(intent);
		return true;
    }

    /**
     * handled stays true for every command this screen defines; only unknown ids take the base
     * class's answer.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            // Downloads the current episode and plays it when done. A fresh id from IdGenerator
            // goes into the continuation PendingIntent built by createPlayIntent. When the cache
            // service is not bound, the same continuation is sent as AUTOPLAY_INTENT with AUTOPLAY
            // true.
            case COMMAND_ID_PLAY_ANYWAY:
                if (playlist != null)
                {
                    AudioItem currentTrack = playlist.getItem(trackIndex);
                    if (currentTrack != null)
                    {
                        // Create a unique id for the download
                        int downloadId = IdGenerator.next();
                        // Create continuation
                        PendingIntent continuation = Podcast_1588470327_51231180db.createPlayIntent(this,
                                playlist, trackIndex, currentTrack.title, downloadId);
                        // Download and play
                        if (audioCacheService != null)
                        {
                            // The continuation is passed with the two flags given here.
                            audioCacheService.downloadWithOptions(getCurrentUri(), false, true, continuation);
                        }
                        else
                        {
                            // Start audio cache service and then download
                            Intent cacheServiceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
                            cacheServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
                            cacheServiceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", continuation);
                            startService(cacheServiceIntent);
                        }
                        getActivityTitleForAnalytics();
                        Analytics.track("Podcast Episode", "Play", "Podcast_1588470327_51231180db");
                    }
                }
                break;

            case COMMAND_ID_DOWNLOAD:
                if (audioCacheService != null)
                {
                    audioCacheService.downloadFile(getCurrentUri(), false);
                }
                else
                {
                    Intent serviceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
                    serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
                    startService(serviceIntent);
                }
                break;

            case COMMAND_ID_CANCEL_DOWNLOAD:
                if (audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentUri());
                break;

            case COMMAND_ID_STREAM:
                // Forces streaming regardless of the preferred mode, while COMMAND_ID_PLAY below
                // uses the mode read from the preferences.
                startPlayback(PlayMode.STREAM);
                getActivityTitleForAnalytics();
                Analytics.track("Podcast Episode", "Play", "Podcast_1588470327_51231180db");
                break;

            case COMMAND_ID_PLAY:
                startPlayback(playerType);
                getActivityTitleForAnalytics();
                Analytics.track("Podcast Episode", "Play", "Podcast_1588470327_51231180db");
                break;

            case COMMAND_ID_PAUSE:
                if (isCurrentTrackPlaying())
                    pausePlayback();
                break;

            case COMMAND_ID_STOP:
                if (isPlaylistActive())
                {
                    Intent serviceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(serviceIntent);
                }
                break;

            case COMMAND_ID_REWIND:
                // Same rewind sequence as the options menu: the service seeks to zero, the stored
                // progress is reset, and the bar is reset only for the track the service is on.
                if (isPlaylistActive())
                {
                    // Set progress to 0 (beginning) and update SeekBar
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null)
                    {
                        AudioItem currentTrack = playlist.getCurrentItem();
                        if (currentTrack != null)
                            audioCacheService.setProgress2(currentTrack.url, 0);
                    }
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null && isCurrentTrackPlaying() == true)
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;

            case COMMAND_ID_DELETE_FROM_CACHE:
                if (audioCacheService != null)
                    audioCacheService.deleteFile(getCurrentUri());
                else {
                    Intent deleteIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Go-to-track becomes visible when the service is bound, a track is shown, the service holds
     * this playlist, and the playlist's current index is not the episode on screen. The menu is
     * invalidated only when the visibility actually changes.
     */
    private void updateGoToTrackItem()
    {
        if (goToTrackItem != null)
        {
            boolean oldVisible = goToTrackItem.isVisible();
            boolean newVisible = audioService != null &&
                                 trackIndex != -1 &&
                                 isPlaylistActive() &&
                                !isCurrentTrackSelected();
            if (oldVisible != newVisible)
            {
                goToTrackItem.setVisible(newVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

	/**
	 * Cached lookups; onStop does not clear timeCurrent or timeTotal.
	 */
	private TextView getCurrentTextView()
	{
        if (this.timeCurrent == null)
            this.timeCurrent =  (TextView)findViewById(R.id.time_current);
        return this.timeCurrent;
	}

	private TextView getTotalTextView()
	{
        if (this.timeTotal == null)
            this.timeTotal = (TextView)findViewById(R.id.time_total);
        return this.timeTotal;
	}

    private void setCurrentTime(String time)
    {
        TextView timeCurrent = getCurrentTextView();
        if (timeCurrent != null)
            timeCurrent.setText(time);
    }

    private void setTotalTime(String time)
    {
        TextView timeTotal = getTotalTextView();
        if (timeTotal != null)
            timeTotal.setText(time);
    }

    /**
     * Shares the seekBar field with updateSeekBar, which looks the view up on every call, and with
     * onStop, which clears it.
     */
    private SeekBar getSeekBar()
    {
        if (this.seekBar == null)
            this.seekBar =  (SeekBar)findViewById(R.id.seekbar);
        return this.seekBar;
    }

    /**
     * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition()
    {
        if (getSeekBar() != null)
            return seekBar.getProgress();
        return 0;
    }

	private ProgressBar getProgressBar()
	{
        if (this.downloadProgress == null)
            this.downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        return this.downloadProgress;
	}

    /**
     * The bar is visible only while progress is below total: 500 of 1000 shows it, and 1000 of
     * 1000 hides it.
     */
    private void setDownloadProgress(int progress, int total)
    {
        ProgressBar downloadProgress = getProgressBar();
        if (downloadProgress != null)
        {
            downloadProgress.setMax(total);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
        }
    }
	
	/**
	 * Clears both the bar and the time label, for Stopped and for state broadcasts from other
	 * tracks.
	 */
	private void resetProgress()
	{
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_episode_main);
    }
    
    /**
     * Looks the seek bar up again on every call and does nothing without the playback service.
     * When the service is prepared and on this track, it shows the live duration and position and
     * schedules progressUpdater while playing. Otherwise it shows the saved position from the
     * cache service. Each call installs a new change listener and sets the play/pause buttons.
     */
    private void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
                    if (audioService != null)
                    {
                        boolean servicePlaylist = playlist != null && playlist.isSameAs(audioService.getPlaylist());
                        boolean serviceOnTop = servicePlaylist && audioService.currentTrackIndex == trackIndex;
                        // Does service contain the current playlist and track?
                        if (audioService.isPrepared() == true && serviceOnTop == true)
                        {
                            // The service's duration replaces the maximum that showTrack derived
                            // from the item's duration.
                            seekBar.setMax(audioService.getDuration());
                            int position = audioService.getPosition();
                            if (position > 0)
                            {
                                seekBar.setProgress(position);
                                setCurrentTime(TimeFormatter.formatTime(position));
                            }
                            else
                            {
                                seekBar.setProgress(0);
                                setCurrentTime("0:00");
                            }
                            // A duration of zero or less shows "0:00" as the total.
                            int duration = audioService.getDuration();
                            String durationTimeString = duration > 0 ? TimeFormatter.formatTime(duration) : "0:00";
                            setTotalTime(durationTimeString);

                            // Update if playing
                            if (audioService.isPlaying())
                                seekBar.postDelayed(progressUpdater, 1000);
                        }
                        else // Show saved position
                        {
                            // Get the current item from the playlist
                            AudioItem currentItem = playlist != null ? playlist.getItem(trackIndex) : null;
                            // Get the saved progress for the file
                            if (audioCacheService != null && currentItem != null)
                            {
                                int position = audioCacheService.getProgress(currentItem.url);
                                if (position > 0)
                                {
                                    seekBar.setProgress(position);
                                    setCurrentTime(TimeFormatter.formatTime(position));
                                }
                                else
                                {
                                    seekBar.setProgress(0);
                                    setCurrentTime("0:00");
                                }
                            }
                            else
                            {
                                // Without a bound cache service or a shown item there is no saved
                                // position, so the bar starts at zero.
                                seekBar.setProgress(0);
                            }
                        }

                        // Set the on seek bar change listener
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                        {
                            // Only user drags act. The service seeks only when it is on this
                            // track, but the position is always stored in the cache, so the next
                            // play sends it as SEEK_TO.
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                            {
                                if (fromUser && audioService != null)
                                {
                                    // Skip to the desired position in the current track
                                    boolean servicePlaylist = playlist != null && playlist.isSameAs(audioService.getPlaylist());
                                    boolean serviceOnTop = servicePlaylist && audioService.currentTrackIndex == trackIndex;
                                    if (serviceOnTop == true)
                                        audioService.seekTo(progress);
                                    setCurrentTime(TimeFormatter.formatTime(progress));
                                    if (audioCacheService != null)
                                        audioCacheService.setProgress2(getCurrentUri(), progress);
                                }
                            }

                            public void onStartTrackingTouch(SeekBar seekBar) {}

                            public void onStopTrackingTouch(SeekBar seekBar) {}
                        });

                        // Update play and pause controls
                        boolean showPauseTrueShowPlayFalseStop = audioService.isPlaying() && serviceOnTop;
                        updatePlayButtons(showPauseTrueShowPlayFalseStop);
                    }
        }
    }

	/**
	 * Called for the Paused state; the timer toggles the label through blinkTimer's runnable.
	 */
	private void startBlink()
	{
        if (blinkTimer != null)
            blinkTimer.start();
    }

	/**
	 * The label is forced visible because the timer may have stopped on an invisible tick. When
	 * timeCurrent is not bound, neither step runs.
	 */
	private void stopBlink()
	{
        if (blinkTimer != null)
        {
            if (timeCurrent != null)
            {
                blinkTimer.stop();
                timeCurrent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Podcast_1588470327_51231180db_activity_title);
    }
	
	@Override
    protected String getActivityTypeForAnalytics()
    {
        return "Podcast Episode";
    }

    /**
     * Updates the seek bar position every second while playing.
     */
    private Runnable progressUpdater = new Runnable()
    {
        // Runs every 1000 ms while the service plays. It moves the bar only when the service is on
        // this track, but keeps rescheduling while the service plays any track. It stops once
        // playback stops or pauses, or once onStop clears seekBar.
        public void run()
        {
            // If the service is bound and a track is playing or paused
            if (seekBar != null && audioService != null &&
               (audioService.isPlaying() || audioService.isPaused()))
            {
                boolean servicePlaylist = playlist != null ? playlist.isSameAs(audioService.getPlaylist()) : false;
                boolean serviceOnTop = servicePlaylist && audioService.currentTrackIndex == trackIndex;
                // Update position
                if (serviceOnTop)
                {
                    int position = audioService.getPosition();
                    if (position > 0)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatTime(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
		        // Keep updating if playing
		        if (audioService.isPlaying())
		            seekBar.postDelayed(progressUpdater, 1000);
		    }
	    }
    };

    /**
     * The service must hold a playlist with the same tracks as this screen's, as judged by
     * isSameAs.
     */
    private boolean isPlaylistActive()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Compares only the service's track index, so it is also true while that track is paused or
     * stopped; callers check isPlaying or isPaused separately.
     */
    private boolean isCurrentTrackPlaying()
    {
        return isPlaylistActive() && audioService.currentTrackIndex == trackIndex;
    }

    /**
     * Looks only at the playlist's own selection, not at whether the service is bound.
     */
    private boolean isCurrentTrackSelected()
    {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Cancelling is offered for QUEUED and DOWNLOADING; without the cache service the answer is
     * false.
     */
    private boolean isQueuedOrDownloading(String url)
    {
        if (audioCacheService == null)
            return false;

        CacheItem.CacheState status = audioCacheService.getStatus(url);
        return status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING;
    }

    private boolean isDownloading(String url)
    {
        if (audioCacheService == null)
            return false;

        CacheItem.CacheState status = audioCacheService.getStatus(url);
        return status == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * A null or empty URI never matches, so a broadcast without a file extra is ignored.
     */
    private boolean isCurrentFile(String uri)
    {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    /**
     * Returns an empty string when nothing is shown. The receivers test incoming URLs for
     * emptiness before comparing them with this value.
     */
    private String getCurrentUri()
    {
        String uri = "";
        if (playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
                uri = item.url;
        }
        return uri;
    }

    private CacheItem.CacheState getCacheState(String uri)
    {
        // NONE stands in for "unknown" while the cache service is unbound.
        return audioCacheService != null ? audioCacheService.getStatus(uri) : CacheItem.CacheState.NONE;
    }

    private void updateCacheStatus(String uri)
    {
        if (audioCacheService != null)
        {
            CacheItem.CacheState status = audioCacheService.getStatus(uri);
            updateStatusText(status);
        }
    }

    /**
     * Stores the status with the live position when the service is on this track. Otherwise
     * position stays at the -1 marker and only the status is stored.
     */
    private void saveCacheStatus(String url, CacheItem.CacheState status)
    {
        if (url != null && audioCacheService != null && playlist != null)
        {
            // Store the current position together with the status if known
            int position = -1;
            if (isCurrentTrackPlaying())
                position = audioService.getPosition();
            if (position != -1)
                audioCacheService.setProgressWithStatus(url, position, status);
            else
                audioCacheService.setStatus(url, status);
        }
    }

    private void hideDownloadProgress()
    {
        ProgressBar downloadProgress = getProgressBar();
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    private void setStatusMessage(String message)
    {
        // Bind lazily
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(message);
    }

    /**
     * Only a saved position above zero moves the bar; zero leaves it as it is.
     */
    private void restoreCachedProgress(String uri)
    {
        if (audioCacheService != null)
        {
            int savedProgress = audioCacheService.getProgress(uri);
            if (savedProgress > 0)
            {
                SeekBar seekBar = getSeekBar();
                if (seekBar != null)
                {
                    seekBar.setProgress(savedProgress);
                    setCurrentTime(TimeFormatter.formatTime(savedProgress));
                }
            }
        }
    }

    /**
     * A cache status other than NONE wins: with DOWNLOADED in the cache and PLAYING as the
     * default, the result is DOWNLOADED, and with NONE in the cache it is PLAYING.
     */
    private CacheItem.CacheState resolveCacheStatus(String url, CacheItem.CacheState defaultStatus)
    {
        // The cache status wins unless it is NONE
        CacheItem.CacheState currentStatus = audioCacheService != null ?
                audioCacheService.getStatus(url) : CacheItem.CacheState.NONE;
        return currentStatus != CacheItem.CacheState.NONE ? currentStatus : defaultStatus;
    }

    /**
     * Assigned in onCreate before onStart registers or onStop unregisters any receiver with it.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Runs on the main thread through LocalBroadcastManager. Each branch acts only for the episode
     * on screen, matched by URL or, for LOADED, by one of the two cache file names this screen
     * loads. It updates the status text, the download progress and the menu items.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Fetch intent properties
            String action = intent.getAction();

            // Handle intent
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals(action))
            {
                // Update cached status on menu items
                String fileName = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");

                if (fileName != null)
                {
                    // The same two file names that the cache connection and onStart select and
                    // merge.
                    if (fileName.equals("audio_cache.dat") ||
                            fileName.equals("Podcast_1588470327_51231180db_cache.dat"))
                    {
                        updateMenuItems();
                    }
                }
            }
            else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADING".equals(action))
            {
                // Update cached status on menu items
                String url = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");

                if (url != null && url.length() > 0 && url.equals(getCurrentUri()))
                    updateMenuItems();
            }
            else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                // Update cached status on menu items
                String url = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");

                if (url != null && url.length() > 0 && url.equals(getCurrentUri()))
                {
                    // Hides the progress bar and refreshes the menu before the status changes to
                    // DOWNLOADED. The status is then stored with the live position when the
                    // service is on this track.
                    hideDownloadProgress();
                    // Update menu items
                    updateMenuItems();
                    // Update status text
                    updateStatusText(CacheItem.CacheState.DOWNLOADED);
                    // Change status in service
                    saveCacheStatus(url, CacheItem.CacheState.DOWNLOADED);
                }
            }
            else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED".equals(action))
            {
                // Set file as needing download and update menu items
                String url = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");

                if (url != null && url.length() > 0 && url.equals(getCurrentUri()))
                {
                    // Update status message
                    setStatusMessage(context.getString(R.string.status_deleted));
                    // Restore the status text later
                    if (handler != null)
                    {
                        // The "deleted" message stays for 4500 ms, after which the status is
                        // rebuilt from the service state (playing, paused) or from the cache
                        // status. The handler belongs to the thread that created the activity.
                        handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                if (audioService != null)
                                {
                                    if (audioService.isPlaying())
                                        updateStatusText(CacheItem.CacheState.PLAYING);
                                    else if (audioService.isPaused())
                                        updateStatusText(CacheItem.CacheState.PAUSED);
                                    else if (audioCacheService != null)
                                        updateStatusText(audioCacheService.getStatus(getCurrentUri()));
                                }
                                else
                                {
                                    if (audioCacheService != null)
                                        updateStatusText(audioCacheService.getStatus(getCurrentUri()));
                                }
                                // Update the menu items (DELETE etc.)
                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    // Show download delete message
                    Toast.makeText(Podcast_1588470327_51231180db_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED".equals(action))
            {
                // Show cancelled status
                String url = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");

                if (url != null && url.length() > 0 && url.equals(getCurrentUri()))
                {
                    // Update status text
                    updateStatusText(CacheItem.CacheState.CANCELLED);
                    updateMenuItems();
                }
            }
            else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals(action))
            {
                // Show error status
                String url = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");

                if (url != null &&
                        url.length() > 0 &&
                        url.equals(getCurrentUri()))
                {
                    // Get error message
                    String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
                    // Update status text
                    if (errorMessage != null && errorMessage.length() > 0)
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    else
                        updateStatusText(CacheItem.CacheState.ERROR);
                    updateMenuItems();
                }
            }
            else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                // Change the cache status for a file
                String url = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");

                if (url != null && url.length() > 0 && url.equals(getCurrentUri()))
                {
                    String statusString = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATUS");
                    if (statusString != null)
                    {
                        // The STATUS extra must name a CacheState constant; valueOf throws
                        // IllegalArgumentException for any other name.
                        CacheItem.CacheState status = CacheItem.CacheState.valueOf(statusString);
                        updateStatusText(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Reports byte progress, cancellation and errors of the downloader, for the current URL only.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Fetch intent properties
            String action = intent.getAction();

            // Handle intent
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");

                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
                {
                    long progress = intent.getLongExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TOTAL_BYTES", 0);
                    // With a known total, both the "x of y" text and the progress bar are updated.
                    // With a total of zero only the byte count is shown and the bar is left as it
                    // was.
                    if (total > 0)
                    {
                        String format = context.getString(R.string.downloading_x_of_y_bytesize);
                        setStatusMessage(TimeFormatter.formatBytesProgress(context, progress, total, format));
                        setDownloadProgress(TimeFormatter.toInt(progress), TimeFormatter.toInt(total));
                    }
                    else
                    {
                        String format = context.getString(R.string.downloading_x_bytesize);
                        setStatusMessage(TimeFormatter.formatBytesWithLabel(context, progress, format));
                    }
                    updateMenuItems();
                }
            }
            else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                // Show cancelled status
                String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
                {
                    // A cancelled download hides the progress bar; the cache receiver's CANCELLED
                    // branch updates only the text and the menu.
                    updateStatusText(CacheItem.CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
            else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR".equals(action))
            {
                // Show error status
                String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
                {
                    // Get error message
                    String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
                    // Update status text
                    if (errorMessage != null && errorMessage.length() > 0)
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    else
                        updateStatusText(CacheItem.CacheState.ERROR);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor)
    {
        // -1 means no swatch colour was found, so the controls and header keep their backgrounds
        // while the text colour is still applied.
        if (backgroundColor != -1)
        {
            toolbarSwatchColor = backgroundColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(toolbarSwatchColor);
            LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
            if (header != null)
                header.setBackgroundColor(toolbarSwatchColor);
        }
        applyToolbarColor(textColor);
    }

    /**
     * -1 means the colour comes from the theme's toolbar_theme attribute. If that attribute
     * resolves to 0, titleColor keeps its previous value. The colour tints the play and pause
     * icons (SRC_IN) and the time, status, track and date labels.
     */
    private void applyToolbarColor(int color)
    {
        if (color == -1)
        {
            color = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (color != 0)
            {
                int intColor = ThemeUtils.getColor(ThemeUtils.resolveTypedValue(this, color));
                titleColor = intColor;
            }
        }
        else
            titleColor = color;

        // Update play button color
        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null)
            play.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);

        // Update pause button color
        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null)
            pause.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);

        // Update current time color
        TextView timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setTextColor(titleColor);

        // Update status text color
        TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setTextColor(titleColor);

        // Update total time color
        TextView timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setTextColor(titleColor);

        // Update track text color
        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackText != null)
            trackText.setTextColor(titleColor);

        // Update date text color
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (dateText != null)
            dateText.setTextColor(titleColor);
    }

    /**
     * Applies playback-service broadcasts: state changes, position changes, track changes and
     * errors. Now-playing text is ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Fetch intent properties
            String action = intent.getAction();

            // Handle intent
            if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED".equals(action))
            {
                // Update controls
                String playerName = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");
                // Only player type 2 is acted on, which is the type this screen hands to the
                // service.
                int playerTypeInt = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);
                AudioItem item = (AudioItem)intent.getParcelableExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.CURRENT_ITEM");

                // Only for the selected track of this playlist
                if (playerTypeInt == 2 &&
                    playlist != null &&
                    item != null &&
                    playlist.getCurrentIndex() == trackIndex &&
                    item.isSameAs(playlist.getCurrentItem()) == true)
                {
                    // Update the UI
                    AudioService.PlayerState state = Enum.valueOf(AudioService.PlayerState.class, playerName);
                    updatePlayButtons(state == AudioService.PlayerState.Playing);

                    // Update the status according to the service state
                    if (state == AudioService.PlayerState.Playing)
                    {
                        updateSeekBar();
                        stopBlink();
                        updateStatusText(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));

                        // Update Go To Track menu item
                        updateGoToTrackItem();
                    }
                    else if (state == AudioService.PlayerState.Paused)
                    {
                        startBlink();
                        updateStatusText(CacheItem.CacheState.PAUSED);
                    }
                    else if (state == AudioService.PlayerState.Stopped)
                    {
                        resetProgress();
                        stopBlink();
                        updateStatusText(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));
                    }
                    else if (state == AudioService.PlayerState.Preparing)
                    {
                        stopBlink();
                        // Does a playlist exist?
                        if (playlist != null)
                        {
                            // Get the current track
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            // Does the item exist?
                            if (audioItem != null)
                            {
                                // If the item is stream, display buffering status
                                if (audioItem.isStream())
                                {
                                    if (audioCacheService == null || !audioCacheService.hasCachedFile(audioItem.url))
                                        setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                else
                {
                    resetProgress();
                    updatePlayButtons(false);
                    stopBlink();
                }
            }
            else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED".equals(action))
            {
                // Moves the bar and stores the position for this URL, so the saved progress
                // follows playback even while the user does not touch the bar.
                String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
                if (isCurrentFile(uri))
                {
                    int position = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION", 0);
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatTime(position));
                    }
                    if (audioCacheService != null)
                        audioCacheService.setProgress2(uri, position);
                }
            }
            else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Ignored
            }
            else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED".equals(action))
            {
                // Update on screen and in menu
                int index = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", -1);
                // Ignores a change to the track already shown. showTrack does nothing for an
                // index, such as the -1 default, for which the playlist returns no item.
                if (index != trackIndex)
                    showTrack(index);
            }
            else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals(action))
            {
                // Set the status text to 'Error'
                if (audioService != null)
                {
                    // Update status text
                    updateStatusText(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    final class PlayClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            // Uses the play mode read from the preferences in onStart.
            startPlayback(playerType);
            getActivityTitleForAnalytics();
            Analytics.track("Podcast Episode", "Play", "Podcast_1588470327_51231180db");
        }
    }

    final class PauseClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            // pausePlayback checks on its own that the service is on this track.
            pausePlayback();
        }
    }
}
