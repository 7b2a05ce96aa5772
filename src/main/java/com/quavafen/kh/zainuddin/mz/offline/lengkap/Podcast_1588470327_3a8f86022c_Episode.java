/*
 * Shows one podcast episode from the current playlist, with play and pause buttons, a seek bar,
 * status text, a download progress bar, and toolbar and long-press menus. In onStart it binds to a
 * playback service (AudioService) and a download/cache service (AudioCacheService) and registers
 * three local broadcast receivers; onStop releases all of them, so both service references are
 * valid only between those calls. The fields playlist and trackIndex pick the shown episode. Most
 * helpers decide whether that episode is the one playing by comparing the service's playlist and
 * track index with these two fields. Commands reach a service by a direct method call when it is
 * bound, or by a start intent when it is not, and the services report back through broadcasts
 * handled by the inner receivers.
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

import com.quavafen.kh.zainuddin.mz.offline.lengkap.CacheItem.CacheState;

import java.util.Date;

/**
 * Detail screen for a single episode; showTrack fills the views, and service callbacks and
 * broadcasts keep the controls, status text and menus in step with playback and downloads.
 */
public class Podcast_1588470327_3a8f86022c_Episode extends AndromoActivity
{
	/**
	 * Loaded from the playlist manager in onStart or onNewIntent, or taken from the playback
	 * service when it holds a matching playlist; it can be swapped for the service's own instance,
	 * so never assume it is the same object that was loaded.
	 */
	private Playlist playlist;
	/**
	 * Index of the shown episode in playlist, or -1 before any episode is shown; showTrack sets it
	 * and onSaveInstanceState stores it under "Track".
	 */
	private int trackIndex = -1;
	/**
	 * Never set to true in this class, so onCreateOptionsMenu removes the share item from the
	 * menu.
	 */
	private boolean shareEnabled = false;
	/**
	 * Resolved once in onCreate; used only to build the analytics category name in showTrack.
	 */
	int sourceId = -1;
	/**
	 * Defaults to STREAM and is reloaded from the podcast preferences on every onStart; used by
	 * the play button and by context item 15.
	 */
	private PlayMode playMode = PlayMode.STREAM;

	// Downloads and cache
	private static boolean downloadEnabled = true;

	// Audio Service
	private AudioService audioService;
	/**
	 * Created once, the first time onStart runs, and reused for every later bind and unbind.
	 */
	private ServiceConnection audioServiceConnection;
	/**
	 * Set to true only inside onServiceConnected and set back to false by onStop or a disconnect;
	 * unbindService is called only while it is true.
	 */
	private boolean audioServiceBound;
	/**
	 * Stops onStart from calling bindService again while an earlier request is still waiting for
	 * its callback; onStop clears it so the next start binds again.
	 */
	private boolean audioServiceBindRequested;
	/**
	 * Non-null exactly while registered; onStop unregisters it and nulls it, so onStart registers
	 * a new one.
	 */
	private AudioServiceReceiver audioServiceReceiver;

	// Audio Cache Service
	private AudioCacheService audioCacheService;
	/**
	 * Same lifecycle as audioServiceConnection, but for the cache service.
	 */
	private ServiceConnection cacheServiceConnection;
	/**
	 * Set to true in the cache onServiceConnected even when serviceRef returns no service, so
	 * onStop still unbinds in that case.
	 */
	private boolean cacheServiceBound;
	/**
	 * Guards against duplicate cache binds between the request and its callback, the same way
	 * audioServiceBindRequested does.
	 */
	private boolean cacheBindRequested;
	/**
	 * Receives byte-level progress, cancel and error broadcasts for downloads.
	 */
	private FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * Receives cache status, download-finished, delete, cancel and error broadcasts.
	 */
	private AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Phase flag for statusBlinker; each tick shows or hides the time text and then inverts the
	 * flag.
	 */
	private boolean statusBlinkVisible;

	/**
	 * Title swatch color, applied to the control bar and the episode header.
	 */
	private int toolbarColor;

	/**
	 * Obtained in onCreate; all three receivers are registered on it, so they see only broadcasts
	 * sent inside this app process.
	 */
	private LocalBroadcastManager localBroadcastManager;

	// UI
	private SeekBar seekBar;
	/**
	 * Views are looked up lazily on first use and cached here; onStop nulls statusTextView and
	 * seekBar, so those two are looked up again after a restart.
	 */
	private TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView statusTextView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private ProgressBar downloadProgress;

	/**
	 * Runs the delayed status restore after a downloaded file is deleted.
	 */
	private final Handler handler = new Handler();
	/**
	 * Default tint for icons and texts until applyToolbarColor replaces it.
	 */
	private int toolbarTint = -536870913;

	/**
	 * Shared by all instances; decides whether the parent screen can be reached.
	 */
	private static AndromoActivity.ParentChecker reachabilityHelper = new AndromoActivity.ParentChecker();

	/**
	 * Each listener is created once so updateControlVisibility can swap the same instances onto
	 * buttonsView.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	// --- Toolbar option menu items ---
	private MenuItem goToCurrentTrackItem;
	/**
	 * Menu item fields stay null until onCreateOptionsMenu runs, which is why every method that
	 * uses them checks for null first.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Finds the seek bar on first use. Callers test the result and then use the seekBar field
	 * directly, since that field now holds the same view.
	 */
	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Lets a cache state override a playback state. For example, if the cache reports DOWNLOADED
	 * for the uri while the player is Playing, the text shows DOWNLOADED. If the cache reports
	 * NONE, or the cache service is unbound, the fallback (PLAYING or STOPPED) is shown instead.
	 */
	private CacheState resolveCacheState(String uri, CacheState fallback)
	{
		CacheState state = audioCacheService != null ? audioCacheService.getStatus(uri) : CacheState.NONE;
		return state != CacheState.NONE ? state : fallback;
	}

