/*
 * Shows one episode of a podcast playlist and lets the user play, pause, seek, stream, download
 * and delete it. Playback goes through a bound audio service, and offline copies go through a
 * bound cache service. onCreate builds the controls and the two service connections. onStart picks
 * the playlist, shows the track, binds both services and registers three local broadcast
 * receivers, and onStop saves the cache, unbinds and unregisters them. The receivers and
 * connection callbacks write the shared fields playlist, trackIndex, audioService and
 * audioCacheService, and any of these may be null at any moment, so nearly every helper checks
 * them before use. The helpers then refresh the seek bar, time labels, status text, play/pause
 * buttons and menu items from whatever state those fields hold.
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

import com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioService.PlayerState;
import com.quavafen.kh.zainuddin.mz.offline.lengkap.CacheItem.CacheState;

import java.util.Date;

public class Podcast_1588470328_658fb6adcc_Episode extends AndromoActivity
{
	// download options are only offered when enabled
	private static boolean downloadEnabled = true;

	/**
	 * Stays -1 until onCreate looks up this screen's index; showTrack passes it to ActivityKeys to
	 * name the analytics event.
	 */
	int analyticsId = -1;
	private Playlist playlist;
	/**
	 * -1 means no track is shown yet. showTrack sets it only when the playlist has an item at the
	 * requested index. onSaveInstanceState stores it under "Track", and onCreate reads it back.
	 */
	private int trackIndex = -1;
	/**
	 * Runs the delayed status refresh that follows a DELETED broadcast from the cache service.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set only when a toolbar swatch arrives, then painted on the controls and header backgrounds.
	 */
	private int toolbarColor;
	/**
	 * Only assigned here, so onCreateOptionsMenu takes the branch that removes the share item.
	 */
	private boolean shareEnabled = false;
	/**
	 * onStart refreshes this from preferences. In playWithMode it decides whether a downloadable
	 * item that is not cached streams or is queued for download.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * Used by applyAccentColor as the tint when neither a swatch accent nor the toolbar theme
	 * supplies a color.
	 */
	private int accentColor = -536870913;

	// references to views
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsLayout;
	/**
	 * Holds the current-time label (time_current), which both shows the position text and is
	 * toggled by the blink timer.
	 */
	private TextView blinkView;
	private TextView totalTimeView;
	private TextView statusText;
	private SeekBar seekBar;
	private ProgressBar downloadProgress;
	/**
	 * The four menu item fields are filled in onCreateOptionsMenu and stay null until the menu
	 * exists, so every visibility update checks them first.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private MenuItem gotoTrackItem;

	// usual audio service variables
	private AudioService audioService;
	/**
	 * Set true only in onServiceConnected and cleared in onStop or on disconnect;
	 * startAndBindService binds again only while it is false.
	 */
	private boolean serviceBound;
	/**
	 * True from the bindService call until onStop, so a second onStart before the connection
	 * arrives does not bind twice.
	 */
	private boolean serviceBinding;
	private ServiceConnection audioServiceConnection;
	private AudioServiceReceiver audioServiceReceiver;

	// download service variables
	private FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * Cache service bind flags, following the same pattern as the audio service flags: bound after
	 * the callback, binding while the request is pending.
	 */
	private boolean cacheBound;
	private boolean cacheBinding;
	private AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;

	// blink timer
	private boolean blinkVisible;
	/**
	 * Each timer tick applies the current blinkVisible value and then flips it, so ticks alternate
	 * between shown and hidden; nothing happens until the time label has been found.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable () {
		public void run () {
			if (blinkView != null) {
				blinkView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		};
	});

	/**
	 * Polls the service once a second. It moves the seek bar only when the service holds this
	 * playlist at this track index, and it reposts itself only while playing, so a pause or stop
	 * ends the loop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean serviceHasPlaylist = (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
				boolean serviceHasTrackIndex = serviceHasPlaylist && (audioService.currentTrackIndex == trackIndex);
				if (serviceHasTrackIndex) {
					int seekPosition = audioService.getCurrentPosition();
					// A position of zero or less is shown as the start, for example a service that
					// has just begun preparing.
					if (seekPosition > 0) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.formatMillis(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Attached to the play button and, while nothing is playing, to the whole buttons area through
	 * setPlayPauseVisibility.
	 */
	final class PlayClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// play from stream, download, or local file
			playWithMode(playMode);

			// The returned title is not used; the event below is sent with fixed labels.
			getActivityTitleForAnalytics();
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast_1588470328_658fb6adcc");
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		public void onClick(View view) {
			pausePlayback();
		}
	}

	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

