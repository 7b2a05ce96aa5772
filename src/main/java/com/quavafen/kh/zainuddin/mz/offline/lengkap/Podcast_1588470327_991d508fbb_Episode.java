/*
 * Shows one track of a podcast playlist and connects its on-screen controls to two bound services:
 * AudioService plays the track and AudioCacheService downloads it and keeps its cache status and
 * saved position. onStart picks up the shared playlist, binds both services and registers three
 * local broadcast receivers, and onStop undoes each of those steps. Because binding is
 * asynchronous, most helpers first check whether a service reference is null, and the two
 * onServiceConnected callbacks redo the display once a service arrives. Broadcasts are matched to
 * the shown track through its uri, which serves as the file name in every cache and download call.
 * The shared trackIndex decides which item every helper reads. playTrack chooses between playing a
 * cached copy, downloading first and streaming.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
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

/**
 * Displays one track of a podcast playlist: title, date, description,
 * playback controls and download controls.
 */
public class Podcast_1588470327_991d508fbb_Episode extends AndromoActivity {
	private Playlist playlist;
	/**
	 * Resolved once in onCreate from the podcast's activity key; used only to name the analytics
	 * category in showTrack.
	 */
	int statusIndex = -1;
	/**
	 * Index of the shown item in playlist, or -1 before any track is shown; only showTrack changes
	 * it, and only for an index that has an item. It is saved and restored under the key "Track".
	 */
	private int trackIndex = -1;
	private boolean showShareAction = false;
	/**
	 * Read from preferences on every onStart; used by the play button and by context item 15,
	 * while item 14 forces STREAM.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * Static, so one value is shared by every instance; it gates the download entries in the
	 * context menu and in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	private AudioService audioService;
	/**
	 * audioCacheBinding is set before bindService and audioCacheBound when the connection arrives,
	 * so a second onStart in between does not bind twice; onStop clears both.
	 */
	private boolean audioCacheBound = false;
	private boolean audioCacheBinding = false;
	private AudioCacheService audioCacheService;
	/**
	 * serviceStarted guards against a second bind while a bind is pending, and serviceBound is set
	 * only in onServiceConnected; onStop resets both.
	 */
	private boolean serviceStarted;
	private boolean serviceBound;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusTextView;
	private View buttonsView;
	private MenuItem goToCurrentTrackItem;
	private ProgressBar downloadProgress;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private LocalBroadcastManager localBroadcaster;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Last toolbar swatch color other than white, used as the background of the controls and
	 * header.
	 */
	private int toolbarColor;
	private int textColor = 0xdfffffff;
	private SeekBar seekBar;
	/**
	 * Used only to restore the normal status text 4.5 seconds after a deletion message.
	 */
	private final Handler handler = new Handler();
	/**
	 * Toggled by the blink runnable, so the elapsed-time text alternates between visible and
	 * invisible on each tick.
	 */
	private boolean blinkVisible;
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/**
	 * Finds the seek bar lazily and caches it; onStop clears the cache, so the first call after a
	 * restart looks it up again. Callers test the return value and then use the seekBar field
	 * directly.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById (R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Prefers the cache service's status for the file and falls back only when that status is
	 * NONE, for example DOWNLOADED stays DOWNLOADED while NONE with fallback PLAYING gives
	 * PLAYING. Without the cache service the result is always the fallback.
	 */
	private CacheState resolveStatus (String fileName, CacheState fallback) {
		CacheState status = audioCacheService != null ? audioCacheService.getStatus (fileName) : CacheState.NONE;
		return status != CacheState.NONE ? status : fallback;
	}