	/**
	 * Click handler for the play button and, while paused or stopped, for the whole buttons area;
	 * plays with the preferred mode and logs a Play event.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View v)
		{
			playTrack(playMode);
			getActivityTitleForAnalytics();
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast_1588470327_3a8f86022c");
		}
	}

	/**
	 * Click handler for the pause button and, while playing, for the buttons area; it has an
	 * effect only if this episode is the track the service is on.
	 */
	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View v)
		{
			pausePlayback();
		}
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Podcast_1588470327_3a8f86022c_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Podcast Episode";
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * A title color of -1 means the swatch had no title color, so the bars keep their current
	 * background; the body color is passed on as the tint, where -1 again means "take it from the
	 * theme".
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchTitleColor, int swatchBodyColor)
	{
		if (swatchTitleColor != -1)
		{
			toolbarColor = swatchTitleColor;

			{
				LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
				if (layout != null)
					layout.setBackgroundColor(toolbarColor);
			}
			{
				LinearLayout layout = (LinearLayout) findViewById(R.id.episode_header);
				if (layout != null)
					layout.setBackgroundColor(toolbarColor);
			}
		}

		applyToolbarColor(swatchBodyColor);
	}

	/**
	 * Sets toolbarTint and paints it onto the play and pause icons and the five text views. If the
	 * theme attribute resolves to 0, toolbarTint keeps its previous value, which is the field
	 * default on the first call.
	 */
	private void applyToolbarColor(int swatchBodyColor)
	{
		// Compute the tint color (-1 means: take it from the toolbar theme)
		if (swatchBodyColor == -1)
		{
			int toolbarThemeAttr = ThemeAttrs.resolveAttrResource(this, R.attr.toolbar_theme);
			if (toolbarThemeAttr != 0)
			{
				swatchBodyColor = ThemeAttrs.toTint(ThemeAttrs.getStyledColor(this, toolbarThemeAttr));
				toolbarTint = swatchBodyColor;
			}
		}
		else
		{
			toolbarTint = swatchBodyColor;
		}

		// Apply our custom tint to the ImageView icons
		{
			ImageView iconView = (ImageView) findViewById(R.id.play);
			if (iconView != null)
			{
				// SRC_IN keeps each icon's alpha shape and replaces its color with the tint.
				iconView.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);
			}
		}
		{
			ImageView iconView = (ImageView) findViewById(R.id.pause);
			if (iconView != null)
			{
				iconView.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);
			}
		}

		// Apply tint on layout controls
		{
			TextView text = (TextView) findViewById(R.id.time_current);
			if (text != null)
				text.setTextColor(toolbarTint);
		}
		{
			TextView text = (TextView) findViewById(R.id.status_text);
			if (text != null)
				text.setTextColor(toolbarTint);
		}
		{
			TextView text = (TextView) findViewById(R.id.time_total);
			if (text != null)
				text.setTextColor(toolbarTint);
		}
		{
			TextView text = (TextView) findViewById(R.id.track_text);
			if (text != null)
				text.setTextColor(toolbarTint);
		}
		{
			TextView text = (TextView) findViewById(R.id.date_text);
			if (text != null)
				text.setTextColor(toolbarTint);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Finishes explicitly before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	/**
	 * Handles the long-press menu; ids 11 to 19 are the ones added in onCreateContextMenu, and any
	 * other id goes to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		String uri;
		PlayMode mode;
		Intent intent;

		switch (item.getItemId())
		{
			// Forces streaming whatever the play mode preference says.
			case 14: // stream
				mode = PlayMode.STREAM;
				playTrack(mode);
				getActivityTitleForAnalytics();
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast_1588470327_3a8f86022c");
				break;

			// Plays with the preferred mode, which in download mode can start a download instead
			// of playback (see playTrack).
			case 15: // play
				mode = playMode;
				playTrack(mode);
				getActivityTitleForAnalytics();
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast_1588470327_3a8f86022c");
				break;

			// Builds a pending intent for this playlist and track under a new id and hands it over
			// with the download, so that playback can start once the download finishes. When the
			// cache service is not bound, the same request is sent as a start intent with AUTOPLAY
			// set to true.
			case 11: // download and play
				if (playlist != null)
				{
					AudioItem fileItem = playlist.getItem(trackIndex);
					if (fileItem != null)
					{
						int downloadId = IdGenerator.nextId();
						PendingIntent playIntent = Podcast_1588470327_3a8f86022c.buildPlayPendingIntent(this,
								playlist,
								trackIndex,
								fileItem.title,
								downloadId);

						if (audioCacheService != null)
						{
							audioCacheService.downloadWithOptions(getCurrentFileUri(), false, true, playIntent);
						}
						else
						{
							uri = getCurrentFileUri();

							// not connected to the service
							intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD",
									null, // action type
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", uri);
							intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
							intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", playIntent);
							startService(intent);
						}

						getActivityTitleForAnalytics();
						Analytics.trackEvent("Podcast Episode", "Play", "Podcast_1588470327_3a8f86022c");
					}
				}
				break;

			// Download only. It calls the bound service directly, or falls back to a start intent
			// with AUTOPLAY false.
			case 12: // download
				uri = getCurrentFileUri();

				if (audioCacheService != null)
				{
					audioCacheService.downloadFile(uri, false);
				}
				else
				{
					// not connected to the service
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD",
							null, // action type
							getApplicationContext(),
							AudioCacheService.class);

					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", uri);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;

			// Has an effect only while the cache service is bound; there is no start-intent
			// fallback for cancelling.
			case 13: // cancel download
				if (audioCacheService != null)
					audioCacheService.cancelDownload(getCurrentFileUri());
				break;

			case 16: // pause
				if (isPlayingCurrentTrack())
					pausePlayback();
				break;

			// Stop is always sent as a start intent, even when the service is bound, and only when
			// the service holds this screen's playlist.
			case 17: // stop
				if (isPlaylistActive())
				{
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP",
							null, // action type
							getApplicationContext(),
							AudioService.class);
					startService(intent);
				}
				break;

			// isPlaylistActive guarantees audioService is non-null here. The zero is saved for the
			// playlist's current item, which may not be the shown episode. The seek bar is reset
			// only when the shown episode is the one being played.
			case 18: // rewind
				if (isPlaylistActive())
				{
					audioService.seekTo(0);

					// save current position
					if (audioCacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
						{
							uri = currentItem.uri;
							audioCacheService.setProgress(uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
				}
				break;

			// Deletes the cached copy. It calls the bound service directly, or falls back to a
			// DELETE start intent when the service is unbound.
			case 19: // delete downloaded file
				uri = getCurrentFileUri();

				if (audioCacheService != null)
				{
					audioCacheService.deleteFile(uri);
				}
				else
				{
					// not connected to the service
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE",
							null, // action type
							getApplicationContext(),
							AudioCacheService.class);

					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", uri);
					startService(intent);
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		// Every handled id reports the event as consumed, including cases where a guard stopped
		// any action.
		return true;
	}

	/**
	 * Keeps exactly one of play and pause visible and points the buttons area's click at the
	 * matching action; for example, isPlaying true hides play, shows pause and makes a tap on the
	 * area pause playback.
	 */
	private void updateControlVisibility(boolean isPlaying)
	{
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);

		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreate(Bundle state)
	{
		// Builds the views and wiring; the services and receivers are connected later, in onStart.
		super.onCreate(state);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1588470327_3a8f86022c_activity_title);

		// -----------------------------------------------------------------------------
		// Initialize UI elements
		// -----------------------------------------------------------------------------

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// Inflates the episode controls into the stub. NO_ID keeps the inflated layout's own id,
		// and the stub is hidden if nothing could be inflated.
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null)
				stub.setVisibility(View.GONE);
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// A long press on either button or on the buttons area opens the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}

		// The id is looked up by this podcast's key; -1 means it has not been resolved yet.
		if (sourceId == -1)
		{
			sourceId = ActivityKeys.getId(this, "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c");
		}

		// On a fresh instance playlist is still null at this point, so the restored index is
		// displayed later by onStart, which calls showTrack(trackIndex).
		if (state != null)
		{
			trackIndex = state.getInt("Track");
			if (playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}

		if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();

			if (intent != null)
			{
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1588470327_3a8f86022c_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}

		// Load the ad
		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Enable standard music controls
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 makes applyToolbarColor take the tint from the toolbar theme until a swatch arrives.
		applyToolbarColor(-1);
	}

	/**
	 * Shows "go to current track" only when the service holds this playlist and this episode is
	 * not the playlist's current one; the action bar is invalidated only when the visibility
	 * actually changes.
	 */
	private void updateGoToTrackMenu()
	{
		if (goToCurrentTrackItem == null)
			return;

		boolean shouldBeVisible = audioService != null
				&& trackIndex != -1
				&& isPlaylistActive()
				&& !isCurrentTrack();

		if (goToCurrentTrackItem.isVisible() != shouldBeVisible)
		{
			goToCurrentTrackItem.setVisible(shouldBeVisible);
			supportInvalidateOptionsMenu(); // Refresh the ActionBar
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
	}

	/**
	 * Rebuilt every time the menu opens. An episode that is downloadable but not yet cached gets
	 * download, cancel, stream, pause and stop entries; any other episode gets play, pause and
	 * stop. Rewind and delete can be added to either set. Nothing is added unless both the cache
	 * service and a playlist are present.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null)
			return;

		String uri;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);

			// The first branch applies only to a downloadable episode that has no cached file.
			if (item != null && item.isDownloadable() && !audioCacheService.hasCachedFile(getCurrentFileUri()))
			{
				if (downloadEnabled && canDownload(getCurrentFileUri()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentFileUri()))
				{
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}

				// Streaming is offered only when the file is not already streaming, downloading,
				// downloaded, playing or paused; for example, a QUEUED or NONE status still offers
				// stream.
				boolean canStream = false;

				uri = getCurrentFileUri();

				if (audioCacheService != null)
				{
					CacheState status = audioCacheService.getStatus(uri);
					canStream = status != CacheState.STREAMING
							&& status != CacheState.DOWNLOADING
							&& status != CacheState.DOWNLOADED
							&& status != CacheState.PLAYING
							&& status != CacheState.PAUSED;
				}

				if (canStream)
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);

				// isPlayingCurrentTrack is checked first, so audioService is non-null whenever
				// isPlaying or isPaused is called here.
				if (isPlayingCurrentTrack() && audioService.isPlaying())
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
			else
			{
				// With no service, isPlayingCurrentTrack is false, so the short-circuit adds play
				// without ever touching audioService.
				if (audioService == null)
				{
					if (!isPlayingCurrentTrack() ||
						(isPlayingCurrentTrack() && !audioService.isPlaying()))
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				else
				{
					if (!isPlayingCurrentTrack() ||
						(isPlayingCurrentTrack() && !audioService.isPlaying()))
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					if (isPlayingCurrentTrack() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}

			// add rewind
			if (seekBar != null && seekBar.getProgress() > 0)
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

			if (audioCacheService.hasCachedFile(getCurrentFileUri()))
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	/**
	 * Skips an id already in the menu, so each of the ids 11 to 19 appears at most once.
	 */
	private static void addMenuItem(ContextMenu menu, int menuId, int stringId)
	{
		if (menu.findItem(menuId) == null)
			menu.add(0, menuId, 0, stringId);
	}

	/**
	 * Handles a new intent for the already open screen: it stores the intent, refreshes the
	 * playlist from the manager (keeping the old one if the manager has none), and shows the
	 * requested track if the intent names one.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// -----------------------------------------------------------------------------
			// Save the new intent
			// -----------------------------------------------------------------------------

			setIntent(intent);

			// -----------------------------------------------------------------------------
			// Update the UI based on this new intent
			// -----------------------------------------------------------------------------

			Playlist playlist = Podcast_1588470327_3a8f86022c_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
				this.playlist = playlist;

			int track = intent.getIntExtra("TRACK_INDEX", -1);

			if (track != -1)
				showTrack(track);
		}
	}

	/**
	 * Handles the toolbar menu; any id not matched below falls through to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		String uri;
		Intent intent;

		switch (item.getItemId())
		{
			// Jumps to the playlist's current index; when there is no index, a toast says why,
			// depending on whether a playlist exists.
			case R.id.goto_current_track:
				int activeIndex = -1;
				if (playlist != null)
					activeIndex = playlist.getCurrentIndex();

				if (activeIndex != -1)
					showTrack(activeIndex);
				else
				{
					Toast.makeText(this,
					               (playlist != null) ? R.string.no_current_track : R.string.error_no_playlist,
					               Toast.LENGTH_LONG).show();
				}
				return true;

			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;

			// Same stop path as context item 17: a start intent, sent only when the service holds
			// this playlist.
			case R.id.stop:
				if (isPlaylistActive())
				{
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP",
							null, // action type
							getApplicationContext(),
							AudioService.class);
					startService(intent);
				}
				return true;

			// Same download request as context item 12 (AUTOPLAY false), but started from the
			// toolbar.
			case R.id.download:
				if (audioCacheService != null)
				{
					audioCacheService.downloadFile(getCurrentFileUri(), false);
				}
				else
				{
					uri = getCurrentFileUri();

					// not connected to the service
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD",
							null, // action type
							getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", uri);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;

			case R.id.cancel_download:
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentFileUri());
				}
				return true;

			// Same delete path as context item 19.
			case R.id.delete:
				if (audioCacheService != null)
				{
					audioCacheService.deleteFile(getCurrentFileUri());
				}
				else
				{
					uri = getCurrentFileUri();

					// not connected to the service
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE",
							null, // action type
							getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", uri);
					startService(intent);
				}
				return true;

			// Same steps as context item 18.
			case R.id.rewind:
				if (isPlaylistActive())
				{
					audioService.seekTo(0);

					// save current position
					if (audioCacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
						{
							uri = currentItem.uri;
							audioCacheService.setProgress(uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
				}
				return true;

			// Builds the shared text as "title (author, subtitle, date) uri", leaving out
			// whichever parts are empty. For example, with title T, author A, no subtitle and a
			// date that parses, the text is "T (A, <formatted date>) <uri>". With a subtitle but
			// no author, the text is "T (S, <date>) <uri>".
			case R.id.share:
				String msg = "";

				String pageTitle = getTitle().toString(),
						author = null,
						subtitle = null,
						pubDate = null;

				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null)
					{
						author = item.author;
						subtitle = item.subtitle;
						pubDate = item.pubDate;
						msg = item.title;

						boolean haveAuthor = (author != null && author.length() > 0),
								haveSubtitle = (subtitle != null && subtitle.length() > 0),
								havePubDate = (pubDate != null && pubDate.length() > 0);

						if (haveAuthor || haveSubtitle || havePubDate)
						{
							msg += " (";

							if (haveAuthor)
							{
								msg += author;
								if (haveSubtitle)
									msg += ", " + subtitle;
								if (havePubDate)
								{
									// A date that DateParser cannot read is left out and no extra
									// separator is added.
									Date pubDateObj = DateParser.parse(pubDate);
									if (pubDateObj != null)
										msg += ", " + DateUtils.formatDateTime(this,
												pubDateObj.getTime(), 524304);
								}
							}
							else
							{
								// no author
								if (haveSubtitle)
								{
									msg += subtitle;
									if (havePubDate)
									{
										Date pubDateObj = DateParser.parse(pubDate);
										if (pubDateObj != null)
											msg += ", " + DateUtils.formatDateTime(this,
													pubDateObj.getTime(), 524304);
									}
								}
							}

							// only the date is known
							if (havePubDate && !haveAuthor && !haveSubtitle)
							{
								Date pubDateObj = DateParser.parse(pubDate);
								if (pubDateObj != null)
									msg += DateUtils.formatDateTime(this,
											pubDateObj.getTime(), 524304);
							}

							msg += ")";
						}
						msg += " " + item.uri;
					}
					else
						msg = "";

					// With a playlist, the composed text replaces the activity title, even when it
					// is empty; without a playlist, the activity title is shared.
					pageTitle = msg;
				}

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// listening_to is a format string that receives the composed text.
				intent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.listening_to, pageTitle));
				startActivity(intent);
				return true;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps references to the items that onPrepareOptionsMenu and updateMenuItems show and hide
	 * later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		boolean hasShareMenu = shareEnabled;

		// With shareEnabled false, the share item is removed instead of shown.
		if (hasShareMenu)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);

			if (shareMenuItem != null)
			{
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null)
				{
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}

			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Loads the ad again into the same container used by onCreate once the base class signals a
	 * delayed load.
	 */
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Recomputes item visibility each time the menu is prepared. "Go to current track" shows only
	 * when the service holds this playlist and its current index is set and differs from
	 * trackIndex; for example, current index 3 with trackIndex 5 shows it. The download items need
	 * downloads to be enabled, a bound cache service and a playlist.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Go to current track
		if (goToCurrentTrackItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isActiveList = playlist.isSamePlaylist(audioService.getPlaylist());
				int activeIndex = playlist.getCurrentIndex();

				boolean isOtherTrack = isActiveList &&
						(activeIndex != -1 && activeIndex != trackIndex);
				goToCurrentTrackItem.setVisible(isOtherTrack);
			}
			else
			{
				goToCurrentTrackItem.setVisible(false);
			}
		}

		// Download-related menu items
		if (downloadEnabled && audioCacheService != null && playlist != null)
		{
			String uri = getCurrentFileUri();

			boolean isDownloadable = false;

			// isDownloadable here means downloadable and not yet cached, so download and cancel
			// are hidden once a cached file exists.
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null &&
				item.isDownloadable() &&
				!audioCacheService.hasCachedFile(uri))
			{
				isDownloadable = true;
			}

			if (downloadItem != null)
				downloadItem.setVisible(isDownloadable && canDownload(uri));

			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));

			if (deleteItem != null)
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.hasCachedFile(uri));
		}
		else
		{
			// no audioCacheService bound
			if (downloadItem != null)
				downloadItem.setVisible(false);

			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);

			if (deleteItem != null)
				deleteItem.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Saves only the track index; the playlist is reloaded from the manager when the screen comes
	 * back.
	 */
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		state.putInt("Track", trackIndex);
	}

	/**
	 * Order matters: the playlist and track are shown first, then the services are bound, and
	 * their callbacks refine the same views with live state.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		// Reloads the playlist only if none is held, so one adopted from the service in an earlier
		// start is kept.
		if (playlist == null)
		{
			playlist = Podcast_1588470327_3a8f86022c_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null)
		{
			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1)
						showTrack(track);
				}
			}
		}

		// Read on every start, so a preference change takes effect when the screen returns from
		// the preferences screen.
		playMode = PodcastPreferences.getPlayMode(this);

		// -----------------------------------------------------------------------------
		// Audio Service: Bind to Local Service
		// -----------------------------------------------------------------------------

		Intent intent;

		if (audioServiceConnection == null)
		{
			// On connect, it either adopts the service's playlist for this screen or pushes this
			// screen's playlist to an idle service, then syncs the seek bar, the menu and the
			// pause blink.
			audioServiceConnection = new ServiceConnection()
			{
				@Override
				public final void onServiceConnected(ComponentName name, IBinder service)
				{
					// The binder holds a reference to the service; if get() returns null, the
					// connection is left unmarked and nothing else happens.
					audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
					if (audioService == null)
						return;

					audioServiceBound = true;

					updateSeekBarState();

					// Without its own playlist, the screen adopts the service's one only if it is
					// non-empty, the player type is 2, and the stored class name equals this
					// class's name or is contained in it.
					if (playlist == null)
					{
						// This activity wasn't able to load a playlist: take over the service's
						// playlist if it belongs to this podcast

						Playlist playlist = audioService.getPlaylist();
						if (playlist != null)
						{
							if (playlist.size() > 0)
							{
								if (audioService.getPlayerType() == 2)
								{
									String streamingClassName = Podcast_1588470327_3a8f86022c_Episode.this.getClass().getName();
									boolean isExactStreamingClass = streamingClassName.equals(playlist.className);
									boolean isSameStreamingClass = isExactStreamingClass || streamingClassName.contains(playlist.classNameFragment);

									if (isSameStreamingClass)
									{
										Podcast_1588470327_3a8f86022c_Episode.this.playlist = playlist;
										showTrack(Podcast_1588470327_3a8f86022c_Episode.this.playlist.getCurrentIndex());
									}
								}
							}
						}
					}
					else
					{
						// If this activity has a playlist, update the Service to reflect this

						Playlist servicePlaylist = audioService.getPlaylist();

						if (servicePlaylist != null && servicePlaylist.size() != 0)
						{
							// When the playlists match, the service's instance is adopted, so its
							// current index and player state are read directly.
							if (playlist.isSamePlaylist(servicePlaylist))
							{
								// Service matches, leave it alone and just update our playlist
								playlist = servicePlaylist;
							}
							else if (servicePlaylist.playerState != AudioService.PlayerState.Preparing
									&& servicePlaylist.playerState != AudioService.PlayerState.Playing
									&& servicePlaylist.playerState != AudioService.PlayerState.Paused)
							{
								// Service does not match and is idle:
								// replace the playlist and player type with our own
								audioService.setPlaylist(playlist);
								audioService.playerType = 2;
							}
						}
						else
						{
							// Service doesn't have a playlist; replace it
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}

						supportInvalidateOptionsMenu(); // Refresh the ActionBar

						// Start blink for a paused current track
						if (audioService != null)
							if (playlist.getCurrentIndex() == trackIndex)
							{
								boolean isPaused = audioService.playerState == AudioService.PlayerState.Paused;
								if (isPaused)
								{
									AudioItem currentItem = playlist.getCurrentItem();
									if (currentItem != null)
									{
										AudioItem serviceItem = audioService.getCurrentItem();
										if (currentItem.isSameItem(serviceItem))
											startBlink();
									}
								}
							}
					}
				}

				@Override
				public final void onServiceDisconnected(ComponentName name)
				{
					// Clearing the reference makes every helper treat the service as absent until
					// the next bind.
					audioServiceBound = false;
					audioService = null;
				}
			};
		}

		// The playback service is only bound here, not started; it starts when playTrack sends a
		// PLAY intent through startAndBindService.
		if (!audioServiceBound)
		{
			if (!audioServiceBindRequested)
			{
				audioServiceBindRequested = true;

				intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START",
						null, // action type
						getApplicationContext(),
						AudioService.class);

				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}

		// -----------------------------------------------------------------------------
		// Audio Cache Service
		// -----------------------------------------------------------------------------

		if (cacheServiceConnection == null)
		{
			cacheServiceConnection = new ServiceConnection()
			{
				@Override
				public final void onServiceConnected(ComponentName name, IBinder service)
				{
					audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
					cacheServiceBound = true;

					if (audioCacheService != null)
					{
						// Selects the shared cache file and then merges this podcast's own cache
						// file; onStart repeats the same pair when the service is already bound.
						audioCacheService.switchToFile("audio_cache.dat");

						audioCacheService.loadAndMerge("Podcast_1588470327_3a8f86022c_cache.dat");

						if (playlist != null)
						{
							AudioItem fileItem = playlist.getItem(trackIndex);
							if (fileItem != null)
							{
								// Update file status
								updateCacheStatus(fileItem.uri);

								// If not playing this file, restore its saved position
								boolean isCurrentFile = audioService != null &&
										(playlist.isSamePlaylist(audioService.getPlaylist()) &&
												audioService.trackIndex == trackIndex);
								if (!isCurrentFile)
								{
									restoreDownloadProgress(fileItem.uri);
								}
							}

							updateMenuItems();
						}
					}
				}

				@Override
				public final void onServiceDisconnected(ComponentName name)
				{
					cacheServiceBound = false;
					audioCacheService = null;
				}
			};
		}

		if (!cacheServiceBound)
		{
			if (!cacheBindRequested)
			{
				cacheBindRequested = true;

				intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START",
						null, // action type
						getApplicationContext(),
						AudioCacheService.class);

				// The cache service is started as well as bound, so it keeps running after onStop
				// unbinds, for example while a download continues.
				startService(intent);
				bindService(intent, cacheServiceConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
			}
		}
		else
		{
			if (audioCacheService != null)
			{
				audioCacheService.switchToFile("audio_cache.dat");
				audioCacheService.loadAndMerge("Podcast_1588470327_3a8f86022c_cache.dat");
			}
		}

		// -----------------------------------------------------------------------------
		// Broadcast receivers
		// -----------------------------------------------------------------------------

		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		if (fileDownloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
		}

		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			if (audioCacheServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
		}

		// Runs once at the end of onStart as well as in the connect callback; while the service is
		// unbound it returns early.
		updateSeekBarState();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Runs before the cache service reference is cleared below, so the call still receives the
		// bound instance.
		AudioCacheService.endBusyAndUnlock(this, audioCacheService);

		// -----------------------------------------------------------------------------
		// Release Service Connections
		// -----------------------------------------------------------------------------

		if (audioServiceBound)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBindRequested = false;
			audioService = null;
		}

		if (cacheServiceBound)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}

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

		// Dropping these references makes progressUpdater stop rescheduling, since it runs only
		// while seekBar is non-null.
		statusTextView = null;
		seekBar = null;
	}

	private void setTimeCurrent(final String msg)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(msg);
	}

	private void setTimeTotal(final String msg)
	{
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(msg);
	}

	/**
	 * STOPPED and READY show blank text; every other state shows its label.
	 */
	private void setStatusText(final CacheState status)
	{
		if (statusTextView == null)
			statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null)
		{
			if (status == CacheState.STOPPED ||
				status == CacheState.READY)
			{
				statusTextView.setText("");
			}
			else
				statusTextView.setText(status.getLabel(Podcast_1588470327_3a8f86022c_Episode.this));
		}
	}

	private void setStatusMessage(final String msg)
	{
		if (statusTextView == null)
			statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null)
			statusTextView.setText(msg);
	}

	/**
	 * Starts toggling the time text's visibility, used to mark a paused track.
	 */
	private void startBlink()
	{
		if (statusBlinker != null)
			statusBlinker.start();
	}

	/**
	 * Makes the time text visible again after stopping, since the last tick may have hidden it;
	 * nothing happens before the time view has been looked up.
	 */
	private void stopBlink()
	{
		if (statusBlinker != null && timeCurrentView != null)
		{
			statusBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each tick flips the time text between visible and invisible, doing nothing until
	 * timeCurrentView has been looked up.
	 */
	private BlinkTimer statusBlinker = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (timeCurrentView != null)
			{
				timeCurrentView.setVisibility(statusBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				statusBlinkVisible = !statusBlinkVisible;
			}
		}
	});

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	protected boolean isParentReachable()
	{
		// Reachability of the parent screen is checked under the "material" key.
		return reachabilityHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	// -----------------------------------------------------------------------------
	// Audio Service Functionality
	// -----------------------------------------------------------------------------

	private boolean canDownload(String uri)
	{
		if (audioCacheService == null)
			return false;

		CacheState status = audioCacheService.getStatus(uri);

		return status != CacheState.QUEUED
				&& status != CacheState.DOWNLOADING
				&& status != CacheState.DOWNLOADED
				&& status != CacheState.PLAYING;
	}

	/**
	 * Returns NONE whenever the cache service is unbound.
	 */
	private CacheState getCacheState(String uri)
	{
		if (audioCacheService != null)
		{
			return audioCacheService.getStatus(uri);
		}
		return CacheState.NONE;
	}

	/**
	 * Compares only the playlist's own current index; it does not ask the service.
	 */
	private boolean isCurrentTrack()
	{
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Null or empty uris never match, so broadcasts without a file are ignored.
	 */
	private boolean isCurrentFile(String uri)
	{
		return uri != null && uri.length() > 0 && uri.equals(getCurrentFileUri());
	}

	private boolean isDownloading(String uri)
	{
		if (audioCacheService == null)
			return false;

		CacheState status = audioCacheService.getStatus(uri);
		return status == CacheState.DOWNLOADING;
	}

	/**
	 * Used to offer "cancel download"; QUEUED counts as well as DOWNLOADING.
	 */
	private boolean isQueuedOrDownloading(String uri)
	{
		if (audioCacheService == null)
			return false;

		CacheState status = audioCacheService.getStatus(uri);
		return status == CacheState.QUEUED ||
				status == CacheState.DOWNLOADING;
	}

	/**
	 * True when the bound service holds a playlist that this screen's playlist recognises as the
	 * same.
	 */
	private boolean isPlaylistActive()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stricter than isPlaylistActive: the service's track index must also equal the shown
	 * trackIndex.
	 */
	private boolean isPlayingCurrentTrack()
	{
		return audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.trackIndex == trackIndex;
	}

	/**
	 * Chooses how to start the shown episode. A cached or remote item plays at once. An item that
	 * is downloadable but not streamable plays from the cache if a copy exists, streams in STREAM
	 * mode, or otherwise starts a download. Every playback start sends the seek bar position as
	 * SEEK_TO and saves it as the item's progress.
	 */
	private void playTrack(PlayMode mode)
	{
		Intent intent;
		String uri;
		int position;

		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
			// The playlist is handed to the service before the PLAY intent, so the TRACK_INDEX
			// extra refers to this playlist.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setActive(true);
			}

			AudioItem fileItem = playlist.getItem(trackIndex);
			if (fileItem != null)
			{
				if (fileItem.isCached() || fileItem.isRemote())
				{
					// No download needed, just start the audio service with this intent
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);

					// The position comes from the seek bar, which showTrack filled from the saved
					// progress; for example, 65000 means playback resumes 65 seconds in.
					position = getSeekProgress();
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);
					if (audioCacheService != null)
						audioCacheService.setProgress(fileItem.uri, position);

					setStatusText(CacheState.PLAYING);

					startAndBindService(intent);
				}
				else if (!fileItem.isStreamable() && fileItem.isDownloadable())
				{
					if (audioCacheService != null)
					{
						if (audioCacheService.hasCachedFile(fileItem.uri))
						{
							// No download needed, just start the audio service with this intent
							intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);

							position = getSeekProgress();
							intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);
							audioCacheService.setProgress(fileItem.uri, position);

							if (audioService != null)
							{
								AudioItem currentItem = audioService.getCurrentItem();
								// Shows STREAMING only when the service is already on this file
								// and streaming it; otherwise it shows PLAYING.
								setStatusText(isCurrentFile(currentItem.uri) && audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
							}
							else
								setStatusText(CacheState.PLAYING);

							startAndBindService(intent);
						}
						else
						{
							// In STREAM mode an uncached file is played from the network instead
							// of being downloaded.
							if (mode == PlayMode.STREAM)
							{
								// play from network
								intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);

								position = getSeekProgress();
								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);
								audioCacheService.setProgress(fileItem.uri, position);

								if (audioService != null)
								{
									AudioItem currentItem = audioService.getCurrentItem();
									// Shows PLAYING only when the service is already on this file
									// from a local copy; otherwise it shows STREAMING.
									setStatusText(isCurrentFile(currentItem.uri) && audioService.isPlayingLocalFile() ? CacheState.PLAYING : CacheState.STREAMING);
								}
								else
									setStatusText(CacheState.STREAMING);

								startAndBindService(intent);
							}
							else if (canDownload(fileItem.uri))
							{
								// Start the download
								uri = fileItem.uri;

								if (uri != null && uri.length() > 0)
								{
									if (StorageChecker.isExternalStorageAvailable())
									{
										// Saves the current seek position before the download
										// starts, so playback can later start from there.
										audioCacheService.setProgress(fileItem.uri, getSeekProgress());

										if (!audioCacheService.downloadFile(uri, true))
											Toast.makeText(this,
													R.string.error_unable_to_start_download,
													Toast.LENGTH_LONG).show();
									}
									else
									{
										Toast.makeText(this,
												R.string.error_external_storage_not_available,
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
					else
					{
						// A downloadable, non-streamable item cannot be played at all without the
						// cache service; the user gets a toast instead.
						Toast.makeText(this,
								R.string.error_unable_to_access_cache,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Acts only when the service is on this screen's track. The cache status is set to PAUSED
	 * before the PAUSE intent goes out, so the status is already recorded when the service's state
	 * broadcast comes back.
	 */
	private void pausePlayback()
	{
		boolean isCurrentTrack = audioService != null &&
				playlist != null &&
				(playlist.isSamePlaylist(audioService.getPlaylist()) &&
						audioService.trackIndex == trackIndex);
		if (isCurrentTrack)
		{
			if (audioCacheService != null)
				audioCacheService.setStatus(getCurrentFileUri(), CacheState.PAUSED);

			Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PAUSE",
					null, // action type
					getApplicationContext(),
					AudioService.class);
			startService(intent);
		}
	}

	/**
	 * Starts the service with the given intent. If not yet bound, it binds with the same intent
	 * and the connect callback refreshes the seek bar; if already bound, the seek bar is refreshed
	 * now.
	 */
	private void startAndBindService(Intent intent)
	{
		startService(intent);

		if (!audioServiceBound)
		{
			audioServiceBindRequested = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
			updateSeekBarState();
	}

	/**
	 * Looks the seek bar up again on every call and then fills it from one of two sources. When
	 * the service is prepared on this track, it uses the live duration and position and schedules
	 * progressUpdater while playing. Otherwise it uses the progress saved in the cache, and the
	 * maximum stays as showTrack set it. It also installs the drag listener and updates the
	 * play/pause controls.
	 */
	private void updateSeekBarState()
	{
		int duration = 0;
		int progress = 0;

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null)
		{
			return;
		}

		// Without the service no listener is installed, so dragging the bar has no effect until
		// the service connects.
		if (audioService == null)
		{
			return;
		}

		boolean isTrackActive = playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
		boolean isCurrentTrack = isTrackActive &&
				audioService.trackIndex == trackIndex;

		if (audioService.isPrepared() && isCurrentTrack)
		{
			duration = audioService.getDuration();
			progress = audioService.getPosition();

			seekBar.setMax(duration);

			// Any position of zero or less is drawn as the start of the track, "0:00".
			if (progress > 0)
			{
				seekBar.setProgress(progress);
				setTimeCurrent(TimeFormatter.formatMillis(progress));
			}
			else
			{
				seekBar.setProgress(0);
				setTimeCurrent("0:00");
			}

			duration = audioService.getDuration();
			setTimeTotal(duration > 0 ? TimeFormatter.formatMillis(duration) : "0:00");

			// Schedules the first tick of the once-per-second refresh loop.
			if (audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000);
		}
		else
		{
			AudioItem item = null;
			if (playlist != null)
				item = playlist.getItem(trackIndex);

			if (audioCacheService != null && item != null)
			{
				progress = audioCacheService.getProgress(item.uri);
				if (progress > 0)
				{
					seekBar.setProgress(progress);
					setTimeCurrent(TimeFormatter.formatMillis(progress));
				}
				else
				{
					seekBar.setProgress(0);
					setTimeCurrent("0:00");
				}
			}
			else
				seekBar.setProgress(0);
		}

		// A drag seeks the service only when it is on this track, but always updates the time text
		// and saves the new position for the shown uri, so a later play starts there.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (fromUser && audioService != null)
				{
					boolean isCurrentTrack = playlist != null &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							audioService.trackIndex == trackIndex;
					if (isCurrentTrack)
						audioService.seekTo(progress);

					setTimeCurrent(TimeFormatter.formatMillis(progress));

					if (audioCacheService != null)
						audioCacheService.setProgress(getCurrentFileUri(), progress);
				}
			}
		});

		// The pause button is shown only when the service is playing this exact track.
		updateControlVisibility(audioService.isPlaying() && isCurrentTrack);
	}

	/**
	 * Refreshes the bar from the service once per second while playing. When paused it updates
	 * once and stops rescheduling, and it ends as soon as seekBar or the service reference is
	 * gone.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (seekBar != null && audioService != null)
			{
				if (audioService.isPlaying() || audioService.isPaused())
				{
					// Update seek bar immediately, then re-schedule after another 1000 msec
					boolean isTrackActive = playlist != null &&
							playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = isTrackActive &&
							audioService.trackIndex == trackIndex;
					if (isCurrentTrack)
					{
						int progress = audioService.getPosition();
						if (progress > 0)
						{
							seekBar.setProgress(progress);
							setTimeCurrent(TimeFormatter.formatMillis(progress));
						}
						else
						{
							seekBar.setProgress(0);
							setTimeCurrent("0:00");
						}
					}

					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Shows the cache's status for the uri; the text is left unchanged while the cache service is
	 * unbound.
	 */
	private void updateCacheStatus(String uri)
	{
		if (audioCacheService != null)
		{
			CacheState status = audioCacheService.getStatus(uri);
			setStatusText(status);
		}
	}

	/**
	 * Syncs the toolbar download, cancel and delete items with the cache state and invalidates the
	 * options menu only when at least one visibility changed. Unlike onPrepareOptionsMenu, cancel
	 * here follows isDownloading, so a QUEUED file does not show it.
	 */
	private void updateMenuItems()
	{
		boolean needRefresh = false;

		if (audioCacheService != null && playlist != null)
		{
			String uri = getCurrentFileUri();

			boolean isDownloadable = false;

			AudioItem item = playlist.getItem(trackIndex);
			if (item != null &&
				item.isDownloadable() &&
				!audioCacheService.hasCachedFile(uri))
			{
				isDownloadable = true;
			}

			if (downloadItem != null)
			{
				if (downloadItem.isVisible() != (isDownloadable && canDownload(uri)))
				{
					downloadItem.setVisible(isDownloadable && canDownload(uri));
					needRefresh = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				if (cancelDownloadItem.isVisible() != (isDownloadable && isDownloading(uri)))
				{
					cancelDownloadItem.setVisible(isDownloadable && isDownloading(uri));
					needRefresh = true;
				}
			}

			if (deleteItem != null)
				if (deleteItem.isVisible() != (isDownloadable && audioCacheService.hasCachedFile(getCurrentFileUri())))
				{
					deleteItem.setVisible(isDownloadable && audioCacheService.hasCachedFile(getCurrentFileUri()));
					needRefresh = true;
				}
		}
		else
		{
			if (downloadItem != null)
			{
				if (downloadItem.isVisible())
				{
					downloadItem.setVisible(false);
					needRefresh = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				if (cancelDownloadItem.isVisible())
				{
					cancelDownloadItem.setVisible(false);
					needRefresh = true;
				}
			}

			if (deleteItem != null)
				if (deleteItem.isVisible())
				{
					deleteItem.setVisible(false);
					needRefresh = true;
				}
		}

		if (needRefresh)
		{
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Moves the bar and the time text back to the start without touching the saved progress.
	 */
	private void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeCurrent("0:00");
	}

	/**
	 * Shows the saved playback position for the uri; a saved value of zero or less leaves the bar
	 * as it is.
	 */
	private void restoreDownloadProgress(String uri)
	{
		if (audioCacheService != null)
		{
			int progress = audioCacheService.getProgress(uri);

			if (progress > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(progress);
				setTimeCurrent(TimeFormatter.formatMillis(progress));
			}
		}
	}

	/**
	 * Returns 0 when there is no seek bar, so playback then starts at the beginning.
	 */
	private int getSeekProgress()
	{
		int progress = 0;
		if (getSeekBar() != null)
			progress = seekBar.getProgress();

		return progress;
	}

	/**
	 * Returns "" when there is no playlist or no item at trackIndex; every receiver drops empty
	 * uris before comparing, so "" never matches a broadcast.
	 */
	private String getCurrentFileUri()
	{
		String path = "";
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
				path = item.uri;
		}

		return path;
	}

	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}

	/**
	 * Switches the screen to the episode at index; when the playlist has no item there, nothing
	 * changes, not even trackIndex. It fills the text views, then the cache status, the download
	 * bar and the saved position, then the duration, the menus and the playback state, and finally
	 * logs a Show Track event.
	 */
	private void showTrack(int index)
	{
		if (playlist != null)
		{
			AudioItem fileItem = playlist.getItem(index);
			if (fileItem != null)
			{
				// -----------------------------------------------------------------------------
				// Set current track index
				// -----------------------------------------------------------------------------

				trackIndex = index;

				// -----------------------------------------------------------------------------
				// Unpack item's information
				// -----------------------------------------------------------------------------

				String title = fileItem.title,
						description = fileItem.description,
						uri = fileItem.uri,
						pubDate = "",
						author = "";

				// A date that parses is shown relative to now at minute resolution; if it cannot
				// be parsed, the raw string is shown instead.
				if (fileItem.pubDate != null && fileItem.pubDate.length() > 0)
				{
					Date pubDateObj = DateParser.parse(fileItem.pubDate);
					Date now = new Date();
					if (pubDateObj != null)
					{
						pubDate = DateUtils.getRelativeTimeSpanString(pubDateObj.getTime(),
								now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else
						pubDate = fileItem.pubDate;
				}

				// -----------------------------------------------------------------------------
				// Episode Title
				// -----------------------------------------------------------------------------

				final TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null)
					titleText.setText(title);

				// -----------------------------------------------------------------------------
				// Episode Track Number (how many of what total)
				// -----------------------------------------------------------------------------

				final TextView trackText = (TextView) findViewById(R.id.track_text);

				// Shows a 1-based position; for example, index 0 in a 12-item playlist passes 1
				// and 12 to x_of_y.
				if (trackIndex != -1 && playlist != null)
				{
					final String episodeNumberInPlaylist = getString(R.string.x_of_y,
							trackIndex + 1,
							playlist.size());

					if (trackText != null)
					{
						trackText.setText(episodeNumberInPlaylist);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackText != null)
						trackText.setVisibility(View.GONE);
				}

				// -----------------------------------------------------------------------------
				// Episode Date
				// -----------------------------------------------------------------------------

				final TextView dateText = (TextView) findViewById(R.id.date_text);
				// The date row is hidden when no date was found.
				if (pubDate != null && pubDate.length() > 0)
				{
					if (dateText != null)
					{
						dateText.setText(pubDate);
						dateText.setVisibility(View.VISIBLE);
					}

				}
				else
				{
					if (dateText != null)
						dateText.setVisibility(View.GONE);
				}

				// -----------------------------------------------------------------------------
				// Show Episode Details
				// -----------------------------------------------------------------------------

				TextView desc = (TextView) findViewById(R.id.description_text);
				// A null description is replaced by the "no description" text.
				if (desc != null)
					desc.setText((description != null) ? description : getString(R.string.no_description));

				// -----------------------------------------------------------------------------
				// Artist (no artist is set for this podcast, so the section stays hidden)
				// -----------------------------------------------------------------------------

				TextView authorHeading = (TextView) findViewById(R.id.artist_heading),
						textView;
				View horizontalLine = findViewById(R.id.artist_line);

				if (author.length() > 0)
				{
					if (authorHeading != null)
						authorHeading.setVisibility(View.VISIBLE);
					if (horizontalLine != null)
						horizontalLine.setVisibility(View.VISIBLE);
					textView = (TextView) findViewById(R.id.artist_text);
					if (textView != null)
					{
						textView.setText(author);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (authorHeading != null)
						authorHeading.setVisibility(View.GONE);
					if (horizontalLine != null)
						horizontalLine.setVisibility(View.GONE);
					textView = (TextView) findViewById(R.id.artist_text);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				// The download bar stays visible only while the file is downloading, so a bar left
				// over from another episode is hidden.
				updateCacheStatus(uri);

				CacheState state = getCacheState(uri);
				if (state != CacheState.DOWNLOADING)
					hideDownloadProgress();

				restoreDownloadProgress(uri);

				// Item duration is in seconds and the bar works in milliseconds; for example, 1800
				// seconds sets the maximum to 1,800,000. A duration of zero or less leaves the
				// total time and the maximum unchanged.
				if (fileItem.duration > 0)
				{
					setTimeTotal(TimeFormatter.formatSeconds(fileItem.duration));
					if (getSeekBar() != null)
						seekBar.setMax(fileItem.duration * 1000);
				}

				// -----------------------------------------------------------------------------
				// Update ActionBar items (like "go to current track", downloads, etc)
				// -----------------------------------------------------------------------------

				updateGoToTrackMenu();	// Go To Current Track

				updateMenuItems();

				// -----------------------------------------------------------------------------
				// Refresh the playback state
				// -----------------------------------------------------------------------------

				syncPlaybackState();

				// -----------------------------------------------------------------------------
				// Analytics tracking for the shown track
				// -----------------------------------------------------------------------------

				getActivityTitleForAnalytics();
				Analytics.trackEvent("Podcast (" + ActivityKeys.getName(this, sourceId) + ")",
						"Show Track",
						title);
			}
		}
	}

	/**
	 * Repaints the controls and status text from the service's current player state. It applies
	 * the same rules as the STATE_CHANGED broadcast, but pulls the state rather than waiting for a
	 * push, and does nothing while the service is unbound.
	 */
	private void syncPlaybackState()
	{
		if (audioService == null)
			return;

		boolean isPlaying = audioService.isPlaying();
		updateControlVisibility(isPlaying);

		CacheState status;
		String uri;

		AudioService.PlayerState state = audioService.getPlayerState();
		if (state == AudioService.PlayerState.Playing)
		{
			// Update seek bar and duration and resend delayed progressUpdater
			updateSeekBarState();

			// Update the status text
			stopBlink();
			uri = getCurrentFileUri();
			status = resolveCacheState(uri, CacheState.PLAYING);
			setStatusText(status);
		}
		else if (state == AudioService.PlayerState.Paused)
		{
			// A paused track blinks its time text and shows PAUSED, whatever the cache state is.
			startBlink();

			status = CacheState.PAUSED;
			setStatusText(status);
		}
		else if (state == AudioService.PlayerState.Stopped)
		{
			// On Stopped the bar returns to zero, and the cache status, if there is one, replaces
			// STOPPED.
			resetSeekBar();

			stopBlink();
			uri = getCurrentFileUri();
			status = resolveCacheState(uri, CacheState.STOPPED);
			setStatusText(status);
		}
		else if (state == AudioService.PlayerState.Preparing)
		{
			// While preparing, "buffering" is shown only for a downloadable file with no cached
			// copy; otherwise the status text is left as it was.
			stopBlink();

			if (playlist != null)
			{
				AudioItem fileItem = playlist.getItem(trackIndex);
				if (fileItem != null)
				{
					if (fileItem.isDownloadable())
					{
						if (audioCacheService == null ||
							!audioCacheService.hasCachedFile(fileItem.uri))
						{
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	// -----------------------------------------------------------------------------
	// Audio Service: Broadcast Receiver
	// -----------------------------------------------------------------------------

	public class AudioServiceReceiver extends BroadcastReceiver
	{
		/**
		 * Handles playback service broadcasts. State changes repaint the controls, position
		 * changes move the bar and save progress, track changes switch the shown episode, and
		 * errors show the ERROR status.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED".equals(action))
			{
				// Update play / pause button states and status text

				String stateName = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");
				int playerType = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);
				AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.CURRENT_ITEM");

				// Only player type 2 with a current item counts; any other state broadcast resets
				// the bar and the controls to their idle look.
				if (playerType == 2 && playlist != null && audioItem != null)
				{
					// The broadcast concerns this screen only when the playlist's current index is
					// the shown track and the sent item is the same item as the playlist's current
					// one.
					boolean isCurrentTrack = playlist.getCurrentIndex() == trackIndex &&
							audioItem.isSameItem(playlist.getCurrentItem());
					if (isCurrentTrack)
					{
						// stateName must be the name of a PlayerState constant, since valueOf does
						// not accept any other value.
						AudioService.PlayerState state = AudioService.PlayerState.valueOf(stateName);

						// Update Pause / Play button immediately
						boolean isPlaying = state == AudioService.PlayerState.Playing;
						updateControlVisibility(isPlaying);

						// Update the status text
						final CacheState status;
						String uri;

						if (state == AudioService.PlayerState.Playing)
						{
							// Update seek bar and duration and resend delayed progressUpdater
							updateSeekBarState();

							// Update the status text
							stopBlink();
							uri = getCurrentFileUri();
							status = resolveCacheState(uri, CacheState.PLAYING);
							setStatusText(status);

						}
						else if (state == AudioService.PlayerState.Paused)
						{
							startBlink();
							status = CacheState.PAUSED;
							setStatusText(status);
						}
						else if (state == AudioService.PlayerState.Stopped)
						{
							resetSeekBar();

							stopBlink();
							uri = getCurrentFileUri();
							status = resolveCacheState(uri, CacheState.STOPPED);
							setStatusText(status);

						}
						else if (state == AudioService.PlayerState.Preparing)
						{
							stopBlink();

							if (playlist != null)
							{
								AudioItem fileItem = playlist.getItem(trackIndex);
								if (fileItem != null)
								{
									if (fileItem.isDownloadable())
									{
										if (audioCacheService == null ||
											!audioCacheService.hasCachedFile(fileItem.uri))
										{
											setStatusMessage(getString(R.string.buffering));
										}
									}
								}
							}
							// Returns while preparing, so the go-to-track menu is updated only
							// once playback has actually started.
							return;
						}

						state = AudioService.PlayerState.valueOf(stateName);
						if (state == AudioService.PlayerState.Playing)
							updateGoToTrackMenu();
					}
					else
					{
						resetSeekBar();
						updateControlVisibility(false);
						stopBlink();
					}
				}
				else
				{
					resetSeekBar();
					updateControlVisibility(false);
					stopBlink();
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED".equals(action))
			{
				// Moves the bar and saves the position only when the broadcast's file is the shown
				// episode's uri.
				final String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
				if (isCurrentFile(uri))
				{
					int position = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION", 0);

					{
						if (getSeekBar() != null)
						{
							seekBar.setProgress(position);
							setTimeCurrent(TimeFormatter.formatMillis(position));
						}
						if (audioCacheService != null)
							audioCacheService.setProgress(uri, position);
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// now-playing text is not shown on this screen
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED".equals(action))
			{
				// Ignored when the index is the one already shown; otherwise the screen follows
				// the service to the new track.
				int newTrackIndex = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", -1);
				if (newTrackIndex != trackIndex)
					showTrack(newTrackIndex);
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals(action))
			{
				// The error status is shown only while the service is bound.
				if (audioService != null)
				{
					setStatusText(CacheState.ERROR);
				}
			}
		}
	}

	// -----------------------------------------------------------------------------
	// FileDownloader: Broadcast Receiver
	// -----------------------------------------------------------------------------

	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		// Handle FileDownloader broadcasts (i.e., download progress events, cancel events, etc)
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			// When the total size is known, the text shows bytes of total and the bar is scaled
			// with toProgressValue; for example, current equal to total hides the bar. When the
			// total is 0 or missing, only the byte count is shown.
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
						long currentBytes = intent.getLongExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PROGRESS_BYTES", 0),
								totalBytes = intent.getLongExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TOTAL_BYTES", 0);

						if (totalBytes > 0)
						{
							setStatusMessage(TimeFormatter.formatByteProgress(context,
									currentBytes,
									totalBytes,
									context.getString(R.string.downloading_x_of_y_bytesize)));

							int secondsCurrent = TimeFormatter.toProgressValue(currentBytes),
									secondsMax = TimeFormatter.toProgressValue(totalBytes);

							final ProgressBar theBar;

							if (downloadProgress == null)
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							theBar = downloadProgress;

							if (theBar != null)
							{
								theBar.setMax(secondsMax);
								theBar.setProgress(secondsCurrent);
								theBar.setVisibility((secondsCurrent < secondsMax) ? View.VISIBLE : View.GONE);
							}
						}
						else
						{
							setStatusMessage(TimeFormatter.formatByteCount(context,
									currentBytes,
									context.getString(R.string.downloading_x_bytesize)));
						}

						updateMenuItems();
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
						setStatusText(CacheState.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
						String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0)
						{
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						}
						else
							setStatusText(CacheState.ERROR);

						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}

	// -----------------------------------------------------------------------------
	// Audio Cache Service Receiver
	// -----------------------------------------------------------------------------

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		/**
		 * Handles cache service broadcasts for the shown episode's uri; broadcasts for other files
		 * are ignored, except a load notice for one of the two cache files used in onStart.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
				if (filename != null)
				{
					if (filename.equals("audio_cache.dat") ||
						filename.equals("Podcast_1588470327_3a8f86022c_cache.dat"))
					{
						updateMenuItems();
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
						updateMenuItems();
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					 "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
						hideDownloadProgress();

						updateMenuItems();

						setStatusText(CacheState.DOWNLOADED);

						if (audioCacheService != null && playlist != null)
						{
							int position = -1;

							// isPlayingCurrentTrack is checked first, so audioService is non-null
							// when its state and position are read.
							if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
								position = audioService.getPosition();

							// -1 means the service is not playing or pausing this track; then only
							// the status is stored so the saved position is not overwritten.
							if (position != -1)
								audioCacheService.setProgressWithStatus(fromUri, position, CacheState.DOWNLOADED);
							else
								audioCacheService.setStatus(fromUri, CacheState.DOWNLOADED);
						}
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					// Shows "deleted" for 4500 ms and then restores the status from the player
					// (playing or paused) or, failing that, from the cache, together with a toast.
					if (fromUri.equals(getCurrentFileUri()))
					{
						setStatusMessage(context.getString(R.string.status_deleted));

						if (handler != null)
						{
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									if (audioService != null)
									{
										if (audioService.isPlaying())
											setStatusText(CacheState.PLAYING);
										else if (audioService.isPaused())
											setStatusText(CacheState.PAUSED);
										else if (audioCacheService != null)
											setStatusText(audioCacheService.getStatus(getCurrentFileUri()));
									}
									else if (audioCacheService != null)
										setStatusText(audioCacheService.getStatus(getCurrentFileUri()));

									updateMenuItems();
								}
							}, 4500);
						}

						Toast.makeText(Podcast_1588470327_3a8f86022c_Episode.this,
								context.getString(R.string.downloaded_file_deleted),
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
						setStatusText(CacheState.CANCELLED);

						updateMenuItems();
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
						String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0)
						{
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						}
						else
							setStatusText(CacheState.ERROR);

						updateMenuItems();
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String file = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
				if (file != null && file.length() > 0)
				{
					if (file.equals(getCurrentFileUri()))
					{
						String statusName = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATUS");
						if (statusName != null)
						{
							// The status extra must name a CacheState constant for valueOf; a
							// missing extra is skipped.
							CacheState status = CacheState.valueOf(statusName);
							setStatusText(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}
}