// BEGIN Seek Bar Methods
	private SeekBar getSeekBar() {
		// Lazy lookup; onStop clears the field, so the view is found again after a restart.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns 0 when the seek bar is absent. Play intents send this value as SEEK_TO, so playback
	 * starts where the user last left the bar.
	 */
	private int getSeekPosition() {
		int position = 0;
		if (getSeekBar() != null) {
			position = seekBar.getProgress();
		}
		return position;
	}

	/**
	 * Clears both the bar and the time text; the text is reset even when the bar cannot be found.
	 */
	private void resetSeekBar() {
		if (getSeekBar() != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
// END Seek Bar Methods

// BEGIN More Update Methods
	private void updatePlaybackUi() {
		// Looks the seek bar up on every call. When the service is prepared on this track, the bar
		// and labels come from the live player. Otherwise the position saved by the cache service
		// for this item's uri is restored.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean serviceHasPlaylist = (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean serviceHasTrackIndex = serviceHasPlaylist && (audioService.currentTrackIndex == trackIndex);
			// Example: the service holds the same playlist at index 3, this screen shows index 3
			// and the player is prepared, so the bar max becomes the duration in milliseconds from
			// the service.
			if (audioService.isPrepared() && serviceHasTrackIndex) {
				seekBar.setMax(audioService.getDuration());
				int seekPosition = audioService.getCurrentPosition();
				if (seekPosition > 0) {
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int totalTime = audioService.getDuration();
				setTotalTime(totalTime > 0 ? TimeFormatter.formatMillis(totalTime) : "0:00");
				if (audioService.isPlaying()) {
					// Starts the once-a-second progressUpdater loop only while the service is
					// actually playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// Not prepared, or on another track: show the stored resume position instead of
				// the live one.
				AudioItem audioItem = (playlist != null) ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && audioItem != null) {
					int position = audioCacheService.getPosition(audioItem.uri);
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					// Without a cache service or an item there is no stored position, so only the
					// bar is reset and the time text is left as it was.
					seekBar.setProgress(0);
				}
			}
			// Replaced on each call. Only user drags act: the service seeks only when it is on
			// this track, but the position is always saved to the cache, so a later play of this
			// item starts there.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// not used but required
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// not used but required
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && (audioService != null)) {
						boolean serviceHasPlaylist = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
						boolean serviceHasTrackIndex = serviceHasPlaylist && (audioService.currentTrackIndex == trackIndex);
						if (serviceHasTrackIndex) {
							audioService.seekTo(progress);
						}
						setCurrentTime(TimeFormatter.formatMillis(progress));
						// save changes to cache
						if (audioCacheService != null) {
							audioCacheService.setPosition(getCurrentFileUri(), progress);
						}
					}
				}
			});
			// Shows the pause button only when the service is playing this very track, not merely
			// playing something.
			boolean playing = audioService.isPlaying() && serviceHasTrackIndex;
			setPlayPauseVisibility(playing);
		}
	}

	/**
	 * Maps a player state from the service onto the UI. Playing refreshes the bar and shows the
	 * cache status. Paused stops blinking so the time stays steady. Stopped resets the bar.
	 * Preparing shows "buffering" only for a downloadable item that has no cached copy.
	 */
	private void updatePlayerState(PlayerState state)
	{
		String fileUri;
		CacheState cacheState;

		setPlayPauseVisibility(state == PlayerState.Playing);
		if (state == PlayerState.Playing) {
			updatePlaybackUi();
			startBlinking();
			fileUri = getCurrentFileUri();
			cacheState = CacheState.PLAYING;
			// The status stored by the cache service wins; PLAYING is used only when the cache
			// reports NONE for this uri.
			cacheState = resolveCacheStatus(fileUri, cacheState);
			setStatusText(cacheState);
		} else if (state == PlayerState.Paused) {
			stopBlinking();
			cacheState = CacheState.PAUSED;
			setStatusText(cacheState);
		} else if (state == PlayerState.Stopped) {
			resetSeekBar();
			startBlinking();
			fileUri = getCurrentFileUri();
			cacheState = CacheState.STOPPED;
			cacheState = resolveCacheStatus(fileUri, cacheState);
			setStatusText(cacheState);
		} else if (state == PlayerState.Preparing) {
			startBlinking();
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if ((audioItem != null) && audioItem.isDownloadable() && ((audioCacheService == null) || !audioCacheService.isCached(audioItem.uri))) {
					setStatusMessage(getString(R.string.buffering));
				}
			}
		}

	}

	/**
	 * Finds the total-time label once and keeps it; nothing happens if the layout lacks it.
	 */
	private void setTotalTime(String total) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(total);
		}
	}

	/**
	 * Despite the parameter name, this writes the current position into the blinking time label.
	 */
	private void setCurrentTime(String total) {
		if (blinkView == null) {
			blinkView = (TextView)findViewById(R.id.time_current);
		}
		if (blinkView != null) {
			blinkView.setText(total);
		}
	}