	private void applyTextColor (int color) {
		// Color.WHITE (-1) means "no color given": take it from the toolbar theme
		if (color == Color.WHITE) {
			// If the toolbar theme attribute does not resolve (0), textColor keeps its previous
			// value, the field default on the first call.
			int toolbarThemeAttr = ThemeAttrs.resolveAttr (this, R.attr.toolbar_theme);
			if (toolbarThemeAttr != 0) {
				textColor = ThemeAttrs.getColor (ThemeAttrs.resolveReference (this, toolbarThemeAttr));
			}
		} else {
			textColor = color;
		}

		// SRC_IN keeps each icon's shape from its alpha and replaces its colors with textColor.
		ImageView imageView = (ImageView) findViewById (R.id.play);
		if (imageView != null) {
			imageView.setColorFilter (textColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById (R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter (textColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView) findViewById (R.id.time_current);
		if (textView != null) {
			textView.setTextColor (textColor);
		}

		textView = (TextView) findViewById (R.id.status_text);
		if (textView != null) {
			textView.setTextColor (textColor);
		}

		textView = (TextView) findViewById (R.id.time_total);
		if (textView != null) {
			textView.setTextColor (textColor);
		}

		textView = (TextView) findViewById (R.id.track_text);
		if (textView != null) {
			textView.setTextColor (textColor);
		}

		textView = (TextView) findViewById (R.id.date_text);
		if (textView != null) {
			textView.setTextColor (textColor);
		}
	}

	/**
	 * The service is started as well as bound, so playback keeps running after onStop unbinds.
	 * When already bound the seek bar is refreshed at once; otherwise onServiceConnected calls
	 * updateSeekBar after the bind completes.
	 */
	private void startAndBind (Intent intent) {
		startService (intent);
		if (!serviceBound) {
			serviceStarted = true;
			bindService (intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Adds the entry only if its id is absent, so building the menu twice never shows duplicates.
	 */
	private static void addMenuItem (ContextMenu menu, int id, int titleResId) {
		if (menu.findItem (id) == null) {
			menu.add (0, id, 0, titleResId);
		}
	}

	/**
	 * STOPPED and READY clear the status text, and every other state shows its label.
	 */
	private void showCacheStatus (CacheState status) {
		if (statusTextView == null) {
			statusTextView = (TextView) findViewById (R.id.status_text);
		}

		if (statusTextView != null) {
			statusTextView.setText (status == CacheState.STOPPED || status == CacheState.READY ? "" : status.getLabel (this));
		}
	}

	/**
	 * The bar is shown only while progress is below max, e.g. 40 of 100 shows it and 100 of 100
	 * hides it; with max 0 and progress 0 it is hidden.
	 */
	private void setDownloadProgress (int progress, int max) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById (R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setMax (max);
			downloadProgress.setProgress (progress);
			downloadProgress.setVisibility (progress < max ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Maps a player state taken from a broadcast onto the controls and the status line. Paused
	 * always shows PAUSED, while Playing and Stopped let a cache status such as DOWNLOADED take
	 * precedence. Preparing only shows "buffering", and only for a remote item with no cached
	 * copy; it returns early so that message is not overwritten. Any other state leaves the
	 * display unchanged apart from the play/pause buttons.
	 */
	private void updatePlayerState (PlayerState state) {
		setPlayPauseVisible (state == PlayerState.Playing);
		CacheState status;

		if (state == PlayerState.Playing) {
			updateSeekBar();
			startBlink();
			status = resolveStatus (getCurrentFileName(), CacheState.PLAYING);
		} else if (state == PlayerState.Paused) {
			stopBlink();
			status = CacheState.PAUSED;
		} else if (state == PlayerState.Stopped) {
			resetSeekBar();
			startBlink();
			status = resolveStatus (getCurrentFileName(), CacheState.STOPPED);
		} else {
			if (state != PlayerState.Preparing) {
				return;
			}

			startBlink();
			if (playlist != null) {
				AudioItem item = playlist.getItem (trackIndex);
				if (item != null && item.isRemote() && (audioCacheService == null || !audioCacheService.hasCachedFile (item.uri))) {
					setStatusMessage (getString (R.string.buffering));
				}
			}

			return;
		}

		showCacheStatus (status);
	}

	/**
	 * When the service is playing this exact track, the status is stored together with the live
	 * position so that position is kept; otherwise only the status changes. -1 marks the "not
	 * playing this track" case.
	 */
	private void updateCacheStatusFor (String fileName, CacheState status) {
		if (fileName != null && audioCacheService != null && playlist != null) {
			int seekPosition = isPlayingCurrentTrack() ? audioService.getPosition() : -1;
			if (seekPosition != -1) {
				audioCacheService.setProgressWithStatus (fileName, seekPosition, status);
			} else {
				audioCacheService.setStatus (fileName, status);
			}

		}
	}

	/**
	 * Starts or prepares playback of the shown track. Local, live, embedded and offline items go
	 * straight to the player. A remote item with a cached copy plays that copy. A remote item
	 * without one is downloaded first when mode is not STREAM, and streamed when it is. In every
	 * path that starts the player, the seek bar position is sent as SEEK_TO and also saved as the
	 * cached progress.
	 */
	private void playTrack (PlayMode mode) {
		if (playlist != null && playlist.isValidIndex (trackIndex)) {
			// Giving the service this playlist before the PLAY intent makes TRACK_INDEX refer to
			// this playlist; when the service is not bound yet, onServiceConnected performs the
			// same handoff.
			if (audioService != null) {
				audioService.setPlaylist (playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay (true);
			}

			AudioItem item = playlist.getItem (trackIndex);
			if (item != null) {
				Intent intent;
				// Live, embedded, offline and local items skip all cache handling and go straight to
				// the player.
				if (!item.isLive() && !item.isEmbedded() && !item.isOffline() && item.isRemote()) {
					// Remote items need the cache service to decide between cached and streamed
					// playback, so without it nothing is started.
					if (audioCacheService == null) {
						Toast.makeText (this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						return;
					}

					if (audioCacheService.hasCachedFile (item.uri)) {
						intent = new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
						intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
						int seekPosition = getSeekPosition();
						intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", seekPosition);
						audioCacheService.saveProgress (item.uri, seekPosition);
						// Shows STREAMING only when the service's current item is this file and it
						// is still streaming; otherwise PLAYING.
						showCacheStatus (audioService != null && isCurrentFile (audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
						startAndBind (intent);
						return;
					} else if (mode != PlayMode.STREAM) {
						// No new download is started while the file is queued, downloading,
						// downloaded or playing.
						if (!isDownloadable (item.uri)) {
							return;
						}

						String fileName = item.uri;
						if (fileName != null && fileName.length() > 0) {
							if (NetworkChecker.isStorageAvailable()) {
								audioCacheService.saveProgress (item.uri, getSeekPosition());
								// The download is started and the method returns; playback is not
								// started here, and a false result only shows a toast.
								if (!audioCacheService.downloadFile (fileName, true)) {
									Toast.makeText (this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText (this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}

						return;
					} else {
						intent = new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
						intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
						int seekPosition = getSeekPosition();
						intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", seekPosition);
						audioCacheService.saveProgress (item.uri, seekPosition);
						// Shows PLAYING if the service is already playing a cached copy of this
						// file, otherwise STREAMING.
						showCacheStatus (audioService != null && isCurrentFile (audioService.getCurrentItem().uri) && audioService.isCachedPlayback() ? CacheState.PLAYING : CacheState.STREAMING);
						startAndBind (intent);
					}
				} else {
					intent = new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
					intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						audioCacheService.saveProgress (item.uri, seekPosition);
					}
					showCacheStatus (CacheState.PLAYING);
					startAndBind (intent);
				}
			}
		}
	}

	/**
	 * Besides toggling which button is visible, this points the surrounding buttons area at the
	 * opposite action, so a tap anywhere there pauses while playing and plays otherwise.
	 */
	private void setPlayPauseVisible (boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById (R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById (R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = findViewById (R.id.buttons);
		}

		if (buttonsView != null) {
			buttonsView.setOnClickListener (isPlaying ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility (isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility (isPlaying ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Without the cache service nothing is downloadable. NONE, CANCELLED, ERROR and the other
	 * states not listed here allow a download.
	 */
	private boolean isDownloadable (String fileName) {
		if (audioCacheService == null) {
			return false;
		} else {
			CacheState status = audioCacheService.getStatus (fileName);
			return status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
		}
	}

	/**
	 * Fills the screen for the item at index and makes it the current track; an index with no item
	 * leaves everything unchanged, including trackIndex.
	 */
	private void showTrack (int index) {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem (index);
			if (audioItem != null) {
				trackIndex = index;
				String title = audioItem.title;
				String description = audioItem.description;
				String dateDisplay = "";
				if (audioItem.date != null && audioItem.date.length() > 0) {
					Date trackDate = DateParser.parse (audioItem.date);
					Date currentDate = new Date();
					if (trackDate != null) {
						// The relative date has a minimum resolution of one minute (60 * 1000 ms)
						// and abbreviated month and relative units; a date that DateParser cannot
						// parse is shown as raw text.
						dateDisplay = DateUtils.getRelativeTimeSpanString (trackDate.getTime(), currentDate.getTime(), 60 * 1000L, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						dateDisplay = audioItem.date;
					}
				}

				TextView textView = (TextView) findViewById (R.id.title_text);
				if (textView != null) {
					textView.setText (title);
				}

				textView = (TextView) findViewById (R.id.track_text);
				String trackText = "";
				if (trackIndex != -1 && playlist != null) {
					// Displays a 1-based position, e.g. index 0 in a playlist of 12 gives the
					// arguments 1 and 12.
					trackText = getString (R.string.x_of_y, trackIndex + 1, playlist.size());
					if (textView != null) {
						textView.setText (trackText);
						textView.setVisibility (View.VISIBLE);
					}
				} else if (textView != null) {
					textView.setVisibility (View.GONE);
				}

				textView = (TextView) findViewById (R.id.date_text);
				if (dateDisplay != null && dateDisplay.length() > 0) {
					if (textView != null) {
						textView.setText (dateDisplay);
						textView.setVisibility (View.VISIBLE);
					}
				} else if (textView != null) {
					textView.setVisibility (View.GONE);
				}

				textView = (TextView) findViewById (R.id.description_text);
				if (textView != null) {
					textView.setText (description == null ? getString (R.string.no_description) : description);
				}

				TextView textView1 = (TextView) findViewById (R.id.artist_heading);
				View view = findViewById (R.id.artist_line);
				TextView textView2 = (TextView) findViewById (R.id.artist_text);
				if ("".length() > 0) {
					if (textView1 != null) {
						textView1.setVisibility (View.VISIBLE);
					}

					if (view != null) {
						view.setVisibility (View.VISIBLE);
					}

					if (textView2 != null) {
						textView2.setText ("");
						textView2.setVisibility (View.VISIBLE);
					}
				} else {
					if (textView1 != null) {
						textView1.setVisibility (View.GONE);
					}

					if (view != null) {
						view.setVisibility (View.GONE);
					}

					if (textView2 != null) {
						textView2.setVisibility (View.GONE);
					}
				}

				// The download bar is hidden unless this file is downloading right now, so a bar
				// left from the previous track does not remain.
				refreshStatus (audioItem.uri);
				CacheState status = getStatus (audioItem.uri);
				if (status != CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}

				restoreProgress (audioItem.uri);
				if (audioItem.duration > 0) {
					// The item's duration is in seconds, and the seek bar max becomes that value
					// times 1000, e.g. 300 gives 300000; updateSeekBar replaces it with the
					// service's duration once the service is on this track.
					setTotalTime (TimeFormatter.formatDuration (audioItem.duration));
					if (getSeekBar() != null) {
						seekBar.setMax (audioItem.duration * 1000);
					}
				}

				// The menus and the play state depend on trackIndex, so they are refreshed after
				// it changes.
				updateGotoItem();
				updateMenuItems();
				updatePlayState();
				getActivityTitleForAnalytics();
				Analytics.trackEvent ("Podcast (" + ActivityKeys.getName (this, statusIndex) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * True when the bound service holds this playlist, whichever of its tracks it is on.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist (audioService.getPlaylist());
	}

	private boolean isDownloading (String fileName) {
		if (audioCacheService == null) {
			return false;
		} else {
			return audioCacheService.getStatus (fileName) == CacheState.DOWNLOADING;
		}
	}

	/**
	 * Compares the playlist's own current index with the shown track and does not consult the
	 * service.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	private boolean isQueuedOrDownloading (String fileName) {
		if (audioCacheService == null) {
			return false;
		} else {
			CacheState status = audioCacheService.getStatus (fileName);
			return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
		}
	}

	/**
	 * The strictest check: the service holds this playlist and is on exactly the shown track.
	 * Seeking, pausing and reading positions rely on it.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.isSamePlaylist (audioService.getPlaylist()) && audioService.trackIndex == trackIndex;
	}

	/**
	 * Null or empty names never match, so broadcasts without a file extra are ignored.
	 */
	private boolean isCurrentFile (String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals (getCurrentFileName());
	}

	private CacheState getStatus (String fileName) {
		return audioCacheService != null ? audioCacheService.getStatus (fileName) : CacheState.NONE;
	}

	/**
	 * Marks the file PAUSED in the cache before sending PAUSE, so the status is correct even
	 * before the state broadcast arrives. Nothing happens unless the service is on this exact
	 * track.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null && playlist.isSamePlaylist (audioService.getPlaylist()) && audioService.trackIndex == trackIndex) {
			if (audioCacheService != null) {
				audioCacheService.setStatus (getCurrentFileName(), CacheState.PAUSED);
			}

			startService (new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	/**
	 * Returns 0 when there is no seek bar, so playback then starts from the beginning.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	private void setStatusMessage (String message) {
		if (statusTextView == null) {
			statusTextView = (TextView) findViewById (R.id.status_text);
		}

		if (statusTextView != null) {
			statusTextView.setText (message);
		}
	}

	/**
	 * Returns "" when there is no playlist or no item at trackIndex. Callers compare it with
	 * non-empty names only, so "" never matches a broadcast.
	 */
	private String getCurrentFileName() {
		String fileName = "";
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem (trackIndex);
			if (audioItem != null) {
				fileName = audioItem.uri;
			}
		}

		return fileName;
	}

	private void refreshStatus (String fileName) {
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus (fileName);
			showCacheStatus (status);
		}
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById (R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setVisibility (View.GONE);
		}
	}

	/**
	 * Only a saved position above 0 is applied; 0 leaves the seek bar and time text as they are.
	 */
	private void restoreProgress (String fileName) {
		if (audioCacheService != null) {
			int seconds = audioCacheService.getProgress (fileName);
			if (seconds > 0 && getSeekBar() != null) {
				seekBar.setProgress (seconds);
				setCurrentTime (TimeFormatter.formatPosition (seconds));
			}
		}
	}

	/**
	 * The menu is invalidated only when the visibility actually changes, which avoids rebuilding
	 * it on every track display.
	 */
	private void updateGotoItem() {
		if (goToCurrentTrackItem != null) {
			boolean isVisible = goToCurrentTrackItem.isVisible();
			boolean shouldShow = audioService != null && trackIndex != -1 && isPlayingThisPlaylist() && !isCurrentTrack();
			if (isVisible != shouldShow) {
				goToCurrentTrackItem.setVisible (shouldShow);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime (String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById (R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText (time);
		}
	}

	/**
	 * Download and cancel are offered only for remote items with no cached copy, delete only for
	 * remote items with one; without the cache service or a playlist, all three are hidden.
	 */
	private void updateMenuItems() {
		// Collects changes so a single supportInvalidateOptionsMenu covers all three items.
		boolean needsRefresh = false;
		if (audioCacheService != null && playlist != null) {
			String fileName = getCurrentFileName();
			AudioItem audioItem = playlist.getItem (trackIndex);
			// Here isRemote means remote and not yet cached.
			boolean isRemote = audioItem != null && audioItem.isRemote() && !audioCacheService.hasCachedFile (fileName);
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean shouldShow = isRemote && isDownloadable (fileName);
				if (isVisible != shouldShow) {
					downloadItem.setVisible (shouldShow);
					needsRefresh = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldShow = isRemote && isDownloading (fileName);
				if (isVisible != shouldShow) {
					cancelDownloadItem.setVisible (shouldShow);
					needsRefresh = true;
				}
			}

			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean shouldShow = audioItem != null && audioItem.isRemote() && audioCacheService.hasCachedFile (getCurrentFileName());
				if (isVisible != shouldShow) {
					deleteItem.setVisible (shouldShow);
					needsRefresh = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible (false);
				needsRefresh = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible (false);
				needsRefresh = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible (false);
				needsRefresh = true;
			}
		}

		if (needsRefresh) {
			supportInvalidateOptionsMenu();
		}

	}

	private void setCurrentTime (String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById (R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText (time);
		}

	}

	/**
	 * Does the same mapping as updatePlayerState, but reads the state from the bound service
	 * rather than from a broadcast, and does nothing without the service.
	 */
	private void updatePlayState() {
		if (audioService != null) {
			setPlayPauseVisible (audioService.isPlaying());
			PlayerState playerState = audioService.getState();
			CacheState status;
			if (playerState == PlayerState.Playing) {
				updateSeekBar();
				startBlink();
				status = resolveStatus (getCurrentFileName(), CacheState.PLAYING);
			} else if (playerState == PlayerState.Paused) {
				stopBlink();
				status = CacheState.PAUSED;
			} else if (playerState == PlayerState.Stopped) {
				resetSeekBar();
				startBlink();
				status = resolveStatus (getCurrentFileName(), CacheState.STOPPED);
			} else {
				if (playerState != PlayerState.Preparing) {
					return;
				}

				startBlink();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem (trackIndex);
					if (audioItem != null && audioItem.isRemote()) {
						if (audioCacheService == null || !audioCacheService.hasCachedFile (audioItem.uri)) {
							setStatusMessage (getString (R.string.buffering));
						}
					}
				}

				return;
			}

			showCacheStatus (status);
		}
	}

	/**
	 * Called for a stopped player: progress 0 and "0:00".
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById (R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress (0);
		}

		setCurrentTime ("0:00");
	}

	/**
	 * Looks up the seek bar again on every call instead of using the cache. When the service is
	 * ready and on this track, the service's duration and position are shown and, while it plays,
	 * positionUpdater is scheduled one second later. Otherwise the position saved in the cache is
	 * shown, or 0. It does nothing without the service.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById (R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isReady = audioService != null && playlist != null && playlist.isSamePlaylist (audioService.getPlaylist()) && audioService.trackIndex == trackIndex;
			String currentTime;
			if (audioService.isReady() && isReady) {
				seekBar.setMax (audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress (position);
					currentTime = TimeFormatter.formatPosition (position);
				} else {
					seekBar.setProgress (0);
					currentTime = "0:00";
				}

				setCurrentTime (currentTime);
				int duration = audioService.getDuration();
				setTotalTime (duration > 0 ? TimeFormatter.formatPosition (duration) : "0:00");
				if (audioService.isPlaying()) {
					seekBar.postDelayed (positionUpdater, 1000L);
				}
			} else {
				AudioItem audioItem = null;
				if (playlist != null) {
					audioItem = playlist.getItem (trackIndex);
				}

				if (audioCacheService == null || audioItem == null) {
					seekBar.setProgress (0);
				} else {
					int seconds = audioCacheService.getProgress (audioItem.uri);
					if (seconds > 0) {
						seekBar.setProgress (seconds);
						currentTime = TimeFormatter.formatPosition (seconds);
					} else {
						seekBar.setProgress (0);
						currentTime = "0:00";
					}

					setCurrentTime (currentTime);
				}
			}

			// A new listener is set on each call. A user drag seeks the service only when it is on
			// this track, but the dragged position is always saved as this file's progress.
			seekBar.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && audioService != null) {
						if (playlist != null && playlist.isSamePlaylist (audioService.getPlaylist()) && audioService.trackIndex == trackIndex) {
							audioService.seekTo (progress);
						}

						setCurrentTime (TimeFormatter.formatPosition (progress));
						if (audioCacheService != null) {
							audioCacheService.saveProgress (getCurrentFileName(), progress);
						}
					}

				}

				public void onStartTrackingTouch (SeekBar seekBar) {
				}

				public void onStopTrackingTouch (SeekBar seekBar) {
				}
			});
			// The pause button is shown only if the service is playing and on this track.
			isReady = audioService.isPlaying() && isReady;
			setPlayPauseVisible (isReady);
		}

	}

	private void setPlayPauseVisibleFalse() {
		setPlayPauseVisible (false);
	}

	private void stopBlink() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}

	}

	/**
	 * Blinking starts only once currentTimeView has been cached by setCurrentTime; before that
	 * this call does nothing.
	 */
	private void startBlink() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.start();
			currentTimeView.setVisibility (View.VISIBLE);
		}

	}

	/**
	 * Refreshes the position each second: it reposts itself only while playing, so a paused player
	 * gets one final update and the loop ends. It is posted through the seek bar's view.
	 */
	private Runnable positionUpdater = new Runnable() {
		public void run() {
			if (seekBar != null && audioService != null) {
				if (audioService.isPlaying() || audioService.isPaused()) {
					boolean isPlayingThisTrack = playlist != null && playlist.isSamePlaylist (audioService.getPlaylist()) && audioService.trackIndex == trackIndex;
					String currentTime;
					if (isPlayingThisTrack) {
						int position = audioService.getPosition();
						if (position > 0) {
							seekBar.setProgress (position);
							currentTime = TimeFormatter.formatPosition (position);
						} else {
							seekBar.setProgress (0);
							currentTime = "0:00";
						}

						setCurrentTime (currentTime);
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed (positionUpdater, 1000L);
					}
				}
			}

		}
	};

	private PlayClickListener playClickListener = new PlayClickListener();

	private PauseClickListener pauseClickListener = new PauseClickListener();

	private ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceConnected (ComponentName className, IBinder iBinder) {
			// The service instance comes from the binder's reference; if that gives null, the
			// connection changes nothing and serviceBound stays false.
			audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
			if (audioService != null) {
				serviceBound = true;
				updateSeekBar();
				if (playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					// Reconciling playlists: if the service holds the same playlist, its instance
					// is adopted so both sides share its current index and state. An idle service
					// with another playlist, or an empty one, receives this screen's playlist. A
					// service preparing, playing or paused on another playlist is left alone.
					if (servicePlaylist != null && servicePlaylist.size() != 0) {
						if (playlist.isSamePlaylist (servicePlaylist)) {
							playlist = servicePlaylist;
						} else if (servicePlaylist.playerState != PlayerState.Preparing && servicePlaylist.playerState != PlayerState.Playing && servicePlaylist.playerState != PlayerState.Paused) {
							audioService.setPlaylist (playlist);
							audioService.playerType = 2;
						}
					} else {
						audioService.setPlaylist (playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
					// When the service is paused on the shown track and its item matches, blinking
					// stops so the paused time stays steady.
					if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == PlayerState.Paused) {
						AudioItem mostRecent = playlist.getCurrentItem();
						if (mostRecent != null && mostRecent.matches (audioService.getCurrentItem())) {
							stopBlink();
						}
					}
				} else {
					// With no playlist of its own, the screen adopts the service's playlist if it
					// uses player type 2 and was recorded for this activity class, then shows its
					// current track.
					Playlist servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
						String className1 = Podcast_1588470327_991d508fbb_Episode.this.getClass().getName();
						if (className1.equals (servicePlaylist.className) || className1.contains (servicePlaylist.classNameFragment)) {
							playlist = servicePlaylist;
							showTrack (playlist.getCurrentIndex());
						}
					}
				}

			}
		}

		// Clearing the reference makes every helper fall back to its no-service behavior.
		public void onServiceDisconnected (ComponentName arg0) {
			serviceBound = false;
			audioService = null;
		}
	};

	/**
	 * Receives playback broadcasts from AudioService through the local broadcast manager; onStart
	 * registers it and onStop unregisters it.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		public void onReceive (Context context, Intent intent) {
			String action = intent.getAction();
			String stateText;
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED".equals (action)) {
				stateText = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");
				int playerType = intent.getIntExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.CURRENT_ITEM");
				// A state change updates the controls only if it is for player type 2 and for the
				// item that is both the playlist's current item and the shown track. Any other
				// state change puts this screen into its stopped look. PlayerState.valueOf
				// requires the STATE extra to be an exact constant name.
				if (playerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.matches (playlist.getCurrentItem())) {
					updatePlayerState (PlayerState.valueOf (stateText));
					if (PlayerState.valueOf (stateText) == PlayerState.Playing) {
						updateGotoItem();
					}
				} else {
					resetSeekBar();
					setPlayPauseVisibleFalse();
					startBlink();
				}
			} else {
				String fileName;
				int seekPosition;
				// Position updates for the shown file move the seek bar and are also saved as the
				// file's progress, so the position is kept after playback stops.
				if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED".equals (action)) {
					fileName = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
					if (isCurrentFile (fileName)) {
						seekPosition = intent.getIntExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION", 0);
						if (getSeekBar() != null) {
							seekBar.setProgress (seekPosition);
							setCurrentTime (TimeFormatter.formatPosition (seekPosition));
						}

						if (audioCacheService != null) {
							audioCacheService.saveProgress (fileName, seekPosition);
						}
					}
				} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals (action)) {
					// this screen shows no now-playing text
				} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED".equals (action)) {
					// The local named seekPosition holds a track index here; the screen follows
					// the service to a new track, and the comparison avoids redrawing the same
					// track.
					seekPosition = intent.getIntExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", -1);
					if (seekPosition != trackIndex) {
						showTrack (seekPosition);
					}
				} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals (action) && audioService != null) {
					showCacheStatus (CacheState.ERROR);
				}
			}

		}
	}

	/**
	 * Receives cache broadcasts from AudioCacheService. Each branch that acts checks the uri
	 * against the shown file first, so other tracks' downloads leave this screen unchanged.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		public void onReceive (final Context context, Intent intent) {
			String name;
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals (intent.getAction())) {
				name = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
				if (name != null) {
					if (name.equals ("audio_cache.dat") || name.equals ("Podcast_1588470327_991d508fbb_cache.dat")) {
						updateMenuItems();
					}
				}

			} else {
				String fileName;
				if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADING".equals (intent.getAction())) {
					name = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
					if (name != null && name.length() > 0 && name.equals (getCurrentFileName())) {
						updateMenuItems();
					}
				} else if (!"com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED".equals (intent.getAction()) && !"com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals (intent.getAction())) {
					if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED".equals (intent.getAction())) {
						name = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
						if (name != null && name.length() > 0 && name.equals (getCurrentFileName())) {
							// The deletion message is shown for 4.5 seconds, after which the
							// status is rebuilt from the player (PLAYING or PAUSED) or, failing
							// that, from the cache, and the menus are refreshed.
							setStatusMessage (context.getString (R.string.status_deleted));
							if (handler != null) {
								handler.postDelayed (new Runnable() {
									public void run() {
										if (audioService != null) {
											if (audioService.isPlaying()) {
												showCacheStatus (CacheState.PLAYING);
											} else if (audioService.isPaused()) {
												showCacheStatus (CacheState.PAUSED);
											} else if (audioCacheService != null) {
												showCacheStatus (audioCacheService.getStatus (getCurrentFileName()));
											}
										} else if (audioCacheService != null) {
											showCacheStatus (audioCacheService.getStatus (getCurrentFileName()));
										}

										updateMenuItems();
									}
								}, 4500L);
							}

							Toast.makeText (Podcast_1588470327_991d508fbb_Episode.this, context.getString (R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
						}
					} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED".equals (intent.getAction())) {
						name = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
						if (name != null && name.length() > 0 && name.equals (getCurrentFileName())) {
							showCacheStatus (CacheState.CANCELLED);
							updateMenuItems();
						}
					} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals (intent.getAction())) {
						name = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
						if (name != null && name.length() > 0 && name.equals (getCurrentFileName())) {
							String message = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
							if (message != null && message.length() > 0) {
								// A non-empty message from the service is preferred over the
								// generic ERROR label.
								setStatusMessage (context.getString (R.string.error_message, message));
							} else {
								showCacheStatus (CacheState.ERROR);
							}

							updateMenuItems();
						}
					} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE".equals (intent.getAction())) {
						fileName = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
						if (fileName != null && fileName.length() > 0 && fileName.equals (getCurrentFileName())) {
							String statusText = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATUS");
							if (statusText != null) {
								// CacheState.valueOf requires the STATUS extra to be an exact
								// constant name.
								CacheState status = CacheState.valueOf (statusText);
								showCacheStatus (status);
								updateMenuItems();
							}
						}
					}
				} else {
					name = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
					if (name != null && name.length() > 0 && name.equals (getCurrentFileName())) {
						// The download is complete: the bar is hidden, delete replaces download in
						// the menus, and the DOWNLOADED status is stored with the current position
						// if this track is playing.
						hideDownloadProgress();
						updateMenuItems();
						showCacheStatus (CacheState.DOWNLOADED);
						updateCacheStatusFor (name, CacheState.DOWNLOADED);
					}
				}
			}

		}
	}

	/**
	 * Receives progress, cancel and error broadcasts from the file downloader for the shown file.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		public void onReceive (Context context, Intent intent) {
			long progressBytes;
			String fromUri;
			long totalBytes;
			String errorMessage;
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS".equals (intent.getAction())) {
				fromUri = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals (getCurrentFileName())) {
					progressBytes = intent.getLongExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PROGRESS_BYTES", 0L);
					totalBytes = intent.getLongExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TOTAL_BYTES", 0L);
					// With a known total, the text shows both sizes and the bar is updated from
					// the values formatSize returns; with a total of 0 only the received size is
					// shown and the bar is left unchanged.
					if (totalBytes > 0L) {
						setStatusMessage (TimeFormatter.formatProgress (context, progressBytes, totalBytes, context.getString (R.string.downloading_x_of_y_bytesize)));
						setDownloadProgress (TimeFormatter.formatSize (progressBytes), TimeFormatter.formatSize (totalBytes));
					} else {
						setStatusMessage (TimeFormatter.formatProgress (context, progressBytes, context.getString (R.string.downloading_x_bytesize)));
					}

					updateMenuItems();
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED".equals (intent.getAction())) {
				fromUri = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals (getCurrentFileName())) {
					showCacheStatus (CacheState.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR".equals (intent.getAction())) {
				fromUri = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals (getCurrentFileName())) {
					errorMessage = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage (context.getString (R.string.error_message, errorMessage));
					} else {
						showCacheStatus (CacheState.ERROR);
					}

					// A failed or cancelled download hides the bar and re-enables download in the
					// menus.
					hideDownloadProgress();
					updateMenuItems();
				}
			}

		}
	}

	private ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected (ComponentName arg0, IBinder arg1) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) arg1).serviceReference.get();
			audioCacheBound = true;
			boolean isPlayingThisTrack = true;
			if (audioCacheService != null) {
				// The shared cache file is selected first and this podcast's file is then merged
				// in; onStart repeats both calls when the service is already bound.
				audioCacheService.switchToFile ("audio_cache.dat");
				audioCacheService.loadAndMerge ("Podcast_1588470327_991d508fbb_cache.dat");
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem (trackIndex);
					if (audioItem != null) {
						refreshStatus (audioItem.uri);
						// The saved position is restored only when the service is not on this
						// track, because then the live playback position shown by updateSeekBar is
						// the current one.
						isPlayingThisTrack = audioService != null && playlist.isSamePlaylist (audioService.getPlaylist()) && audioService.trackIndex == trackIndex;
						if (!isPlayingThisTrack) {
							restoreProgress (audioItem.uri);
						}
					}

					updateMenuItems();
				}
			}

		}

		// Unlike onStop, audioCacheBinding is left unchanged here.
		public void onServiceDisconnected (ComponentName arg0) {
			audioCacheBound = false;
			audioCacheService = null;
		}
	};

	/**
	 * Each tick flips the elapsed-time text between visible and invisible.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer (new Runnable() {
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility (blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}

		}
	});

	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	protected String getActivityTitleForAnalytics() {
		return getString (R.string.Podcast_1588470327_991d508fbb_activity_title);
	}

	public String[] getParentClassNamesArray() {
		return getResources().getStringArray (R.array.activity_000_classes);
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected void setContentView() {
		setContentView (R.layout.audio_episode_main);
	}

	protected boolean isDetailActivity() {
		return true;
	}

	protected boolean isParentReachable() {
		return parentChecker.isReachable (this, "material");
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * finish runs before the default back handling.
	 */
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Handles the ids added in onCreateContextMenu. Cases that break (11 when an item exists, 14,
	 * 15) fall through to the "Play" analytics event, and the others return directly.
	 */
	public boolean onContextItemSelected (MenuItem item) {
		Intent downloadIntent;
		switch (item.getItemId()) {
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem (trackIndex);
					if (audioItem != null) {
						// A fresh id is used for each pending intent, so one download request does
						// not replace another's play intent.
						int id = IdGenerator.next();
						PendingIntent playPendingIntent = Podcast_1588470327_991d508fbb.createPlayPendingIntent (this, playlist, trackIndex, audioItem.title, id);
						if (audioCacheService != null) {
							// When the cache service is bound it is called directly; otherwise the
							// same request goes out as a DOWNLOAD intent with AUTOPLAY and the
							// pending intent as extras.
							audioCacheService.downloadWithOptions (getCurrentFileName(), false, true, playPendingIntent);
						} else {
							downloadIntent = new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentFileName());
							downloadIntent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
							downloadIntent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", playPendingIntent);
							startService (downloadIntent);
						}

						break;
					}
				}

				return true;
			case 12:
				if (audioCacheService != null) {
					audioCacheService.downloadFile (getCurrentFileName(), false);
				} else {
					downloadIntent = new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentFileName());
					downloadIntent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
					startService (downloadIntent);
				}

				return true;
			case 13:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload (getCurrentFileName());
				}

				return true;
			// 14 always streams, while 15 uses the play mode from preferences.
			case 14:
				playTrack (PlayMode.STREAM);
				break;
			case 15:
				playTrack (playMode);
				break;
			case 16:
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}

				return true;
			case 17:
				if (isPlayingThisPlaylist()) {
					downloadIntent = new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService (downloadIntent);
				}

				return true;
			case 18:
				if (isPlayingThisPlaylist()) {
					// Rewind seeks the service to 0 and clears the progress of the playlist's
					// current item, the one the service plays; the seek bar is reset only if that
					// is the shown track.
					audioService.seekTo (0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.saveProgress (audioItem.uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress (0);
						setCurrentTime ("0:00");
					}
				}

				return true;
			case 19:
				if (audioCacheService != null) {
					audioCacheService.deleteFile (getCurrentFileName());
				} else {
					downloadIntent = new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentFileName());
					startService (downloadIntent);
				}

				return true;
			default:
				return super.onContextItemSelected (item);
		}

		getActivityTitleForAnalytics();
		Analytics.trackEvent ("Podcast Episode", "Play", "Podcast_1588470327_991d508fbb");
		return true;
	}

	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		// The local broadcast manager is stored here because onStart and onStop use it to register
		// and unregister the receivers.
		localBroadcaster = LocalBroadcastManager.getInstance (this);
		setToolbarTitle (R.string.Podcast_1588470327_991d508fbb_activity_title);
		ViewStub viewStub = (ViewStub) findViewById (R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource (R.layout.episode_controls);
			// With NO_ID the inflated root keeps the id from its own layout.
			viewStub.setInflatedId (View.NO_ID);
			View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility (View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById (R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener (playClickListener);
			// Long-pressing play, pause or the buttons area opens the track's context menu.
			registerForContextMenu (playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById (R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener (pauseClickListener);
			registerForContextMenu (pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById (R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu (buttonsView);
		}

		if (statusIndex == -1) {
			statusIndex = ActivityKeys.getIndex (this, "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_991d508fbb");
		}

		if (savedInstanceState != null) {
			// The track index comes back from saved state; the playlist is usually not set yet
			// here, and in that case onStart shows the track because trackIndex is no longer -1.
			trackIndex = savedInstanceState.getInt ("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack (trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra ("TRACK_INDEX", -1);
				playlist = Podcast_1588470327_991d508fbb_PlaylistManager.getCurrentPlaylist();
				showTrack (index);
			}
		}

		AdManager.loadInto (this, (LinearLayout) findViewById (R.id.contentAdLayout));
		// Hardware volume keys adjust media volume while this screen is shown.
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
		// White asks applyTextColor to use the toolbar theme color.
		applyTextColor (Color.WHITE);
	}

	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu (menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle (R.string.audio_context_menu_title);
			// The menu is built only when the cache service and playlist are both available,
			// because every entry depends on the file's cache status.
			if (audioCacheService != null && playlist != null) {
				AudioItem audioItem = playlist.getItem (trackIndex);
				// isRemote means remote and not cached: such a file offers download, cancel and
				// stream entries. Cached or local files get play, pause and stop instead.
				boolean isRemote = audioItem != null && audioItem.isRemote() && !audioCacheService.hasCachedFile (getCurrentFileName());
				if (isRemote) {
					if (downloadEnabled && isDownloadable (getCurrentFileName())) {
						addMenuItem (menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem (menu, 12, R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading (getCurrentFileName())) {
						addMenuItem (menu, 13, R.string.audio_context_menu_cancel_download);
					}

					CacheState status = getStatus (getCurrentFileName());
					// Stream is offered only while the file is not already streaming, downloading,
					// downloaded, playing or paused.
					boolean isStreamable = status != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING && status != CacheState.PAUSED;
					if (isStreamable) {
						addMenuItem (menu, 14, R.string.audio_context_menu_stream);
					}

					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem (menu, 16, R.string.audio_context_menu_pause);
					}

					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem (menu, 17, R.string.audio_context_menu_stop);
					}
				} else if (audioService == null) {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem (menu, 15, R.string.audio_context_menu_play);
					}
				} else {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem (menu, 15, R.string.audio_context_menu_play);
					}

					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem (menu, 16, R.string.audio_context_menu_pause);
					}

					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem (menu, 17, R.string.audio_context_menu_stop);
					}
				}

				// Rewind appears only when the seek bar is past 0, and delete only when a cached
				// copy exists.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem (menu, 18, R.string.audio_context_menu_rewind);
				}

				if (audioCacheService.hasCachedFile (getCurrentFileName())) {
					addMenuItem (menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}

	}

	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate (R.menu.podcast_episode_options_menu, menu);
		// The items are kept so that updateGotoItem, updateMenuItems and onPrepareOptionsMenu can
		// change their visibility later.
		goToCurrentTrackItem = menu.findItem (R.id.goto_current_track);
		downloadItem = menu.findItem (R.id.download);
		cancelDownloadItem = menu.findItem (R.id.cancel_download);
		deleteItem = menu.findItem (R.id.delete);
		// showShareAction starts false and nothing here sets it, so the share item is removed
		// unless that field changes.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem (R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (shareItem != null) {
				shareItem.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon (R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem (R.id.share);
		}

		return super.onCreateOptionsMenu (inflater, menu, true);
	}

	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadInto (this, (LinearLayout) findViewById (R.id.contentAdLayout));
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reuses this screen for a new request: it adopts the manager's current playlist if there is
	 * one and shows the requested index when one is given.
	 */
	public void onNewIntent (Intent intent) {
		if (intent != null) {
			setIntent (intent);
			Playlist newPlaylist = Podcast_1588470327_991d508fbb_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			int index = intent.getIntExtra ("TRACK_INDEX", -1);
			if (index != -1) {
				showTrack (index);
			}
		}

	}

	public boolean onOptionsItemSelected (MenuItem item) {
		Intent intent;
		Intent preferencesIntent;
		switch (item.getItemId()) {
			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload (getCurrentFileName());
				}

				return true;
			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.deleteFile (getCurrentFileName());
				} else {
					preferencesIntent = new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					preferencesIntent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentFileName());
					startService (preferencesIntent);
				}

				return true;
			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.downloadFile (getCurrentFileName(), false);
				} else {
					preferencesIntent = new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					preferencesIntent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentFileName());
					preferencesIntent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
					startService (preferencesIntent);
				}

				return true;
			// Jumps to the playlist's current track, or explains by toast why there is none.
			case R.id.goto_current_track:
				if (playlist != null) {
					int index = playlist.getCurrentIndex();
					if (index != -1) {
						showTrack (index);
					} else {
						Toast.makeText (this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText (this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				return true;
			// Preferences and share break out of the switch to reach the startActivity call at the
			// end.
			case R.id.preferences:
				intent = new Intent (this, PodcastPreferences.class);
				break;
			case R.id.rewind:
				if (isPlayingThisPlaylist()) {
					audioService.seekTo (0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.saveProgress (audioItem.uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress (0);
						setCurrentTime ("0:00");
					}
				}

				return true;
			// Builds "title (artist, album, date) uri" from whichever parts exist, e.g. title "Ep
			// 1", artist "A", no album and a parseable date give "Ep 1 (A, <date>) " followed by
			// the uri. Without a playlist the activity title is shared; with a playlist but no
			// item the text is empty.
			case R.id.share: {
				String trackUrl = "";
				String shareText = getTitle().toString();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem (trackIndex);
					if (audioItem != null) {
						String title = audioItem.title;
						String artist = audioItem.artist;
						String album = audioItem.album;
						String date = audioItem.date;
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						if (hasArtist || hasAlbum || hasDate) {
							Date parsedDate;
							StringBuilder sb;
							title += " (";
							if (hasArtist) {
								title += artist;
								if (hasAlbum) {
									title = title + ", " + album;
								}

								if (hasDate) {
									parsedDate = DateParser.parse (date);
									if (parsedDate != null) {
										sb = new StringBuilder();
										sb.append (title);
										sb.append (", ");
										sb.append (DateUtils.formatDateTime (this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
										title = sb.toString();
									}
								}
							} else if (hasAlbum) {
								title += album;
								if (hasDate) {
									parsedDate = DateParser.parse (date);
									if (parsedDate != null) {
										sb = new StringBuilder();
										sb.append (title);
										sb.append (", ");
										sb.append (DateUtils.formatDateTime (this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
										title = sb.toString();
									}
								}
							} else if (hasDate) {
								parsedDate = DateParser.parse (date);
								if (parsedDate != null) {
									title += DateUtils.formatDateTime (this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}

							title += ")";
						}

						title += " ";
						trackUrl = title + audioItem.uri;
					}

					shareText = trackUrl;
				}

				intent = new Intent ("android.intent.action.SEND");
				intent.setType ("text/plain");
				// The built text is inserted into the listening_to template and sent as plain
				// text.
				intent.putExtra ("android.intent.extra.TEXT", getString (R.string.listening_to, shareText));
				break;
			}
			case R.id.stop:
				if (isPlayingThisPlaylist()) {
					startService (new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}

				return true;
			default:
				return super.onOptionsItemSelected (item);
		}

		startActivity (intent);
		return true;
	}

	public void onPause() {
		super.onPause();
	}

	public boolean onPrepareOptionsMenu (Menu menu) {
		// Go-to is shown when the service holds this playlist and its current index is set and
		// differs from the shown track.
		if (goToCurrentTrackItem != null) {
			boolean isVisible = false;
			if (playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist (audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				isVisible = isSamePlaylist && currentIndex != -1 && currentIndex != trackIndex;
			}

			goToCurrentTrackItem.setVisible (isVisible);
		}

		// Recomputes download, cancel and delete from the cache state on every menu preparation.
		// Here cancel uses queued-or-downloading, while updateMenuItems uses downloading only.
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String fileName = getCurrentFileName();
			AudioItem audioItem = playlist.getItem (trackIndex);
			boolean isRemote = audioItem != null && audioItem.isRemote() && !audioCacheService.hasCachedFile (fileName);
			if (downloadItem != null) {
				downloadItem.setVisible (isRemote && isDownloadable (fileName));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible (isRemote && isQueuedOrDownloading (fileName));
			}

			if (deleteItem != null) {
				deleteItem.setVisible (audioItem != null && audioItem.isRemote() && audioCacheService.hasCachedFile (getCurrentFileName()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible (false);
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible (false);
			}

			if (deleteItem != null) {
				deleteItem.setVisible (false);
			}
		}

		return super.onPrepareOptionsMenu (menu);
	}

	protected void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState (savedInstanceState);
	}

	public void onResume() {
		super.onResume();
	}

	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState (outState);
		// Saved so onCreate can restore the shown track after recreation.
		outState.putInt ("Track", trackIndex);
	}

	public void onStart() {
		super.onStart();
		// The playlist comes from the manager only when none is held, so one adopted from the
		// service or a new intent is kept.
		if (playlist == null) {
			playlist = Podcast_1588470327_991d508fbb_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			int index;
			if (trackIndex != -1) {
				index = trackIndex;
				showTrack (index);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					index = intent.getIntExtra ("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack (index);
					}
				}
			}
		}

		// Reloaded on each start so a change made in preferences applies when the user returns.
		playMode = PodcastPreferences.getPlayMode (this);
		Intent intent;
		// The player service is only bound here, not started; startAndBind starts it when playback
		// begins. serviceStarted blocks a second bind before the connection arrives.
		if (!serviceBound && !serviceStarted) {
			serviceStarted = true;
			intent = new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
			bindService (intent, audioConnection, BIND_AUTO_CREATE);
		}

		// The cache service is started and bound with BIND_IMPORTANT. If it is still bound from
		// earlier, the cache files are selected and merged again.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			intent = new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService (intent);
			bindService (intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		} else if (audioCacheBound && audioCacheService != null) {
			audioCacheService.switchToFile ("audio_cache.dat");
			audioCacheService.loadAndMerge ("Podcast_1588470327_991d508fbb_cache.dat");
		}

		IntentFilter intentFilter;
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// and clears all three, so registrations stay paired.
		if (audioReceiver == null) {
			intentFilter = new IntentFilter ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
			intentFilter.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
			intentFilter.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
			intentFilter.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
			intentFilter.addCategory ("android.intent.category.DEFAULT");
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcaster.registerReceiver (audioReceiver, intentFilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			intentFilter = new IntentFilter ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory ("android.intent.category.DEFAULT");
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				localBroadcaster.registerReceiver (fileDownloaderReceiver, intentFilter);
			}
		}

		if (audioCacheReceiver == null) {
			intentFilter = new IntentFilter ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
			intentFilter.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
			intentFilter.addCategory ("android.intent.category.DEFAULT");
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				localBroadcaster.registerReceiver (audioCacheReceiver, intentFilter);
			}
		}

		// Has an effect only if a service reference survived; normally onServiceConnected
		// refreshes the seek bar.
		updateSeekBar();
	}

	public void onStop() {
		super.onStop();
		// The cache is saved before unbinding, while the service reference is still valid.
		AudioCacheService.saveCacheIfChanged (this, audioCacheService);
		// Unbinding and resetting the flags let the next onStart bind again from scratch.
		if (serviceBound) {
			unbindService (audioConnection);
			serviceBound = false;
			serviceStarted = false;
			audioService = null;
		}

		if (audioCacheBound) {
			unbindService (cacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			audioCacheService = null;
		}

		if (audioReceiver != null) {
			localBroadcaster.unregisterReceiver (audioReceiver);
			audioReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			localBroadcaster.unregisterReceiver (fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null) {
			localBroadcaster.unregisterReceiver (audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Clears cached views so they are looked up again after the next start.
		statusTextView = null;
		seekBar = null;
	}

	/**
	 * A white swatch leaves the backgrounds unchanged; in every case the contrasting color goes to
	 * the text and icons, and white there means the theme color.
	 */
	protected void onToolbarSwatchReady (int color, int contrastingColor) {
		if (color != Color.WHITE) {
			toolbarColor = color;
			LinearLayout layout = (LinearLayout) findViewById (R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor (toolbarColor);
			}

			layout = (LinearLayout) findViewById (R.id.episode_header);
			if (layout != null) {
				layout.setBackgroundColor (toolbarColor);
			}
		}

		applyTextColor (contrastingColor);
	}

	/**
	 * Pauses only if the service is on this track; see pausePlayback.
	 */
	final class PauseClickListener implements View.OnClickListener {
		public void onClick (View v) {
			pausePlayback();
		}
	}

	/**
	 * Plays with the play mode from preferences and records a "Play" analytics event.
	 */
	final class PlayClickListener implements View.OnClickListener {
		public void onClick (View v) {
			playTrack (playMode);
			getActivityTitleForAnalytics();
			Analytics.trackEvent ("Podcast Episode", "Play", "Podcast_1588470327_991d508fbb");
		}
	}
}
