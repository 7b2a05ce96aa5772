/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stop, rewind,
 * seek, download, cancel a download, delete the download and share the episode. onStart binds this
 * screen to two services and onStop unbinds it: an audio player and an audio cache that stores
 * downloaded files, saved positions and per-URL cache states. Either service field can be null at
 * any moment, so nearly every method checks it first. Local broadcasts from the player, the file
 * downloader and the cache arrive on three receivers. Each receiver compares the broadcast's URL
 * or track with the shown episode before it changes the status text, seek bar, download bar or
 * menu items. trackIndex picks the shown item and is saved across recreation, and the playlist is
 * swapped for the player's own instance when both describe the same playlist.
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

public class Podcast_1588470327_91c660d1e1_Episode extends AndromoActivity {
	
	/**
	 * Comes from the binder in onServiceConnected and is set back to null on disconnect and in
	 * onStop, so every use checks it for null.
	 */
	private AudioService audioService;
	/**
	 * On connect, reconciles this screen's playlist with whatever playlist the player already
	 * holds, so two screens do not fight over one player.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder binder) {
			ServiceBinder b = (ServiceBinder) binder;
			// The binder's reference can yield null; the connection is then ignored and
			// audioServiceBound stays false, so the next onStart binds again.
			audioService = (AudioService) b.serviceRef.get();
			if (audioService == null) {
				return;
			}
			audioServiceBound = true;
			updateSeekBar();
			// When the player already has a non-empty playlist that isSamePlaylist reports as
			// equal, the player's instance is adopted so both sides share its current index and
			// player state.
			if (playlist != null) {
				Playlist oldPlaylist = audioService.getPlaylist();
				if (oldPlaylist != null && oldPlaylist.size() != 0) {
					if (playlist.isSamePlaylist(oldPlaylist)) {
						playlist = oldPlaylist;
					} else {
						// A different playlist replaces the player's only when that playlist is
						// not Preparing, Playing or Paused, so opening this screen never cuts off
						// audio that is active elsewhere.
						AudioService.PlayerState pState = oldPlaylist.playerState;
						if (pState != AudioService.PlayerState.Preparing &&
								pState != AudioService.PlayerState.Playing &&
								pState != AudioService.PlayerState.Paused) {
							audioService.setPlaylist(playlist);
							// Player type 2 is the same value that the start intent sends as
							// PLAYER_TYPE and that the state receiver requires before it reacts.
							audioService.playerType = 2;
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// Forces onPrepareOptionsMenu to run again, which recomputes the go-to-current and
				// download items now that the player is known.
				supportInvalidateOptionsMenu();
				// When the player is paused on the very item shown here, the current time blinks,
				// matching what updatePlayerState does for the Paused state.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex &&
						audioService.state == AudioService.PlayerState.Paused) {
					AudioItem item = playlist.getCurrentItem();
					if (item != null && item.isSameItem(audioService.getCurrentItem())) {
						startBlink();
					}
				}
			} else {
				// With no playlist of its own, the screen adopts the player's playlist only if it
				// has items, belongs to player type 2, and its owner class name equals this
				// class's name or contains the owner tag; the player's current index is then
				// shown.
				Playlist oldPlaylist = audioService.getPlaylist();
				if (oldPlaylist != null && oldPlaylist.size() > 0 &&
						audioService.getPlayerType() == 2) {
					String className = Podcast_1588470327_91c660d1e1_Episode.this.getClass()
							.getName();
					if (className.equals(oldPlaylist.ownerClassName) ||
							className.contains(oldPlaylist.ownerClassTag)) {
						playlist = oldPlaylist;
						loadTrack(playlist.getCurrentIndex());
						return;
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			audioServiceBound = false;
			audioService = null;
		}
	};
	/**
	 * The cache connection selects the shared cache file and then merges this podcast's own cache
	 * file into it, before any state lookup for the shown track.
	 */
	private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName classname, IBinder binder) {
			ServiceBinder b = (ServiceBinder) binder;
			audioCacheService = (AudioCacheService) b.serviceRef.get();
			audioCacheBound = true;
			if (audioCacheService != null) {
				// onStart repeats these two calls when the service is already bound, so the
				// selected cache file is the same whether the connection is new or reused.
				audioCacheService.switchToFile("audio_cache.dat");
				audioCacheService.loadAndMerge("Podcast_1588470327_91c660d1e1_cache.dat");
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						updateCacheState(item.url);
						// The saved position is restored only when the player is not on this exact
						// track; when it is, updateSeekBar's live position is used instead.
						// Example: player on index 3 of the same playlist, screen showing index 5,
						// so the saved position for index 5 is shown.
						boolean showDownloadProgress = audioService == null || 
							(!playlist.isSamePlaylist(audioService.getPlaylist()) || audioService.trackIndex != trackIndex);
						if (showDownloadProgress) {
							restoreDownloadProgress(item.url);
						}
					}
					// Menu visibility depends on the cache state, so it can only be worked out
					// once the cache service is present.
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			audioCacheBound = false;
			audioCacheService = null;
		}

	};
	private LocalBroadcastManager localBroadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * -1 means the key has not been looked up yet; onCreate fills it from ActivityKeys, and
	 * loadTrack uses it to name the analytics category.
	 */
	int activityKey = -1;
	/**
	 * Index of the shown item in the playlist, or -1 for none; it is saved under "Track" and read
	 * back in onCreate.
	 */
	private int trackIndex = -1;
	private boolean audioServiceBound;
	/**
	 * Set once a bind has been requested and cleared in onStop, so repeated onStart calls do not
	 * issue a second bind before onServiceConnected arrives.
	 */
	private boolean audioServiceStarting;
	private Playlist playlist;
	private SeekBar seekBar;
	private ProgressBar downloadProgress;
	private MenuItem goToCurrentMenuItem;
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;
	private TextView statusTextView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private boolean shareEnabled = false;
	/**
	 * Defaults to streaming and is replaced in each onStart by the value stored in
	 * PodcastPreferences.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * Runs the delayed status refresh after a downloaded file is deleted.
	 */
	private final Handler handler = new Handler();
	private AudioCacheService audioCacheService;
	private boolean audioCacheBound;
	/**
	 * Plays the same role for the cache service as audioServiceStarting does for the player.
	 */
	private boolean audioCacheStarted;
	/**
	 * Static and true here; when false, onPrepareOptionsMenu hides the download items and the
	 * context menu omits the download entries.
	 */
	private static boolean downloadsEnabled = true;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Text and icon tint used until applyColors replaces it with a theme or toolbar swatch colour.
	 */
	private int textColor = -536870913;
	private int toolbarColor;
	private final PlayClickListener playClickListener = new PlayClickListener();
	private final PauseClickListener pauseClickListener = new PauseClickListener();
	// Toggles the current time's visibility to make it blink.
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				// blinkVisible starts false, so the first tick hides the time and each later tick
				// flips it back and forth.
				blinkVisible = !blinkVisible;
			}
		}
	});
	/**
	 * Shared by all instances of this screen and used only to answer isParentReachable.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	private boolean blinkVisible;
	
	/**
	 * Lazy lookup; onStop clears seekBar and updateSeekBar reassigns it, so callers go through
	 * this getter before they touch the field.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Inflates the control strip, wires the play, pause and buttons views, looks up the activity
	 * key, restores the saved track index, loads the ad and picks colours; the playlist and the
	 * services are attached later, in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
        
		setToolbarTitle(R.string.Podcast_1588470327_91c660d1e1_activity_title);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// With NO_ID as the inflated id, the inflated root keeps the id from its own layout
			// instead of taking the stub's id.
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
		// Each control gets a click listener and is registered for the context menu, so a long
		// press opens the menu built in onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		if (activityKey == -1) {
			activityKey = ActivityKeys.getKey(this,
				"com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1");
		}
		
		// Only the index is restored here; when the playlist is not yet set, onStart calls
		// loadTrack with this restored index.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1588470327_91c660d1e1_PlaylistManager.getPlaylist();
				loadTrack(newTrackIndex);
			}
		}
		
		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		
		// Makes the hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 asks applyColors to read the text colour from the toolbar theme, because no swatch
		// colour is known yet.
		applyColors(-1);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);		
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1588470327_91c660d1e1_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	/**
	 * A play tap uses the play mode chosen in preferences and logs a "Play" analytics event for
	 * this podcast.
	 */
	final class PlayClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			playWithMode(playMode);
			
			getActivityTitleForAnalytics();
			Analytics.trackEvent("Podcast Episode", "Play",
				"Podcast_1588470327_91c660d1e1");
		}
		
	}
	
	/**
	 * A pause tap acts only when the player is on the shown track; see pausePlayback.
	 */
	final class PauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			pausePlayback();
		}
		
	}
	
	/**
	 * The view is looked up once and cached; if the layout lacks it, the text is silently dropped.
	 */
	private void setCurrentTime(final String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}
	
	private void setTotalTime(final String s) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(s);
		}
	}
	
	private void startBlink() {
		if (blinkTimer != null) {
            blinkTimer.start();
		}
	}
	
	/**
	 * Stops the blinking only when the time view exists and then forces it visible, so a stop
	 * during the hidden phase does not leave the time hidden.
	 */
	private void stopBlink() {
		if (blinkTimer != null) {
			if (currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Puts the bar at zero and the text at "0:00" without touching the player or the saved cache
	 * position.
	 */
	private void resetProgress() {
		if (getSeekBar() != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	private void setStatusText(final String s) {
		if (statusTextView == null) {
			statusTextView = (TextView) findViewById(R.id.status_text);
		}
		if (statusTextView != null) {
			statusTextView.setText(s);
		}
	}
	
	/**
	 * Recomputes the download, cancel and delete items and invalidates the menu only when at least
	 * one visibility really changed. Download needs a remote, uncached item whose state is not
	 * QUEUED, DOWNLOADING, DOWNLOADED or PLAYING. Cancel needs DOWNLOADING, while
	 * onPrepareOptionsMenu also shows cancel for QUEUED. Delete needs a remote, cached item.
	 * Without the cache service or a playlist, all three items are hidden.
	 */
	private void updateMenuItems() {
		boolean changed = false;
		if (audioCacheService != null && playlist != null) {
			String itemUrl = getCurrentUrl();
			AudioItem currentAudioItem = playlist.getItem(trackIndex);
			boolean notCached = currentAudioItem != null && currentAudioItem.isRemote() &&
					!audioCacheService.isCached(itemUrl);
			if (downloadMenuItem != null) {
				boolean show = notCached && isDownloadable(itemUrl);
				if (downloadMenuItem.isVisible() != show) {
					downloadMenuItem.setVisible(show);
					changed = true;
				}
			}
			if (cancelDownloadMenuItem != null) {
				boolean show = notCached && isDownloading(itemUrl);
				if (cancelDownloadMenuItem.isVisible() != show) {
					cancelDownloadMenuItem.setVisible(show);
					changed = true;
				}
			}
			if (deleteMenuItem != null) {
				boolean show = currentAudioItem != null && currentAudioItem.isRemote() && audioCacheService.isCached(getCurrentUrl());
				if (deleteMenuItem.isVisible() != show) {
					deleteMenuItem.setVisible(show);
					changed = true;
				}
			}
		} else {
			if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
				downloadMenuItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
				cancelDownloadMenuItem.setVisible(false);
				changed = true;
			}
			if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
				deleteMenuItem.setVisible(false);
				changed = true;
			}
		}
		if (changed) {
			supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Shows go-to-current only while the player holds this playlist and the playlist's current
	 * index differs from the shown one. Example: the player is on index 2 and the screen shows
	 * index 4, so the item appears; loading index 2 hides it again.
	 */
	private void updateGoToCurrentMenuItem() {
		if (goToCurrentMenuItem != null) {
			boolean visible = goToCurrentMenuItem.isVisible();
			boolean show = audioService != null && trackIndex != -1 &&
					isPlaylistPlaying() && !isCurrentTrackShown();
			if (visible != show) {
				goToCurrentMenuItem.setVisible(show);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Does nothing while the cache service is unbound, leaving the current status text unchanged.
	 */
	private void updateCacheState(String itemUrl) {
		if (audioCacheService != null) {
			setStatusForState(audioCacheService.getState(itemUrl));
		}
	}

	/**
	 * Reports NONE while the cache service is unbound, the same value the cache uses for an
	 * unknown URL.
	 */
	private CacheItem.CacheState getCacheState(String itemUrl) {
		if (audioCacheService != null) {
			return audioCacheService.getState(itemUrl);
		}
		return CacheItem.CacheState.NONE;
	}

	// Returns the cached state of the item, or the fallback if there is none.
	private CacheItem.CacheState getCacheStateOr(String itemUrl, CacheItem.CacheState fallback) {
		CacheItem.CacheState cacheState;
		if (audioCacheService != null) {
			cacheState = audioCacheService.getState(itemUrl);
		} else {
			cacheState = CacheItem.CacheState.NONE;
		}
		// NONE counts as having no entry, so the caller's fallback is used instead, for example
		// PLAYING while the player plays an uncached stream.
		if (cacheState != CacheItem.CacheState.NONE) {
			return cacheState;
		}
		return fallback;
	}

	/**
	 * STOPPED and READY clear the status line; every other state shows its own label from
	 * getLabel.
	 */
	private void setStatusForState(CacheItem.CacheState cacheState) {
		if (statusTextView == null) {
			statusTextView = (TextView) findViewById(R.id.status_text);
		}
		if (statusTextView != null) {
			if (cacheState == CacheItem.CacheState.STOPPED ||
					cacheState == CacheItem.CacheState.READY) {
				statusTextView.setText("");
			} else {
				statusTextView.setText(cacheState.getLabel(this));
			}
		}
	}
	
	/**
	 * Maps a player state to buttons, blinking, progress and status. Playing and Stopped prefer
	 * the cache's own state and fall back to PLAYING or STOPPED. Paused always shows PAUSED.
	 * Preparing shows "buffering" only for a remote item not yet in the cache. Any other state
	 * returns early and leaves the status text as it was.
	 */
	private void updatePlayerState(AudioService.PlayerState state) {
		updatePlayPauseButtons(state == AudioService.PlayerState.Playing);
		CacheItem.CacheState cacheState;
		if (state == AudioService.PlayerState.Playing) {
			updateSeekBar();
			stopBlink();
			cacheState = getCacheStateOr(getCurrentUrl(), CacheItem.CacheState.PLAYING);
		} else if (state == AudioService.PlayerState.Paused) {
			startBlink();
			cacheState = CacheItem.CacheState.PAUSED;
		} else if (state == AudioService.PlayerState.Stopped) {
			resetProgress();
			stopBlink();
			cacheState = getCacheStateOr(getCurrentUrl(), CacheItem.CacheState.STOPPED);
		} else {
			if (state == AudioService.PlayerState.Preparing) {
				stopBlink();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isRemote() &&
							(audioCacheService == null || !audioCacheService.isCached(item.url))) {
						setStatusText(getString(R.string.buffering));
					}
				}
			}
			return;
		}
		setStatusForState(cacheState);
	}
	
	/**
	 * Runs the same mapping as updatePlayerState, but reads the state from the bound player and
	 * sets the buttons from isPlaying; it does nothing while the player is unbound.
	 */
	private void refreshPlayerState() {
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			AudioService.PlayerState state = audioService.getState();
			CacheItem.CacheState cacheState;
			if (state == AudioService.PlayerState.Playing) {
				updateSeekBar();
				stopBlink();
				cacheState = getCacheStateOr(getCurrentUrl(), CacheItem.CacheState.PLAYING);
			} else if (state == AudioService.PlayerState.Paused) {
				startBlink();
				cacheState = CacheItem.CacheState.PAUSED;
			} else if (state == AudioService.PlayerState.Stopped) {
				resetProgress();
				stopBlink();
				cacheState = getCacheStateOr(getCurrentUrl(), CacheItem.CacheState.STOPPED);
			} else {
				if (state == AudioService.PlayerState.Preparing) {
					stopBlink();
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null && item.isRemote() &&
								(audioCacheService == null || !audioCacheService.isCached(item.url))) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
				return;
			}
			setStatusForState(cacheState);
		}
	}
	
	/**
	 * Shows the playlist item at index and makes it the current track. An index with no item is
	 * ignored and leaves trackIndex unchanged, so callers can pass -1 or an out-of-range value
	 * safely. After the text fields it refreshes the cache status, the download bar, the saved
	 * position, the duration, the menus and the player state, in that order, and logs a "Show
	 * Track" event.
	 */
	private void loadTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;
				String title = item.title;
				String description = item.description;
				String dateText = "";
				if (item.published != null && item.published.length() > 0) {
					Date publishedDate = DateParser.parse(item.published);
					Date now = new Date();
					if (publishedDate != null) {
						// An abbreviated relative time such as a few days ago, measured from now
						// at minute resolution; when DateParser cannot parse the text, the raw
						// published string is shown instead.
						dateText = DateUtils.getRelativeTimeSpanString(publishedDate.getTime(), now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateText = item.published;
					}
				}
				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				TextView trackView = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The position is shown one-based. Example: trackIndex 0 in a playlist of 10
					// passes 1 and 10 to the x_of_y string.
					String trackText = getString(R.string.x_of_y,
							Integer.valueOf(trackIndex + 1), Integer.valueOf(playlist.size()));
					if (trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				} else if (trackView != null) {
					trackView.setVisibility(View.GONE);
				}
				TextView dateView = (TextView) findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
					if (dateView != null) {
						dateView.setText(dateText);
						dateView.setVisibility(View.VISIBLE);
					}
				} else if (dateView != null) {
					dateView.setVisibility(View.GONE);
				}
				TextView descriptionView = (TextView) findViewById(R.id.description_text);
				if (descriptionView != null) {
					descriptionView.setText(description == null
							? getString(R.string.no_description) : description);
				}
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistView = (TextView) findViewById(R.id.artist_text);
				if ("".length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText("");
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				// The status is read from the cache first, and the download bar is hidden unless
				// this URL is still downloading, so moving away from a download in progress clears
				// that download's bar.
				updateCacheState(item.url);
				if (getCacheState(item.url) != CacheItem.CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}
				restoreDownloadProgress(item.url);
				// The item's duration is in seconds, while the seek bar works in milliseconds.
				// Example: 125 gives a total of formatSeconds(125) and a bar maximum of 125000.
				if (item.duration > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}
				updateGoToCurrentMenuItem();
				updateMenuItems();
				refreshPlayerState();
				getActivityTitleForAnalytics();
				Analytics.trackEvent("Podcast (" + ActivityKeys.getName(this, activityKey) + ")", "Show Track", title);
			}
		}
	}
	
	/**
	 * True whenever the player holds a playlist equal to this one, whatever the play state and
	 * whichever track is current.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isCurrentTrackShown() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}
	
	/**
	 * Narrower than isPlaylistPlaying: the player's track index must also equal the shown index,
	 * again without regard to the play state.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.trackIndex == trackIndex;
	}
	
	/**
	 * A null or empty URL never matches, so broadcasts without a file name are ignored even when
	 * no item is shown.
	 */
	private boolean isCurrentUrl(String url) {
		return url != null && url.length() > 0 && url.equals(getCurrentUrl());
	}
	
	/**
	 * Returns the empty string when there is no playlist or no item at trackIndex, so callers can
	 * compare and pass it without null checks.
	 */
	private String getCurrentUrl() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.url;
			}
		}
		return "";
	}
	
	/**
	 * Seek bar progress in milliseconds, or 0 when the bar is missing; the play intents send it as
	 * the start position.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}
	
	/**
	 * Downloading is offered unless the URL is already queued, downloading, downloaded or playing;
	 * without the cache service nothing is downloadable.
	 */
	private boolean isDownloadable(String itemUrl) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheState state = audioCacheService.getState(itemUrl);
		return state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING
				&& state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING;
	}
	
	private boolean isDownloading(String itemUrl) {
		if (audioCacheService == null) {
			return false;
		}
		return audioCacheService.getState(itemUrl) == CacheItem.CacheState.DOWNLOADING;
	}
	
	private boolean isQueuedOrDownloading(String itemUrl) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheState state = audioCacheService.getState(itemUrl);
		return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
	}
	
	/**
	 * Streaming is offered unless the URL is already streaming, downloading, downloaded, playing
	 * or paused.
	 */
	private boolean isStreamable(String itemUrl) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheState state = audioCacheService.getState(itemUrl);
		return state != CacheItem.CacheState.STREAMING && state != CacheItem.CacheState.DOWNLOADING
				&& state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING
				&& state != CacheItem.CacheState.PAUSED;
	}
	
	/**
	 * Attaches the playlist, shows the right track, reads the play mode, binds both services and
	 * registers the three receivers. Each receiver is created only while its field is null and
	 * onStop unregisters it and nulls the field, so every start and stop pair registers it exactly
	 * once.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		if (playlist == null) {
			playlist = Podcast_1588470327_91c660d1e1_PlaylistManager.getPlaylist();
		}
		
		if (playlist != null) {
			int newTrackIndex = -1;
			// A restored trackIndex wins over the intent's TRACK_INDEX, so recreation keeps the
			// track that was on screen.
			if (trackIndex != -1) {
				newTrackIndex = trackIndex;
				loadTrack(newTrackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (newTrackIndex != -1) {
						loadTrack(newTrackIndex);
					}
				}
			}
		}
		
		playMode = PodcastPreferences.getPlayMode(this);
		
		if (!audioServiceBound) {
			if (!audioServiceStarting) {
				audioServiceStarting = true;
				// The player is only bound here, with BIND_AUTO_CREATE; it is started with
				// startService only when playback is asked for, in startAndBindAudioService or
				// pausePlayback.
				final Intent intent = new Intent(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START", null,
						getApplicationContext(), AudioService.class);
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
				// bind to it so we can operate it
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				
			}
		}
		
		if (!audioCacheBound) {
			if (!audioCacheStarted) {
				audioCacheStarted = true;
				// The cache service is started as well as bound, so it keeps running after onStop
				// unbinds it until it is stopped, which lets downloads continue off screen.
				Intent intent = new Intent(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START", null,
						getApplicationContext(), AudioCacheService.class);
				startService(intent);
				bindService(intent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
			}
		} else {
			// Already bound: the shared cache file is selected and this podcast's file is merged
			// again, just as in onServiceConnected.
			if (audioCacheService != null) {
				audioCacheService.switchToFile("audio_cache.dat");
				audioCacheService.loadAndMerge("Podcast_1588470327_91c660d1e1_cache.dat");
			}
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver();
			
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(
					audioServiceReceiver, filter);
			}
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			fileDownloaderReceiver = new FileDownloaderReceiver();
			
			if (fileDownloaderReceiver != null) {
				localBroadcastManager.registerReceiver(
					fileDownloaderReceiver, filter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			
			if (audioCacheServiceReceiver != null) {
				localBroadcastManager.registerReceiver(
						audioCacheServiceReceiver, filter);
			}
		}
		// The services are usually not connected yet at this point, so onServiceConnected calls
		// updateSeekBar a second time.
		updateSeekBar();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Saves the cache while the service reference still exists, then unbinds both services and
	 * resets their flags so the next onStart binds again. The cached status text and seek bar
	 * views are dropped so the next lookups fetch them anew.
	 */
	@Override
	public void onStop() {
		super.onStop();
		AudioCacheService.saveCacheIfChanged(this, audioCacheService);
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceStarting = false;
			audioService = null;
		}
		if (audioCacheBound) {
			unbindService(audioCacheServiceConnection);
			audioCacheBound = false;
			audioCacheStarted = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		statusTextView = null;
		seekBar = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Keeps references to four menu items so that later state changes can toggle them without
	 * rebuilding the menu; the share item is removed unless shareEnabled is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		goToCurrentMenuItem = menu.findItem(R.id.goto_current_track);
		downloadMenuItem = menu.findItem(R.id.download);
		cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
		deleteMenuItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Recomputes every dynamic item each time the menu is prepared; the cancel item here is shown
	 * for QUEUED as well as DOWNLOADING.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (goToCurrentMenuItem != null) {
			if (playlist != null && audioService != null) {
				final boolean showGoToCurrentMenuItem =
					playlist.isSamePlaylist(audioService.getPlaylist());
				final int currentIndex = playlist.getCurrentIndex();
				// Hidden when the playlist has no current index (-1) or that index is already on
				// screen.
				goToCurrentMenuItem.setVisible(showGoToCurrentMenuItem &&
						currentIndex != -1 && currentIndex != trackIndex);
			} else {
				goToCurrentMenuItem.setVisible(false);
			}
		}
		if (downloadsEnabled && audioCacheService != null && playlist != null) {
			String itemUrl = getCurrentUrl();
			AudioItem currentAudioItem = playlist.getItem(trackIndex);
			boolean notCached = currentAudioItem != null && currentAudioItem.isRemote() &&
					!audioCacheService.isCached(itemUrl);
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(notCached &&
						isDownloadable(itemUrl));
			}
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(notCached &&
						isQueuedOrDownloading(itemUrl));
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(currentAudioItem != null && currentAudioItem.isRemote() &&
						audioCacheService.isCached(getCurrentUrl()));
			}
		} else {
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(false);
			}
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(false);
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Builds "title (author, album, date) url", leaving out absent parts. Example: title "Ep
		// 1", author "A", no album and a parsable date gives "Ep 1 (A, date) url". Without a
		// playlist the activity title is sent instead, and the listening_to string wraps the text.
		case R.id.share:
			String channelTitle = "";
			String text = getTitle().toString();
			if (playlist != null) {
				final AudioItem enclosureItem = playlist.getItem(trackIndex);
				if (enclosureItem != null) {
					channelTitle = enclosureItem.title;
					final String authorOrArtist = enclosureItem.author;
					final String album = enclosureItem.album;
					final String published = enclosureItem.published;
					boolean hasAuthorOrArtist = authorOrArtist != null && authorOrArtist.length() > 0;
					boolean hasAlbum = album != null && album.length() > 0;
					boolean hasPublished = published != null && published.length() > 0;
					if (hasAuthorOrArtist || hasAlbum || hasPublished) {
						channelTitle += " (";
						Date publishedDate = null;
						if (hasAuthorOrArtist) {
							channelTitle += authorOrArtist;
							if (hasAlbum) {
								channelTitle += ", " + album;
							}
							if (hasPublished) {
								publishedDate = DateParser.parse(published);
								if (publishedDate != null) {
                                    channelTitle += ", " +
                                    DateUtils.formatDateTime(this, publishedDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						} else if (hasAlbum) {
							channelTitle += album;
							if (hasPublished) {
								publishedDate = DateParser.parse(published);
								if (publishedDate != null) {
                                    channelTitle += ", " +
                                    DateUtils.formatDateTime(this, publishedDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						} else if (hasPublished) {
							publishedDate = DateParser.parse(published);
							if (publishedDate != null) {
                                channelTitle += DateUtils.formatDateTime(this, publishedDate.getTime(),
                                		DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						channelTitle += ")";
					}
					channelTitle += " ";
					channelTitle += enclosureItem.url;
				}
				text = channelTitle;
			}
				 Intent sendIntent = new Intent(Intent.ACTION_SEND);
			   	 sendIntent.setType("text/plain");
			   	 sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
			   			 getString(R.string.listening_to, text));
			   	 startActivity(sendIntent);
				return true;
		case R.id.preferences:
				Intent intent1 = new Intent(this, PodcastPreferences.class);
                startActivity(intent1);
			return true;
		case R.id.goto_current_track:
			// Loads the playlist's current track, or shows a toast explaining that there is no
			// playlist or no current track.
			int message = -1;
			if (playlist != null) {
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1) {
					loadTrack(currentIndex);
					return true;
				}
				message = R.string.no_current_track;
			} else {
				message = R.string.error_no_playlist;
			}
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return true;
		case R.id.download:
			// A bound service downloads directly; otherwise the DOWNLOAD action carries the URL
			// and a false autoplay flag, so the service does the same work once started.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(),
					false);
			} else {
				Intent intent = new Intent(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			return true;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUrl());
			} else {
				final Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			return true;
		case R.id.stop:
			// Sends STOP only while the player holds this playlist, so another screen's playback
			// is not stopped.
			if (isPlaylistPlaying()) {
				startService(new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP", null,
						getApplicationContext(), AudioService.class));
			}
			return true;
		case R.id.rewind:
			if (isPlaylistPlaying()) {
				// Seeks the player to the start and clears the saved position of the playlist's
				// current item, which may not be the shown item.
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
					 	audioCacheService.setPosition(currentItem.url, 0);
					}
				}
				// The bar is reset only when the shown track is the one playing; otherwise it
				// keeps showing the shown track's saved position.
				if (getSeekBar() != null) {
					if (isCurrentTrackPlaying()) {
						resetProgress();
					}
				}
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Handles the ids 11 to 19 that onCreateContextMenu adds: 11 download and play, 12 download,
     * 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind and 19 delete.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case 11:
        	if (playlist != null) {
        		AudioItem audioItem = playlist.getItem(trackIndex);
        		if (audioItem != null) {
        			// A fresh request code from IdGenerator keeps this PendingIntent from matching
        			// an existing one with an equal intent, because Android would otherwise reuse
        			// that earlier PendingIntent.
        			int requestCode = IdGenerator.nextId();
					PendingIntent autoplayIntent = Podcast_1588470327_91c660d1e1.createTrackIntent(this, playlist, trackIndex,
							audioItem.title, requestCode);
					if (audioCacheService != null) {
						audioCacheService.downloadWithOptions(
								getCurrentUrl(), false, true, autoplayIntent);
					} else {
						// Without a bound service, the same download is asked for through an
						// intent, with AUTOPLAY set to true and the PendingIntent passed as
						// AUTOPLAY_INTENT.
						final Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUrl());
						intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
						intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", autoplayIntent);
						startService(intent);
					}
					getActivityTitleForAnalytics();
					Analytics.trackEvent("Podcast Episode", "Play",
						"Podcast_1588470327_91c660d1e1");
				}
			}
            return true;
        case 12:
        	if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(),
						false);
			} else {
				final Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
        case 13:
        	if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			return true;
        case 14:
        	// Id 14 always streams, whatever the preference, while id 15 follows the play mode
        	// chosen in preferences.
        	playWithMode(PlayMode.STREAM);
        	getActivityTitleForAnalytics();
			Analytics.trackEvent("Podcast Episode", "Play",
				"Podcast_1588470327_91c660d1e1");
        	return true;
        case 15:
        	playWithMode(playMode);
        	getActivityTitleForAnalytics();
			Analytics.trackEvent("Podcast Episode", "Play",
				"Podcast_1588470327_91c660d1e1");
			return true;
        case 16:
        	// Pause and stop act only on the shown track or this playlist, mirroring the
        	// conditions under which onCreateContextMenu offers them.
        	if (isCurrentTrackPlaying()) {
        		pausePlayback();
        	}
            return true;
        case 17:
        	if (isPlaylistPlaying()) {
        		final Intent intent = new Intent(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP",
						null, getApplicationContext(), AudioService.class);
        		startService(intent);
        	}
            return true;
        case 18:
        	// Same steps as the rewind option in the options menu.
        	if (isPlaylistPlaying()) {
        		audioService.seekTo(0);
        		if (audioCacheService != null && playlist != null) {
        			AudioItem currentItem = playlist.getCurrentItem();
        			if (currentItem != null) {
        				audioCacheService.setPosition(currentItem.url, 0);
        			}
        		}
        		if (getSeekBar() != null) {
					if (isCurrentTrackPlaying()) {
						resetProgress();
					}
				}
        	}
            return true;
        case 19:
        	if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUrl());
			} else {
				final Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			return true;
        default:
        	return super.onContextItemSelected(item);
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Stores the shown index so onCreate can restore it; -1 is stored when no track has been
	 * shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Track", trackIndex);
	}

	/**
	 * Replaces the stored intent, so later getIntent calls see the new one, and takes the
	 * manager's playlist when it has one. The new TRACK_INDEX is loaded only when present, so an
	 * intent without it keeps the current track.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			final Playlist intentPlaylist = Podcast_1588470327_91c660d1e1_PlaylistManager.getPlaylist();
			if (intentPlaylist != null) {
				playlist = intentPlaylist;
			}
			final int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrackIndex != -1) {
				loadTrack(newTrackIndex);
			}
		}
	}
	
	/**
	 * The menu is filled only while the cache service and the playlist are both present. Remote
	 * items not yet cached get download, cancel, stream, pause and stop entries according to their
	 * cache state and the player. Other items get play, pause and stop. Rewind appears when the
	 * bar is past zero, and delete appears when the URL is cached.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCacheService != null) {
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null &&
						audioItem.isRemote() && !audioCacheService.isCached(getCurrentUrl())) {
					// The download entries depend on downloadsEnabled as well, whereas cancel and
					// stream do not.
					if (downloadsEnabled && isDownloadable(getCurrentUrl())) {
						addMenuItem(menu, 11,
								R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12,
								R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUrl())) {
						addMenuItem(menu, 13,
								R.string.audio_context_menu_cancel_download);
					}
					if (isStreamable(getCurrentUrl())) {
						addMenuItem(menu, 14,
								R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16,
								R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() ||
							audioService.isPaused())) {
						addMenuItem(menu, 17,
								R.string.audio_context_menu_stop);
					}
				} else {
					if (audioService == null) {
						if (!isCurrentTrackPlaying() ||
								!audioService.isPlaying()) {
							addMenuItem(menu, 15,
									R.string.audio_context_menu_play);
						}
					} else {
						if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
							addMenuItem(menu, 15,
									R.string.audio_context_menu_play);
						}
						if (isCurrentTrackPlaying() && audioService.isPlaying()) {
							addMenuItem(menu, 16,
									R.string.audio_context_menu_pause);
						}
						if (isCurrentTrackPlaying() && (audioService.isPlaying() ||
								audioService.isPaused())) {
							addMenuItem(menu, 17,
									R.string.audio_context_menu_stop);
						}
					}
				}
				// Reads the seekBar field directly, so after onStop clears it and before
				// updateSeekBar runs again the rewind entry is left out.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18,
							R.string.audio_context_menu_rewind);
				}
				if (audioCacheService.isCached(getCurrentUrl())) {
					addMenuItem(menu, 19,
							R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
	/**
	 * Skips an id that the menu already holds, so repeated conditions cannot add the same entry
	 * twice.
	 */
	private static void addMenuItem(final ContextMenu menu, final int id,
			final int title) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, title);
		}
	}
	
	/**
	 * startService keeps the player alive independently of this screen's binding. When already
	 * bound, onServiceConnected will not run again, so the seek bar is refreshed here directly.
	 */
	private void startAndBindAudioService(Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioServiceStarting = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		updateSeekBar();
	}
	
	/**
	 * Plays the shown track in the given mode. Local files and resources play at once. A remote
	 * item that is not a live stream plays from the cache when cached, streams in STREAM mode, and
	 * otherwise starts a download that plays when finished. Every play first hands this playlist
	 * to the player and activates it.
	 */
	private void playWithMode(PlayMode mode) {
		// isValidIndex rejects -1 and out-of-range indices before anything is sent to the player.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (!item.isFile() && !item.isResource()) {
					if (!item.isLiveStream() && item.isRemote()) {
						if (audioCacheService != null) {
							if (audioCacheService.isCached(item.url)) {
								Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY",
										null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
								// The bar's position is both sent as SEEK_TO and saved in the
								// cache, so playback resumes where the bar shows. Example: a bar
								// at 90000 starts the track at 90 seconds.
								int position = getSeekPosition();
								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);
								audioCacheService.setPosition(item.url, position);
								// The status shows STREAMING only when the player is already
								// streaming this same URL; otherwise a cached item shows PLAYING.
								setStatusForState(audioService != null && isCurrentUrl(audioService.getCurrentItem().url)
										&& audioService.isStreaming()
										? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
								startAndBindAudioService(intent);
								return;
							}
							if (mode == PlayMode.STREAM) {
								Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY",
										null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
								int position = getSeekPosition();
								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);
								audioCacheService.setPosition(item.url, position);
								// The reverse choice of the cached branch: PLAYING only when the
								// player already plays this URL from the cache, and STREAMING
								// otherwise.
								setStatusForState(audioService != null && isCurrentUrl(audioService.getCurrentItem().url)
										&& audioService.isPlayingFromCache()
										? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
								startAndBindAudioService(intent);
								return;
							}
							if (isDownloadable(item.url)) {
								String url = item.url;
								if (url != null && url.length() > 0) {
									// The download needs external storage; without it a toast
									// explains why, and nothing is downloaded.
									if (StorageHelper.isExternalStorageAvailable()) {
										audioCacheService.setPosition(item.url, getSeekPosition());
										// The true argument asks for playback once the file is in
										// the cache; a false return shows a toast saying the
										// download could not start.
										if (!audioCacheService.download(url, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download,
													Toast.LENGTH_LONG).show();
										}
										return;
									}
									Toast.makeText(this, R.string.error_external_storage_not_available,
											Toast.LENGTH_LONG).show();
								}
								return;
							}
						} else {
							Toast.makeText(this, R.string.error_unable_to_access_cache,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);
					if (audioCacheService != null) {
						audioCacheService.setPosition(item.url, position);
					}
					setStatusForState(CacheItem.CacheState.PLAYING);
					startAndBindAudioService(intent);
				}
			}
		}
	}

	/**
	 * Always looks the bar up again, because onStop clears the cached field. When the player is
	 * prepared and on this track, the bar takes the live duration and position and progressUpdater
	 * is scheduled. Otherwise the bar shows the position saved in the cache for the shown URL. The
	 * listener is attached on every call and replaces the previous one.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			final boolean trackIsPlaying = playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) &&
					audioService.trackIndex == trackIndex;
			if (audioService.isPrepared() && trackIsPlaying) {
				// Both the maximum and the position come from the player in milliseconds, matching
				// the values later set by progressUpdater and the position broadcasts.
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getCurrentPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				setTotalTime(duration > 0 ? TimeFormatter.formatMillis(duration) : "0:00");
				if (audioService.isPlaying()) {
					// Starts the one-second refresh loop only while audio is playing; a paused
					// player leaves the bar where it is.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item;
				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				} else {
					item = null;
				}
				if (audioCacheService != null && item != null) {
					int position = audioCacheService.getPosition(item.url);
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
					// Only user drags count. The player seeks only when it is on this track, but
					// the time text and the saved cache position follow every drag, so a later
					// play starts at the dragged point.
					if (fromUser && audioService != null) {
						if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
								&& audioService.trackIndex == trackIndex) {
							audioService.seekTo(progress);
						}
						setCurrentTime(TimeFormatter.formatMillis(progress));
						if (audioCacheService != null) {
							audioCacheService.setPosition(getCurrentUrl(), progress);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar bar) {}

				@Override
				public void onStopTrackingTouch(SeekBar bar) {}
			});
			// The pause button appears only when the player is playing this very track.
			updatePlayPauseButtons(audioService.isPlaying() && trackIsPlaying);
		}
	}
	
	/**
	 * Copies the player's position into the bar and the time text while the player is on the shown
	 * track, then reschedules itself every 1000 ms only while the player is playing. A pause or
	 * stop ends the loop, and updateSeekBar starts it again.
	 */
	private final Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (seekBar != null && audioService != null &&
            		(audioService.isPlaying() || audioService.isPaused())) {
            	final boolean playlistIsPlaying = playlist != null && 
            			playlist.isSamePlaylist(audioService.getPlaylist());
            	final boolean trackIsPlaying =  playlistIsPlaying &&
            			audioService.trackIndex == trackIndex;
            	if (trackIsPlaying) {
            		int position = audioService.getCurrentPosition();
            		if (position > 0) {
            			seekBar.setProgress(position);
            			setCurrentTime(TimeFormatter.formatMillis(position));
            		} else {
            			seekBar.setProgress(0);
            			setCurrentTime("0:00");
            		}
            	}
	            if (audioService.isPlaying()) {
	                seekBar.postDelayed(this, 1000);
	            }
            }
        }
    };

	// Restores the saved playback position of the item from the cache.
	private void restoreDownloadProgress(final String itemUrl) {
		if (audioCacheService != null) {
			// Positions of 0 or below leave the bar untouched, so restoring never winds the bar
			// back.
			int position = audioCacheService.getPosition(itemUrl);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatMillis(position));
			}
		}
	}
	
	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)
					findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}
	
	private void pausePlayback() {
		// Acts only when the player is on the shown track; the cache entry is marked PAUSED before
		// the PAUSE action is sent to the player.
		if (isCurrentTrackPlaying()) {
			if (audioCacheService != null) {
				audioCacheService.setState(getCurrentUrl(), CacheItem.CacheState.PAUSED);
			}
			startService(new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class));
		}
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		final LinearLayout adLayout =
			(LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadAd(this, adLayout);
	}
	
	/**
	 * Turns player broadcasts into screen updates. State changes count only for player type 2 and
	 * only when the playlist's current item is the shown one; any other state change resets the
	 * bar, shows the play button and stops blinking.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED"
					.equals(action)) {
				final String stateName = intent.getStringExtra(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");
				final int playerType = intent.getIntExtra(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);
				final AudioItem currentItem =
						intent.getParcelableExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.CURRENT_ITEM");
				if (playerType != 2 || playlist == null ||
						currentItem == null ||
						playlist.getCurrentIndex() != trackIndex ||
						!currentItem.isSameItem(playlist.getCurrentItem())) {
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlink();
					return;
				}
				// PlayerState.valueOf throws if the STATE extra is missing or names no constant,
				// so the sender must always include a valid state name.
				updatePlayerState(AudioService.PlayerState.valueOf(stateName));
				if (AudioService.PlayerState.valueOf(stateName)
						== AudioService.PlayerState.Playing) {
					updateGoToCurrentMenuItem();
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED"
					.equals(action)) {
				final String filename = intent.getStringExtra(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
				// Positions for other files are ignored; a matching one moves the bar and is saved
				// in the cache for later restores.
				if (isCurrentUrl(filename)) {
					final int position = intent.getIntExtra(
							"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(filename, position);
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
				final int newTrackPosition = intent.getIntExtra(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", -1);
				// Follows the player to its new track; loadTrack ignores an index that has no
				// item, including the -1 default.
				if (newTrackPosition != trackIndex) {
					loadTrack(newTrackPosition);
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				// Nothing to update for the now playing text.
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals(action)) {
				// The error is shown only while the player is bound.
				if (audioService != null) {
					setStatusForState(CacheItem.CacheState.ERROR);
				}
			}
		}
		
	}
	
	/**
	 * Reflects file download progress, cancellation and errors for the shown URL only; broadcasts
	 * for other URLs are dropped.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS".equals(action)) {
				final String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) {
						final long progressBytes = intent.getLongExtra(
								"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PROGRESS_BYTES", 0);
						final long totalBytes = intent.getLongExtra(
								"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TOTAL_BYTES", 0);
						// With a known total, the status shows bytes of total and the bar works in
						// kilobytes. Example: progressKb 512 of totalKb 2048 shows the bar at a
						// quarter, and it is hidden once progress reaches the total.
						if (totalBytes > 0) {
							setStatusText(TimeFormatter.formatByteProgress(
									context, progressBytes, totalBytes,
									context.getString(R.string.downloading_x_of_y_bytesize)));
							final int progressKb = TimeFormatter
									.toKilobytes(progressBytes);
							final int totalKb = TimeFormatter
									.toKilobytes(totalBytes);
							if (downloadProgress == null) {
								downloadProgress = (ProgressBar)
										findViewById(R.id.download_progress);
							}
							if (downloadProgress != null) {
								downloadProgress.setMax(totalKb);
								downloadProgress.setProgress(progressKb);
								final boolean downloadInProgress =
										progressKb < totalKb;
								downloadProgress.setVisibility(
										downloadInProgress ? View.VISIBLE : View.GONE);
							}
						} else {
							// With an unknown total, only the byte count so far is shown and the
							// bar is left as it is.
							setStatusText(TimeFormatter.formatByteSize(
									context, progressBytes,
									context.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuItems();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED".equals(action)) {
					final String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
					if (fromUri != null && fromUri.length() > 0) {
						if (fromUri.equals(getCurrentUrl())) {
							setStatusForState(CacheItem.CacheState.CANCELLED);
							hideDownloadProgress();
							updateMenuItems();
						}
					}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR".equals(action)) {
					final String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
					if (fromUri != null && fromUri.length() > 0) {
						if (fromUri.equals(getCurrentUrl())) {
							final String errorMessage = intent.getStringExtra(
									"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
							if (errorMessage != null && 
									errorMessage.length() > 0) {
								// The sender's error text is preferred; the generic ERROR label is
								// used only when none came with the broadcast.
								setStatusText(context.getString(R.string.error_message, errorMessage));
							} else {
								setStatusForState(CacheItem.CacheState.ERROR);
							}
							hideDownloadProgress();
							updateMenuItems();
						}
					}
			}
		}

	}
	
	/**
	 * Turns cache broadcasts into status and menu changes for the shown URL, and records
	 * DOWNLOADED in the cache once a file has arrived.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
				if (filename != null) {
					// Only the two cache files this screen selects and merges cause a menu
					// refresh.
					if (filename.equals("audio_cache.dat") ||
							filename.equals("Podcast_1588470327_91c660d1e1_cache.dat")) {
						updateMenuItems();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADING"
					.equals(action)) {
				final String fromUri = intent.getStringExtra(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) {
						updateMenuItems();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED"
					.equals(action) ||
				"com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE"
					.equals(action)) {
				final String fromUri = intent.getStringExtra(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					// Hides the download bar, refreshes the menus and shows DOWNLOADED, then
					// stores the state in the cache together with the player's position when
					// appropriate.
					if (fromUri.equals(getCurrentUrl())) {
						hideDownloadProgress();
						updateMenuItems();
						setStatusForState(CacheItem.CacheState.DOWNLOADED);
						if (audioCacheService != null &&
								playlist != null) {
							// The playback position is kept together with the DOWNLOADED state
							// when the audio service is on this track, so playing from the new
							// file resumes at that point.
							int position = -1;
							if (isCurrentTrackPlaying()) {
								position = audioService.getCurrentPosition();
							}
							if (position != -1) {
								audioCacheService.setPositionAndState(fromUri, position,
										CacheItem.CacheState.DOWNLOADED);
							} else {
								audioCacheService.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED"
					.equals(action)) {
				final String fromUri = intent.getStringExtra(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) {
						// The deleted message stays for 4500 ms. After that the status shows
						// PLAYING or PAUSED from the player, or else the cache's state for the
						// shown URL, and the menus are refreshed.
						setStatusText(context.getString(R.string.status_deleted));
						if (handler != null) {
							handler.postDelayed(
									new Runnable() {

										@Override
										public void run() {
											if (audioService != null) {
												if (audioService.isPlaying()) {
													setStatusForState(CacheItem.CacheState.PLAYING);
												} else if (audioService.isPaused()) {
													setStatusForState(CacheItem.CacheState.PAUSED);
												} else if (audioCacheService != null) {
													setStatusForState(audioCacheService.getState(getCurrentUrl()));
												}
											} else if (audioCacheService != null) {
												setStatusForState(audioCacheService.getState(getCurrentUrl()));
											}
											updateMenuItems();
										}

									}, 4500);
						}
						Toast.makeText(Podcast_1588470327_91c660d1e1_Episode.this,
								context.getString(R.string.downloaded_file_deleted),
								Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED"
					.equals(action)) {
				final String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) {
						setStatusForState(CacheItem.CacheState.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals(action)) {
				final String fromUri = intent.getStringExtra(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentUrl())) {
						final String errorMessage = intent.getStringExtra(
								"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
						if (errorMessage != null && 
								errorMessage.length() > 0) {
							setStatusText(context.getString(R.string.error_message, errorMessage));
						} else {
							setStatusForState(CacheItem.CacheState.ERROR);
						}
						updateMenuItems();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE"
					.equals(action)) {
				final String filename = intent.getStringExtra(
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
				if (filename != null && filename.length() > 0) {
					if (filename.equals(getCurrentUrl())) {
						final String statusName = intent.getStringExtra(
								"com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATUS");
						if (statusName != null) {
							// CacheState.valueOf throws for a name that is not a constant, so
							// STATUS must carry an exact state name.
							CacheItem.CacheState newState = CacheItem.CacheState.valueOf(statusName);
							setStatusForState(newState);
							updateMenuItems();
						}
					}
				}
				
			}
			
		}
		
	}

	/**
	 * Exactly one of play and pause is visible. A tap on the surrounding buttons view does the
	 * opposite of the current state: pause while playing, play otherwise.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(!playing ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * A swatch colour of -1 leaves both backgrounds unchanged. The body text colour is passed on
	 * as given, so a -1 there falls back to the theme colour in applyColors.
	 */
	@Override
	protected void onToolbarSwatchReady(int color, int bodyTextColor) {
		if (color != -1) {
			toolbarColor = color;
			LinearLayout music_controls =
					(LinearLayout) findViewById(R.id.music_controls);
			if (music_controls != null) {
				music_controls.setBackgroundColor(toolbarColor);
			}
			LinearLayout episode_header =
					(LinearLayout) findViewById(R.id.episode_header);
			if (episode_header != null) {
				episode_header.setBackgroundColor(toolbarColor);
			}
		}
		applyColors(bodyTextColor);
	}

	private void applyColors(int color) {
		// -1 reads the text colour from the toolbar theme's text appearance; a missing theme
		// attribute (0) keeps the previous textColor.
		if (color == -1) {
			final int theme = ThemeAttrs.getAttributeResourceId(this,
					R.attr.toolbar_theme);
			if (theme != 0) {
				final int toolbarTextAppearance = ThemeAttrs.getTextAppearance(this, theme);
				textColor = ThemeAttrs.getTextColor(toolbarTextAppearance);
			}
		} else {
			textColor = color;
		}
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
        	// SRC_IN paints the icon's opaque pixels in textColor and keeps its shape, so both
        	// icons take the text colour.
        	playImage.setColorFilter(textColor,
                    PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
        	pauseImage.setColorFilter(textColor,
                    PorterDuff.Mode.SRC_IN);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
        	timeCurrent.setTextColor(textColor);
        }
        TextView status = (TextView) findViewById(R.id.status_text);
        if (status != null) {
            status.setTextColor(textColor);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
        	timeTotal.setTextColor(textColor);
        }
        TextView track = (TextView) findViewById(R.id.track_text);
        if (track != null) {
        	track.setTextColor(textColor);
        }
        final TextView date = (TextView) findViewById(R.id.date_text);
        if (date != null) {
         date.setTextColor(textColor);
        }
	}
	
}