// END More Update Methods

	private void startAndBindService(Intent intent) {
		// startService comes first so the service keeps running after the activity unbinds.
		startService(intent);
		// Binds only once. When already bound, no connection callback will follow, so the UI is
		// refreshed here directly.
		if (!serviceBound) {
			// bind service
			serviceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updatePlaybackUi();
		}
	}

	/**
	 * Starts playback for the shown track, or queues a download, depending on the item kind,
	 * whether it is cached and the given mode. It returns silently when there is no playlist or
	 * the index is out of range.
	 */
	private void playWithMode(PlayMode playMode) {
		// make sure there's a playlist and a track index
		if ((playlist == null) || !playlist.isValidIndex(trackIndex)) return;
		// set the playlist and playlist index and start playing
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			// set the player type here since the playlist doesn't know it
			audioService.playerType = 2;
			audioService.setPlaylistChanged(true);
		}
		AudioItem audioItem = playlist.getItem(trackIndex);
		if (audioItem == null) return;
		// Embedded audio or video plays straight away, without any cache check.
		if (audioItem.isEmbeddedAudio() || audioItem.isEmbeddedVideo()) {
			// just play embedded audio or embedded video
			Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
			// Example: if the user dragged the bar to 90000 ms, the service is told to seek to
			// 90000 and the cache stores 90000 as this item's position.
			int seekTo = getSeekPosition();
			intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", seekTo);

			if (audioCacheService != null) {
				audioCacheService.setPosition(audioItem.uri, seekTo);
			}

			setStatusText(CacheState.PLAYING);

			startAndBindService(intent);
		} else if (audioItem.isExternalVideo()) {
			// nothing to play here
		} else if (audioItem.isDownloadable()) {
			// Downloadable items need the cache service to learn whether a local copy exists;
			// without it the toast at the end of this branch is shown.
			if (audioCacheService != null) {
				if (audioCacheService.isCached(audioItem.uri)) {
					// local file
					Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", seekTo);
					audioCacheService.setPosition(audioItem.uri, seekTo);

					CacheState cacheState = CacheState.PLAYING;
					// The item is cached, but if the service is at this uri and still streaming
					// it, the status says STREAMING rather than PLAYING.
					if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
						cacheState = CacheState.STREAMING;
					}
					setStatusText(cacheState);

					startAndBindService(intent);
				} else if (playMode == PlayMode.STREAM) {
					// play while caching
					Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", seekTo);
					audioCacheService.setPosition(audioItem.uri, seekTo);

					CacheState cacheState = CacheState.STREAMING;
					if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingFromCache()) {
						cacheState = CacheState.PLAYING;
					}
					setStatusText(cacheState);

					startAndBindService(intent);
				} else {
					// download
					if (canDownload(audioItem.uri)) {
						String fromUri = audioItem.uri;
						if (fromUri != null && fromUri.length() > 0) {
							if (NetworkChecker.isStorageAvailable()) {
								audioCacheService.setPosition(audioItem.uri, getSeekPosition());
								boolean result = audioCacheService.startDownload(fromUri, true);
								// startDownload reports failure through its return value, which is
								// shown as a toast.
								if (!result) {
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			} else {
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Pauses only when the service is on this playlist and track. The cache status is set to
	 * PAUSED before the PAUSE intent is sent.
	 */
	private void pausePlayback() {
		// try pausing playback
		boolean serviceHasPlaylist = (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
		boolean serviceHasTrackIndex = serviceHasPlaylist && (audioService.currentTrackIndex == trackIndex);
		if (serviceHasTrackIndex) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFileUri(), CacheState.PAUSED);
			}
			startService(new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	/**
	 * A null or empty uri never matches, so broadcasts that carry no uri are ignored by the
	 * callers.
	 */
	private boolean isCurrentFile(String uri) {
		if ((uri != null) && (uri.length() > 0)) {
			return uri.equals(getCurrentFileUri());
		}
		return false;
	}

	/**
	 * Returns an empty string when no playlist or item is available, which isCurrentFile and the
	 * uri comparisons in the receivers never match.
	 */
	private String getCurrentFileUri() {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				return audioItem.uri;
			}
		}
		return "";
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * The bar hides itself once progress reaches the total. For example, 50 of 100 stays visible,
	 * while 100 of 100 is hidden.
	 */
	private void setDownloadProgressBar(int progress, int total) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(total);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility((progress < total) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * STOPPED and READY blank the status line; every other state shows its own display text.
	 */
	private void setStatusText(CacheState state) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if ((state == CacheState.STOPPED) || (state == CacheState.READY)) {
				statusText.setText("");
			} else {
				statusText.setText(state.getDisplayText(this));
			}
		}
	}

	/**
	 * Writes free text, such as buffering, error or download-size messages, into the same line
	 * that setStatusText uses.
	 */
	private void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * Shows exactly one of play or pause and points taps on the buttons area at the matching
	 * listener, so the area toggles playback.
	 */
	private void setPlayPauseVisibility(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsLayout == null) {
			buttonsLayout = findViewById(R.id.buttons);
		}
		if (buttonsLayout != null) {
			buttonsLayout.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Saves a cache status for a uri. When the service is on this track, its live position is
	 * saved along with the status.
	 */
	private void setFileCacheStatus(String fromUri, CacheState state) {
		if (fromUri != null) {
			if ((audioCacheService != null) && (playlist != null)) {
				int position = -1;
				if (isServicePlayingTrack()) {
					position = audioService.getCurrentPosition();
				}
				// A position of -1 means the service is not on this track, so only the status is
				// stored and the saved position is kept.
				if (position != -1) {
					audioCacheService.setPositionAndStatus(fromUri, position, state);
				} else {
					audioCacheService.setStatus(fromUri, state);
				}
			}
		}
	}

	private void updateCacheStatus(String fileUri) {
		if (audioCacheService != null) {
			setStatusText(audioCacheService.getStatus(fileUri));
		}
	}

	/**
	 * False without a cache service. Otherwise any status except QUEUED, DOWNLOADING, DOWNLOADED
	 * and PLAYING allows a download, including NONE, CANCELLED and ERROR.
	 */
	private boolean canDownload(String fileUri) {
		if (audioCacheService == null) return false;
		CacheState cacheState = audioCacheService.getStatus(fileUri);
		return ((cacheState != CacheState.QUEUED) &&
				(cacheState != CacheState.DOWNLOADING) &&
				(cacheState != CacheState.DOWNLOADED) &&
				(cacheState != CacheState.PLAYING));
	}

	/**
	 * True while a download for the uri waits in the queue or runs; the options and context menus
	 * use it to offer cancel.
	 */
	private boolean isQueuedOrDownloading(String fileUri) {
		if (audioCacheService == null) return false;
		CacheState cacheState = audioCacheService.getStatus(fileUri);
		return ((cacheState == CacheState.QUEUED) ||
				(cacheState == CacheState.DOWNLOADING));
	}

	/**
	 * Narrower than isQueuedOrDownloading: a queued download does not count; updateMenuItems uses
	 * it for the cancel item.
	 */
	private boolean isDownloading(String fileUri) {
		if (audioCacheService == null) return false;
		CacheState cacheState = audioCacheService.getStatus(fileUri);
		return (cacheState == CacheState.DOWNLOADING);
	}

	/**
	 * Fills every field for the given index and then refreshes cache status, the stored position,
	 * duration, menus and playback state. An index with no item leaves the screen and trackIndex
	 * unchanged.
	 */
	private void showTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				this.trackIndex = trackIndex;
				String title = audioItem.title;
				String link = audioItem.description;
				String date = null;
				if ((audioItem.date != null) && (audioItem.date.length() > 0)) {
					// A parsed date becomes a relative span at minute resolution with abbreviated
					// month; a date that cannot be parsed is shown as its raw text.
					Date d0 = DateParser.parse(audioItem.date);
					Date now = new Date();
					if (d0 != null) {
						date = DateUtils.getRelativeTimeSpanString(d0.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = audioItem.date;
					}
				} else {
					date = "";
				}

				TextView titleField = (TextView)findViewById(R.id.title_text);
				if (titleField != null) {
					titleField.setText(title);
				}

				// artist stays empty here, so the check further down always hides the artist
				// heading, line and text.
				String artist = "";

				TextView trackField = (TextView)findViewById(R.id.track_text);
				String trackText = "";
				if ((this.trackIndex != -1) && (playlist != null)) {
					// The track label is 1-based: index 0 of a 12-item playlist is formatted with
					// 1 and 12.
					trackText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
					if (trackField != null) {
						trackField.setText(trackText);
						trackField.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackField != null) {
						trackField.setVisibility(View.GONE);
					}
				}

				TextView dateField = (TextView)findViewById(R.id.date_text);
				if ((date != null) && (date.length() > 0)) {
					// date exists, show it
					if (dateField != null) {
						dateField.setText(date);
						dateField.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateField != null) {
						dateField.setVisibility(View.GONE);
					}
				}

				TextView descriptionField = (TextView)findViewById(R.id.description_text);
				if (descriptionField != null) {
					// The item's description goes into the description field, with a fallback
					// string when it is null.
					String description = (link != null) ? link : getString(R.string.no_description);
					descriptionField.setText(description);
				}

				TextView artistHeaderField = (TextView)findViewById(R.id.artist_heading);
				View artistLineField = findViewById(R.id.artist_line);
				TextView artistField = (TextView)findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (artistHeaderField != null) {
						artistHeaderField.setVisibility(View.VISIBLE);
					}
					if (artistLineField != null) {
						artistLineField.setVisibility(View.VISIBLE);
					}
					if (artistField != null) {
						artistField.setText(artist);
						artistField.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeaderField != null) {
						artistHeaderField.setVisibility(View.GONE);
					}
					if (artistLineField != null) {
						artistLineField.setVisibility(View.GONE);
					}
					if (artistField != null) {
						artistField.setVisibility(View.GONE);
					}
				}

				updateCacheStatus(audioItem.uri);
				// The download bar stays only while this uri is downloading; progress itself
				// arrives later through FileDownloaderReceiver.
				if ((getCacheStatus(audioItem.uri) != CacheState.DOWNLOADING)) {
					hideDownloadProgress();
				}
				// Despite its name, the call below puts the cache's saved playback position onto
				// the seek bar and time label when that position is above zero.
				updateDownloadProgress(audioItem.uri);


				// The duration is in seconds and the bar works in milliseconds, so 300 s gives a
				// max of 300000. With no duration, the max and total label keep their previous
				// values.
				if (audioItem.duration > 0) {
					setTotalTime(TimeFormatter.formatSeconds(audioItem.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(audioItem.duration * 1000);
					}
				}

				updateMenuVisibility();
				updateMenuItems();

				// Syncs buttons and status with whatever the bound service reports right now.
				refreshPlaybackState();

				getActivityTitleForAnalytics();
				Analytics.trackEvent("Podcast (" + ActivityKeys.getActivityName(this, analyticsId) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * Applies the same state-to-UI mapping as updatePlayerState, but reads the state from the
	 * service itself. It does nothing when unbound.
	 */
	private void refreshPlaybackState()
	{
		if (audioService == null) return;

		setPlayPauseVisibility(audioService.isPlaying());

		PlayerState playerState = audioService.getState();
		String fileUri;
		CacheState cacheState;

		if (playerState == PlayerState.Playing) {
			updatePlaybackUi();
			startBlinking();
			fileUri = getCurrentFileUri();
			cacheState = CacheState.PLAYING;
			cacheState = resolveCacheStatus(fileUri, cacheState);
			setStatusText(cacheState);
		} else if (playerState == PlayerState.Paused) {
			stopBlinking();
			cacheState = CacheState.PAUSED;
			setStatusText(cacheState);
		} else if (playerState == PlayerState.Stopped) {
			resetSeekBar();
			startBlinking();
			fileUri = getCurrentFileUri();
			cacheState = CacheState.STOPPED;
			cacheState = resolveCacheStatus(fileUri, cacheState);
			setStatusText(cacheState);
		} else if (playerState == PlayerState.Preparing) {
			startBlinking();
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if ((audioItem != null) && audioItem.isDownloadable() && ((audioCacheService == null) || !audioCacheService.isCached(audioItem.uri))) {
					setStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * True when the service holds this playlist, whatever track it is on.
	 */
	private boolean isPlaylistActive() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Uses the playlist's own current index rather than the service's, so it can hold without a
	 * bound service.
	 */
	private boolean isCurrentTrack() {
		return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
	}

	/**
	 * The strictest check: bound, same playlist, and the service's track index equals the one
	 * shown.
	 */
	private boolean isServicePlayingTrack() {
		return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentTrackIndex == trackIndex);
	}

	/**
	 * The cache status for the uri, or defaultState when the cache service is missing or reports
	 * NONE.
	 */
	private CacheState resolveCacheStatus(String fileUri, CacheState defaultState) {
		CacheState state = CacheState.NONE;
		if (audioCacheService != null) {
			state = audioCacheService.getStatus(fileUri);
		}
		if (state != CacheState.NONE) return state;
		return defaultState;
	}

	/**
	 * NONE when the cache service is not bound.
	 */
	private CacheState getCacheStatus(String fileUri) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(fileUri);
		}
		return CacheState.NONE;
	}

	/**
	 * The go-to-current-track item appears when the service has this playlist and the playlist's
	 * current track differs from the one shown. The menu is invalidated only when visibility
	 * actually changes.
	 */
	private void updateMenuVisibility() {
		if (gotoTrackItem != null) {
			boolean oldGotoTrackVisible = gotoTrackItem.isVisible();
			boolean newGotoTrackVisible = (audioService != null) &&
					(trackIndex != -1) &&
					isPlaylistActive() &&
					!isCurrentTrack();
			if (oldGotoTrackVisible != newGotoTrackVisible) {
				gotoTrackItem.setVisible(newGotoTrackVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Reads the saved position from the cache service. Only a positive value moves the seek bar
	 * and label, so a zero position leaves them untouched.
	 */
	private void updateDownloadProgress(String fileUri) {
		if (audioCacheService != null) {
			int progress = audioCacheService.getPosition(fileUri);
			if ((progress > 0) && (getSeekBar() != null)) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility for the shown uri and invalidates the menu
	 * once, and only if something changed. Without a cache service or playlist, all three are
	 * hidden.
	 */
	private void updateMenuItems() {
		boolean invalidateOptionsMenu = false;
		if ((audioCacheService != null) && (playlist != null)) {
			String fileUri = getCurrentFileUri();
			AudioItem audioItem = playlist.getItem(trackIndex);
			// hasSource is true only for downloadable items not yet cached; delete requires a
			// downloadable item with a cached file.
			boolean hasSource = (audioItem != null) && audioItem.isDownloadable() && !audioCacheService.isCached(fileUri);
			if (downloadItem != null) {
				boolean oldDownloadVisible = downloadItem.isVisible();
				boolean newDownloadVisible = hasSource && canDownload(fileUri);
				if (oldDownloadVisible != newDownloadVisible) {
					downloadItem.setVisible(newDownloadVisible);
					invalidateOptionsMenu = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean oldCancelDownloadVisible = cancelDownloadItem.isVisible();
				// The cancel item here shows only while the status is DOWNLOADING.
				boolean newCancelDownloadVisible = hasSource && isDownloading(fileUri);
				if (oldCancelDownloadVisible != newCancelDownloadVisible) {
					cancelDownloadItem.setVisible(newCancelDownloadVisible);
					invalidateOptionsMenu = true;
				}
			}
			if (deleteItem != null) {
				boolean oldDeleteVisible = deleteItem.isVisible();
				boolean newDeleteVisible = (audioItem != null) && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentFileUri());
				if (oldDeleteVisible != newDeleteVisible) {
					deleteItem.setVisible(newDeleteVisible);
					invalidateOptionsMenu = true;
				}
			}
		} else {
			if ((downloadItem != null) && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
			if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
			if ((deleteItem != null) && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
		}

		if (invalidateOptionsMenu) {
			supportInvalidateOptionsMenu();
		}
	}

// BEGIN AudioServiceReceiver Class
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED".equals(action)) {
				String stateValue = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");
				int playerType = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);
				AudioItem audioItem = (AudioItem)intent.getParcelableExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.CURRENT_ITEM");
				// The state applies only when it comes from player type 2 for the item at this
				// playlist's current index, which must be the shown track. Any other broadcast
				// means another track is active, so this screen shows idle controls.
				if ((playerType == 2) && (playlist != null) && (audioItem != null) &&
						(playlist.getCurrentIndex() == trackIndex) &&
						audioItem.isSameItem(playlist.getCurrentItem())) {
					// PlayerState.valueOf throws for a null or unknown name, so a STATE extra
					// outside the enum ends this callback with an exception.
					updatePlayerState(PlayerState.valueOf(stateValue));
					if (PlayerState.valueOf(stateValue) == PlayerState.Playing) {
						// Once this track plays, the go-to-current-track item is recomputed.
						updateMenuVisibility();
					}
				} else {
					resetSeekBar();
					setPlayPauseVisibility(false);
					startBlinking();
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
				String fileUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
				// Position updates for this uri move the bar and are also stored in the cache as
				// the resume point.
				if (isCurrentFile(fileUri)) {
					int seekPosition = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.formatMillis(seekPosition));
					}
					// save changes to cache
					if (audioCacheService != null) {
						audioCacheService.setPosition(fileUri, seekPosition);
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// no now playing text to update in this activity
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to its new track unless it is already shown; the receiver's
				// local variable shadows the field, hence the qualified comparison.
				int trackIndex = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", -1);
				if (trackIndex != Podcast_1588470328_658fb6adcc_Episode.this.trackIndex) {
					showTrack(trackIndex);
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals(action)) {
				if (audioService != null) {
					// Shows the error only while bound; the service sends no further detail here.
					setStatusText(CacheState.ERROR);
				}
			}
		}
	}
// END AudioServiceReceiver Class

// BEGIN AudioCacheServiceReceiver Class
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
				// LOADED reacts only for the two cache files this screen loads in onStart and in
				// the cache connection callback.
				if ((fileName != null) && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1588470328_658fb6adcc_cache.dat"))) {
					updateMenuItems();
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fileUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((fileUri != null) && (fileUri.length() > 0)) {
					if (fileUri.equals(getCurrentFileUri())) {
						updateMenuItems();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					String currentFileUri = getCurrentFileUri();
					if (fromUri.equals(currentFileUri)) {
						hideDownloadProgress();
						updateMenuItems();
						setStatusText(CacheState.DOWNLOADED);
						// Persists DOWNLOADED, plus the live position when the service is on this
						// track.
						setFileCacheStatus(fromUri, CacheState.DOWNLOADED);
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED".equals(action)) {
				final String fileUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((fileUri != null) && (fileUri.length() > 0)) {
					if (fileUri.equals(getCurrentFileUri())) {
						// Shows "deleted" first and then, after a delay, replaces it with the real
						// status: PLAYING or PAUSED from the service, or else the cache's stored
						// status.
						setStatusMessage(context.getString(R.string.status_deleted));

						if (handler != null) {
							long oneSecond = DateUtils.SECOND_IN_MILLIS;
							handler.postDelayed(new Runnable() {
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											setStatusText(CacheState.PLAYING);
										} else if (audioService.isPaused()) {
											setStatusText(CacheState.PAUSED);
										} else if (audioCacheService != null) {
											setStatusText(audioCacheService.getStatus(getCurrentFileUri()));
										}
									} else if (audioCacheService != null) {
										setStatusText(audioCacheService.getStatus(getCurrentFileUri()));
									}
									updateMenuItems();
								}
							}, 4 * oneSecond + oneSecond / 2);
						}

						Toast.makeText(Podcast_1588470328_658fb6adcc_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fileUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((fileUri != null) && (fileUri.length() > 0)) {
					if (fileUri.equals(getCurrentFileUri())) {
						setStatusText(CacheState.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals(action)) {
				String fileUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((fileUri != null) && (fileUri.length() > 0)) {
					if (fileUri.equals(getCurrentFileUri())) {
						String message = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
						if ((message != null) && (message.length() > 0)) {
							setStatusMessage(context.getString(R.string.error_message, message));
						} else {
							setStatusText(CacheState.ERROR);
						}
						updateMenuItems();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fileUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
				if ((fileUri != null) && (fileUri.length() > 0)) {
					if (fileUri.equals(getCurrentFileUri())) {
						String fileStatus = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATUS");
						if (fileStatus != null) {
							// CacheState.valueOf throws for a name outside the enum.
							CacheState cacheState = CacheState.valueOf(fileStatus);
							setStatusText(cacheState);
							updateMenuItems();
						}
					}
				}
			}
		}
	}
// END AudioCacheServiceReceiver Class

// BEGIN FileDownloaderReceiver Class
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fileUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((fileUri != null) && (fileUri.length() > 0)) {
					if (fileUri.equals(getCurrentFileUri())) {
						long progressBytes = intent.getLongExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TOTAL_BYTES", 0);
						// With a known total, both the "x of y" text and the bar are shown. With a
						// total of 0 (unknown), only the downloaded size is written and the bar is
						// left as it was.
						if (totalBytes > 0) {
							setStatusMessage(TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
							// Both byte counts pass through the same conversion, so the bar's
							// ratio matches the byte ratio.
							setDownloadProgressBar(TimeFormatter.toProgressValue(progressBytes), TimeFormatter.toProgressValue(totalBytes));
						} else {
							setStatusMessage(TimeFormatter.formatDownloadSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuItems();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fileUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((fileUri != null) && (fileUri.length() > 0)) {
					if (fileUri.equals(getCurrentFileUri())) {
						setStatusText(CacheState.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR".equals(action)) {
				String fileUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((fileUri != null) && (fileUri.length() > 0)) {
					if (fileUri.equals(getCurrentFileUri())) {
						String message = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
						if ((message != null) && (message.length() > 0)) {
							setStatusMessage(context.getString(R.string.error_message, message));
						} else {
							setStatusText(CacheState.ERROR);
						}
						// An error hides the bar, just as a cancel does, so no stale progress
						// remains.
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}
// END FileDownloaderReceiver Class

// BEGIN Blink Methods
	private void stopBlinking() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	/**
	 * Needs the time label to be found already. The label is forced visible so blinking starts
	 * from the shown state.
	 */
	private void startBlinking() {
		if ((blinkTimer != null) && (blinkView != null)) {
			blinkTimer.start();
			blinkView.setVisibility(View.VISIBLE);
		}
	}
// END Blink Methods

// BEGIN Options Menu Methods
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if ((audioService != null) && (playlist != null)) {
				boolean serviceHasPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				boolean gotoTrackVisible = serviceHasPlaylist && (currentTrackIndex != -1) && (currentTrackIndex != trackIndex);
				gotoTrackItem.setVisible(gotoTrackVisible);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		// The download entries additionally need downloadEnabled. The cancel entry here also
		// covers a queued download, unlike in updateMenuItems.
		if (downloadEnabled && (audioCacheService != null) && (playlist != null)) {
			String fileUri = getCurrentFileUri();
			AudioItem audioItem = playlist.getItem(trackIndex);
			boolean hasSource = (audioItem != null) && audioItem.isDownloadable() && !audioCacheService.isCached(fileUri);
			if (downloadItem != null) {
				downloadItem.setVisible(hasSource && canDownload(fileUri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(hasSource && isQueuedOrDownloading(fileUri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible((audioItem != null) && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentFileUri()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
// END Options Menu Methods

// BEGIN Android Life Cycle Methods
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// finish() ends the activity, and then the default back handling runs as well.
		finish();

		super.onBackPressed();
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Static, so every instance of this screen shares one checker.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	@Override
	protected boolean isParentReachable() {
		// Asks the shared checker, passing the fixed "material" argument, whether this screen's
		// parent can be reached.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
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

	@Override
	public void onStart()
	{
		// Runs on every start, including a return from the background after onStop unbound
		// everything.
		super.onStart();

		// get current playlist if none found
		if (playlist == null) {
			// The playlist manager supplies the playlist when none is held yet; the audio service
			// connection may later replace it.
			playlist = Podcast_1588470328_658fb6adcc_PlaylistManager.getCurrentPlaylist();
		}

		// show the saved track or the one passed in the intent
		if (playlist != null) {
			// A track index kept from saved state wins over the intent's TRACK_INDEX extra.
			if (trackIndex != -1) {
				// previous activity state saved
				showTrack(trackIndex);
			} else {
				// started by external intent
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		// preferences possibly changed
		playMode = PodcastPreferences.getPlayMode(this);

		// bind audio service service
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START", null, getApplicationContext(), AudioService.class);
			// make sure the correct player type is chosen
			serviceIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// bind cache service
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound) {
			if (audioCacheService != null) {
				audioCacheService.loadCommonCache("audio_cache.dat");
				audioCacheService.loadCache("Podcast_1588470328_658fb6adcc_cache.dat");
			}
		}

		// register audio service receiver
		if (this.audioServiceReceiver == null) {
			IntentFilter audioServiceIntentFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
			audioServiceIntentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceIntentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
			audioServiceIntentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
			audioServiceIntentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
			audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new AudioServiceReceiver();
			if (this.audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(this.audioServiceReceiver, audioServiceIntentFilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter fileDownloaderFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.DOWNLOADED");
			fileDownloaderFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS");
			fileDownloaderFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED");
			fileDownloaderFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR");
			fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, fileDownloaderFilter);
			}
		}

		// register cache service receiver
		if (audioCacheServiceReceiver == null) {
			IntentFilter cacheServiceIntentFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
			cacheServiceIntentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
			cacheServiceIntentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheServiceIntentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
			cacheServiceIntentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
			cacheServiceIntentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
			cacheServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			if (audioCacheServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioCacheServiceReceiver, cacheServiceIntentFilter);
			}
		}

		// Uses whatever service is already bound; otherwise the connection callback refreshes the
		// UI later.
		updatePlaybackUi();
	}

	@Override
	public void onStop()
	{
		// The cache is saved first, while the cache service reference is still set.
		super.onStop();
		AudioCacheService.saveCacheIfChanged(this, audioCacheService);
		// Unbinding and nulling the references keeps later callbacks from touching a stale
		// service. The binding flags are cleared so onStart can bind again.
		if (serviceBound) {
			// unbind service connection
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheBound) {
			// unbind service connection
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			// unregister audio service receiver
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			// unregister download progress receiver
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			// unregister cache service receiver
			localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// The cached view references are dropped so the next use looks them up again.
		statusText = null;
		seekBar = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void setContentView()
	{
		// Every view id this class looks up must exist in this layout or in the controls inflated
		// in onCreate.
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads a banner ad into the content ad area again once the delayed ad load is signalled.
		AdManager.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * Set in onCreate; all three receivers register and unregister through it.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * On connect, takes the service, refreshes the UI and reconciles playlists. The two sides
	 * adopt each other's playlist, or one hands its playlist over, depending on what the service
	 * is doing.
	 */
	private class ServiceConnectionListener implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			ServiceBinder binder = (ServiceBinder)service;
			audioService = (AudioService)binder.serviceReference.get();
			// If the binder's reference yields no service, the connection stays marked unbound.
			if (audioService == null) return;

			serviceBound = true;

			updatePlaybackUi();

			// check if audio service is running and playing our track
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// Same playlist: this screen adopts the service's instance so both share one
					// current index and state.
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// audio service is playing current playlist so just get it from there
						playlist = servicePlaylist;
					} else {
						PlayerState playerState = servicePlaylist.state;
						// A different playlist is replaced only when the service is idle, so
						// another podcast that is preparing, playing or paused keeps going.
						if (!((playerState == PlayerState.Preparing) || (playerState == PlayerState.Playing) || (playerState == PlayerState.Paused))) {
							// audio service is running but no stream is active so hand over our playlist
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				} else {
					// audio service has no playlist so hand over the current one
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				supportInvalidateOptionsMenu();

				// Paused on this very item: stop blinking so the frozen time shows steadily.
				if ((audioService != null) && (playlist.getCurrentIndex() == trackIndex) && (audioService.state == PlayerState.Paused)) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null && currentItem.isSameItem(audioService.getCurrentItem())) {
						stopBlinking();
					}
				}
			} else {
				// started by external intent
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist != null && currentPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					String classname = Podcast_1588470328_658fb6adcc_Episode.this.getClass().getName();
					boolean match = classname.equals(currentPlaylist.activityClassName) || classname.contains(currentPlaylist.activityName);
					if (match) {
						playlist = currentPlaylist;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the audio service fields are cleared; the receivers stay registered until
			// onStop.
			serviceBound = false;
			audioService = null;
		}
	};

	/**
	 * On connect, loads the common and podcast cache files and then refreshes status, the stored
	 * position and menu items for the shown track.
	 */
	private class CacheServiceConnectionListener implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder serviceBinder)
		{
			ServiceBinder binder = (ServiceBinder)serviceBinder;
			audioCacheService = (AudioCacheService)binder.serviceReference.get();
			cacheBound = true;
			if (audioCacheService != null) {
				audioCacheService.loadCommonCache("audio_cache.dat");
				audioCacheService.loadCache("Podcast_1588470328_658fb6adcc_cache.dat");
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						updateCacheStatus(audioItem.uri);
						// The stored position is restored only when the service is not on this
						// track; otherwise the service's live position is already shown.
						if ((audioService == null) || !playlist.isSamePlaylist(audioService.getPlaylist()) || (audioService.currentTrackIndex != trackIndex)) {
							updateDownloadProgress(audioItem.uri);
						}
					}
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			audioCacheService = null;
		}
	};

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int accentColor) {
		// A swatch color of -1 leaves the backgrounds as they are, but the accent is still
		// applied.
		if (swatchColor != -1) {
			toolbarColor = swatchColor;

			LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControlsLayout != null) {
				musicControlsLayout.setBackgroundColor(toolbarColor);
			}
			LinearLayout episodeHeader = (LinearLayout)findViewById(R.id.episode_header);
			if (episodeHeader != null) {
				episodeHeader.setBackgroundColor(toolbarColor);
			}
		}

		applyAccentColor(accentColor);
	}

	/**
	 * An accent of -1 asks for the toolbar theme's color. If the theme has no such attribute, the
	 * previously stored accent stays in use.
	 */
	private void applyAccentColor(int accentColor) {
		if (accentColor == -1) {
			int toolbarTheme = ThemeAttrs.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				accentColor = ThemeAttrs.getColor(ThemeAttrs.resolveStyle(this, toolbarTheme));
				this.accentColor = accentColor;
			}
		} else {
			this.accentColor = accentColor;
		}
		
		// Tints play and pause and colors the five info labels with the same stored accent.
		ImageView playButton = (ImageView)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(this.accentColor);
		}
		TextView statusTextView = (TextView)findViewById(R.id.status_text);
		if (statusTextView != null) {
			statusTextView.setTextColor(this.accentColor);
		}
		TextView totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setTextColor(this.accentColor);
		}
		TextView trackTextView = (TextView)findViewById(R.id.track_text);
		if (trackTextView != null) {
			trackTextView.setTextColor(this.accentColor);
		}
		TextView dateTextView = (TextView)findViewById(R.id.date_text);
		if (dateTextView != null) {
			dateTextView.setTextColor(this.accentColor);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1588470328_658fb6adcc_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Podcast Episode";
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The order matters: the broadcast manager and the service connections must exist before
		// onStart registers receivers and binds.
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1588470328_658fb6adcc_activity_title);

		// Fills the music controls stub with the episode controls; setInflatedId(View.NO_ID) lets
		// the inflated layout keep its own id.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long-pressing play, pause or the buttons area opens the context menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsLayout == null) {
			buttonsLayout = findViewById(R.id.buttons);
		}
		if (buttonsLayout != null) {
			registerForContextMenu(buttonsLayout);
		}

		audioServiceConnection = new ServiceConnectionListener();
		cacheServiceConnection = new CacheServiceConnectionListener();

		if (this.analyticsId == -1) {
			// Looked up only once, since the field stays set after the first time.
			this.analyticsId = ActivityKeys.getActivityIndex(this, "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_658fb6adcc");
		}

		// get data from bundle if available else get it from intent
		if (savedInstanceState != null) {
			// getInt returns 0 when the key is missing, so a bundle without "Track" would select
			// the first track.
			this.trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		// When a playlist is already held but no track, the index comes from the launching intent;
		// showTrack ignores an index that has no item.
		if ((playlist != null) && (trackIndex == -1)) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1588470328_658fb6adcc_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}

		AdManager.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The theme accent is used until a toolbar swatch arrives.
		applyAccentColor(-1);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// Replaces the stored intent so later getIntent calls see the new extras, then shows the
		// new track if one is given.
		if (intent != null) {
			setIntent(intent);
			// pick up the current playlist for the new track index
			Playlist currentPlaylist = Podcast_1588470328_658fb6adcc_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// save current track index
		outState.putInt("Track", trackIndex);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The item references are kept so updateMenuItems and onPrepareOptionsMenu can toggle
		// visibility later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(menuInflater, menu, true);
	}

	/**
	 * Builds the long-press menu from the current cache and playback state, using numeric ids 11
	 * to 19 that onContextItemSelected dispatches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if ((audioCacheService != null) && (playlist != null)) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			// A downloadable item without a cached copy gets download, cancel, stream, pause and
			// stop entries as its state allows. Other items get play, pause and stop.
			boolean hasPlayables = (audioItem != null) && (audioItem.isDownloadable()) && !audioCacheService.isCached(getCurrentFileUri());
			if (hasPlayables) {
				if (downloadEnabled && canDownload(getCurrentFileUri())) {
					// download and play
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					// download
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFileUri())) {
					// cancel download
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}

				String fileUri = getCurrentFileUri();

				// Streaming is offered only when the item is not already streaming, downloading,
				// downloaded, playing or paused.
				boolean canStream = false;
				if (audioCacheService != null) {
					CacheState cacheState = audioCacheService.getStatus(fileUri);
					canStream = ((cacheState != CacheState.STREAMING) &&
							(cacheState != CacheState.DOWNLOADING) &&
							(cacheState != CacheState.DOWNLOADED) &&
							(cacheState != CacheState.PLAYING) &&
							(cacheState != CacheState.PAUSED));
				}

				if (canStream) {
					// stream
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}

				if (this.isServicePlayingTrack() && (audioService.isPlaying())) {
					// pause
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}

				if (this.isServicePlayingTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					// stop
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else if (audioService == null) {
				if (!this.isServicePlayingTrack() || !audioService.isPlaying()) {
					// play
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			} else {
				if (!this.isServicePlayingTrack() || !audioService.isPlaying()) {
					// play
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}

				if (this.isServicePlayingTrack() && (audioService.isPlaying())) {
					// pause
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}

				if (this.isServicePlayingTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					// stop
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}

			// rewind
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}

			if (audioCacheService.isCached(getCurrentFileUri())) {
				// delete
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Skips an id that is already in the menu, so each action appears at most once.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int itemTitleId) {
		if (menu.findItem(itemId) == null) {
			menu.add(Menu.NONE, itemId, Menu.NONE, itemTitleId);
		}
	}

	/**
	 * Dispatches on the numeric ids assigned in onCreateContextMenu; ids it does not handle go to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent intent = null;

		switch (item.getItemId()) {
			case 17:
				// stop
				if (isPlaylistActive()) {
					// Stop is sent only when the service holds this playlist, whichever track it
					// is on.
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case 15:
				// play from stream or download
				playWithMode(playMode);

				getActivityTitleForAnalytics();
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast_1588470328_658fb6adcc");

				return true;
			case 11:
				// download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// A fresh id per request keeps each play PendingIntent distinct. The cache
						// service plays the item through it once the download finishes.
						int id = IdGenerator.nextId();
						PendingIntent playIntent = Podcast_1588470328_658fb6adcc.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, id);
						if (audioCacheService != null) {
							audioCacheService.startDownloadAndPlay(getCurrentFileUri(), false, true, playIntent);
						} else {
							intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentFileUri());
							intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
							intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", playIntent);
							startService(intent);
						}

						getActivityTitleForAnalytics();
						Analytics.trackEvent("Podcast Episode", "Play", "Podcast_1588470328_658fb6adcc");
					}
				}
				return true;
			case 12:
				// download
				if (audioCacheService != null) {
					audioCacheService.startDownload(getCurrentFileUri(), false);
				} else {
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentFileUri());
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case 19:
				// delete
				if (audioCacheService != null) {
					audioCacheService.deleteFile(getCurrentFileUri());
				} else {
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentFileUri());
					startService(intent);
				}
				return true;
			case 13:
				// cancel download
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFileUri());
				}
				return true;
			case 16:
				// pause
				if (this.isServicePlayingTrack()) {
					this.pausePlayback();
					return true;
				}
				return true;
			case 14:
				// stream
				playWithMode(PlayMode.STREAM);

				getActivityTitleForAnalytics();
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast_1588470328_658fb6adcc");

				return true;
			case 18:
				// rewind
				if (isPlaylistActive()) {
					// Rewinds the service and zeroes the stored position of the playlist's current
					// item. The seek bar moves only if that item is the one shown.
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.setPosition(audioItem.uri, 0);
						}
					}
					if ((getSeekBar() != null) && isServicePlayingTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
						return true;
					}
				}
				return true;
			default:
				break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;

		// Cases that set intent and break end up starting that activity below. The rest return
		// true directly, or fall to the superclass.
		switch (item.getItemId()) {
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				break;
			case R.id.stop:
				// stop
				if (isPlaylistActive()) {
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case R.id.rewind:
				// rewind
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.setPosition(audioItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isServicePlayingTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case R.id.share:
				// Builds "title (artist, album, date) uri". For example, artist "A", album "B" and
				// an unparseable date give "Ep (A, B) " plus the uri; with none of the three, the
				// title and uri stand alone.
				String trackInfo = "";
				String trackTitle = getTitle().toString();

				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						String title = audioItem.title;
						String artist = audioItem.artist;
						String album = audioItem.album;
						String dateString = audioItem.date;
						boolean hasArtist = (artist != null) && (artist.length() > 0);
						boolean hasAlbum = (album != null) && (album.length() > 0);
						boolean hasDate = (dateString != null) && (dateString.length() > 0);

						if (hasArtist || hasAlbum || hasDate) {
							title += " (";

							if (hasArtist) {
								title += artist;
								if (hasAlbum) {
									title += ", " + album;
								}
								if (hasDate) {
									Date date = DateParser.parse(dateString);
									if (date != null) {
										title += ", " + DateUtils.formatDateTime(this,
												date.getTime(), DateUtils.FORMAT_SHOW_DATE |
												DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasAlbum) {
								title += album;
								if (hasDate) {
									Date date = DateParser.parse(dateString);
									if (date != null) {
										title += ", " + DateUtils.formatDateTime(this,
												date.getTime(), DateUtils.FORMAT_SHOW_DATE |
												DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasDate) {
								Date date = DateParser.parse(dateString);
								if (date != null) {
									title += DateUtils.formatDateTime(this,
											date.getTime(), DateUtils.FORMAT_SHOW_DATE |
												DateUtils.FORMAT_ABBREV_ALL);
								}
							}

							title += ")";
						}

						trackInfo = title + " ";
						trackInfo += audioItem.uri;
					}
					// With a playlist but no item at the index, the shared text falls back to an
					// empty track description.
					trackTitle = trackInfo;
				}

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, trackTitle));

				break;
			case R.id.goto_current_track:
				// go to current track
				if (playlist != null) {
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1) {
						// Jumps the screen to the track the playlist marks as current, or shows a
						// toast when none is set.
						showTrack(currentTrack);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.download:
				// download file
				if (audioCacheService != null) {
					// Same download request as the context menu's download entry, without
					// autoplay.
					audioCacheService.startDownload(getCurrentFileUri(), false);
				} else {
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentFileUri());
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.delete:
				// delete file
				if (audioCacheService != null) {
					audioCacheService.deleteFile(getCurrentFileUri());
				} else {
					intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentFileUri());
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				// cancel download
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFileUri());
				}
				return true;
			default:
				break;
		}

		if (intent != null) {
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
// END Android Life Cycle Methods
}
