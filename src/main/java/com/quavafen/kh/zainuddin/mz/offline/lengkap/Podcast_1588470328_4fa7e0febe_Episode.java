/*
 * Shows one podcast episode from a playlist and lets the user play, pause, stream, download,
 * cancel, rewind or delete it. In onStart the screen binds to two services, an audio playback
 * service and an audio cache service, and registers three local broadcast receivers; onStop drops
 * the bindings and the receivers, so most methods null-check the service fields because clicks and
 * callbacks can run while either side is unbound. Playback is asked for by sending intents to the
 * audio service, while download state and saved play positions are read from and written to the
 * cache service. Broadcasts from the player, the cache and the file downloader feed back into the
 * status text, seek bar, play/pause buttons and menu items, and those that carry a file URI are
 * acted on only when it matches the track at trackIndex.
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

public class Podcast_1588470328_4fa7e0febe_Episode extends AndromoActivity {
	/**
	 * Shared by every instance of this screen; isParentReachable asks it whether the parent screen
	 * can be reached, passing the fixed key "material".
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	
	/**
	 * Gates the download, cancel and delete options in onPrepareOptionsMenu and the download
	 * entries in the context menu; it starts true and nothing in this class changes it.
	 */
	private static boolean downloadEnabled = true;
		
	/**
	 * Context menu item IDs offset from Menu.FIRST so that all nine are distinct; with Menu.FIRST
	 * equal to 1 they run from 11 to 19, and onContextItemSelected switches on exactly these
	 * values.
	 */
	private static final int DOWNLOAD_CTX_MENU = Menu.FIRST + 10;
	private static final int DOWNLOAD_MENU_ITEM = Menu.FIRST + 11;
	private static final int CANCEL_DOWNLOAD_MENU_ITEM = Menu.FIRST + 12;
	private static final int STREAM_MENU_ITEM = Menu.FIRST + 13;
	private static final int PLAY_MENU_ITEM = Menu.FIRST + 14;
	private static final int PAUSE_MENU_ITEM = Menu.FIRST + 15;
	private static final int STOP_MENU_ITEM = Menu.FIRST + 16;
	private static final int REWIND_MENU_ITEM = Menu.FIRST + 17;
	private static final int DELETE_MENU_ITEM = Menu.FIRST + 18;

	/**
	 * Index of this screen in ActivityKeys, looked up in onCreate only while it is still -1 and
	 * used to name the analytics category in showTrack.
	 */
	int themeIndex = -1;
	/**
	 * Index in playlist of the episode on screen, with -1 meaning none has been shown. showTrack
	 * sets it, onSaveInstanceState stores it under "Track", and nearly every check against the
	 * services compares with it.
	 */
	private int trackIndex = -1;

	private boolean shareEnabled = false;

    /**
     * Playlist this screen displays. It comes from the playlist manager in onStart, onCreate or
     * onNewIntent, or is taken over from the audio service in audioConnection when the service
     * already holds a matching one.
     */
    private Playlist playlist;
    
    /**
     * Reloaded from PodcastPreferences on every onStart; in playWithMode it decides whether an
     * uncached cacheable item is streamed straight away or downloaded first.
     */
    private PlayMode playMode = PlayMode.STREAM;
    
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * audioBindRequested stops a second bindService while one is already pending; audioBound turns
	 * true only once onServiceConnected has a live service. onStop resets both, so the next
	 * onStart binds again.
	 */
	private boolean audioBindRequested;
    private boolean audioBound;
    private AudioService audioService;
    
    /**
     * Same requested/bound pair for the cache service; audioCacheService stays null until
     * cacheConnection connects and again after onStop.
     */
    private boolean cacheBindRequested;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    
    /**
     * Maps a player state reported for the shown track onto the buttons, the blinking of the
     * current time and the status line. Playing and Stopped show what the cache reports for the
     * URI, falling back to the state itself; Preparing shows buffering only for a cacheable item
     * with no cached file. startBlink stops the blink timer and stopBlink starts it, so only
     * Paused leaves the time flashing.
     */
    private void onPlayerStateChanged(AudioService.PlayerState state) {
		// Passing true shows the pause button and hides play, so every state other than Playing
		// offers play.
		setPlayPauseVisible(state == AudioService.PlayerState.Playing);
		if (state == AudioService.PlayerState.Playing) {
			setupSeekAndProgress();
			startBlink();
			updateCacheStatusView(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));
		}
		else if (state == AudioService.PlayerState.Paused) {
			stopBlink();
			updateCacheStatusView(CacheItem.CacheState.PAUSED);
		}
		else if (state == AudioService.PlayerState.Stopped) {
			resetSeekBar();
			startBlink();
			updateCacheStatusView(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));
		}
		else if (state == AudioService.PlayerState.Preparing) {
			startBlink();
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if ((item != null) && item.isCacheable()) {
					if ((audioCacheService == null) || !audioCacheService.hasCachedFile(item.uri)) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * True only when the service exists, holds a playlist that isSameAs this one and is on
	 * trackIndex; any missing piece gives false.
	 */
	private boolean isPlayingCurrentTrack()
	{
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && (audioService.currentTrackIndex == trackIndex);
	}

	/**
	 * Like isPlayingCurrentTrack but ignores which track of the playlist the service is on.
	 */
	private boolean isServicePlayingPlaylist()
	{
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
	}

    /**
     * Looked up lazily and kept; onStop nulls it so the next use searches the view hierarchy
     * again.
     */
    private TextView statusView;
	
    private void setStatusMessage(String status) {
		if (statusView == null)
			statusView = (TextView)findViewById(R.id.status_text);
		if (statusView != null)
			statusView.setText(status);
	}
    
    /**
     * STOPPED and READY clear the text, every other state shows its own label, so an idle track
     * with nothing to report has an empty status line.
     */
    private void updateCacheStatusView(CacheItem.CacheState status) {
		if (statusView == null)
    		statusView = (TextView)findViewById(R.id.status_text);
    	if (statusView != null) {
    		if ((status == CacheItem.CacheState.STOPPED) ||
				(status == CacheItem.CacheState.READY))
    			statusView.setText("");
    		else
    			statusView.setText(status.getLabel(this));
    	}
	}
    

	/**
	 * Returns "" when there is no playlist or no item at trackIndex; isCurrentTrackUri never
	 * matches "", so URI-filtered broadcasts are ignored until a track is shown.
	 */
	private String getCurrentUri()
	{
		String uri = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
				uri = item.uri;
		}
		return uri;
	}
	
	/**
	 * Starts the shown track according to its kind. Local or bundled items play at once; live
	 * streams do nothing here; cacheable items play the cached file if there is one, otherwise
	 * stream when mode is STREAM or start a download in any other mode. Every play path sends the
	 * seek bar position as the start point and stores it in the cache first, so a bar left at
	 * 30000 resumes at 30000. Items fitting none of these cases, and any call without a valid
	 * trackIndex, do nothing.
	 */
	private void playWithMode(PlayMode mode)
	{
		if (playlist != null) {
			if (playlist.isValidIndex(trackIndex)) {
				// The service is given this playlist before the PLAY intent reaches it, so the
				// TRACK_INDEX extra indexes into this list; without a bound service only the
				// intent is sent.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.forcedPlayerType = 2;		// use caching player
					audioService.setAutoPlay(true);				// auto play
				}
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					if (item.isLocal() || item.isBundled()) {
						Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
						// The bar position is read fresh for each play request; with no seek bar
						// found it is 0, so playback starts from the beginning.
						int progress = getSeekProgress();
						intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", progress); // play progress
						if (audioCacheService != null)
							audioCacheService.setProgress2(item.uri, progress);
						// The status is set optimistically before the service confirms; later
						// STATE_CHANGED broadcasts overwrite it.
						updateCacheStatusView(CacheItem.CacheState.PLAYING);
						startAndBindAudio(intent);
					}
					else if (!item.isLiveStream()) {
						if (item.isCacheable()) {
							if (audioCacheService != null) {
								if (audioCacheService.hasCachedFile(item.uri)) {
									Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
									intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
									intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
									int progress = getSeekProgress();
									intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", progress); // play progress
									audioCacheService.setProgress2(item.uri, progress);
									CacheItem.CacheState status;
									// A cached file is labelled STREAMING only when the service is
									// already on this track and reports streaming; in every other
									// case it is labelled PLAYING.
									if ((audioService != null) && isCurrentTrackUri(audioService.getCurrentItem().uri) && audioService.isStreaming())
										status = CacheItem.CacheState.STREAMING;
									else
										status = CacheItem.CacheState.PLAYING;
									updateCacheStatusView(status);
									startAndBindAudio(intent);
								}
								else {
									// Stream mode plays the remote file directly; the label reads
									// PLAYING only when the service says it is already playing
									// this track from cache, otherwise STREAMING.
									if (mode == PlayMode.STREAM) {
	    								Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	    								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
	    								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
	    								int progress = getSeekProgress();
	    								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", progress); // play progress
	    								audioCacheService.setProgress2(item.uri, progress);
	    								CacheItem.CacheState status;
	    								if ((audioService != null) && isCurrentTrackUri(audioService.getCurrentItem().uri) && audioService.isPlayingCached())
	    									status = CacheItem.CacheState.PLAYING;
	    								else
	    									status = CacheItem.CacheState.STREAMING;
	    								updateCacheStatusView(status);
	    								startAndBindAudio(intent);
	    							}
									else {
										// Any mode other than STREAM fetches the file first.
										// canDownload refuses states where a download is queued,
										// running or finished or the file is playing, so repeated
										// taps do not request the same file twice; the bar
										// position is stored before the request so
										// restoreCacheProgress can put it back later.
										if (canDownload(item.uri)) {
											String uri = item.uri;
			        						if ((uri != null) && (uri.length() > 0)) {
			        							if (NetworkChecker.isExternalStorageAvailable()) {
			        								int progress = getSeekProgress();
			        								audioCacheService.setProgress2(item.uri, progress); // store progress
			        								// downloadFile reports false when it could not start
			        								// the download; this path passes true as its second
			        								// argument while the menu paths pass false.
			        								if (!audioCacheService.downloadFile(uri, true))
			        									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
			        							}
			        							else
			        								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			        						}
										}
									}
								}
							}
							else
								Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds an entry only when its ID is not yet in the menu, so no ID appears twice however many
	 * branches of onCreateContextMenu ask for it.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleId)
	{
		MenuItem menuItem = menu.findItem(itemId);
		if (menuItem == null)
			menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
	}

	/**
	 * startService is sent every time, which keeps the player running on its own after this screen
	 * unbinds; bindService is issued only when not yet bound, and when already bound the seek bar
	 * is refreshed at once instead of waiting for onServiceConnected.
	 */
	private void startAndBindAudio(Intent intent)
	{
		startService(intent);
		if (!audioBound) {
			audioBindRequested = true;
			// The request flag is raised before binding so onStart does not issue a second bind
			// while this one is pending.
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
			setupSeekAndProgress();
	}
	
	/**
	 * Pauses only when the service is on this playlist and this exact track. The cache entry is
	 * set to PAUSED before the PAUSE intent goes out, so status lookups made before the player's
	 * own broadcast arrives already read PAUSED.
	 */
	private void pausePlayback() {
		if ((audioService != null) && (playlist != null)) {
			if (playlist.isSameAs(audioService.getPlaylist()) && (audioService.currentTrackIndex == trackIndex)) {
				if (audioCacheService != null)
					audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
				Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
	}
	
	/**
	 * The go-to-current-track option shows only while the service plays this playlist and the
	 * playlist's current index is not the one displayed; the menu is invalidated only when the
	 * flag actually changes, avoiding a rebuild on every call.
	 */
	private void updateOptionsVisibility() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			boolean visible2 = (audioService != null) && (trackIndex != -1) && isServicePlayingPlaylist() && !isCurrentTrack();
			if (visible != visible2) {
				gotoTrackItem.setVisible(visible2);
				// menu item visibility changed, so invalidate the menu
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Compares with the playlist's own current index rather than with the service's current track
	 * index.
	 */
	private boolean isCurrentTrack()
	{
		return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
	}

	/**
	 * Null and empty URIs never match, so a screen without a shown item ignores position
	 * broadcasts.
	 */
	private boolean isCurrentTrackUri(String uri)
	{
		return (uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri());
	}

	private ServiceConnection audioConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    	// The binder holds the service through a reference that can be empty; in that case the
	    	// method returns without marking the connection bound.
	    	audioService = (AudioService) ((ServiceBinder)service).serviceRef.get();
	    	if (audioService == null)
	    		return;
	        audioBound = true;
	        
			// Runs before the playlist decisions below, so if the local playlist is replaced
			// afterwards the bar reflects the earlier comparison until the next refresh.
			setupSeekAndProgress();

	        // Without a playlist of its own the screen adopts the service's, but only if it is
	        // non-empty, uses player type 2 and names this activity class, or an owner key
	        // contained in the class name; the playlist's current index becomes the shown track.
	        if (playlist == null) {
	        	Playlist servicePlaylist = audioService.getPlaylist();
	        	if ((servicePlaylist != null) && (servicePlaylist.size() > 0)) {
	        		if (audioService.getPlayerType() == 2) {
	        			// check if we should grab the playlist
	        			String activityClassName = Podcast_1588470328_4fa7e0febe_Episode.this.getClass().getName();
	        			if (activityClassName.equals(servicePlaylist.activityClassName) || activityClassName.contains(servicePlaylist.ownerKey)) {
	        				playlist = servicePlaylist;
	        				showTrack(playlist.getCurrentIndex()); // show track in current playlist
	        			}
	        		}
	        	}
	        }
			else {
				// if we have a service playlist
				Playlist servicePlaylist = audioService.getPlaylist();
	        	// A matching non-empty service playlist replaces the local object so both sides
	        	// share one instance and its current index; a different one is replaced by this
	        	// screen's playlist only while the service is not Preparing, Playing or Paused, so
	        	// an ongoing playback is not taken over. A missing or empty service playlist is
	        	// always replaced.
	        	if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
					// grab playlist from service playlist if it matches
					if (playlist.isSameAs(servicePlaylist))
						playlist = servicePlaylist;
					else 	// otherwise start a new (stopped) playback with displayed playlist, *unless* service is currently playing or paused
					{
						AudioService.PlayerState state = servicePlaylist.state;
						if ((state != AudioService.PlayerState.Preparing) && (state != AudioService.PlayerState.Playing) && (state != AudioService.PlayerState.Paused)) {
							audioService.setPlaylist(playlist);
							audioService.forcedPlayerType = 2;    	// use caching player
						}
					}
				}
				else 	// start a new (stopped) playback with displayed playlist
				{
					audioService.setPlaylist(playlist);
					audioService.forcedPlayerType = 2;			// use caching player
				}
				// Lets onPrepareOptionsMenu re-evaluate the go-to-track and download items now
				// that the service is known.
				supportInvalidateOptionsMenu();
				// set blink
				if (audioService != null) {
					// If the service is paused on this very item, stopBlink starts the blink timer
					// so the paused time flashes.
					if (playlist.getCurrentIndex() == trackIndex)
						if (audioService.state == AudioService.PlayerState.Paused) {
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null)
								if (currentItem.isSameAs(audioService.getCurrentItem()))
									stopBlink();
						}
				}
			}
		}
		
	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    	// Called when the service's process goes away without an unbind; audioBindRequested is
	    	// left set here, so onStart does not bind again until onStop has reset it.
	    	audioBound = false;
	    	audioService = null;
	    }
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    	// cacheBound is set even when the reference comes back empty, so onStart neither
	    	// rebinds nor reloads in that case.
	    	audioCacheService = (AudioCacheService) ((ServiceBinder)service).serviceRef.get();
	        cacheBound = true;

	    	if (audioCacheService != null) {
	    		// The shared cache file is selected first and this podcast's file merged into it;
	    		// onStart repeats the same two calls when the connection already exists.
	    		audioCacheService.switchToFile("audio_cache.dat");
				audioCacheService.loadAndMerge("Podcast_1588470328_4fa7e0febe_cache.dat");
	    		if (playlist != null) {
	    			AudioItem item = playlist.getItem(trackIndex);
	    			if (item != null) {
	    				updateCacheStatus(item.uri);
	    				// restore saved progress unless the service is playing this track
	    				boolean serviceIsPlayingTrack = (audioService != null) && playlist.isSameAs(audioService.getPlaylist()) && (audioService.currentTrackIndex == trackIndex);
	    				if (!serviceIsPlayingTrack)
	    					restoreCacheProgress(item.uri);
	    			}
	    			// Called for any playlist, even when trackIndex has no item, so the download
	    			// items are hidden or shown to match.
	    			updateDownloadMenuItems();
	    		}
	    	}
		}
		
	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    	cacheBound = false;
	    	audioCacheService = null;
	    }
	};
	
	/**
	 * Tap handler for play: plays in the mode loaded in onStart and then records a Play analytics
	 * event.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			playWithMode(playMode);

			// analytics
			getActivityTitleForAnalytics();
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast_1588470328_4fa7e0febe");
		}
	};

	private PlayClickListener playClickListener = new PlayClickListener();

	/**
	 * Tap handler for pause; setPlayPauseVisible swaps it with playClickListener on the buttons
	 * area as the player state changes.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			pausePlayback();
		}
	};
	
	private PauseClickListener pauseClickListener = new PauseClickListener();
	
    /**
     * Does nothing when the index has no item, leaving trackIndex and the screen unchanged.
     * Otherwise makes the index the shown track and refreshes title, position, date, description,
     * cache status, saved progress, duration and menus, ending with the player state from the
     * service.
     */
    private void showTrack(int index) {
    	if (playlist != null) {
    		AudioItem item = playlist.getItem(index);
        	if (item != null) {
        		trackIndex = index;
        		
        		String newTitle = item.title;
        		String newDescription = item.description;
        		String newDate = "";
        		String dateRaw = item.date;
        		if (dateRaw != null)
        			if (dateRaw.length() > 0) {
        				// A date that parses is shown as an abbreviated span relative to now with
        				// minute resolution; one that does not parse is shown as given, and a null
        				// or empty date hides the date line.
        				Date parsedDate = DateParser.parse(dateRaw);
        				Date now = new Date();
           			 	if (parsedDate != null) {
           			 		CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
           			 		newDate = relativeDate.toString();
           			 	}
           			 	else
           			 		newDate = dateRaw; // just use unparsed
        			}
        		
        		TextView textView2 = (TextView)findViewById(R.id.title_text);
        		if (textView2 != null)
        			textView2.setText(newTitle);
        		
        		textView2 = (TextView)findViewById(R.id.track_text);
        		if ((trackIndex != -1) && (playlist != null)) {
        			// Position is one-based: index 0 in a playlist of 12 is formatted through
        			// x_of_y with 1 and 12.
        			String trackInfo = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
        			if (textView2 != null) {
        				textView2.setText(trackInfo);
        				textView2.setVisibility(View.VISIBLE);
        			}
        		}
        		else {
        			if (textView2 != null)
        				textView2.setVisibility(View.GONE);
        		}
        		
        		textView2 = (TextView)findViewById(R.id.date_text);
        		if ((newDate != null) && (newDate.length() > 0)) {
            		if (textView2 != null) {
            			textView2.setText(newDate);
            			textView2.setVisibility(View.VISIBLE);
            		}
        		}
        		else {
        			if (textView2 != null)
            			textView2.setVisibility(View.GONE);
        		}
        		
        		// A null description shows the no_description text, while an empty one is shown as
        		// it is.
        		textView2 = (TextView)findViewById(R.id.description_text);
        		if (textView2 != null)
        			textView2.setText((newDescription == null) ? getString(R.string.no_description) : newDescription);
        		
        		TextView artistHeadingView = (TextView)findViewById(R.id.artist_heading);
        		View lineView = findViewById(R.id.artist_line);
        		TextView artistView = (TextView)findViewById(R.id.artist_text);
        		// artistName is fixed empty here, so this always takes the branch that hides the
        		// artist heading, divider and text.
        		String artistName = ""; 
        		if (artistName.length() > 0) {
        			if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
        			if (lineView != null) lineView.setVisibility(View.VISIBLE);
        			if (artistView != null) {
        				artistView.setText(artistName);
        				artistView.setVisibility(View.VISIBLE);
        			}
        		}
        		else {
        			if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
        			if (lineView != null) lineView.setVisibility(View.GONE);
        			if (artistView != null) artistView.setVisibility(View.GONE);
        		}

        		// Status reflects the cache's record for the new URI; refreshPlayerState at the
        		// end may overwrite it with the player's state.
        		updateCacheStatus(item.uri);

        		// The download bar stays only while the new track is downloading, so moving away
        		// from a track mid-download hides another track's progress.
        		if (getCacheStatus(item.uri) != CacheItem.CacheState.DOWNLOADING)
        			hideDownloadProgress();
        		
        		// A saved position above zero is put on the bar and the time label; otherwise the
        		// bar keeps whatever position it had.
        		restoreCacheProgress(item.uri);
        		
        		// item.duration is multiplied by 1000 for the bar maximum, so 90 gives 90000; an
        		// item with no positive duration keeps the previous total time and maximum.
        		if (item.duration > 0) {
        			setTotalTime(TimeFormatter.formatDuration(item.duration));
        			if (getSeekBar() != null)
        				seekBar.setMax(item.duration * 1000);
        		} 
        		
        		updateOptionsVisibility();

        		updateDownloadMenuItems();
        			
        		// Applied last so that, with the service bound, its state decides the play/pause
        		// buttons and can replace the status set above.
        		refreshPlayerState();

				// analytics
        		getActivityTitleForAnalytics();
				// The category combines the screen name found in ActivityKeys for themeIndex; the
				// label is the episode title.
				Analytics.trackEvent("Podcast (" + ActivityKeys.getName(this, themeIndex) + ")", "Show Track", newTitle);
        	}
    	}
    }

	/**
	 * Only a stored position above zero is applied, so 0 or less leaves the bar as it was; nothing
	 * happens without a cache service.
	 */
	private void restoreCacheProgress(String uri) {
		if (audioCacheService != null) {
			int progress = audioCacheService.getProgress(uri);
			if (progress > 0)
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatPosition(progress));
				}
		}
	}

	/**
	 * Silent while the cache service is unbound, leaving the current status text.
	 */
	private void updateCacheStatus(String uri) {
		if (audioCacheService != null)
			updateCacheStatusView(audioCacheService.getStatus(uri));
	}

	/**
	 * Returns NONE while the cache service is unbound.
	 */
	private CacheItem.CacheState getCacheStatus(String uri) {
		CacheItem.CacheState status = CacheItem.CacheState.NONE;
		if (audioCacheService != null)
			status = audioCacheService.getStatus(uri);
		return status;
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}

	/**
	 * Prefers the cache's state for the URI and falls back to state when the cache is unbound or
	 * reports NONE; a downloaded file that starts playing therefore shows DOWNLOADED, while an
	 * uncached one shows PLAYING.
	 */
	private CacheItem.CacheState resolveCacheStatus(String uri, CacheItem.CacheState state) {
		CacheItem.CacheState status = state;
		if (audioCacheService != null)
			status = audioCacheService.getStatus(uri);
		if (status == CacheItem.CacheState.NONE)
			status = state;
		return status;
	}
	/**
	 * Handles progress, cancel and error broadcasts from the file downloader for the shown track,
	 * updating the status line, the download bar and the download menu items.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (uri.equals(getCurrentUri())) {
						long size = intent.getLongExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PROGRESS_BYTES", 0);
						long totalSize = intent.getLongExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TOTAL_BYTES", 0);
						// With a known total both byte counts go through the same toProgressValue
						// call, so the bar's maximum and position share one scale; a total of 0
						// shows just the byte count and leaves the bar as it is.
						if (totalSize > 0) {
							setStatusMessage(TimeFormatter.formatByteProgress(context, size, totalSize, context.getString(R.string.downloading_x_of_y_bytesize)));
							int fullRange = TimeFormatter.toProgressValue(totalSize);
							int progressPos = TimeFormatter.toProgressValue(size);
							updateDownloadProgress(progressPos, fullRange);
						}
						else
							setStatusMessage(TimeFormatter.formatByteCount(context, size, context.getString(R.string.downloading_x_bytesize)));
						
						// The menu follows each progress step because the cancel and download
						// items depend on the cache state as the download runs.
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (uri.equals(getCurrentUri())) {
						updateCacheStatusView(CacheItem.CacheState.CANCELLED);
						// The download bar is hidden on cancel, since no further progress
						// broadcast will hide it.
						hideDownloadProgress();
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (uri.equals(getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
						// A non-empty message from the downloader is shown inside error_message;
						// otherwise the generic ERROR label appears.
						if ((errorMessage != null) && (errorMessage.length() > 0)) {
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						}
						else {
							updateCacheStatusView(CacheItem.CacheState.ERROR);
						}
						hideDownloadProgress();
						updateDownloadMenuItems();
					}
				}
			}
		}
		
	}

	/**
	 * Reacts to broadcasts from the cache service: a load of either of this screen's cache files
	 * refreshes the download items, and per-file events for the shown track update the status
	 * line, download bar, stored state and menus.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
				// Only the two files this screen loads count; loads of any other file are ignored.
				if (filename != null)
					if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1588470328_4fa7e0febe_cache.dat"))
						// cache loaded, update menu items
						updateDownloadMenuItems();
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (uri.equals(getCurrentUri())) {
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (uri.equals(getCurrentUri())) {
						hideDownloadProgress();
						updateDownloadMenuItems();
						updateCacheStatusView(CacheItem.CacheState.DOWNLOADED);
						// Stores DOWNLOADED back into the cache, together with the live position
						// when the service is playing this track.
						updateCacheProgress(uri, CacheItem.CacheState.DOWNLOADED);
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (uri.equals(getCurrentUri())) {
						setStatusMessage(context.getString(R.string.status_deleted));
						// the deleted message is shown temporarily, then the status
						// and the menu items are updated
	                    if (handler != null) {
	                        // After 4500 ms the runnable asks the player first, so a playing or
	                        // paused player decides the status over the cache; only without one
	                        // does the cache's current state for the URI show. The menus are
	                        // refreshed at the same time so the delete item disappears.
	                        final Runnable updateStatus = new Runnable() {
	                            @Override public void run() {
									if (audioService != null) {
										if (audioService.isPlaying())
											updateCacheStatusView(CacheItem.CacheState.PLAYING);
										else if (audioService.isPaused())
											updateCacheStatusView(CacheItem.CacheState.PAUSED);
										else if (audioCacheService != null) {
											updateCacheStatusView(audioCacheService.getStatus(getCurrentUri()));
										}
									}
									else if (audioCacheService != null) {
										updateCacheStatusView(audioCacheService.getStatus(getCurrentUri()));
									}
	            	               	
	            	                updateDownloadMenuItems();
	                            }
	                        };
	                        // When handler is null no delayed refresh happens and the deleted
	                        // message stays until another event replaces it.
	                        handler.postDelayed(updateStatus, 4500);
	                    }
						
						// but toast immediately
	                    Toast.makeText(Podcast_1588470328_4fa7e0febe_Episode.this,
	            					context.getString(R.string.downloaded_file_deleted),
	            					Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (uri.equals(getCurrentUri())) {
						updateCacheStatusView(CacheItem.CacheState.CANCELLED);
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (uri.equals(getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
						if ((errorMessage != null) && (errorMessage.length() > 0)) {
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						}
						else {
							// Unlike the downloader's error branch, this one leaves the download
							// bar as it is.
							updateCacheStatusView(CacheItem.CacheState.ERROR);
						}
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// This action carries the URI in the FILE extra rather than FROM_URI.
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
				if ((uri != null) && (uri.length() > 0)) {
					if (uri.equals(getCurrentUri())) {
						String stateName = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATUS");
						if (stateName != null) {
							// Enum.valueOf throws for a name that is not exactly one of the
							// CacheState constants, so the STATUS extra has to carry such a name.
							CacheItem.CacheState state = CacheItem.CacheState.valueOf(stateName);
							updateCacheStatusView(state);
							updateDownloadMenuItems();
						}
					}
				}
			}
		}
		
	}

	/**
	 * When the service is on this track its current position is stored with the status; otherwise
	 * only the status changes, with -1 marking the case of no position.
	 */
	private void updateCacheProgress(String uri, CacheItem.CacheState status) {
		if ((uri != null) && (audioCacheService != null) && (playlist != null)) {
			int playProgress = -1;
			if (isPlayingCurrentTrack())
				playProgress = audioService.getCurrentPosition();
			if (playProgress == -1)
				audioCacheService.setStatus(uri, status);
			else
				audioCacheService.setProgressWithStatus(uri, playProgress, status);
		}
	}

	/**
	 * The bar is visible only while progressPos is below fullRange: 40 of 100 shows it, 100 of 100
	 * hides it at completion.
	 */
	private void updateDownloadProgress(int progressPos, int fullRange) {
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null) {
			downloadProgress.setMax(fullRange);
			downloadProgress.setProgress(progressPos);
			downloadProgress.setVisibility((progressPos < fullRange) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Keeps the download, cancel and delete items in line with the cache between menu
	 * preparations; without a cache service or playlist all three are hidden. The menu is
	 * invalidated only when some item actually changes visibility.
	 */
	private void updateDownloadMenuItems() {
		boolean invalidateMenu = false;
		
		if (audioCacheService == null || playlist == null) {
			if (downloadItem != null)
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					invalidateMenu = true;
				}
			if (cancelDownloadItem != null)
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					invalidateMenu = true;
				}
			if (deleteItem != null)
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					invalidateMenu = true;
				}
		}
		else {
			String uri = getCurrentUri();

			boolean forceDownload = false;
			AudioItem item = playlist.getItem(trackIndex);
			// forceDownload means cacheable and not yet cached. Download needs that plus
			// canDownload, cancel needs that plus a running DOWNLOADING state, and delete needs a
			// cacheable item with a cached file.
			if (item != null)
				if (item.isCacheable() && !audioCacheService.hasCachedFile(uri))
					forceDownload = true;
			
			boolean isVisible;
			if (downloadItem != null)
				if (downloadItem.isVisible() != (isVisible = (forceDownload && canDownload(uri)))) {
					downloadItem.setVisible(isVisible);
					invalidateMenu = true;
				}

			if (cancelDownloadItem != null)
				if (cancelDownloadItem.isVisible() != (isVisible = (forceDownload && isDownloading(uri)))) {
					cancelDownloadItem.setVisible(isVisible);
					invalidateMenu = true;
				}

			if (deleteItem != null)
				if (deleteItem.isVisible() != (isVisible = ((item != null) && item.isCacheable() && audioCacheService.hasCachedFile(getCurrentUri())))) {
					deleteItem.setVisible(isVisible);
					invalidateMenu = true;
				}
		}
		
		if (invalidateMenu) {
			// menu items that have become visible or hidden require invalidation
			supportInvalidateOptionsMenu();
		}
	}

    /**
     * False when unbound, or when the URI is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING; every
     * other state, NONE included, allows a download.
     */
    private boolean canDownload(String uri) {
		if (audioCacheService == null)
			return false;
		CacheItem.CacheState status = audioCacheService.getStatus(uri);
		return (status != CacheItem.CacheState.QUEUED) &&
				(status != CacheItem.CacheState.DOWNLOADING) &&
				(status != CacheItem.CacheState.DOWNLOADED) &&
				(status != CacheItem.CacheState.PLAYING);
	}

    /**
     * Only DOWNLOADING counts here; a QUEUED file gives false.
     */
    private boolean isDownloading(String uri) {
		if (audioCacheService == null)
			return false;
		CacheItem.CacheState status = audioCacheService.getStatus(uri);
		return status == CacheItem.CacheState.DOWNLOADING;
	}

    /**
     * Accepts QUEUED as well, so cancel is offered before the transfer has begun.
     */
    private boolean isQueuedOrDownloading(String uri) {
		if (audioCacheService == null)
			return false;
		CacheItem.CacheState status = audioCacheService.getStatus(uri);
		return (status == CacheItem.CacheState.QUEUED) ||
				(status == CacheItem.CacheState.DOWNLOADING);
	}

	/**
	 * Created with the instance and used only for the delayed status refresh after a delete.
	 */
	private final Handler handler = new Handler();
	/**
	 * Options menu items kept from onCreateOptionsMenu; each is null until the menu is first
	 * created, and every use checks for that.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ProgressBar downloadProgress;
	/**
	 * Tint for the control icons and labels, replaced in applyToolbarColor by an explicit color or
	 * the toolbar theme's text color.
	 */
	private int textColor = 0xDFFFFFFF;
	/**
	 * Background color from the toolbar swatch, applied to the controls and the episode header.
	 */
	private int toolbarColor;

	@Override
	protected boolean getHandleCustomWindowColor() {
        return false;
    }
	
	@Override
	protected boolean isToolbarEnabled()
    {
    	return true;
    }

	@Override
	protected boolean isParentReachable()
	{
		// The decision is delegated to the shared parentChecker with the key "material".
		return parentChecker.isReachable(this, "material");
	}
	
	/**
	 * With -1 no explicit color is given: the toolbar theme's text color is used when the theme
	 * attribute resolves, otherwise textColor keeps its current value. The chosen color then tints
	 * the play and pause icons with SRC_IN, which recolors the icon shape, and colors the time,
	 * status, track and date labels.
	 */
	private void applyToolbarColor(int whiteColor) {
		if (whiteColor != -1)
			textColor = whiteColor;
		else {
			int toolbarTheme = ThemeAttrs.getThemeResId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				textColor = ThemeAttrs.getTextColor(ThemeAttrs.loadTheme(this, toolbarTheme));
			} // otherwise we use default
		}

		ImageView imageView2 = (ImageView)findViewById(R.id.play);
		if (imageView2 != null)
			imageView2.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

	    imageView2 = (ImageView)findViewById(R.id.pause);
		if (imageView2 != null)
			imageView2.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

		TextView textView2 = (TextView)findViewById(R.id.time_current);
		if (textView2 != null)
			textView2.setTextColor(textColor);

		textView2 = (TextView)findViewById(R.id.status_text);
		if (textView2 != null)
			textView2.setTextColor(textColor);

		textView2 = (TextView)findViewById(R.id.time_total);
		if (textView2 != null)
			textView2.setTextColor(textColor);

		textView2 = (TextView)findViewById(R.id.track_text);
		if (textView2 != null)
			textView2.setTextColor(textColor);

		textView2 = (TextView)findViewById(R.id.date_text);
		if (textView2 != null)
			textView2.setTextColor(textColor);
	}
	
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int whiteColor)
	{
        // A swatch of -1 leaves both backgrounds unchanged, but the text color step below still
        // runs.
        if (swatchColor != -1) {
        	toolbarColor = swatchColor;
            LinearLayout linearLayoutView2 = (LinearLayout)findViewById(R.id.music_controls);
            if (linearLayoutView2 != null)
                linearLayoutView2.setBackgroundColor(toolbarColor);
            linearLayoutView2 = (LinearLayout)findViewById(R.id.episode_header);
            if (linearLayoutView2 != null)
                linearLayoutView2.setBackgroundColor(toolbarColor);
        }
        applyToolbarColor(whiteColor);
	}

	@Override
    protected boolean isDetailActivity() {
		return true;
    }

	@Override
	public String[] getParentClassNamesArray() {
		// Parent screens are listed in the activity_000_classes string array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public void onBackPressed() {
		// Finishes the screen explicitly, then lets the superclass run its own back handling.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Used in onStart and onStop to register and unregister the three receivers, which only
		// get broadcasts sent inside this process.
		broadcastManager = LocalBroadcastManager.getInstance(this);

        // set toolbar title
		setToolbarTitle(R.string.Podcast_1588470328_4fa7e0febe_activity_title);

        // inflate controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // The controls layout is inflated into the stub; -1 leaves the inflated view without an ID
        // of its own, and the stub is hidden if inflation yields nothing.
        if (stub != null) {
        	stub.setLayoutResource(R.layout.episode_controls);
        	stub.setInflatedId(-1);
        	View controlsView = stub.inflate();
        	if (controlsView == null)
        		stub.setVisibility(View.GONE);
        }
        
		// The play and pause buttons and the buttons area each get a click listener and a context
		// menu, so a long press on any of them opens the playback menu built in
		// onCreateContextMenu.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
	        registerForContextMenu(playButton);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
	        registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			registerForContextMenu(buttonsView);

		// Looked up only while unset, so a themeIndex already assigned is kept.
		if (themeIndex == -1)
	        themeIndex = ActivityKeys.getIndex(this, "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe");

		// Only trackIndex comes back from the bundle, because onSaveInstanceState stores nothing
		// else; onStart shows that index once it has loaded a playlist.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null)
				if (trackIndex != -1)
					showTrack(trackIndex);
		}
		
		// When a playlist exists and no index has been chosen, the launch intent's TRACK_INDEX is
		// shown against the manager's current playlist; showTrack ignores -1.
		if ((playlist != null) && (trackIndex == -1)) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1588470328_4fa7e0febe_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}
		
		LinearLayout linearLayout2 = (LinearLayout)findViewById(R.id.contentAdLayout);
		// The ad is placed in contentAdLayout; onDelayedAdLoad places it again in the same layout.
		AdManager.showAd(this, linearLayout2);
		
        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Uses the toolbar theme's text color right away; a later onToolbarSwatchReady can apply a
        // different one.
        applyToolbarColor(-1);
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout linearLayout2 = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.showAd(this, linearLayout2);
	}

	/**
	 * A new launch adopts the manager's current playlist when it has one and shows the given
	 * index; an intent without TRACK_INDEX keeps the current track.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = Podcast_1588470328_4fa7e0febe_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
				playlist = newPlaylist;
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1)
				showTrack(index);
		}
	}

	/**
	 * Recomputed whenever the menu is shown. Unlike updateDownloadMenuItems it also honours
	 * downloadEnabled and lets cancel appear while a file is queued as well as while it downloads.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean servicePlaysPlaylist = playlist.isSameAs(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				// Go-to-track shows when the service plays this playlist, the playlist has a
				// current index, and that index is not the one displayed.
				gotoTrackItem.setVisible(servicePlaysPlaylist && (currentTrackIndex != -1) && (currentTrackIndex != trackIndex));
			}
			else
				gotoTrackItem.setVisible(false);
		}

		if (downloadEnabled && (audioCacheService != null) && (playlist != null)) {
			String uri = getCurrentUri();
			
			AudioItem item = playlist.getItem(trackIndex);
			// Same forceDownload rule as in updateDownloadMenuItems: cacheable and not yet cached.
			boolean forceDownload = (item != null) && item.isCacheable() && !audioCacheService.hasCachedFile(uri);
			
			if (downloadItem != null)
				downloadItem.setVisible(forceDownload && canDownload(uri));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(forceDownload && isQueuedOrDownloading(uri));
			if (deleteItem != null)
				deleteItem.setVisible((item != null) && item.isCacheable() && audioCacheService.hasCachedFile(getCurrentUri()));
		}
		else {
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
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Read back in onCreate as the track to show after the screen is recreated.
    	outState.putInt("Track", trackIndex);
	}

	/**
	 * Order matters: the playlist and track are set up before binding, so the connection callbacks
	 * compare the service against a known playlist and trackIndex. The audio service is only bound
	 * here, and playback is started later through startAndBindAudio; the cache service is both
	 * started and bound. Receivers are registered once per start and removed in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// if we have no playlist, we set it to the current (internal) playlist
		if (playlist == null)
			playlist = Podcast_1588470328_4fa7e0febe_PlaylistManager.getCurrentPlaylist();
		// if we have a playlist
		if (playlist != null) {
			// if we also have a trackIndex
			if (trackIndex != -1) {
				// display the current track
				showTrack(trackIndex);
			}
			else { 														// ie. no trackIndex
				Intent intent = getIntent();
				if (intent != null) {
					// A launch index is used only when no track was restored; -1 leaves the screen
					// without a track.
					int index = intent.getIntExtra("TRACK_INDEX", -1);		// try to grab a track index if one was given
					if (index != -1)
						showTrack(index); 									// if index is valid, show track at given index
				}
			}
		}
		
		// Read on each start so a change made in the preferences screen applies on return.
		playMode = PodcastPreferences.getPlayMode(this);

		// Both flags are checked so an earlier bind, finished or pending, is not repeated.
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			// BIND_IMPORTANT raises the cache service's process to the priority of this foreground
			// client while bound.
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && audioCacheService != null) {
			audioCacheService.switchToFile("audio_cache.dat");
			audioCacheService.loadAndMerge("Podcast_1588470328_4fa7e0febe_cache.dat");
		}

		if (audioReceiver == null) {
			// Player broadcasts handled by AudioServiceReceiver; each receiver is created and
			// registered only when none is held from an earlier start.
			IntentFilter intentFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
				broadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
		}

		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null)
				broadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
		}

		// With no service yet this only finds the seek bar; audioConnection calls it again once
		// the service is bound.
		setupSeekAndProgress();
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
	 * The cache is saved before the binding is dropped, because audioCacheService is nulled below.
	 * Unbinding stops the connection callbacks, the receivers are unregistered so no broadcast
	 * reaches a stopped screen, and the kept view references are cleared so they are looked up
	 * again after a restart.
	 */
	@Override
	public void onStop() {
		super.onStop();

		AudioCacheService.saveCacheIfChanged(this, audioCacheService);
		
		if (audioBound) {
			unbindService(audioConnection);
	        audioBound = false;
	        audioBindRequested = false;
	        audioService = null;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}
		
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		
		if (audioCacheReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		statusView = null;
		seekBar = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Updates the screen from player broadcasts: state changes, position ticks, track changes and
	 * errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");
				int playerType = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.CURRENT_ITEM");
				// A state change counts for this screen only when it comes from player type 2, the
				// playlist's current index is the shown one and the broadcast item is that current
				// item; every other change resets the screen to a stopped look with the bar at
				// zero, the play button shown and the time held steady.
				if (playerType == 2)
					if ((playlist != null) && (currentItem != null))
						if ((playlist.getCurrentIndex() == trackIndex) && currentItem.isSameAs(playlist.getCurrentItem())) {
							// Enum.valueOf throws for a null or unknown STATE name, so the extra
							// has to carry a PlayerState constant.
							onPlayerStateChanged(AudioService.PlayerState.valueOf(stateName));
							if (AudioService.PlayerState.valueOf(stateName) == AudioService.PlayerState.Playing)
								updateOptionsVisibility();
							return;
						}
				resetSeekBar();
				setPlayPauseVisible(false);
				startBlink();
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
				String uri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE");
				// Both the bar and the cache's stored position follow the player, so reopening the
				// track later resumes from the last reported position.
				if (isCurrentTrackUri(uri)) {
					int progress = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.formatPosition(progress));
					}
					if (audioCacheService != null)
						audioCacheService.setProgress2(uri, progress);
				}
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
				// A track change moves the screen to the service's new index; showTrack ignores an
				// index without an item.
				int index = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", -1);
				if (index != trackIndex)
					showTrack(index);
			}
			else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals(action)) {
				// Reported only while the service is bound; the message is not tied to a URI.
				if (audioService != null) {
					updateCacheStatusView(CacheItem.CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Entries depend on whether the shown cacheable item is already cached. Uncached: download
	 * entries when allowed, cancel while queued or downloading, stream unless the file is
	 * streaming, downloading, downloaded, playing or paused, plus pause and stop for the playing
	 * track. Cached or non-cacheable: play unless this track is playing, with pause and stop as
	 * before. Rewind needs a position above zero and delete a cached file; without a cache service
	 * and playlist only the header is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null)
			return;
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCacheService != null)
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if ((item != null) && item.isCacheable()) {
					if (!audioCacheService.hasCachedFile(getCurrentUri())) { // only if not already cached
						if (downloadEnabled) {
							if (canDownload(getCurrentUri())) {
								addMenuItem(menu, DOWNLOAD_CTX_MENU, R.string.audio_context_menu_download_and_play);
								addMenuItem(menu, DOWNLOAD_MENU_ITEM, R.string.audio_context_menu_download);
							}
						}

						if (isQueuedOrDownloading(getCurrentUri()))
							addMenuItem(menu, CANCEL_DOWNLOAD_MENU_ITEM, R.string.audio_context_menu_cancel_download);

						boolean streamOk = true;
						String uri = getCurrentUri();
						if (audioCacheService != null) {
							CacheItem.CacheState state = audioCacheService.getStatus(uri);
							if ((state == CacheItem.CacheState.STREAMING) ||
									(state == CacheItem.CacheState.DOWNLOADING) ||
									(state == CacheItem.CacheState.DOWNLOADED) ||
									(state == CacheItem.CacheState.PLAYING) ||
									(state == CacheItem.CacheState.PAUSED)
									)
								streamOk = false;
						}
						if (streamOk)
							addMenuItem(menu, STREAM_MENU_ITEM, R.string.audio_context_menu_stream);
						
						if (isPlayingCurrentTrack()) {
	    				    if (audioService.isPlaying())
	    				    	addMenuItem(menu, PAUSE_MENU_ITEM, R.string.audio_context_menu_pause);
	    				    if (audioService.isPlaying() || audioService.isPaused())
	    				    	addMenuItem(menu, STOP_MENU_ITEM, R.string.audio_context_menu_stop);
						}
					}
					else {
						// With no service, isPlayingCurrentTrack is false, so the condition holds
						// without calling isPlaying and Play is always added.
						if (audioService == null) {
							if (!isPlayingCurrentTrack() || !audioService.isPlaying())
						    	addMenuItem(menu, PLAY_MENU_ITEM, R.string.audio_context_menu_play);
						}
						else {
							if (!isPlayingCurrentTrack() || !audioService.isPlaying())
						    	addMenuItem(menu, PLAY_MENU_ITEM, R.string.audio_context_menu_play);
		    				if (isPlayingCurrentTrack())
		    				    if (audioService.isPlaying()) {
		    				    	addMenuItem(menu, PAUSE_MENU_ITEM, R.string.audio_context_menu_pause);
		    				    }
	    				    if (isPlayingCurrentTrack())
	    				    	if (audioService.isPlaying() || audioService.isPaused())
	    				    		addMenuItem(menu, STOP_MENU_ITEM, R.string.audio_context_menu_stop);
						}
					}
				}
				else {
					if (audioService == null) {
						if (!isPlayingCurrentTrack() || !audioService.isPlaying())
							addMenuItem(menu, PLAY_MENU_ITEM, R.string.audio_context_menu_play);
					}
    				else {
    					if (!isPlayingCurrentTrack() || !audioService.isPlaying())
    				    	addMenuItem(menu, PLAY_MENU_ITEM, R.string.audio_context_menu_play);
    				    if (isPlayingCurrentTrack())
    				    	if (audioService.isPlaying())
    				    		addMenuItem(menu, PAUSE_MENU_ITEM, R.string.audio_context_menu_pause);
    				    if (isPlayingCurrentTrack())
    				    	if (audioService.isPlaying() || audioService.isPaused())
    				    		addMenuItem(menu, STOP_MENU_ITEM, R.string.audio_context_menu_stop);
    				}
				}

				// Rewind is offered from the bar's position, which can come from a stored progress
				// even when nothing is playing.
				if (seekBar != null)
					if (seekBar.getProgress() > 0)
						addMenuItem(menu, REWIND_MENU_ITEM, R.string.audio_context_menu_rewind);

				if (audioCacheService.hasCachedFile(getCurrentUri()))
					addMenuItem(menu, DELETE_MENU_ITEM, R.string.audio_context_menu_delete);
			}
	}

	/**
	 * Download-and-play with an item, stream and play leave the switch by break and record the
	 * Play analytics event at the end; every other entry returns directly without logging.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case DOWNLOAD_CTX_MENU:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// download and play: the pending intent starts playback when the download completes
						int requestCode = IdGenerator.nextId();
						PendingIntent intent = Podcast_1588470328_4fa7e0febe.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
						
						if (audioCacheService != null)
							audioCacheService.downloadWithOptions(getCurrentUri(), false, true, intent);
						else {
							Intent cacheIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
        					cacheIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
        					cacheIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", intent);
        					startService(cacheIntent);
        				}
						break;
					}
				}
				return true;

			// Plain download without autoplay: called directly when bound, otherwise sent as a
			// DOWNLOAD intent that starts the cache service.
			case DOWNLOAD_MENU_ITEM:
				if (audioCacheService != null)
					audioCacheService.downloadFile(getCurrentUri(), false);
				else {
					Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;

			// Cancel needs a bound cache service; when unbound the entry does nothing.
			case CANCEL_DOWNLOAD_MENU_ITEM:
				if (audioCacheService != null)
					audioCacheService.cancelDownload(getCurrentUri());
				return true;

			case STREAM_MENU_ITEM:
				// Streams regardless of the play mode preference.
				playWithMode(PlayMode.STREAM);
				break;

			case PLAY_MENU_ITEM:
				playWithMode(playMode);
				break;
				
			// Checks the track again since the player may have moved on since the menu was built.
			case PAUSE_MENU_ITEM:
				if (isPlayingCurrentTrack())
					pausePlayback();
				return true;
				
			case STOP_MENU_ITEM:
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP", null, Podcast_1588470328_4fa7e0febe_Episode.this.getApplicationContext(), AudioService.class);
					// (Note that we send the stop intent despite that the playlist may
					// in fact be currently playing in another activity)
					startService(intent);
				}
				return true;
				
			// Rewind acts only when the service holds this playlist: the player seeks to 0, the
			// stored progress of the playlist's current item is zeroed, and the bar is reset only
			// when that item is also the shown track.
			case REWIND_MENU_ITEM:
				if (isServicePlayingPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getCurrentItem();
							if (audioItem != null)
								audioCacheService.setProgress2(audioItem.uri, 0);
						}
					}
					if (getSeekBar() != null)
						if (isPlayingCurrentTrack()) {
	    					seekBar.setProgress(0);
	    					setCurrentTime("0:00");
						}
				}
				return true;
				
			// Delete goes through the bound service or, when unbound, as a DELETE intent; the
			// DELETED broadcast then updates the screen.
			case DELETE_MENU_ITEM:
				if (audioCacheService != null)
					audioCacheService.deleteFile(getCurrentUri());
				else {
					Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;

			default:
				return super.onContextItemSelected(item);
		}
		// analytics
		getActivityTitleForAnalytics();
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast_1588470328_4fa7e0febe");
		return true;
	}
	
	/**
	 * Inflates the options menu and keeps the go-to-track, download, cancel and delete items for
	 * the visibility updaters.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// Value 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, putting share on the toolbar with the share
		// icon; with shareEnabled false the item is removed instead.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
    		if (item != null) item.setShowAsAction(2);
			if (item != null) {
	    		item.setShowAsAction(2);
	    		item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
			menu.removeItem(R.id.share);

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Share and preferences leave the switch by break to the common startActivity; every other
	 * case returns directly, so i is always assigned when startActivity runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent i;
		
		switch (item.getItemId()) {
			case R.id.download:
				if (audioCacheService != null)
					audioCacheService.downloadFile(getCurrentUri(), false);
				else {
					Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;

			case R.id.cancel_download:
				if (audioCacheService != null)
					audioCacheService.cancelDownload(getCurrentUri());
				return true;

			case R.id.delete:
				if (audioCacheService != null)
					audioCacheService.deleteFile(getCurrentUri());
				else {
					Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;
			
			// Same rewind rule as the context menu: only when the service holds this playlist.
			case R.id.rewind:
				if (isServicePlayingPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getCurrentItem();
							if (audioItem != null)
								audioCacheService.setProgress2(audioItem.uri, 0);
						}
					}
					if (getSeekBar() != null)
						if (isPlayingCurrentTrack()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
				}
				return true;
				
			case R.id.stop:
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.STOP", null, Podcast_1588470328_4fa7e0febe_Episode.this.getApplicationContext(), AudioService.class);
					// (Note that we send the stop intent despite that the playlist may
					// in fact be currently playing in another activity)
					startService(intent);
				}
				return true;

			// Jumps to the playlist's current track; without a playlist it shows
			// error_no_playlist, and with a current index of -1 it shows no_current_track.
			case R.id.goto_current_track:
				{
					int resourceId = R.string.error_no_playlist;
					if (playlist != null) {
						int currentIndex = playlist.getCurrentIndex();
						if (currentIndex != -1) {
							showTrack(currentIndex);
							return true;
						}
						else
							resourceId = R.string.no_current_track;
					}
					Toast.makeText(Podcast_1588470328_4fa7e0febe_Episode.this, resourceId, Toast.LENGTH_LONG).show();
				}
				return true;
				
			case R.id.share:
				{
        			String shareText = "";
        			// Builds "title (artist, album, date) uri" from whatever parts exist; for
        			// title "Ep 1", artist "A", no album and a date that fails to parse it gives
        			// "Ep 1 (A) " followed by the URI. An unparsable date alone gives "Ep 1 () ".
        			// Without a playlist the screen title is shared instead.
        			String listenStr = getTitle().toString();
        			
        			if (playlist != null) {
        				AudioItem audioItem = playlist.getItem(trackIndex);
        				if (audioItem != null) {
        					String trackDisplayTitle = audioItem.title;
        					
        					String artistName = audioItem.artist;
        					String albumName = audioItem.album;
        					String albumDate = audioItem.date;
        					boolean hasArtist = (artistName != null) && (artistName.length() > 0);
        					boolean hasAlbum = (albumName != null) && (albumName.length() > 0);
        					boolean hasDate = (albumDate != null) && (albumDate.length() > 0);
        					
        					if (hasArtist || hasAlbum || hasDate) {
	        					String artistAndAlbum = trackDisplayTitle + " (";
	        					if (hasArtist) {
	        						artistAndAlbum += artistName;
	        						if (hasAlbum)
	        							artistAndAlbum += ", " + albumName;
	        						if (hasDate) {
	        							Date parsedDate = DateParser.parse(albumDate);
	        							if (parsedDate != null)
	        								artistAndAlbum += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        						}
	        					}
	        					else if (hasAlbum) {
	        						artistAndAlbum += albumName;
	        						if (hasDate) {
	        							Date parsedDate = DateParser.parse(albumDate);
	        							if (parsedDate != null)
	        								artistAndAlbum += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        						}
	        					}
	        					else if (hasDate) {
	        						Date parsedDate = DateParser.parse(albumDate);
	        						if (parsedDate != null)
	            						artistAndAlbum += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        					}
	        					artistAndAlbum += ")";
	        					trackDisplayTitle = artistAndAlbum;
        					}
        					
        					trackDisplayTitle += " ";
        					
        					shareText = trackDisplayTitle + audioItem.uri;
        				}
        				// With a playlist but no item at trackIndex the shared text becomes empty.
        				listenStr = shareText;
        			}
        			
					// share playback
			        i = new Intent(android.content.Intent.ACTION_SEND);
			        i.setType("text/plain");
					// Wrapped in the listening_to string and sent as plain text through
					// ACTION_SEND.
					i.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, listenStr));
				}
				break;
				
			case R.id.preferences:
				// open the preferences activity
				i = new Intent(this, PodcastPreferences.class);
				break;
				
			default:
				return super.onOptionsItemSelected(item);
		}
		
		// Starts either the share target or the preferences screen, whichever case assigned i.
		startActivity(i);
		return true;
	}

	/**
	 * View references found lazily through findViewById; onStop clears seekBar, and
	 * setupSeekAndProgress looks it up again on every call.
	 */
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private TextView timeCurrentView;
	private TextView timeTotalView;
	
	/**
	 * Next visibility for the current-time label, flipped on every blink tick.
	 */
	private boolean blinkVisible;
	
	/**
	 * Each timer tick toggles the current-time label, so it blinks while the timer runs; ticks
	 * before the label has been found change nothing.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
        {
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
        }
	});
	
	/**
	 * Starts the blink timer; the paused branches call it so a paused position flashes.
	 */
	private void stopBlink()
	{
		if (blinkTimer != null)
			blinkTimer.start();
	}
	
	/**
	 * Stops the blink timer and forces the label visible; when the label has not been found yet
	 * nothing happens and the timer keeps running.
	 */
	private void startBlink()
	{
		if (blinkTimer != null) {
			if (timeCurrentView != null) {
				blinkTimer.stop();
				timeCurrentView.setVisibility(View.VISIBLE); // leave the time visible when the timer stops
			}
		}
	}
	
	/**
	 * True shows pause, hides play and makes a tap on the buttons area pause; false does the
	 * opposite. Callers pass whether the service is playing.
	 */
	private void setPlayPauseVisible(boolean isPaused)
	{
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		
		if (buttonsView != null)
		    buttonsView.setOnClickListener(isPaused ? pauseClickListener : playClickListener);

		if (playButton != null)
			playButton.setVisibility(isPaused ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(isPaused ? View.VISIBLE : View.GONE);
	}

	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Returns 0 when no seek bar is found.
	 */
	private int getSeekProgress()
	{
		int progress = 0;
		if (getSeekBar() != null)
			progress = seekBar.getProgress();
		return progress;
	}

	private void setCurrentTime(String timeString) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(timeString);
	}
	
	private void setTotalTime(String timeString) {
		if (timeTotalView == null)
			timeTotalView = (TextView)findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(timeString);
	}

    /**
     * Same mapping as onPlayerStateChanged, but reads the state straight from the bound service
     * and does not check that the service is on this track.
     */
    private void refreshPlayerState() {
    	if (audioService != null) {
    		setPlayPauseVisible(audioService.isPlaying());
    		AudioService.PlayerState state = audioService.getState();
    		if (state == AudioService.PlayerState.Playing) {
    			setupSeekAndProgress();
    			startBlink();
    			updateCacheStatusView(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));
    		}
    		else if (state == AudioService.PlayerState.Paused) {
    			stopBlink();
    			updateCacheStatusView(CacheItem.CacheState.PAUSED);
    		}
    		else if (state == AudioService.PlayerState.Stopped) {
    			resetSeekBar();
    			startBlink();
    			updateCacheStatusView(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));
    		}
    		else if (state == AudioService.PlayerState.Preparing) {
    			startBlink();
    			if (playlist != null) {
    				AudioItem item = playlist.getItem(trackIndex);
    				if ((item != null) && item.isCacheable()) { // ignore caching for other kinds of audio items when displaying status
        				if ((audioCacheService == null) || !audioCacheService.hasCachedFile(item.uri)) {
          					setStatusMessage(getString(R.string.buffering));
        				}
    				}
    			}
    		}
    	}
	}
    
    /**
     * Reposts itself every 1000 ms while the service is playing, moving the bar only when the
     * service is on this track; once the player pauses or stops it stops reposting. A position of
     * 0 or less shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
    		if (seekBar != null && audioService != null) {
    		    if (audioService.isPlaying() || audioService.isPaused()) {
    	    		boolean servicePlayingPlaylist = (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
    	    		boolean servicePlayingCurrentTrack = servicePlayingPlaylist && (audioService.currentTrackIndex == trackIndex);
    		    	if (servicePlayingCurrentTrack) {
        	        	int position = audioService.getCurrentPosition();
        	        	if (position > 0) {
        	                seekBar.setProgress(position);
        	                setCurrentTime(TimeFormatter.formatPosition(position));
        	        	}
        	        	else {
        	                seekBar.setProgress(0);
        	                setCurrentTime("0:00");
        	        	}
    		    	}

    		    	if (audioService.isPlaying())
    		    		seekBar.postDelayed(progressUpdater, 1000);
    		    }
        	}
        }
    };
    
    /**
     * Always looks the bar up again. With the service prepared on this track, maximum and position
     * come from the player and the one-second updater starts while playing; otherwise the bar
     * shows the cache's stored position. The change listener and the button state are set only
     * while a service is bound.
     */
    private void setupSeekAndProgress()
	{
    	// set up seek position and duration
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
        	if (audioService != null) {
        		boolean servicePlayingPlaylist = (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
        		boolean servicePlayingCurrentTrack = servicePlayingPlaylist && (audioService.currentTrackIndex == trackIndex);
        		if (audioService.isPrepared() && servicePlayingCurrentTrack) {
                    seekBar.setMax(audioService.getDuration());
                    int progress = audioService.getCurrentPosition();
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatPosition(progress));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    // A duration of 0 or less shows 0:00 as the total.
                    setTotalTime(duration > 0 ? TimeFormatter.formatPosition(duration) : "0:00");
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
            	}
    			else {
    	        	// Without a cache service or item the bar goes to 0 but the time label keeps
    	        	// its text.
    	        	AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;

    	        	if ((audioCacheService != null) && (item != null)) {
	        			int progress = audioCacheService.getProgress(item.uri);
	        			if (progress > 0) {
							seekBar.setProgress(progress);
							setCurrentTime(TimeFormatter.formatPosition(progress));
						}
	                    else {
	                    	seekBar.setProgress(0);
	    					setCurrentTime("0:00");
	                    }
	                }
	                else {
	                    seekBar.setProgress(0);
	        		}
    			}
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                	@Override
                	public void onProgressChanged(SeekBar seekBar, int progress,
                			boolean fromUser) {
                		// User drags seek the player only when it is on this track; otherwise they
                		// only move the stored start point, which playWithMode later sends as
                		// SEEK_TO. Changes made from code, such as the updater's, are ignored.
                		if (fromUser) {
                			if (audioService != null) {
    	                		boolean servicePlayingPlaylist = (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
    	        		        boolean servicePlayingCurrentTrack = servicePlayingPlaylist && (audioService.currentTrackIndex == trackIndex);
    	        		        if (servicePlayingCurrentTrack) {
        	                        audioService.seekTo(progress);
    	        		        }
    	        		        setCurrentTime(TimeFormatter.formatPosition(progress));
    	        		        if (audioCacheService != null)
    	        		        	audioCacheService.setProgress2(getCurrentUri(), progress);
	                		}
                			
                		}
                	}
                	public void onStartTrackingTouch(SeekBar seekBar) {}
                	public void onStopTrackingTouch(SeekBar seekBar) {}

                });
        		
		        // Pause is shown only when the service is playing and on this very track.
		        setPlayPauseVisible(audioService.isPlaying() && servicePlayingCurrentTrack);
        	}
        }
	}
	
    /**
     * Resets the bar and the time label to the start, looking the bar up if it is not held.
     */
    private void resetSeekBar()
	{
    	if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
	}
    
	@Override
	protected String getActivityTitleForAnalytics() {
		// Analytics title comes from this podcast's activity title string.
		return getString(R.string.Podcast_1588470328_4fa7e0febe_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}
}
