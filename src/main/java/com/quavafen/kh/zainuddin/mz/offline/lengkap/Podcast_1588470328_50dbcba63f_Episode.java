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
 * Shows a single podcast episode with its playback and download controls.
 */
public class Podcast_1588470328_50dbcba63f_Episode extends AndromoActivity 
{
	int sourceId = -1;
	private int trackIndex = -1;

	// indicates whether support for sharing should be enabled
	private boolean shareEnabled = false;

	// indicates whether support for downloading should be enabled
	private static boolean downloadEnabled = true;
	
	private int toolbarColor;

	private static ParentChecker parentChecker = new ParentChecker();

    private TextView statusView;
	private TextView totalTimeView;
	private TextView timeCurrentView;
	private SeekBar seekBar;
	private ProgressBar downloadProgress;
	
	private MenuItem goToTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	private PlayMode playerType = PlayMode.STREAM;

	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private AudioService audioService;
	private boolean serviceBound;
	private boolean serviceBindRequested;

	private Playlist playlist;
	
	private AudioCacheService cacheService;
	private boolean cacheBound;
	private boolean cacheBindPending;

	private final Handler handler = new Handler();
	private boolean blinkVisible;
	
	private int textColor = 0xdfffffff;
	
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private AudioCacheServiceReceiver cacheReceiver;

	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) 
		{
			playTrack(playerType);

			// send an analytics event 
			getActivityTitleForAnalytics();
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast_1588470328_50dbcba63f");
		}
	}

	private PlayClickListener playClickListener = new PlayClickListener();

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			pausePlayback();
		}
	}
	
	private PauseClickListener pauseClickListener = new PauseClickListener();

	private ServiceConnection audioConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) 
		{
			// Get reference to the service
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef
					.get();

			// A binder whose weak service reference has already been cleared leaves serviceBound
			// false, so the next onStart can request binding again.
			if (audioService == null)
				return;

			serviceBound = true;

			setupSeekBar();

			// if a playlist was provided, this is an explicit play request request
			if (playlist != null)
			{
				// check if the service already has the playlist
				Playlist svcPlaylist = audioService.getPlaylist();
				// The service counts as having no playlist when it returns null or an empty one;
				// only then, or when the service is idle on a different playlist, is this
				// activity's playlist loaded and the player type set to 2.
				if (svcPlaylist == null || svcPlaylist.size() == 0)
				{
					// the playlist wasn't provided, load it
					audioService.setPlaylist(playlist);
					// Player type 2 tags the service as playing this podcast's playlist;
					// broadcasts and the takeover check on reconnect compare against this same
					// value, so it must match everywhere it is used.
					audioService.playerType = 2;
				}
				else if (playlist.isSamePlaylist(svcPlaylist))
				{
					// the playlist is the same, don't bother reloading it
					playlist = svcPlaylist;
				}
				else if (svcPlaylist.playerState == PlayerState.Paused ||
					svcPlaylist.playerState == PlayerState.Preparing ||
					svcPlaylist.playerState == PlayerState.Playing)
				{
					// don't reload a playing or paused playlist
				}
				else
				{
					// load the new playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// make sure the menu items are updated
				supportInvalidateOptionsMenu();

				// if this playlist is a paused from this track, don't set status
				// to blinking
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.getState() == PlayerState.Paused)
				{
					// only update if the current time matches
					AudioItem item = playlist.getCurrentItem();
					if (item != null && item.isSameAs(audioService.getCurrentItem()))
						stopBlinking();
				}
			}
			else
			{
				// no playlist was provided -- take over the service's playlist
				// if it belongs to this activity
				
				Playlist svcPlaylist = audioService.getPlaylist();
				// Without a play request, the service's playlist is taken over only if it is
				// non-empty, tagged with player type 2, and its class name matches or contains a
				// fragment of this activity's class name.
				if (svcPlaylist != null && svcPlaylist.size() > 0 && audioService.playerType == 2)
				{
					String activityClassName = getClass().getName();
					if (activityClassName.equals(svcPlaylist.className) || activityClassName.contains(svcPlaylist.classNameFragment))
					{
						playlist = svcPlaylist;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) 
		{
			serviceBound = false;
			audioService = null;
		}
	};
	
	private ServiceConnection cacheConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) 
		{
			// Get reference to the service
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef
					.get();
			cacheBound = true;

			if (cacheService != null)
			{
				// switch to application-wide cache, and get 
				// file associations from Podcast_1588470328_50dbcba63f cache
				cacheService.switchToFile("audio_cache.dat");
				cacheService.loadAndMerge("Podcast_1588470328_50dbcba63f_cache.dat");
				
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null)
					{
						updateCacheStatus(item.uri);

						// restore the saved progress unless the service is
						// already on this track
						boolean downloaded = 
							audioService != null && 
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							audioService.currentTrackIndex == trackIndex;
						
						if (!downloaded)
							restoreDownloadProgress(item.uri);
					}

					updateMenuItems();
				}
			}			
		}

		@Override
		public void onServiceDisconnected(ComponentName className) 
		{
			cacheBound = false;
			cacheService = null;
		}
	};
	
	/// <summary>
	/// Gets the seek bar control
	/// </summary>
	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	// <summary>
	// Toggles the visibility of the current time view
	// </summary>
	private BlinkTimer blinker = new BlinkTimer(new Runnable () 
	{
		@Override
		public void run() 
		{
			if (timeCurrentView != null) {
				// show or hide the current time
				timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE
						: View.INVISIBLE);
				
				blinkVisible = !blinkVisible;				
			}
		}
	});

	private Runnable progressRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			// This runnable reposts itself every 1000 ms only while the service reports playing;
			// once paused or stopped the loop ends and must be restarted through setupSeekBar.
			if (seekBar == null || audioService == null)
				return;

			if (!(audioService.isPlaying() || audioService.isPaused()))
				return;

			// check if service still has the playlist
			boolean isPlaylistActive = playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist());

			boolean isCurrentTrack = isPlaylistActive && 
				audioService.currentTrackIndex == trackIndex;
			
			if (isCurrentTrack) 
			{
				int position = audioService.getPosition();
				
				// A zero or negative position shows as "0:00" rather than being passed to the
				// formatter.
				if (position > 0)
				{
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}

			// post the update again
			if (audioService.isPlaying()) 
				seekBar.postDelayed(progressRunnable, 1000);
		}
	};
	
	/**
	 * The default is used when there is no cache service or the cache reports NONE, so a track
	 * with no cache entry shows the player-derived state instead of a blank status.
	 */
	private CacheState resolveCacheState(String uri, CacheState defaultValue)
	{
		CacheState state = CacheState.NONE;
		if (cacheService != null)
			state = cacheService.getStatus(uri);
		
		if (state == CacheState.NONE)
			state = defaultValue;
		
		return state;
	}

	private void applyTextColor(int color)
	{
		// White means no toolbar colour was chosen; the toolbar theme attribute supplies the text
		// colour then, and when that attribute is missing the previous textColor is kept.
		if (color == Color.WHITE)
		{
			int themeAttrId = ThemeAttrs.getThemeAttrResId(this, R.attr.toolbar_theme);
			if (themeAttrId != 0)
			{
				color = ThemeAttrs.extractColor(
					ThemeAttrs.resolveTypedValue(this, themeAttrId));
				textColor = color;
			}
		}
		else
		{
			textColor = color;
		}

		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null) {
			playImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null) {
			pauseImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView tv = (TextView) findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(textColor);
		}
		
		tv = (TextView) findViewById(R.id.status_text);
		if (tv != null) {
			tv.setTextColor(textColor);
		}

		tv = (TextView) findViewById(R.id.time_total);
		if (tv != null) {
			tv.setTextColor(textColor);
		}
		
		tv = (TextView) findViewById(R.id.track_text);
		if (tv != null) {
			tv.setTextColor(textColor);
		}

		tv = (TextView) findViewById(R.id.date_text);
		if (tv != null) {
			tv.setTextColor(textColor);
		}
	}

	/**
	* Starts the audio service and binds to it
	*/
	private void startAudioService(Intent intent)
	{
		// make sure the service is started in case all the activities unbind
		startService(intent);
		
		// try to bind to the service
		if (!serviceBound)
		{
			// The flag is set before binding so onStart does not issue a second bind while this
			// request is still pending.
			serviceBindRequested  = true;
			bindService(intent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		else
		{
			// update the seek bar with the current track's progress
			setupSeekBar();
		}
	}

	private static void addMenuItem(ContextMenu menu, int itemId, int resId)
	{
		// The context menu can be rebuilt with items already present, so each id is added at most
		// once.
		if (menu.findItem(itemId) == null)
		{
			menu.add(0, itemId, 0, resId);
		}
	}
	
	/// <summary>
	/// Updates the status message with the given cache state
	/// </summary>
	/// <param name="state">The cache state.</param>
	private void setStatusText(CacheState state) {
		if (statusView == null)
			statusView = (TextView) findViewById(R.id.status_text);

		if (statusView != null) {
			// if not in the stopped state, show the status value
			if (state == CacheState.STOPPED || state == CacheState.READY)
				statusView.setText("");
			else
				statusView.setText(state.getLabel(this));
		}
	}

	private void playTrack(PlayMode playMode)
	{
		// Nothing is played without a playlist or when trackIndex lies outside it, which includes
		// the initial -1.
		if (playlist == null || !playlist.isValidIndex(trackIndex))
			return;

		// hand the playlist to the service and turn on autoplay
		if (audioService != null)
		{
			// The playlist is handed over and autoplay enabled before the PLAY intent is sent, so
			// the service plays from this activity's playlist.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}
		
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null)
			return;
		
		// Local or disabled items are played directly without consulting the cache service, so
		// they still play when the cache is unbound.
		if (item.isLocal() || item.isDisabled())
		{
			// local audio -- stream straight from there
			Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, 
				getApplicationContext(), AudioService.class);

			// pass the track to play to the service
			intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
			// set the player type to the current type
			intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
					
			// pass along the seek position
			int position = getSeekPosition();
			intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);

			// save the new seek position
			if (cacheService != null)
				cacheService.setProgress(item.uri, position);

			setStatusText(CacheState.PLAYING);

			// start the service and bind to it
			startAudioService(intent);
		}
		else if (!item.isStreamable() && item.isDownloadable())
		{
			// Items that can only be downloaded need the cache service; without it the user sees
			// an error toast and nothing plays.
			if (cacheService == null)
			{
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				return;
			}
			
			if (cacheService.hasCachedFile(item.uri))
			{
				// we have a cached version of the audio -- stream straight
				// from the cache
				Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, 
					getApplicationContext(), AudioService.class);

				// pass the track to play to the service
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
				// set the player type to the current type
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
					
				// pass along the seek position
				int position = getSeekPosition();
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);

				// save the new seek position
				cacheService.setProgress(item.uri, position);

				// show streaming if the service is streaming this file
				boolean isStreamingCurrentFile = audioService != null && 
					isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming();

				setStatusText(isStreamingCurrentFile ? CacheState.STREAMING : CacheState.PLAYING);

				// make sure the service is started
				startAudioService(intent);
			}
			else
			{
				// In stream mode an uncached file is streamed at once; in the other play mode it
				// is downloaded first.
				if (playMode == PlayMode.STREAM)
				{
					// start the stream playing
					Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, 
						getApplicationContext(), AudioService.class);

					// pass the track to play to the service
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
					// set the player type to the current type
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
					
					// pass along the seek position
					int position = getSeekPosition();
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", position);

					// save the new seek position
					cacheService.setProgress(item.uri, position);

					// show playing if the service plays this file locally
					boolean isLocalCurrentFile = audioService != null && 
						isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingFromCache();

					setStatusText(isLocalCurrentFile ? CacheState.PLAYING : CacheState.STREAMING);

					startAudioService(intent);
				}
				else if (canDownload(item.uri) && item.uri != null && item.uri.length() > 0)
				{
					if (!NetworkChecker.isStorageAvailable())
					{
						Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						return;
					}

					// save the current seek position
					cacheService.setProgress(item.uri, getSeekPosition());

					// download the file
					if (!cacheService.downloadFile(item.uri, true))
					{
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					}	
				}
			}
		}
	}


	/**
	 * The parameter means "playing": true shows the pause button and makes the whole buttons area
	 * act as pause, false shows play.
	 */
	private void setPlayPauseVisible(boolean paused)
	{
		// cache references if not already set
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		if (buttonsView != null)
			buttonsView.setOnClickListener(paused ? pauseClickListener : playClickListener);

		if (playButton != null)
			playButton.setVisibility(paused ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(paused ? View.VISIBLE : View.GONE);
	}

	private boolean canDownload(String uri)
	{
		if (cacheService == null)
			return false;
		
		CacheState cacheState = cacheService.getStatus(uri);
		
		// A download is allowed in every cache state except queued, downloading, downloaded and
		// playing, so a cancelled or failed download can be retried.
		return cacheState != CacheState.QUEUED && 
			   cacheState != CacheState.DOWNLOADING &&
			   cacheState != CacheState.DOWNLOADED && 
			   cacheState != CacheState.PLAYING;
	}

	/**
	* Shows the details of the given track. 
	* @param trackIndex The index of the track to show. 
	*/
	private void showTrack(int trackIndex)
	{
		if (playlist == null)
			return;

		AudioItem item = playlist.getItem(trackIndex);
		if (item == null)
			return;

		// keep track of the current track
		this.trackIndex = trackIndex;

		String title = item.title;
		String description = item.description;

		String dateDisplay = "";

		// A date that DateParser cannot read is shown as the raw string; a readable one is shown
		// relative to now, for example "5 min. ago".
		if (item.date != null && item.date.length() > 0)
		{
			Date date = DateParser.parse(item.date);
			Date now = new Date();
			if (date != null)
				dateDisplay = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, 
					DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			else
				dateDisplay = item.date;
		}

		// update the stream title metadata
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null)
			titleText.setText(title);

		// update the track count metadata
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (this.trackIndex != -1 && playlist != null)
		{
			// The track line is one-based: trackIndex 0 in a 12-item playlist reads as 1 of 12.
			String message = getResources().getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
			if (trackText != null)
			{
				trackText.setText(message);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (trackText != null)
				trackText.setVisibility(View.GONE);
		}

		// update the date metadata
		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (dateDisplay != null && dateDisplay.length() > 0)
		{
			if (dateText != null)
			{
				dateText.setText(dateDisplay);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (dateText != null)
				dateText.setVisibility(View.GONE);
		}

		// update the description metadata
		TextView descText = (TextView) findViewById(R.id.description_text);
		if (descText != null) 
		{
			if (description == null)
				description = getResources().getString(R.string.no_description);
			
			descText.setText(description);

		}

		// The artist is always empty here, so the artist views are always hidden.
		final String artist = "";

		// update the artist metadata
		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		if (artist != null && artist.length() > 0)
		{
			if (artistHeading != null)
				artistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null)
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
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artistText != null)
				artistText.setVisibility(View.GONE);
		}

		// now that we have a track index, restore cache info
		updateCacheStatus(item.uri);

		// if the item isn't being downloaded, hide the progress bar
		if (getCacheState(item.uri) != CacheState.DOWNLOADING)
			hideDownloadProgress();

		// restore the current seek position for downloaded files
		restoreDownloadProgress(item.uri);

		// update the total time
		if (item.duration > 0)
		{
			setTotalTime(TimeFormatter.formatSeconds(item.duration));

			// update the seekbar length
			if (getSeekBar() != null)
				seekBar.setMax(item.duration * 1000);
		}

		updateGotoMenu();
		updateMenuItems();
		// Menu updates and state sync come after the views so that they act on the track just set.
		syncPlaybackState();

		// send an analytics event 
		getActivityTitleForAnalytics();
		Analytics.trackEvent("Podcast (" + ActivityKeys.getSourceName(this, sourceId) + ")", "Show Track", title);
	}

	/// <summary>
	/// Gets a value indicating whether service is handling the current playlist.
	/// </summary>
	/// <value>
	///   <c>true</c> if this instance is playlist active; otherwise, <c>false</c>.
	/// </value>
	private boolean isPlaylistActive()
	{
		return audioService != null && 
				playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isDownloading(String uri)
	{
		if (cacheService == null)
			return false;

		return cacheService.getStatus(uri) == CacheState.DOWNLOADING;
	}

	private boolean isCurrentTrack()
	{
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}

	private boolean isQueuedOrDownloading(String uri)
	{
		if (cacheService == null)
			return false;

		CacheState cacheState = cacheService.getStatus(uri);

		return cacheState == CacheState.QUEUED || 
			   cacheState == CacheState.DOWNLOADING;
	}

	private boolean isCurrentTrackPlaying()
	{
		// check if currently active
		boolean isPlaylistActive = audioService != null && 
			playlist != null && 
			playlist.isSamePlaylist(audioService.getPlaylist());

		// check if the service is on this track
		return isPlaylistActive && audioService.currentTrackIndex == trackIndex;
	}

	private boolean isCurrentFile(String uri)
	{
		// An empty or null uri never counts as the current file, because getCurrentUri returns ""
		// when no track is shown.
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}

	private CacheState getCacheState(String uri)
	{
		if (cacheService != null)
			return cacheService.getStatus(uri);

		return CacheState.NONE;
	}

	private void pausePlayback()
	{
		// only pause if the service is on this track
		boolean isPlaylistActive = audioService != null && 
				playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

		boolean isCurrentTrackPlaying = isPlaylistActive && 
				audioService.currentTrackIndex == trackIndex;
		
		// The pause intent is sent only while the service is on this track, so pressing pause here
		// cannot pause another screen's playback.
		if (isCurrentTrackPlaying)
		{
			// PAUSED is recorded in the cache before the intent is sent, so the cache status
			// matches even before the service broadcasts.
			if (cacheService != null)
				cacheService.setStatus(getCurrentUri(), CacheState.PAUSED);

			Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PAUSE", null, 
				getApplicationContext(), AudioService.class);

			startService(intent);
		}
	}

	private int getSeekPosition()
	{
		if (getSeekBar() != null)
			return seekBar.getProgress();

		return 0;
	}

	private void setStatusMessage(String message)
	{
		if (statusView == null)
			statusView = (TextView) findViewById(R.id.status_text);

		if (statusView != null)
			statusView.setText(message);
	}

	private String getCurrentUri()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
				return item.uri;
		}

		// An empty string means there is no current item; callers compare against it, so an empty
		// uri from elsewhere must never be treated as a match.
		return "";
	}

	/**
	 * Shows the cache status of the given uri
	 */
	private void updateCacheStatus(String uri)
	{
		if (cacheService == null)
			return;

		setStatusText(cacheService.getStatus(uri));
	}

	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}

	private void restoreDownloadProgress(String uri)
	{
		if (cacheService == null)
			return;
		
		// restore the current seek position for downloaded files
		int position = cacheService.getProgress(uri);
		if (position > 0 && getSeekBar() != null)
		{
			seekBar.setProgress(position);
			setCurrentTime(TimeFormatter.formatMillis(position));
		}
	}

	/// <summary>
	/// Updates the goto menu.
	/// </summary>
	private void updateGotoMenu()
	{
		if (goToTrackItem == null)
			return;

		boolean wasVisible = goToTrackItem.isVisible();
		
		// The go-to item appears only when the service plays this playlist but is on a different
		// track than the one shown.
		boolean visibility = audioService != null && 
			trackIndex != -1 &&
			isPlaylistActive() &&
			!isCurrentTrack();
		
		// The menu is invalidated only when visibility actually changes, which avoids rebuilding
		// it on every call.
		if (wasVisible != visibility)
		{
			goToTrackItem.setVisible(visibility);
			supportInvalidateOptionsMenu();
		}
	}

	private void setTotalTime(String time) 
	{
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);

		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	private void updateMenuItems()
	{
		boolean menuInvalidated = false;

		if (cacheService != null && playlist != null)
		{
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);

			// Download and cancel require an item that is downloadable and not yet cached; delete
			// requires a downloadable item whose file is cached.
			boolean isDownloadable = item != null && 
				item.isDownloadable() && 
				!cacheService.hasCachedFile(uri);

			if (downloadItem != null)
			{
				boolean visibility = isDownloadable && 
					canDownload(uri);

				if (downloadItem.isVisible() != visibility)
				{
					downloadItem.setVisible(visibility);
					menuInvalidated = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				boolean visibility = isDownloadable && 
					isDownloading(uri);

				if (cancelDownloadItem.isVisible() != visibility)
				{
					cancelDownloadItem.setVisible(visibility);
					menuInvalidated = true;
				}
			}

			if (deleteItem != null)
			{
				boolean visibility = item != null && item.isDownloadable() && 
					cacheService.hasCachedFile(getCurrentUri());

				if (deleteItem.isVisible() != visibility)
				{
					deleteItem.setVisible(visibility);
					menuInvalidated = true;
				}
			}
		}
		else
		{
			// Without the cache service or playlist every download item is hidden.
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				menuInvalidated = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				menuInvalidated = true;
			}

			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				menuInvalidated = true;
			}
		}

		if (menuInvalidated)
			supportInvalidateOptionsMenu();
	}
	
	/**
	 * Updates the current time text
	 */
	private void setCurrentTime(String message) 
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);

		if (timeCurrentView != null)
			timeCurrentView.setText(message);
	}

	/// <summary>
	/// Sync the playback settings with the current playback state
	/// </summary>
	private void syncPlaybackState()
	{
		if (audioService == null)
			return;

		setPlayPauseVisible(audioService.isPlaying());

		PlayerState state = audioService.getState();

		// update the controls and the status text for the current state
		if (state == PlayerState.Playing)
		{
			setupSeekBar();
			startBlinking();

			String uri = getCurrentUri();
			CacheState cacheState = resolveCacheState(uri, CacheState.PLAYING);
			setStatusText(cacheState);
		}
		else if (state == PlayerState.Paused)
		{
			stopBlinking();
			setStatusText(CacheState.PAUSED);
		}
		else if (state == PlayerState.Stopped)
		{
			resetSeekBar();
			startBlinking();
			
			// show the cache state of the uri
			String uri = getCurrentUri();
			CacheState cacheState = resolveCacheState(uri, CacheState.STOPPED);
			setStatusText(cacheState);
		}
		else if (state == PlayerState.Preparing)
		{
			startBlinking();

			if (playlist != null)
			{
				AudioItem item = playlist.getItem(trackIndex);

				if (item != null && item.isDownloadable())
				{
					// no buffering message if the file is already cached
					boolean alreadyCached = cacheService != null && cacheService.hasCachedFile(item.uri);
					if (!alreadyCached)
						setStatusMessage(getString(R.string.buffering));						
				}
			}
		}
	}

	/**
	 * Resets the seek bar and time current text
	 */
	private void resetSeekBar() 
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
			seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	/**
	 * Updates the seek bar control to conform to the user's progress on the current
	 * track
	 */
	private void setupSeekBar() 
	{
		// The seek bar is looked up again here because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null)
			return;

		// check if service still has the playlist
		boolean isPlaylistActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		boolean isCurrentTrack = isPlaylistActive && audioService.currentTrackIndex == trackIndex;
		
		// if prepared, setup the play/pause icons and seekbar control
		boolean isAudioPrepared = audioService.isPrepared() && isCurrentTrack;
			
		if (isAudioPrepared) 
		{
			// Here the maximum comes from the player in milliseconds, replacing the estimate from
			// item.duration.
			seekBar.setMax(audioService.getDuration());

			int position = audioService.getPosition();
			
			if (position > 0)
			{
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatMillis(position));
			}
			else
			{
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

			int duration = audioService.getDuration();

			setTotalTime(duration > 0 ? TimeFormatter.formatMillis(duration) : "0:00");

			// The progress loop starts only while playing; pausing stops further updates.
			if (audioService.isPlaying())
				seekBar.postDelayed(progressRunnable, 1000);
		} 
		else 
		{
			// not yet ready nor playing -- still try to position using the
			// cached progress
			AudioItem item = this.playlist == null ? null : playlist.getItem(trackIndex);
			if (cacheService != null && item != null)
			{
				// restore the current seek position for downloaded files
				int position = cacheService.getProgress(item.uri);
				
				if (position > 0)
				{
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			else
			{
				seekBar.setProgress(0);
			}
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				// Only user drags are handled, so programmatic setProgress calls from the progress
				// loop do not seek the player.
				if (fromUser && audioService != null) 
				{
					// check if service still has the playlist
					boolean isPlaylistActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = isPlaylistActive && audioService.currentTrackIndex == trackIndex;
					
					// seek bar control for the current audio playback -- 
					// only update if this is the track being played
					if (isCurrentTrack)
						audioService.seekTo(progress);

					// update the current time
					setCurrentTime(TimeFormatter.formatMillis(progress));

					// also update the cache service so we can resume from the
					// seek bar if downloading
					if (cacheService != null)
						cacheService.setProgress(getCurrentUri(), progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// ignore tracking start event
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// ignore tracking stop event
			}
		});

		// The pause button shows only while the service is playing this track.
		setPlayPauseVisible(audioService.isPlaying() && isCurrentTrack);
	}

	/**
	  * Stops blinking the current time.
	  */
	private void stopBlinking() 
	{
		if (blinker != null)
			blinker.stop();
	}
	
	/**
	 * Makes the current time start blinking
	 */
	private void startBlinking() 
	{
		// Blinking needs the time view to exist; before the first setCurrentTime it may still be
		// null, and then no blinking starts.
		if (blinker != null && timeCurrentView != null) 
		{
			blinker.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Receives messages from the media player service
	 */
	public class AudioServiceReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// only handle events for our service
			String action = intent.getAction();

			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED".equals(action)) 
			{
				final String state = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");

				// get the player type from the intent -- by checking the 
				// player type, we know if this broadcast is for us
				int type = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.CURRENT_ITEM");

				// A state change counts for this screen only when the player type is 2, the shown
				// track is the playlist's current one, and the broadcast item matches it.
				boolean isCurrentTrack = type == 2 && 
					playlist != null && 
					currentItem != null &&
					playlist.getCurrentIndex() == trackIndex &&
					currentItem.isSameAs(playlist.getCurrentItem());

				// For any other track the controls reset to a stopped look with the play button
				// showing.
				if (!isCurrentTrack)
				{
					// another track is playing currently
					resetSeekBar();

					// hide the toggle button and show play
					setPlayPauseVisible(false);
					startBlinking();
					return;
				}
				else 
				{
					// valueOf throws on a null or unknown state name, so the service must always
					// send a valid PlayerState name.
					PlayerState playerState = PlayerState.valueOf(state);

					// if audio is playing, show the pause button
					boolean paused = playerState == PlayerState.Playing;
					setPlayPauseVisible(paused);
	
					// check if playing
					if (playerState == PlayerState.Playing) 
					{
						setupSeekBar();
						startBlinking();
						
						String uri = getCurrentUri();
						CacheState cacheState = resolveCacheState(uri, CacheState.PLAYING);
						setStatusText(cacheState);

						updateGotoMenu();
						// Only the playing branch updates the go-to menu before returning.
						return;
					} 
					else if (playerState == PlayerState.Paused) 
					{
						stopBlinking();
						setStatusText(CacheState.PAUSED);
					} 
					else if (playerState == PlayerState.Stopped) 
					{
						resetSeekBar();
						startBlinking();
						
						// show the cache state of the uri
						String uri = getCurrentUri();
						CacheState cacheState = resolveCacheState(uri, CacheState.STOPPED);
						setStatusText(cacheState);
					} 
					else if (playerState == PlayerState.Preparing) 
					{
						startBlinking();

						if (playlist != null)
						{
							AudioItem item = playlist.getItem(trackIndex);

							if (item != null && item.isDownloadable())
							{
								// no buffering message if the file is already cached
								boolean alreadyCached = cacheService != null && cacheService.hasCachedFile(item.uri);
								if (!alreadyCached)
									setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}
			} 
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED".equals(action)) 
			{
				// event specifies a new position
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
				boolean isCurrentFile = isCurrentFile(uri);
				if (isCurrentFile)
				{
					// The position arrives in milliseconds and is mirrored into the cache so a
					// download can resume playback at it.
					int position = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					}
	
					// also update the cache service so we can resume from the
					// seek bar if downloading
					if (cacheService != null)
						cacheService.setProgress(uri, position);
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) 
			{
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED".equals(action)) 
			{
				// get the newly changed track
				int index = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", -1);
				// A track change to a different index switches the screen to the new track; -1
				// means the extra was missing and showTrack then does nothing.
				if (index != trackIndex)
					showTrack(index);
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals(action)) 
			{
				if (audioService != null)
				{
					// update the status text
					setStatusText(CacheState.ERROR);
				}
			}
		}
	}
	
	public class FileDownloaderReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// only handle events for our service
			String action = intent.getAction();

			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS".equals(action)) 
			{				
				// the uri being downloaded
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				
				// only handle the current track's download
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
				{
					long progressBytes = 
						intent.getLongExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PROGRESS_BYTES", 0);
					long totalBytes = 
						intent.getLongExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TOTAL_BYTES", 0);
					
					// A zero total means the size is unknown, so only the byte count is shown and
					// the progress bar is left alone.
					if (totalBytes > 0)
					{
						String format = context.getString(R.string.downloading_x_of_y_bytesize);
						String progress = TimeFormatter.formatProgress(
							context, progressBytes, totalBytes, format);
	
						setStatusMessage(progress); 

						// The bar works in kilobytes so that large byte counts fit the bar's int
						// range; it hides once progress reaches the total.
						int progressKB = TimeFormatter.toProgressValue(progressBytes);
						int totalKB = TimeFormatter.toProgressValue(totalBytes);
						
						// update the progress bar
						if (downloadProgress == null)
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						
						if (downloadProgress != null)
						{
							downloadProgress.setMax(totalKB);
							downloadProgress.setProgress(progressKB);
							downloadProgress.setVisibility(progressKB < totalKB ? View.VISIBLE : View.GONE);
						}					
					}
					else
					{
						String format = context.getString(R.string.downloading_x_bytesize);
						String progress = TimeFormatter.formatProgress(
							context, progressBytes, format);
	
						setStatusMessage(progress); 
					}

					// update the menu since the current uri is downloading
					updateMenuItems();
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED".equals(action)) 
			{
				// the uri of the cancelled download
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				
				// only handle the current track's download
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
				{
					// update the status text
					setStatusText(CacheState.CANCELLED);
					// hide the progress bar
					hideDownloadProgress();
					// update menus
					updateMenuItems();
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR".equals(action)) 
			{
				// the uri of the failed download
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				
				// only handle the current track's download
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
				{
					String error = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0)
					{
						String message = context.getString(R.string.error_message, error);
						
						setStatusMessage(message);
					}
					else
					{
						setStatusText(CacheState.ERROR);
					}
	
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// only handle events for our service
			String action = intent.getAction();

			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
				// Only loads of the shared cache file or this podcast's cache file refresh the
				// menu.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1588470328_50dbcba63f_cache.dat")))
					updateMenuItems();
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String downloadingUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (downloadingUri != null && downloadingUri.length() > 0 && downloadingUri.equals(getCurrentUri()))
				{
					// update the menu since the current uri is downloading
					updateMenuItems();
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
				{
					// hide the download progress
					hideDownloadProgress();
					// update the menu since the current uri is no longer 
					// downloading
					updateMenuItems();
					// update the download status 
					setStatusText(CacheState.DOWNLOADED);

					// it is now downloaded -- store the current playback position
					// so that next time it'll resume in the right location

					if (uri != null && cacheService != null &&	playlist != null)
					{
						// -1 means the service is not on this episode; then only the DOWNLOADED
						// status is saved and the stored progress is kept.
						int srcPosition =  isCurrentTrackPlaying() ? 
								audioService.getPosition() : -1;

						if (srcPosition != -1)
							cacheService.setProgressWithStatus(uri, srcPosition, CacheState.DOWNLOADED);
						else
							cacheService.setStatus(uri, CacheState.DOWNLOADED);
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED".equals(action))
			{
				// notify the user the file was deleted
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
				{
					setStatusMessage(context.getString(R.string.status_deleted));

					// schedule the deleted status to be cleared
					if (handler != null)
					{
						// The deleted message stays for 4500 ms before the status is rebuilt from
						// the current player and cache state.
						handler.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								// sync the display once again so it is as close to
								// reality as possible
								if (audioService != null)
								{
									if (audioService.isPlaying())
										setStatusText(CacheState.PLAYING);
									else if (audioService.isPaused())
										setStatusText(CacheState.PAUSED);
									else if (cacheService != null)
										setStatusText(cacheService.getStatus(getCurrentUri()));
								}
								else if (cacheService != null)
								{
									CacheState state = cacheService.getStatus(getCurrentUri());
									setStatusText(state);
								}

								updateMenuItems();
							}
						}, 4500);
					}

					Toast.makeText(Podcast_1588470328_50dbcba63f_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
				{
					// update status text only
					setStatusText(CacheState.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals(action))
			{
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
				{
					String error = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0)
					{
						String message = context.getString(R.string.error_message, error);

						setStatusMessage(message);
					}
					else
					{
						setStatusText(CacheState.ERROR);
					}

					updateMenuItems();
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String file = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(getCurrentUri()))
				{
					String statusValue = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATUS");
					if (statusValue != null)
					{
						// valueOf throws on an unknown status name; a missing status is skipped.
						CacheState status = CacheState.valueOf(statusValue);
						setStatusText(status);
						
						updateMenuItems();				
					}
				}
			}
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initialize a reference to the local event manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setToolbarTitle(R.string.Podcast_1588470328_50dbcba63f_activity_title);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls); 
			// -1 keeps the inflated layout's own id, so the music_controls lookup in
			// onToolbarSwatchReady still works.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);

		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);

			// ensure we support context menu for URL download options
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);

		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);			
			// ensure we support context menu for URL download options
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		if (buttonsView != null)
		{
			// ensure we support context menu for URL download options
			registerForContextMenu(buttonsView);
		}
		
		// look up the source ID once
		if (sourceId == -1)
			sourceId = ActivityKeys.getSourceId(this, "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_50dbcba63f");

		// restore the saved track
		if (savedInstanceState != null) 
		{
			// use the index to load the track
			trackIndex = savedInstanceState.getInt("Track");

			// now load the track
			if (playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}

		// check intent for the track index
		if (playlist != null && trackIndex == -1) 
		{
			// grab intent
			Intent intent = getIntent();
			if (intent != null)
			{
				// get the track index
				int index = intent.getIntExtra("TRACK_INDEX", -1);

				// get the current playlist
				playlist = Podcast_1588470328_50dbcba63f_PlaylistManager.getCurrentPlaylist();

				// load the specified track
				showTrack(index);
			}
		}
		
		// display ad if available
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// update volume control to media
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		applyTextColor(Color.WHITE);
	}

	/**
	 * Create a menu for this activity
	 * @param menu The menu in which to create the options
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		goToTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			// remove the share menu item
			menu.removeItem(R.id.share);
		}

		// The last argument is passed through to the base activity's menu creation.
		return super.onCreateOptionsMenu( inflater, menu, true );
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null)
		{
			setIntent(intent);

			// take the current playlist if there is one
			Playlist currentPlaylist = Podcast_1588470328_50dbcba63f_PlaylistManager.getCurrentPlaylist();
			// A new intent keeps the old playlist when the manager has none, and an index of -1
			// leaves the shown track unchanged.
			if (currentPlaylist != null)
				playlist = currentPlaylist;

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1)
				showTrack(index);
		}
	}

		
	/**
	 * Handle menu item clicks including the Stop and Goto Current View menu items
	 * 
	 * @param item
	 *            The menu item that was clicked
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			// The toast text depends on the case: no playlist at all, or a playlist with no
			// current track.
			int track = R.string.error_no_playlist;
			if (playlist != null)
			{
				int currentTrackIndex = playlist.getCurrentIndex();
				if (currentTrackIndex != -1)
				{
					showTrack(currentTrackIndex);
					return true;
				}

				track = R.string.no_current_track;
			}

			Toast.makeText(this, track, Toast.LENGTH_LONG).show();

			return true;
			
		case R.id.stop:
			// Stop is sent only while the service holds this playlist, so playback from another
			// screen is not stopped.
			if (isPlaylistActive())
			{
				intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP", null, 
					getApplicationContext(), AudioService.class);

				startService(intent);
			}
			return true;

		case R.id.preferences:
			// open the preferences activity
			intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);

			return true;
			
		case R.id.download:
			if (cacheService != null)
			{
				cacheService.downloadFile(getCurrentUri(), false);
			}
			else
			{
				intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null,
				   getApplicationContext(), AudioCacheService.class);
		
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
				
				startService(intent);				
			}
			
			return true;
			
		case R.id.cancel_download:
			if (cacheService != null)
			{
				cacheService.cancelDownload(getCurrentUri());
			}
			return true;
			
		case R.id.delete:
			if (cacheService != null)
			{				
				cacheService.deleteCachedFile(getCurrentUri());
			}
			else
			{
				intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null,
				   getApplicationContext(), AudioCacheService.class);
		
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
				
				startService(intent);
			}
			return true;

		case R.id.rewind:
			if (isPlaylistActive())
			{
				// Rewind resets the playlist's current item, which may differ from the shown
				// track; the seek bar resets only when the shown track is the one playing.
				audioService.seekTo(0);
				
				// rewind the internal cache
				if (cacheService != null && playlist != null)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
						cacheService.setProgress(currentItem.uri, 0);
				}

				if (getSeekBar() != null && isCurrentTrackPlaying())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;

		case R.id.share:

			// the shared text: the track title with its metadata and uri
			
			String title = getTitle().toString();
			
			if (playlist != null)
			{
				String text = "";
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null)
				{
					text = audioItem.title;

					// check which metadata exists
					boolean hasAuthor = audioItem.author != null && audioItem.author.length() > 0;
					boolean hasChannel = audioItem.channel != null && audioItem.channel.length() > 0;
					boolean hasDate = audioItem.date != null && audioItem.date.length() > 0;

					if (hasAuthor || hasChannel || hasDate)
					{
						text += " ("; // context starts here
	
						// show the author and channel, if available
						if (hasAuthor) {
							text += audioItem.author;
	
							if (hasChannel)
								text += ", " + audioItem.channel;
	
							if (hasDate)
							{
								Date date = DateParser.parse(audioItem.date);
								if (date != null)
									text += ", " + DateUtils.formatDateTime(this, date.getTime(), 
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
										
						} else if (hasChannel) {
							text += audioItem.channel;

							if (hasDate)
							{
								Date date = DateParser.parse(audioItem.date);
								if (date != null)
									text += ", " + DateUtils.formatDateTime(this, date.getTime(), 
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						} else if (hasDate) {
							Date date = DateParser.parse(audioItem.date);
							if (date != null)
								text += DateUtils.formatDateTime(this, date.getTime(), 
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
	
						text += ")"; // end context
					}

					text += " " + audioItem.uri;
				}

				title = text;
			}

			// create the send intent 
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
			shareIntent.setType("text/plain");  
			// assign title and text
			String shareBody = getResources().getString(R.string.listening_to, title);
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			startActivity(shareIntent); 	

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/// <summary>
	/// Updates the visibility of the options menu items
	/// </summary>
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		if (goToTrackItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				
				int currentIndex = playlist.getCurrentIndex();
				goToTrackItem.setVisible(isCurrentPlaylist && currentIndex != -1 && currentIndex != trackIndex);
			}
			else
			{
				goToTrackItem.setVisible(false);
			}
		}
		
		// With downloads disabled, or without the cache service or playlist, all three download
		// items are hidden.
		if (!downloadEnabled || (cacheService == null || playlist == null))
		{
			// file downloading disabled or service not active
			
			if (downloadItem != null)
				downloadItem.setVisible(false);

			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);

			if (deleteItem != null)
				deleteItem.setVisible(false);
		}
		else
		{
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			
			boolean isDownloadable = item != null && item.isDownloadable() && !cacheService.hasCachedFile(uri);
			
			if (downloadItem != null)
			{
				boolean visibility = isDownloadable && 
					canDownload(uri);

				downloadItem.setVisible(visibility);
			}

			if (cancelDownloadItem != null)
			{
				// Unlike updateMenuItems, cancel here also appears for a queued download.
				boolean visibility = isDownloadable && 
					isQueuedOrDownloading(uri);

				cancelDownloadItem.setVisible(visibility);
			}

			if (deleteItem != null)
			{
				boolean visibility = item != null && item.isDownloadable() && 
					cacheService.hasCachedFile(getCurrentUri());

				deleteItem.setVisible(visibility);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Process selections from the context menu
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		// Context ids 11 to 19 are the item ids added in onCreateContextMenu; they must stay in
		// sync.
		case 11: // download & play context
		{
			if (playlist == null)
				return true;
			
			AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem == null)
				return true;
			
			String uri = getCurrentUri();

			// create a new ID for this download
			int requestId = IdGenerator.next();
			
			// Each download gets a fresh request id so its pending play intent stays distinct from
			// earlier ones.
			PendingIntent pendingIntent = Podcast_1588470328_50dbcba63f.buildPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestId); 
			
			// do the download
			if (cacheService != null)
			{
				cacheService.downloadWithOptions(getCurrentUri(), false, true, pendingIntent);
			}
			else
			{
				intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null,
				   getApplicationContext(), AudioCacheService.class);
		
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", uri);
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", pendingIntent);
				
				startService(intent);
			}
			break;
		}

		case 12: // download context
		{
			if (cacheService != null)
			{
				cacheService.downloadFile(getCurrentUri(), false);
			}
			else
			{
				intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null,
				   getApplicationContext(), AudioCacheService.class);
		
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
				
				startService(intent);				
			}
			
			return true;
		}
			
		case 13: // cancel download context
		{
			if (cacheService != null)
			{
				cacheService.cancelDownload(getCurrentUri());
			}
			return true;
		}

		case 14: // stream context
		{
			playTrack(PlayMode.STREAM);
			break;
		}
		
		case 15: // play context
		{
			playTrack(playerType);
			break;
		}

		case 16: // pause context
		{
			if (isCurrentTrackPlaying())
				pausePlayback();
			return true;
		}

		case 17: // stop context
		{
			if (isPlaylistActive())
			{
				intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP", null, 
					getApplicationContext(), AudioService.class);
	
				startService(intent);
			}
			return true;
		}
		
		case 18: // rewind context
		{
			if (isPlaylistActive())
			{
				audioService.seekTo(0);

				// rewind the internal cache
				if (cacheService != null && playlist != null)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
						cacheService.setProgress(currentItem.uri, 0);
				}

				if (getSeekBar() != null && isCurrentTrackPlaying())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			
			return true;
		}
			
		case 19: // delete context
		{
			if (cacheService != null)
			{				
				cacheService.deleteCachedFile(getCurrentUri());
			}
			else
			{
				intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null,
				   getApplicationContext(), AudioCacheService.class);
		
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
				
				startService(intent);
			}
			return true;
		}

		default:
			return super.onContextItemSelected(item);
		}

		// send an analytics event 
		getActivityTitleForAnalytics();
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast_1588470328_50dbcba63f");

		return true;
	}


	/**
	 * Create a context menu for this view
	 * @param menu The menu in which to create the options
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (cacheService != null && playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			
			// Items that are not downloadable, or already cached, get playback actions only;
			// uncached downloadable items get download actions.
			if (item == null || !item.isDownloadable() || cacheService.hasCachedFile(getCurrentUri()))
			{
				// it's not downloadable or already cached -- if
				// it's playing, show the pause option, if
				// it's not show the play option

				if (audioService == null)
				{
					if (!(isCurrentTrackPlaying() && audioService.isPlaying())) {
						// show the play menuitem
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				else
				{
					if (!(isCurrentTrackPlaying() && audioService.isPlaying())) {
						// show the play menuitem
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}

					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						// show the pause menuitem
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						// show the stop menuitem
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			}
			else
			{
				// it is downloadable, check if it's downloading
				if (downloadEnabled && canDownload(getCurrentUri()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);

					// only show the download item if there is no cached
					// file available
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				
				if (isQueuedOrDownloading(getCurrentUri()))
				{
					// allow the user to cancel the download
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				
				// Stream is offered only when the file is not already streaming, downloading,
				// downloaded, playing or paused.
				if (getCacheState(getCurrentUri()) != CacheState.STREAMING &&
					getCacheState(getCurrentUri()) != CacheState.DOWNLOADING &&
					getCacheState(getCurrentUri()) != CacheState.DOWNLOADED &&
					getCacheState(getCurrentUri()) != CacheState.PLAYING &&
					getCacheState(getCurrentUri()) != CacheState.PAUSED)
				{
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}

				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					// show the pause menuitem
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}

				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					// show the stop menuitem
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}

			// Rewind is offered only after some progress exists.
			if (seekBar != null && seekBar.getProgress() > 0) {
				// show the rewind menuitem
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}

			if (cacheService.hasCachedFile(getCurrentUri()))
			{
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
	}
	
	/**
	 * Saves the current state in the Bundle using the key "Track"
	 * @param savedInstanceState The bundle used to store the current state 
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the track index is saved; the playlist is fetched again from the playlist manager
		// in onStart.
		savedInstanceState.putInt("Track", trackIndex);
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
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() 
	{
		// finish is called before the default back handling so the activity always closes instead
		// of being kept.
		finish();

        super.onBackPressed();
	}

	/**
	 * Binds to the services and registers the receivers when the activity starts
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// get reference to the playlist if not set already
		if (playlist == null)
			playlist = Podcast_1588470328_50dbcba63f_PlaylistManager.getCurrentPlaylist();

		// show the saved track, or the one passed in the intent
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
					// get the track index
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					
					if (index != -1)
						showTrack(index);
				}
			}
		}

		// keep track of the current mode
		playerType = PodcastPreferences.getPlayMode(this);
		
		// check if service is already running
		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			
			// bind to service
			Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START", null, 
				getApplicationContext(), AudioService.class);

			// set the player type to the current type
			intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
			
			bindService(intent, 
				audioConnection,
				Context.BIND_AUTO_CREATE);
		}

		// start the cache service
		if (!cacheBound && !cacheBindPending)
		{
			cacheBindPending = true;

			Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START", null, 
				getApplicationContext(), AudioCacheService.class);

			// The cache service is started as well as bound so it keeps running after unbinding;
			// BIND_IMPORTANT raises its priority while bound.
			startService(intent);

			bindService(intent, 
					cacheConnection,
					Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && cacheService != null)
		{
			// switch to application-wide cache, and get 
			// file associations from Podcast_1588470328_50dbcba63f cache
			cacheService.switchToFile("audio_cache.dat");
			cacheService.loadAndMerge("Podcast_1588470328_50dbcba63f_cache.dat");
		}
		
		// bind to local broadcast manager to receive MediaPlayerService events
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, filter);
		}

		// bind to local broadcast manager to receive downloader events
		if (downloadReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null)
				broadcastManager.registerReceiver(downloadReceiver, filter);
		}
		
		// bind to local broadcast manager to receive cache service events
		if (cacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
				broadcastManager.registerReceiver(cacheReceiver, filter);
		}
		
		// sync the display once again so it is as close to reality as possible
		setupSeekBar();
	}
	
	/// <summary>
	/// Unbinds from the services and unregisters the receivers
	/// </summary>
	@Override
	public void onStop() 
	{
		super.onStop();

		// save the cache before unbinding
		AudioCacheService.saveCacheIfChanged(this, cacheService);

		// unbind from service and update the play state
		if (serviceBound)  
		{			
			// Detach our existing connection.
			unbindService(audioConnection);

			// Both bind flags are cleared here so the next onStart binds again.
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}

		// unbind from service
		if (cacheBound) {
			// Detach our existing connection.
			unbindService(cacheConnection);

			cacheBound = false;
			cacheBindPending = false;
			cacheService = null;
		}
		
		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloadReceiver != null)
		{
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		
		if (cacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Cached views are dropped so the lookups run again after restart.
		statusView = null;
		seekBar = null;
	}
	
	/**
	 * Returns the name of the activity for use with analytics
	 * @return The name to be used for tracking this activity
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1588470328_50dbcba63f_activity_title);
	}
	
	/**
	 * Returns the activity type used for analytics
	 * @return The type of the activity
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}
	
	/**
	 * Returns the toolbar option which indicates whether a toolbar is used
	 * 
	 * @return True if a toolbar should be created 
	 */
	@Override
	protected boolean isToolbarEnabled() { 
		return true;
	}
	
	/**
	 * Returns the parent class names
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Returns whether the parent activity is reachable for back navigation
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor() { 
		return false;
	}

	@Override
	protected boolean isDetailActivity() { 
		return true;
	}

	@Override
	protected void onToolbarSwatchReady(int swatch, int titleColor) { 
		// White swatches are ignored for the background, but the title colour is always applied.
		if (swatch != Color.WHITE) 
		{
			toolbarColor = swatch;
			
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
	
			if (musicControls != null)
				musicControls.setBackgroundColor(toolbarColor);

			musicControls = (LinearLayout)findViewById(R.id.episode_header);

			if (musicControls != null)
				musicControls.setBackgroundColor(toolbarColor);
		}

		applyTextColor(titleColor);
	}
}
