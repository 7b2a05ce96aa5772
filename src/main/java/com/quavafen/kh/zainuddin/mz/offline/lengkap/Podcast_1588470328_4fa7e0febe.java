/*
 * Shows a podcast's episode list in a RecyclerView and drives playback and downloads through two
 * bound services, AudioService for playing and AudioCacheService for downloads and saved
 * positions. onStart binds both services and registers four local broadcast receivers. onStop
 * saves, cancels the sync task, unbinds and unregisters, so the service references are usable only
 * between those two calls. The playlist is built directly from resource arrays, or, when it is
 * expandable, requested from the playlist manager service, whose broadcasts then install it in the
 * adapter and hand it to the player. Menu choices become intents to the services, and
 * CacheSyncTask reconciles per-track cache states with files on disk and with the player in the
 * background.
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
import android.media.RingtoneManager;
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
import android.support.v4.view.MenuItemCompat;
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

public class Podcast_1588470328_4fa7e0febe extends AndromoActivity implements
		View.OnClickListener,
		EpisodeListeners.OnEpisodeClickListener, EpisodeListeners.OnEpisodeContextMenuListener, EpisodeAdapter.OnPlaylistChangeListener, EpisodeAdapter.OnCacheChangeListener{

	// Preferences
	private static boolean showDownloadOptions = true;

	// Parent activity support
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	
	// Private members
	int themeIndex = -1;
	/**
	 * Obtained in onCreate. All four receivers register on it, so they only hear broadcasts sent
	 * inside this app process.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Request code 1, 2 or 3 (the ringtone type groups) while a permission dialog or the system
	 * settings screen is open, and -1 when nothing is pending. With pendingPermissionIndex, the
	 * track's playlist position, it carries the choice across to onRequestPermissionsResult or
	 * onActivityResult.
	 */
	private int pendingPermissionRequest = -1;
	private int pendingPermissionIndex = -1;
	/**
	 * Re-read from PodcastPreferences on every onStart, so a change made on the preferences screen
	 * applies when this screen returns.
	 */
	private PlayMode playbackMode = PlayMode.STREAM;
	/**
	 * Non-null from playerConnection's onServiceConnected until onDestroy. Every use first checks
	 * it for null, because binding is asynchronous.
	 */
	private AudioService audioService;
	private Toast toast = null;
	private int lastStatusFlags = -536870913;
	private int defaultStatusFlags = -536870913;
	/**
	 * serviceBindRequested stops onStart from issuing a second bind while the first connection is
	 * still pending. onStop resets both flags after unbinding.
	 */
	private boolean serviceBound = false, serviceBindRequested = false;
	/**
	 * Gates for the three ringtone-type context menu groups. A group does nothing when its flag is
	 * false, although onContextItemSelected still reports the item as handled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean alarmAllowed = false;
	private boolean notificationAllowed = false;
	/**
	 * Gates both the share entry added in onPopulateContextMenu and the handling of group 4 in
	 * onContextItemSelected.
	 */
	private boolean shareEnabled = false;
	/**
	 * When true, onCreateOptionsMenu pins the share action to the toolbar. Otherwise it removes
	 * that action from the menu.
	 */
	private boolean shareMenuVisible = false;
	/**
	 * Flipped on every blink tick, so two ticks make one hidden-then-shown cycle of the
	 * elapsed-time label.
	 */
	private boolean blinkVisible = false;
	/**
	 * Same bind-once pattern as serviceBound and serviceBindRequested, applied to
	 * AudioCacheService.
	 */
	private boolean cacheBound, cacheBindRequested;
	/**
	 * Created on the main thread with the activity. Metadata callbacks post to it so that dialog
	 * and view work runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	private AudioCacheService audioCacheService;
	/**
	 * Holds the most recent sync only. Each service connection and each LOADED cache broadcast
	 * replaces it with a new task, and onStop cancels whichever one it holds at that moment.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Rotation of the default display, captured once in onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Position taken from the launching intent's "AutoPlayTrack" extra, or -1 when there is none.
	 * It is consumed once, by onServiceConnected or by refreshAdapter, whichever first has both a
	 * playlist and a player.
	 */
	private int pendingAutoPlayTrack = -1;
	private Playlist playlist;
	/**
	 * Request to start the top track. It has lower priority than pendingAutoPlayTrack and is
	 * cleared once acted on.
	 */
	private boolean autoPlayPending;
	/**
	 * True when the resource arrays say the playlist must be expanded by the playlist manager. It
	 * decides whether the playlist is loaded, saved and refreshed through that service.
	 */
	private boolean playlistExpandable;
	/**
	 * Refresh action item, or null when onCreateOptionsMenu removed it because refreshNeeded was
	 * false.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * refreshAnimating records a refresh animation requested before the menu existed.
	 * refreshNeeded keeps the refresh action in the menu. retainingConfig is set when the
	 * configuration instance is retained and cleared in onPause.
	 */
	private boolean refreshAnimating, refreshNeeded, retainingConfig;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private CacheController pendingFetch;
	/**
	 * Last toolbar color reported by onToolbarSwatchReady, ignoring the -1 value.
	 */
	private int toolbarColor;
	/**
	 * Last status or error text shown in the title view. It is kept across recreation through
	 * STATUS_TEXT_KEY.
	 */
	private String statusText;

	// Views
	private TextView timeCurrentView;
	/**
	 * Found lazily by setStatusText. onStop and playTrackAt null it so the next update looks it up
	 * again in the current layout.
	 */
	private TextView trackTitleView;
	/**
	 * Cleared in onStop. progressUpdater and the position broadcast skip their update while it is
	 * null.
	 */
	private SeekBar seekBar;
	/**
	 * Episode list. The adapter is created lazily by refreshAdapter, so code reading getAdapter()
	 * must allow null.
	 */
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	
	// Receivers
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Each receiver field is non-null exactly while that receiver is registered, from onStart to
	 * onStop.
	 */
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * On connect, it makes the player and this activity share one playlist. A player with no
	 * playlist, or an empty one, is given this one. A player already holding an equivalent
	 * playlist has its instance adopted here, so the player's current index and state show
	 * directly in this list. Afterwards it syncs cache states, runs any pending autoplay and
	 * rebuilds the menu.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder binder) {
			// The binder exposes the service through a reference whose get() may yield null, which
			// is why audioService is null-checked below.
			ServiceBinder mLocalBinder = (ServiceBinder) binder;
			audioService = (AudioService) mLocalBinder.service.get();
			serviceBound = true;
			
			// Make sure the player uses this playlist
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// Taking over an empty player is safe because nothing else is queued there.
				// autoplay and player type 2 are set on the player together with the playlist.
				if (servicePlaylist == null || servicePlaylist.count() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				} else if (playlist.isSameAs(servicePlaylist)) {
					// The player already holds this playlist, so use its copy
					playlist = servicePlaylist;
					audioService.playerType = 2;
					audioService.setAutoPlay(true);

					EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}

				// Ensure that button status is correct (playing/paused/stopped)
				cacheSyncTask = new CacheSyncTask();
				// The sync also needs the cache service. If that is not bound yet, the task
				// returns false and the list is not redrawn.
				if (cacheSyncTask != null){
					cacheSyncTask.execute();
				}

				// An explicit track from the launching intent wins over the top-track request.
				// Both flags are cleared so each request plays once.
				if (pendingAutoPlayTrack >= 0) {
					// Play the requested track directly
					playTrackAt(pendingAutoPlayTrack);					
					pendingAutoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					// Starts the track at the top of the list playing
					playTrackAt(0);
					autoPlayPending = false;
				}
			}
			// The visibility of goto_current_track depends on audioService, so the options menu is
			// rebuilt.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared. audioService keeps its old reference until onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * On connect, loads the shared cache index and then this podcast's own cache index, gives the
	 * service to the adapter for download progress, and runs a sync so the download icons match
	 * the files on disk.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder binder) {
			ServiceBinder mLocalBinder = (ServiceBinder) binder;
			audioCacheService = (AudioCacheService) mLocalBinder.service.get();
			cacheBound = true;

			// Both file names are the same ones AudioCacheServiceReceiver checks for in LOADED
			// broadcasts, and onStart reloads the same pair when the service is already bound.
			audioCacheService.loadSharedCacheFile("audio_cache.dat");
			audioCacheService.loadCacheFile("Podcast_1588470328_4fa7e0febe_cache.dat");

			// If the player is playing this playlist, let it know
			if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}

			// Update list with download status info
			EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheService(audioCacheService);
			}

			// Ensure that download status icons are correct
			cacheSyncTask = new CacheSyncTask();
			if (cacheSyncTask != null){
				cacheSyncTask.execute();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Dropping the adapter's cache service stops it from polling download progress against
			// a service that is gone.
			cacheBound = false;

			pendingFetch = null;
			EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				// Stop updating fetch progress
				adapter.setCacheService(null);
			}
		}
	};
	
	//
	// Timer for blinking time bar
	//
	private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
		// Each tick toggles the elapsed-time label, making it blink. It does nothing until the
		// label view has been found.
		@Override
		public void run() {
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	//
	// Seek bar progress
	//
	private Runnable progressUpdater = new Runnable() {	
		
	    // Copies the player's position into the seek bar and the time label. It reposts itself
	    // every 1000 ms only while the player is playing, so the updates stop once playback stops
	    // or the seek bar is released in onStop.
	    public void run() {
	    	
	    	if (audioService != null) {
	    		
		    	if (seekBar != null) {
		    		int currentTime = audioService.getCurrentTime();
		    		// A position of -1 means the player has no current time, so the label shows
		    		// "0:00".
		    		if (currentTime != -1) {
		    			seekBar.setProgress(currentTime);
		    			
		    			if (timeCurrentView == null)
		    				timeCurrentView = (TextView) findViewById(R.id.time_current);
		    			if (timeCurrentView != null)
		    				timeCurrentView.setText(TimeFormatter.format(currentTime));
		    		} else {
		    			// The seek bar receives -1 here, and ProgressBar constrains a progress
		    			// value to its range, so the bar shows its start.
		    			seekBar.setProgress(currentTime);

		    			if (timeCurrentView == null)
		    				timeCurrentView = (TextView) findViewById(R.id.time_current);
		    			if (timeCurrentView != null)
		    				timeCurrentView.setText("0:00");
		    		}
		    		
		    		if (audioService.isPlaying()) {
		    			seekBar.postDelayed(this, 1000);
		    		}
		    	}
	    	}
	    }
	};

	/**
	 * Wraps buildPlayIntent in a service PendingIntent. With flags 0, an existing PendingIntent
	 * with the same request code and an equal intent (extras do not count) is returned unchanged,
	 * with its old extras. Callers pass IdGenerator.next() so that each track gets its own.
	 */
	static PendingIntent createPlayPendingIntent(Context context,
														Playlist playlist, int trackIndex, String itemTitle, int requestCode) {
		Intent playIntent = buildPlayIntent(context, playlist, trackIndex, itemTitle);
		PendingIntent pi = PendingIntent.getService(context, requestCode, playIntent, 0);
		return pi;
	}

	/**
	 * Builds the PLAY intent for AudioService with the track index, player type 2, the playlist id
	 * and the manager's action prefix. It also nests a PendingIntent that asks the playlist
	 * manager to load the saved playlist JSON, so the service can rebuild the playlist itself when
	 * it does not hold it.
	 */
	private static Intent buildPlayIntent(Context context,
			Playlist playlist, int trackIndex, String itemTitle) {
		
		Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1588470328_4fa7e0febe_PlaylistManager.getActionPrefix());
		// The title extra is omitted for a null or empty title.
		if (itemTitle != null && !itemTitle.isEmpty()) {
			intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TITLE", itemTitle);
		}

		// Intent that lets the service load this playlist
		Intent loadIntent = Podcast_1588470328_4fa7e0febe_PlaylistManager.createLoadIntent(
				context, "Podcast_1588470328_4fa7e0febe_playlist.json");
		// The nested load intent gets its own request code from IdGenerator, so it is not merged
		// with another pending load intent.
		intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(
				context, IdGenerator.next(), loadIntent, 0));

		return intent;
	}

	/**
	 * Builds share text from an item's tags. For example, title "Ep 1", album "A", artist "B" and
	 * a year give "Ep 1 (A, B, <formatted date>) <uri>" inside the listening_to string. With only
	 * a year there is no leading comma. An item without a title yields just its uri, and a null
	 * item yields an empty name.
	 */
	private String buildItemTitle(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							// The year string goes through DateParser and is shown as an
							// abbreviated date formatted for the device locale.
							Date date = DateParser.parse(year);
							title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							Date date = DateParser.parse(year);
							title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasYear) {
						Date date = DateParser.parse(year);
						title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					title += ")";
				}
				// The title is non-empty at this point, so a space always separates it from the
				// uri.
				if (title.length() > 0) {
					title += " ";
				}
				title += item.uri;
				nowPlaying = title;
			} else {
				String url = item.uri;
				if (url != null && url.length() > 0) {
					nowPlaying = item.uri;
				}
			}
		}
		// The listening_to string resource supplies the surrounding wording around nowPlaying.
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Handles the transport buttons. Play hands the player this playlist and sends PLAY with the
	 * playlist's current index, or 0 when there is no playlist. Pause and stop just send their
	 * action. Prev and next go through the player when it holds this playlist, and otherwise move
	 * this playlist's own index and redraw the list. Repeat cycles through the repeat modes.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					// The action string and the target class both come from the bound service
					// instance, so the intent reaches that same service.
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
					// Records a Play event with fixed category, action and label, the same triple
					// used for the context menu play paths.
					Analytics.logEvent("Podcast", "Play", "Podcast_1588470328_4fa7e0febe");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When another playlist, or none, is in the player, only the local selection moves
				// and no audio is started.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat) {
				// A null playlist or repeat mode counts as OFF. The cycle is OFF, then ONE_TRACK,
				// then ALL_TRACKS, then back to OFF, with setRepeatMode applying each step and
				// showing its tip.
				Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
						? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						return;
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
     * Each context menu item carries the action in its group id and the playlist position in its
     * item id, matching how onPopulateContextMenu calls menu.add(group, position, ...). The first
     * switch covers ringtone types, share and details, and the second covers download and
     * playback. An item id of -1, or an unmatched group, falls through to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent intent;
        AudioItem audioItem;

    	int groupId = item.getGroupId();
        int selected = item.getItemId();
        if (selected != -1) {
            switch (groupId) {
				// Ringtone types need two grants. When system settings are already writable, the
				// code goes straight to the storage permission. Otherwise the user is sent to the
				// write-settings screen first, and onActivityResult continues from there with the
				// remembered code and position.
				case 1: // Ringtone
					if (ringtoneAllowed) {
						if (canWriteSettings()) {
							ensureWriteStoragePermission(1, selected);
						} else {
							ensureWriteSettingsPermission(1, selected);
						}
					}
					return true;
				case 2: // Notification sound
					if (alarmAllowed) {
						if (canWriteSettings()) {
							ensureWriteStoragePermission(2, selected);
						} else {
							ensureWriteSettingsPermission(2, selected);
						}
					}
					return true;
				case 3: // Alarm sound
					if (notificationAllowed) {
						if (canWriteSettings()) {
							ensureWriteStoragePermission(3, selected);
						} else {
							ensureWriteSettingsPermission(3, selected);
						}
					}
					return true;
				// Shares text built by buildItemTitle. If that text is somehow empty, the share
				// text names the app instead. A missing item or playlist shows a toast and starts
				// nothing.
				case 4: // Share
					if (shareEnabled) {
						intent = null;
						String title = "";
						if (playlist != null) {
							AudioItem trackItem = playlist.getItem(selected);
							if (trackItem != null) {
								title = buildItemTitle(trackItem);
								if (title.length() == 0) {
									title = getString(R.string.listening_to, ActivityKeys.getAppName(this, themeIndex));
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					return true;
				// Stores the item and opens wait dialog 3. onPrepareDialog for id 3 then starts
				// the metadata load for pendingTrackItem.
				case 6: // Show details of file
					if (playlist != null) {
						audioItem = playlist.getItem(selected);
						if (audioItem != null) {
							pendingTrackItem = audioItem;
							showDialog(3);
						}
					}
					return true;
				default:
			}
        	switch (groupId) {
        	
				// Applies only to remote, non-live items. When the cache service is bound it is
				// called directly. Otherwise an explicit DOWNLOAD intent carries the uri, the
				// autoplay flag and the play PendingIntent, so the request still works before
				// binding completes.
				case 11: // Download and play file
					if (playlist != null) {
						audioItem = playlist.getItem(selected);
						if (audioItem != null) {
							if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
								int id = IdGenerator.next();
								PendingIntent playIntent = createPlayPendingIntent(this, playlist, selected, audioItem.title, id);
								if (playIntent != null) {
									if (audioCacheService != null) {

										audioCacheService.downloadAndPlay(audioItem.uri, false, true, playIntent);

									} else {
										String tag = audioItem.uri;
										intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", tag);
										intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", true);
										intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", playIntent);
										startService(intent);
									}
									getEventName();
									getActivityTitleForAnalytics();
									Analytics.logEvent("Podcast", "Play", "Podcast_1588470328_4fa7e0febe");
								} else {
									Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					return true;
				// Same two paths as download-and-play, but with autoplay false and no play intent.
				case 12: // Download file
					if (playlist != null) {
						audioItem = playlist.getItem(selected);
						if (audioItem != null) {
							if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.uri, false);
								} else {
									String tag = audioItem.uri;
									intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", tag);
									intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					return true;
				// Cancelling needs the bound service. There is no intent fallback here, so nothing
				// happens while it is unbound.
				case 13: // Cancel download
					if (playlist != null && audioCacheService != null) {
						audioItem = playlist.getItem(selected);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
					return true;
				// Stream and Play share one path. playTrackAt resumes from the saved position when
				// the cache service has one.
				case 14: // Stream
				case 15: // Play
					playTrackAt(selected);
					getEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Podcast", "Play", "Podcast_1588470328_4fa7e0febe");
					return true;
				case 16: // Pause
					if (audioService != null && playlist != null) {
						// Pause and stop act only when the chosen row is the player's current
						// track in this same playlist. Otherwise the action would reach some other
						// track.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selected)) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					return true;
				case 17: // Stop
					if (audioService != null && playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selected)) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					return true;
				// For the current track, the player seeks to 0 and the saved position is reset.
				// For any other track, only the saved position is reset, which needs the cache
				// service. The list is redrawn only when one of these happened, so its rewind
				// entry and progress update.
				case 18: // Rewind
					if (audioService != null && playlist != null) {
						boolean handled = false;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selected)) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setLastPosition(playlist.getUri(selected), 0);
							}
							
							handled = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setLastPosition(playlist.getUri(selected), 0);
								handled = true;
							}
						}
						
						if (handled) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					return true;
				// Deletes the cached file for the item, through the bound service or through an
				// explicit DELETE intent when unbound.
				case 19: // Delete file
					if (playlist != null) {
						audioItem = playlist.getItem(selected);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.delete(audioItem.uri);
							} else {
								String tag = audioItem.uri;
								intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", tag);
								startService(intent);
							}
						}
					}
					return true;
			}
        }
        return super.onContextItemSelected(item);
    }
    
    /**
     * Sets up the list, restores track-info and refresh state from a saved bundle, and reads the
     * autoplay extra. It then either asks the playlist manager to load an expandable playlist or
     * builds a fixed playlist from resource arrays at once. If the manager is already loading, it
     * waits for that broadcast instead of starting another request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1588470328_4fa7e0febe_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Resolved only once. The share fallback later uses it to look up the app name.
		if (themeIndex == -1) {
			themeIndex = ActivityKeys.getThemeIndex(this);
		}

		Intent intent;
		boolean showingTrackInfo;
		// The local showingTrackInfo also becomes true when a metadata fetch was in progress, so a
		// restored wait dialog also counts when the cache age is chosen below.
		if (savedInstanceState != null) {

			// Retrieve track info save state if available
			this.showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACKINFO_KEY);
			showingTrackInfo = this.showingTrackInfo;
			lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_KEY);
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(TRACK_ITEM_KEY);
			if (pendingTrackItem != null) {
				showingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setStatusText(statusText);
			}
			refreshAnimating = savedInstanceState.getBoolean(START_REFRESH_KEY);
			refreshNeeded = savedInstanceState.getBoolean(REFRESH_NEEDED_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
		} else {
			showingTrackInfo = false;
		}

		intent = getIntent();
		if (intent != null) {
			// -1 means no track was requested, which leaves autoplay to autoPlayPending.
			pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;
		// Skipped while the manager is busy, so a recreated activity does not send a second load
		// request. The broadcast from the running request supplies the playlist instead.
		if (!Podcast_1588470328_4fa7e0febe_PlaylistManager.isLoading(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1588470328_4fa7e0febe_track_types, R.array.Podcast_1588470328_4fa7e0febe_track_files);
			// The saved playlist is accepted if it is up to 86400000 ms old (24 × 60 × 60 × 1000,
			// one day). While track info is being shown, or was being fetched, a max age of 0 is
			// passed instead. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
			// broadcast.
			if (playlistExpandable) {
				refreshNeeded = true;
				
				// Load the saved playlist, accepting one up to a day old unless track info is being shown
				long lastTime = !this.showingTrackInfo && !showingTrackInfo ? 86400000L : 0L;

				// Try loading the expandable playlist if it's available
				loadPlaylist(lastTime);
				
			} else {
				// Fixed playlists are built synchronously from the four resource arrays: files,
				// titles, descriptions and types. They get manual expansion, repeat OFF and the
				// Episode detail screen as the item target.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1588470328_4fa7e0febe/podcast_playlist_54";
				Playlist.PlaylistExpander configuredExpander = expander.loadTracks(this,
						R.array.Podcast_1588470328_4fa7e0febe_track_files,
						R.array.Podcast_1588470328_4fa7e0febe_track_titles,
						R.array.Podcast_1588470328_4fa7e0febe_track_descriptions,
						R.array.Podcast_1588470328_4fa7e0febe_track_types);
				configuredExpander.expandMode = Playlist.ExpandMode.MANUAL;
				configuredExpander.shuffleMode = getShuffleMode();
				configuredExpander.repeatMode = Playlist.RepeatMode.OFF;
				configuredExpander.detailActivityClassName = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe_Episode";
				playlist = configuredExpander.build();
				refreshAdapter();
			}
		} else {
			// On a fresh start the flags are computed here. On recreation they were already
			// restored from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1588470328_4fa7e0febe_track_types, R.array.Podcast_1588470328_4fa7e0febe_track_files);
				refreshNeeded = playlistExpandable;
			}

			// Shows the refresh animation, or defers it until the menu exists, while an expansion
			// is still running.
			if (Podcast_1588470328_4fa7e0febe_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Make hardware buttons adjust volume media stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The same content ad load is repeated in onDelayedAdLoad.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);
		// Get the current display rotation
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// getDefaultDisplay can return null, so the rotation keeps its -1 default in that case.
		if (display != null) {
			displayRotation = display.getRotation();
		}

    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
    	switch (id) {
    		// Id 2 is the track info dialog. Its inflated view is kept in trackInfoView so that
    		// onPrepareDialog can fill it each time it is shown. OK and cancel both clear
    		// showingTrackInfo, so it is not restored after recreation.
    		case 2:
    			LayoutInflater factory = LayoutInflater.from(this);
    			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
    			
    			// Build the dialog
	    		dialog = (new AlertDialog.Builder(this)
	            	.setTitle(R.string.track_info_dialog_title)
	            	.setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	showingTrackInfo = false;
	                    }
	                })
	                .setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    @Override
	                    public void onCancel(DialogInterface dialog) {
	                    	showingTrackInfo = false;
	                    }
	    			})
	    			.create());
	    		break;
    		// Id 3 is the indeterminate wait shown while metadata loads. Cancelling it interrupts
    		// the running loader.
    		case 3:
    			ProgressDialog progressDialog = new ProgressDialog(this);
    			progressDialog.setMessage(getString(R.string.getting_track_info));
    			progressDialog.setIndeterminate(true);
    			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// Acts only while a loader is still running. removeDialog discards the
						// managed dialog rather than just hiding it.
						if (metadataTask != null) {
							metadataTask.cancel(true);
							metadataTask = null;
							pendingTrackItem = null;
							removeDialog(3);
						}
					}
				});
    			dialog = progressDialog;
    			break;
    		default:
    			dialog = super.onCreateDialog(id);
    	}
        return dialog;
	}
    
	/**
	 * Shows the share action pinned to the toolbar when shareMenuVisible is set, and removes it
	 * otherwise. The refresh item is kept only when refreshNeeded is set, and any animation
	 * requested before the menu existed is started now that the item is available.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuVisible) {
        	MenuItem item = menu.findItem(R.id.share);
        	if (item != null) {
        		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        		if (item != null) {
    	        	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	        	item.setIcon(R.drawable.ic_share_black_24dp);
    	        }
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
		// refreshMenuItem must be captured before startRefreshAnimation can expand it. Otherwise
		// that method only records refreshAnimating.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshAnimating) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
    	super.onDelayedAdLoad();

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);
	}
	
	/**
	 * Cancelling the loader with interruption stops its callback from showing dialogs on a
	 * destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrackItem = null;

		// Clear references to anything that may have this activity as a context.
		audioService = null;

		super.onDestroy();
	}

	/**
	 * Returns true for items it handles. Repeat items count as handled only when a playlist
	 * exists. The shuffle items and unknown ids return false, so super.onOptionsItemSelected gets
	 * them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		Playlist.RepeatMode repeatMode;
		Intent intent;
		boolean handled = true;

		switch (item.getItemId()) {
			// Opens the current episode only when the player holds this playlist and a track is
			// selected. Otherwise a toast explains that there is no current track.
			case R.id.goto_current_track: {
				boolean canOpen = false;
				// If we're playing something in this playlist, then open its episode
				if (playlist != null && audioService != null) {
					boolean isThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
					int index = playlist.getCurrentIndex();
					if (isThisPlaylist && index != -1) {
						intent = new Intent(this, Podcast_1588470328_4fa7e0febe_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", index);

						// The playlist is passed through the manager's static holder before the
						// episode screen starts with TRACK_INDEX. FLAG_ACTIVITY_CLEAR_TOP reuses
						// an episode screen that is already in the task.
						Podcast_1588470328_4fa7e0febe_PlaylistManager.setCurrentPlaylist(playlist);

						startActivity(intent);
						canOpen = true;
					}
				}
				
				if (!canOpen) {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			break;

			// Share text is chosen in this order: the player's now-playing text, unless it is
			// empty or equals the no_track string, plus the current item's uri; then the
			// playlist's current item; then the app name.
			case R.id.share:
				String trackTitle = "";
				String title = "";
				if (audioService != null && audioService.isActive()) {
					title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						trackTitle = getString(R.string.listening_to, title);
					}
					AudioItem item1 = audioService.getCurrentItem();
					if (item1 != null) {
						if (trackTitle.length() > 0) {
							trackTitle += " ";
						}
						trackTitle += item1.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					// Reached only when the player is inactive and the playlist has a current
					// index, which is not -1.
					AudioItem item1 = playlist.getCurrentItem();
					trackTitle = buildItemTitle(item1);
				}

				if (trackTitle.length() == 0) {
					trackTitle = getString(R.string.listening_to, ActivityKeys.getAppName(this, themeIndex));
				}
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);

				startActivity(intent);
			break;

			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
			break;

			// Each repeat option applies through setRepeatMode with a null tip, so no toast is
			// shown.
			case R.id.repeat_mode_off:
				handled = false;
				if (playlist != null) {
					repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				handled = false;
				if (playlist != null) {
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				handled = false;
				if (playlist != null) {
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;

			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				handled = false;
			}
			break;

			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				handled = false;
			}
			break;

			case R.id.refresh:
				// The scroll position is saved before the expansion request, so refreshAdapter can
				// restore it when the expanded list arrives.
				savePlaybackState();
				refreshPlaylist();

				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Podcast", "Refresh", "Podcast_1588470328_4fa7e0febe");
				break;

			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			default:
				handled = false;
		}

        return handled || super.onOptionsItemSelected(item);
    }
	
    /**
     * Saves the list scroll position and the playback snapshot on every pause, so onCreate and
     * refreshAdapter can restore them.
     */
    @Override
    public void onPause() {
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
    }
    
	/**
	 * Dialog 2 shows its title and, for each optional field (artist, album, year, stream stats,
	 * description), its heading, divider and text only when the value is non-empty, and hides them
	 * with GONE otherwise. Dialog 3 starts the metadata load suited to the item: live stream
	 * stats, bundled asset or remote file.
	 */
	@Override
    protected void onPrepareDialog (int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			// Filled only while showingTrackInfo is set and the view has been inflated by
			// onCreateDialog.
			if (showingTrackInfo && trackInfoView != null) {
				
				// Set title
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// A missing title falls back to the track_has_no_title string.
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				}
				
				// Show/hide artist
				TextView artistText;
				// The same lookup variables are reused for each field block below, each time with
				// that field's heading, line and text ids.
				View headingLine = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingLine != null) {
						headingLine.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingLine != null) {
						headingLine.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				// Show/hide album
				TextView albumText;
				headingLine = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingLine != null) {
						headingLine.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingLine != null) {
						headingLine.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				// Show/hide year
				TextView yearText;
				headingLine = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingLine != null) {
						headingLine.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingLine != null) {
						headingLine.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				// Show/hide shoutcast
				TextView shoutcastText;
				headingLine = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingLine != null) {
						headingLine.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingLine != null) {
						headingLine.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				// Show/hide description
				TextView descText;
				headingLine = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				descText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingLine != null) {
						headingLine.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					final TextView descTextTmp = descText;
					if (descTextTmp != null) {
						descTextTmp.setText(trackInfoDescription);
						descTextTmp.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scrolling is posted because the text has just been set and the view
							// is not laid out yet. Scrolling now would be clamped to the old
							// content height.
							scrollView.post(new Runnable() { 
								public void run() { 
									scrollView.scrollTo(0, trackInfoScrollY); 
							    } 
							});
						}
					}
				} else {
					if (headingLine != null) {
						headingLine.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (descText != null) {
						descText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			
			// Copied into a final local so the loader callbacks keep the item even after
			// pendingTrackItem is cleared by showTrackInfo or by cancellation.
			final AudioItem trackItemCopy = pendingTrackItem;
			if (trackItemCopy == null) {
				// Nothing to load, so just remove the wait dialog
				if (handler != null) {
					// Removing the dialog from inside its own prepare step is deferred to the next
					// message on the main thread.
					handler.post(new Runnable() {
						public void run() {
							removeDialog(3);
						}
					});
				}
			} else if (trackItemCopy.type.isLiveStream()) {
				// A live stream URL that equals lastBadHtml skips the network fetch and shows the
				// dialog with empty info.
				if (isNewBadHtml(trackItemCopy.uri)) {
					// Load SHOUTcast metadata
					pendingTrackItem = trackItemCopy;
					FetchTask.Listener listener = new FetchTask.Listener() {
						@Override
						public void onFetched(TrackInfo info) {
							showTrackInfo(trackItemCopy, info);
						}
					};
					ShoutcastMetadataLoader shoutcastLoader = new ShoutcastMetadataLoader(listener);
					// metadataTask is recorded before execute, so cancelling the wait dialog can
					// always reach the loader.
					metadataTask = shoutcastLoader;
					shoutcastLoader.execute(trackItemCopy.uri);
					
				} else {
					showTrackInfo(trackItemCopy, TrackInfo.empty());
				}
			} else {
				// Gather file info
				pendingTrackItem = trackItemCopy;
				FetchTask.Listener listener = new FetchTask.Listener() {
					@Override
					public void onFetched(TrackInfo info) {
						showTrackInfo(trackItemCopy, info);
					}
				};
				// Assets are opened with the playlist folder as prefix. For example, folder
				// "audio" and uri "ep1.mp3" open "audio/ep1.mp3", and an empty folder uses the uri
				// as it is.
				boolean trackIsLocal = trackItemCopy.isAsset();
				if (trackIsLocal) {
					LocalAssetMetadataLoader assetLoader = new LocalAssetMetadataLoader(listener);
					metadataTask = assetLoader;
					try {
						String path = trackItemCopy.uri;
						String folder = playlist.folder;
						if (folder != null && !"".equals(folder)) {
							path = folder + "/" + path;
						}
						AssetFileDescriptor fd = getAssets().openFd(path);
						assetLoader.execute(fd);
		
					} catch (IOException e) {
						// If the asset cannot be opened, the fetch state is cleared and the dialog
						// is shown with empty info, posted to the main thread.
						e.printStackTrace();
						metadataTask = null;
						pendingTrackItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								public void run() {
									showTrackInfo(trackItemCopy, TrackInfo.empty());
								}
							});
						}
					}
					
				} else {
					// Remote files are inspected by RemoteMetadataLoader, which reports back
					// through the same listener.
					RemoteMetadataLoader remoteLoader = new RemoteMetadataLoader(listener);
					metadataTask = remoteLoader;
					remoteLoader.execute(trackItemCopy.uri);
				}
			}
		}
	}

	/**
	 * goto_current_track is visible only when the player holds this playlist and a track is
	 * selected. Without a player, or without a playlist, it stays hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;

		item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean visible = false;
			if (playlist != null && audioService != null) {
				visible = playlist.isSameAs(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				if (visible && index != -1) {
					visible = true;
				} else {
					visible = false;
				}
			}
			item.setVisible(visible);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Maps request codes 1, 2 and 3 to ringtone, notification and alarm types. An empty
	 * grantResults array, which is what a cancelled request returns, does nothing. The pending
	 * code and position are cleared in every case, including the default.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneForTrack(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
				}
			} break;
			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneForTrack(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
			} break;
			case 3: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneForTrack(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
				}
			} break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		pendingPermissionRequest = -1;
		pendingPermissionIndex = -1;
	}

	/**
	 * For expandable playlists it also prepares an interstitial ad. A playlist the manager reports
	 * as EXPANDED is expanded again, and a SAVED one is reloaded if it is at most one day old
	 * (86400000 ms).
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.prepareInterstitial();

			PlaylistStatus status = Podcast_1588470328_4fa7e0febe_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				refreshPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

    @Override
    protected void onRestoreInstanceState (Bundle bundle) {
    	super.onRestoreInstanceState(bundle);
    }
    
    @Override
	public void onResume() {
		super.onResume();
    }
    
	/**
	 * Records that the instance is being kept across a configuration change. onPause clears the
	 * flag again.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	/**
	 * The track info scroll position is written only while that dialog is showing. When it is
	 * absent, onCreate reads the default 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	if (pendingTrackItem != null) {
    		outState.putParcelable(TRACK_ITEM_KEY, pendingTrackItem);
    	}
		outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);
		outState.putBoolean(SHOWING_TRACKINFO_KEY, showingTrackInfo);
		
		// Save the track info scroll position if it's showing
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

		outState.putBoolean(START_REFRESH_KEY, refreshAnimating);
		outState.putBoolean(REFRESH_NEEDED_KEY, refreshNeeded);
		outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, this.statusText);
	}
	
    @Override
	public void onStart() {
		super.onStart();
		
		// Retrieve playback mode
		playbackMode = PodcastPreferences.getPlayMode(this);
		
		// Get audio playback service
		if (!serviceBound && !serviceBindRequested) {
			// The START action is sent with player type 2, and BIND_AUTO_CREATE creates the
			// service if needed. The connection's callbacks then finish the setup.
			serviceBindRequested = true;
			Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Start the cache service explicitly, then bind to it
		if (!cacheBound && !cacheBindRequested) {
			// The cache service is started before it is bound. A started service keeps running
			// after onStop unbinds it, so downloads continue while this screen is hidden.
			cacheBindRequested = true;
			Intent serviceIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(serviceIntent); 
			bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT); 
		} else if (cacheBound && audioCacheService != null) {
			// If the binding is still in place, both cache files are reloaded instead of binding
			// again.
			audioCacheService.loadSharedCacheFile("audio_cache.dat");
			audioCacheService.loadCacheFile("Podcast_1588470328_4fa7e0febe_cache.dat");
		}
		
		// Register for cache receiver broadcast
		if (cacheReceiver == null) {
			// Registered only while null, so repeated onStart calls never register twice. onStop
			// unregisters it and sets it back to null.
			IntentFilter intentFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}
		
		// Register for broadcasts from the player (AudioService)
		if (audioReceiver == null) {
			// Player broadcasts are filtered by action. AudioServiceReceiver then drops any that
			// arrive while another playlist is playing.
			IntentFilter intentFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}
		
		// Register for ringtone receiver broadcast
		if (ringtoneReceiver == null) {
			// Results of SetRingtoneService arrive on these two actions.
			IntentFilter intentFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}			

		// Register for broadcasts from the playlist manager
		if (playlistReceiver == null) {
			// These actions carry the outcome of the load, expand and save requests sent to the
			// playlist manager.
			IntentFilter intentFilter = new IntentFilter("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}			
    }
    
    /**
     * Tears down in order: save the playlist, cancel the sync, unbind the player, detach the
     * adapter from the cache service, save the cache, unbind the cache service, unregister
     * receivers, release views, and stop the refresh animation.
     */
    @Override
	public void onStop() {
		super.onStop();

		// Save the expandable playlist unless it's already being saved
		if (playlistExpandable && !Podcast_1588470328_4fa7e0febe_PlaylistManager.isSaving(this)) {
			// Skipped while the manager is already saving, so two writes of the same file do not
			// overlap.
			savePlaylist();
		}
		
		// Stop syncing to cache service if active
		if (cacheSyncTask != null) {
			// Cancellation makes the task's loop stop at its next isCancelled check and skips
			// onPostExecute's redraw.
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Unbind audio playback service
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		
		// Stop updating fetch progress
		EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
		// The adapter is detached before unbinding, so it stops polling download progress.
		if (adapter != null) {
			adapter.setCacheService(null);
		}		

		// Must run before the unbind block below, which sets audioCacheService to null.
		AudioCacheService.saveCacheIfChanged(this, audioCacheService);
		// Unbind the cache service
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}
		
		// Unregister for download/cache receiver broadcast
		if ( cacheReceiver != null ) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Unregister for broadcasts from the player (AudioService)
		if ( audioReceiver != null ) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		// Unregister for ringtone receiver broadcast
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}			
		
		// Unregister for broadcasts from the playlist manager
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}			
		
		// Discard references to views
		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}
	
	@Override
	protected void onToolbarSwatchReady(int color, int bodyTextColor) {
		// -1 means no color was extracted, so the previous toolbar color is kept.
		if (color != -1) {
			toolbarColor = color;
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1588470328_4fa7e0febe_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
		// The shared static checker decides whether a parent screen can be reached, using the
		// "material" key.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Selects the track in this playlist, then hands the playlist to the player and sends PLAY
	 * with the index. If the cache service reports a saved position of 0 or more, SEEK_TO carries
	 * it too; for example, a saved 90000 resumes at 90000. Nothing is sent while the adapter is
	 * missing, the position has no item, or the player is unbound.
	 */
	private void playTrackAt(int index) {

		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem audioItem = null;
		// The item is read from the adapter rather than from the playlist, so a list without an
		// adapter yet plays nothing.
		EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			audioItem = (AudioItem) adapter.getItem(index);
		}

		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TRACK_INDEX", index);
				int prevTime = 0;
				if (audioCacheService != null) {
					prevTime = audioCacheService.getLastPosition(audioItem.uri);
					if (prevTime >= 0) {
						intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_TO", prevTime);
					}
				}
				startService(intent);
				// Forces setStatusText to look the title view up again.
				trackTitleView = null;
				// Binds again if the connection was lost. The flag value 1 equals
				// Context.BIND_AUTO_CREATE.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, playerConnection, 1);
				}
			}
		}
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the
	 * position is valid, that the item is not a live stream, and, for the ringtone type, that the
	 * device has telephony. Each failure shows a toast. On success SetRingtoneService receives the
	 * item, the playlist folder and the RingtoneManager type.
	 */
	private void setRingtoneForTrack(int trackIndex, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {

				AudioItem audioItem = null;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioItem != null) {
					if (audioItem.type.isLiveStream()) {
						String typeString = getRingtoneTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeString), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						// Don't set a ringtone on devices without telephony
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeString = getRingtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeString), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names. Any other value throws
	 * IllegalArgumentException, so callers pass only those three.
	 */
	private String getRingtoneTypeName(int type) {
		int res;
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				res = R.string.alarm_sound;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				res = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_RINGTONE:
				res = R.string.ringtone;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
		return getString(res);
	}

	/**
	 * Handles local broadcasts from the AudioCacheService
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		/**
		 * STATUS_CHANGE redraws the list. DELETED shows a toast only when the uri belongs to this
		 * playlist. LOADED for either of this screen's two cache files starts a sync and redraws.
		 * ERROR shows the message when it is non-empty.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null) {
						playlist.indexOfUri(fromUri);
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					
					if (playlist != null && playlist.indexOfUri(fromUri) != -1) {
						Toast.makeText(Podcast_1588470328_4fa7e0febe.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
				// LOADED broadcasts for other cache files are ignored, since they do not affect
				// this list.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1588470328_4fa7e0febe_cache.dat") ) ) {
		
					// Update list with latest status info
					cacheSyncTask = new CacheSyncTask();
					if (cacheSyncTask != null){
						cacheSyncTask.execute();
					}					
					
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED".equals(action)) {
	
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(Podcast_1588470328_4fa7e0febe.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Handles local broadcasts from the AudioService
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * Every player broadcast is ignored unless the player holds this playlist, so a different
		 * podcast playing does not move this seek bar or redraw this list. A state change redraws,
		 * a position change moves the seek bar and label, and an error becomes the status text.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isPlayingThisPlaylist()) {
				// Other playlist is playing, so don't update this list
				return;
			}

			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATE");
				intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PLAYER_TYPE", 0);
					
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					
					// A missing SEEK_POSITION extra is treated as position 0.
					int seekPosition = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					
			    	if (timeCurrentView == null)
	    				timeCurrentView = (TextView) findViewById(R.id.time_current);
			    	if (timeCurrentView != null)	    	
			    		timeCurrentView.setText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
				
				if (errorMessage != null) {
					setStatusText(errorMessage);
				}
			}
		}
	}

	/**
	 * Handles broadcasts from the SetRingtoneService
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}

	/**
	 * Handles broadcasts from the PlaylistManager service
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		/**
		 * LOADED and EXPANDED both install the manager's current playlist with repeat OFF and the
		 * shuffle mode from getShuffleMode, pass it to the player, and refresh the adapter. LOADED
		 * also saves it back. NOT_LOADED, meaning no usable saved copy, starts an expansion. An
		 * ERROR carrying status ERROR_EXPANDING stops the refresh animation.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				
				// Evaluated before playlist is replaced, so it asks whether the player held
				// nothing or held the old playlist. Only then does the player receive the new one
				// below.
				boolean playerUpdated = audioService != null && (audioService.getPlaylist() == null ||
							audioService.getPlaylist().isSameAs(playlist));
				
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Podcast_1588470328_4fa7e0febe_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					syncServicePlaylist(playlist);
						
					refreshAdapter();

					// Writes the loaded playlist back through the manager, which receives it by
					// static hand-off before the SAVE intent.
					savePlaylist();

					if (playerUpdated) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

				// Probably no saved playlist was found
				refreshPlaylist();
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				// As for LOADED, evaluated against the playlist held before the replacement below.
				boolean playerUpdated = audioService != null && (audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSameAs(playlist));
			
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist expandedPlaylist = Podcast_1588470328_4fa7e0febe_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
						
					refreshAdapter();

					if (playerUpdated) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
				
				// Runs whether or not a playlist came back, so the animation does not keep running
				// after an empty result.
				stopRefreshAnimation();				
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				
			} else if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.broadcast.ERROR".equals(action)) {
				
				String statusString = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf needs the extra to be the exact name of a PlaylistStatus constant.
					// Any other value throws IllegalArgumentException.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);

					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						default:
							break;
					}
				}
				
			}
		}
	}

	/**
	 * Hands the given playlist to the player, keeping the player's current track selected.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// If the player holds a playlist that differs from the current field but is the same as
		// newPlaylist, newPlaylist's selection is moved to the player's track. That uses the
		// player's own index when its item still matches the playing item, and otherwise searches
		// by item and then by uri. A different playlist in the player returns with no changes.
		// Otherwise the player receives newPlaylist.
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.prepareComparison();
				if (!audioServicePlaylist.isEqualTo((Object) playlist)) {
					if (!audioServicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// Set the current track to the player's current track
					int index = audioServicePlaylist.getCurrentIndex();
					// For example, if the player is at index 3 and that item is the playing one,
					// index 3 is used. If the playing item now sits at 5, the search returns 5. If
					// it is not found, -1 fails isValidIndex and the current index is left
					// unchanged.
					if (index == -1 || !AudioItem.areSame(audioServicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOfItem(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player's state is copied into the playlist. onPopulateContextMenu reads this
				// copy for local and downloaded tracks.
				newPlaylist.playerState = audioService.getPlayerState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}
	
	/**
	 * Negative positions are ignored. The playlist goes to the episode screen through the
	 * manager's static holder, and the screen starts only after the interstitial is handled,
	 * through DelayedIntentAction.
	 */
	@Override
	public final void onEpisodeClick(int position) {
		if (position < 0) {
			return;
		}

		Intent intent = new Intent(this, Podcast_1588470328_4fa7e0febe_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);

		Podcast_1588470328_4fa7e0febe_PlaylistManager.setCurrentPlaylist(playlist);

		AdManager.showInterstitial(this, new DelayedIntentAction(this, intent));
	}

	/**
	 * Builds the context menu with the group ids that onContextItemSelected dispatches on and the
	 * row position as item id. Remote tracks not yet downloaded get download, cancel, stream,
	 * pause, stop and rewind entries according to their cache state. Other tracks get play, pause,
	 * stop, rewind and delete according to player state. Without a bound cache service only share
	 * can appear.
	 */
	@Override
	public final void onPopulateContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			boolean isCurrentTrack;
			if (audioCacheService != null) {
				if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() && !audioCacheService.isDownloaded(audioItem.uri)) {
					if (showDownloadOptions) {
						String fromUri = audioItem.uri;
						boolean addDownload = false;
						if (audioCacheService != null) {
							CacheItem.CacheState cacheState = audioCacheService.getState(fromUri);
							// Download entries are hidden while the track is queued, downloading,
							// downloaded or playing. For example, a DOWNLOADING track shows only
							// the cancel entry from this block.
							addDownload = !(cacheState == CacheItem.CacheState.QUEUED ||
									cacheState == CacheItem.CacheState.DOWNLOADING ||
									cacheState == CacheItem.CacheState.DOWNLOADED ||
									cacheState == CacheItem.CacheState.PLAYING);
						}
						if (addDownload) {
							// Download-and-play is also hidden while the track is streaming, while
							// download-only still appears.
							if (audioCacheService.getState(audioItem.uri) != CacheItem.CacheState.STREAMING) {
								menu.add(11, position, Menu.NONE, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, position, Menu.NONE, R.string.audio_context_menu_download);
						}
					}
					boolean isDownloading = false;
					String fromUri = audioItem.uri;
					if (audioCacheService != null) {
						CacheItem.CacheState cacheState = audioCacheService.getState(fromUri);
						if (cacheState == CacheItem.CacheState.DOWNLOADING) {
							isDownloading = true;
						}
					}
					if (isDownloading) {
						menu.add(13, position, Menu.NONE, R.string.audio_context_menu_cancel_download);
					}
					// Stream is offered unless the track is already streaming, downloading,
					// downloaded or playing.
					boolean addStream = false;
					if (audioCacheService != null) {
						CacheItem.CacheState cacheState = audioCacheService.getState(fromUri);
						addStream = !(cacheState == CacheItem.CacheState.STREAMING ||
								cacheState == CacheItem.CacheState.DOWNLOADING ||
								cacheState == CacheItem.CacheState.DOWNLOADED ||
								cacheState == CacheItem.CacheState.PLAYING);
					}
					if (addStream) {
						menu.add(14, position, Menu.NONE, R.string.audio_context_menu_stream);
					}
					isCurrentTrack = audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(16, position, Menu.NONE, R.string.audio_context_menu_pause);
					}
					boolean hasProgress = false;
					// Stop appears for the current track while it is playing or paused, with
					// rewind when the player's position is above 0. Any other track gets rewind
					// when its saved position is above 0.
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, position, Menu.NONE, R.string.audio_context_menu_stop);
						hasProgress = audioService != null && audioService.getCurrentTime() > 0;
					} else {
						int lastTime = audioCacheService.getLastPosition(audioItem.uri);
						if (lastTime > 0) {
							hasProgress = true;
						}
					}
					if (hasProgress) {
						menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
					}
				} else {
					isCurrentTrack = audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					// This branch reads the playlist's copied player state instead of asking the
					// service.
					AudioService.PlayerState playerState = playlist.playerState;
					if (!isCurrentTrack || playerState != AudioService.PlayerState.Playing) {
						menu.add(15, position, Menu.NONE, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						if (playerState == AudioService.PlayerState.Playing || playerState == AudioService.PlayerState.Preparing) {
							menu.add(16, position, Menu.NONE, R.string.audio_context_menu_pause);
						}
						if (playerState != AudioService.PlayerState.Stopped) {
							menu.add(17, position, Menu.NONE, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getCurrentTime() > 0) {
							menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					} else {
						int lastTime = audioCacheService.getLastPosition(audioItem.uri);
						if (lastTime > 0) {
							menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}
					// Delete appears only for tracks whose file the cache service reports as
					// downloaded.
					if (audioItem != null && audioCacheService.isDownloaded(audioItem.uri)) {
						menu.add(19, position, Menu.NONE, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Stores the text for state saving, then shows it in the title view, looking the view up if
	 * needed.
	 */
	private void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Before API 23 (M) there is no runtime write-settings grant, so writing is assumed to be
	 * allowed.
	 */
	private boolean canWriteSettings() {
		boolean canWrite;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		} else {
			canWrite = true;
		}
		return canWrite;
	}

	private boolean hasTelephony() {
		// Determine whether we have telephony capability to determine if we can set ringtone
        TelephonyManager telMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A phone type of PHONE_TYPE_NONE, as on Wi-Fi-only devices, means there is no telephony.
        // A missing service is treated as having telephony.
        if (telMgr != null) {
        	return telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        // Assume telephony if the service is unavailable
        return true;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Remembers the request code and position. If storage permission is missing, the user either
	 * sees an explanation dialog whose OK button requests it, or the permission is requested
	 * directly, and the result arrives in onRequestPermissionsResult. If it is already granted,
	 * the ringtone is set at once and the pending fields are cleared.
	 */
	private void ensureWriteStoragePermission(int requestCode, final int index) {
		
		pendingPermissionRequest = requestCode;
		pendingPermissionIndex = index;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Explain why the permission is needed, then request it again
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					// The explanation's OK button requests the permission with the stored code, so
					// the result handler maps it back to the right ringtone type. Cancel, the
					// negative button and dismissal all clear the pending fields.
					public void onClick(DialogInterface dialog, int button) {
						switch (button) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Podcast_1588470328_4fa7e0febe.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingPermissionRequest);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionRequest = -1;
								pendingPermissionIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionRequest = -1;
						pendingPermissionIndex = -1;
					}
				});
				
			}
			
			// No explanation needed, we can request the permission.
			else {

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
				
			}
		} else {
			// Codes other than 1 to 3 set nothing but still clear the pending state.
			switch (requestCode) {
				case 1: // Ringtone
					setRingtoneForTrack(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2: // Notification sound
					setRingtoneForTrack(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3: // Alarm sound
					setRingtoneForTrack(index, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingPermissionRequest = -1;
			pendingPermissionIndex = -1;
		}
	}

	/**
	 * Remembers the request, then confirms with the user before opening the system write-settings
	 * screen for this package. Declining or dismissing clears the pending fields. Returning from
	 * the screen lands in onActivityResult under MANAGE_WRITE_SETTINGS_REQUEST.
	 */
	private void ensureWriteSettingsPermission(int requestCode, int index) {

		pendingPermissionRequest = requestCode;
		pendingPermissionIndex = index;

		// Explain why the permission is needed, then open the system settings
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int button) {
				switch (button) {
					case DialogInterface.BUTTON_POSITIVE:
						// The package name in the data uri selects this app's own toggle on the
						// settings screen.
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.quavafen.kh.zainuddin.mz.offline.lengkap"));
						startActivityForResult(intent, MANAGE_WRITE_SETTINGS_REQUEST);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingPermissionRequest = -1;
						pendingPermissionIndex = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionRequest = -1;
				pendingPermissionIndex = -1;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(requestCode) {
			case MANAGE_WRITE_SETTINGS_REQUEST:
				// The result code from the settings screen is not used. The grant is checked again
				// directly, and if it is now allowed, the storage permission step continues with
				// the remembered code and position.
				if (canWriteSettings()) {
					if (pendingPermissionRequest != -1 && pendingPermissionIndex != -1) {
						ensureWriteStoragePermission(pendingPermissionRequest, pendingPermissionIndex);
					}
				} else {
					pendingPermissionRequest = -1;
					pendingPermissionIndex = -1;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the playlist manager to load the saved JSON if it is no older than maxCacheTime
	 * milliseconds. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxCacheTime) {
		Intent intent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.action.LOAD", null, this,
				Podcast_1588470328_4fa7e0febe_PlaylistManager.class);
		intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", "Podcast_1588470328_4fa7e0febe_playlist.json");
		intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheTime);
		startService(intent);
	}
	
	/**
	 * Seeds the manager's static holder with an expander-built playlist configured like onCreate's
	 * fixed one, then sends EXPAND with the four resource arrays and SAVE_AFTER_EXPANDING. It
	 * starts the refresh animation, which the EXPANDED broadcast or an ERROR_EXPANDING status
	 * stops.
	 */
	private void refreshPlaylist() {
		Intent service = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Podcast_1588470328_4fa7e0febe_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Podcast_1588470328_4fa7e0febe/podcast_playlist_54";
		expander.expandMode = Playlist.ExpandMode.MANUAL;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.detailActivityClassName = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe_Episode";
		Podcast_1588470328_4fa7e0febe_PlaylistManager.setCurrentPlaylist(expander.build());

		service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1588470328_4fa7e0febe_track_files);
		service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1588470328_4fa7e0febe_track_titles);
		service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1588470328_4fa7e0febe_track_descriptions);
		service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1588470328_4fa7e0febe_track_types);
		service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", "Podcast_1588470328_4fa7e0febe_playlist.json");
		service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(service);

		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use, and later swaps in the current playlist and, when bound,
	 * the cache service. It then restores the scroll position and runs any pending autoplay.
	 * Autoplay happens only when the player is stopped, or paused on another playlist. For
	 * example, a player paused on this playlist is left alone, but the request is still cleared.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			EpisodeAdapter episodeAdapter = new EpisodeAdapter(this, this, this, playlist, audioCacheService,
					R.layout.podcast_list_row_podcast_1588470328_4fa7e0febe);
			recyclerView.setAdapter(episodeAdapter);
		} else {
			EpisodeAdapter adapter = (EpisodeAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCacheService(audioCacheService);
				}
			}
		}

		restoreScrollPosition();

		if (playlist != null && audioService != null) {
			if (pendingAutoPlayTrack >= 0) {
				// Only autoplay if the player is stopped, or paused on another playlist
				boolean isPlayingRequestedTrackNow = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingRequestedTrackNow)) {
					playTrackAt(pendingAutoPlayTrack);
				}
				pendingAutoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean isPlayingRequestedTrackNow = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingRequestedTrackNow)) {
					playTrackAt(0);
				}
			} else {
				// With no autoplay request there is nothing to clear.
				return;
			}
			autoPlayPending = false;
		}
	}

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

	private void restoreScrollPosition() {
		// Reads the "listIndex" saved by savePlaybackState from this activity's private
		// preferences, defaulting to the top row.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Saves the first fully visible row, using 0 when none is fully visible (-1), plus the player
	 * state name and current track when a playlist exists. commit writes synchronously before
	 * returning.
	 */
	private void savePlaybackState() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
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
	 * Without the menu item, it only sets refreshAnimating, and onCreateOptionsMenu starts the
	 * animation once the item exists.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshAnimating = false;
		} else {
			// Start once the menu item is available
			refreshAnimating = true;
		}
	}

	/**
	 * Clears the deferred flag even when no menu item exists, so a later menu build does not start
	 * a stale animation.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshAnimating = false;
	}

	/**
	 * The playlist is handed to the manager through its static holder before the SAVE intent,
	 * which carries only the file name.
	 */
	private void savePlaylist() {
		Intent service = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.action.SAVE", null, this, Podcast_1588470328_4fa7e0febe_PlaylistManager.class);
		service.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", "Podcast_1588470328_4fa7e0febe_playlist.json");
		Podcast_1588470328_4fa7e0febe_PlaylistManager.setCurrentPlaylist(playlist);
		startService(service);
	}

	/**
	 * True whenever the player holds an equivalent playlist, whether it is playing, paused or
	 * stopped.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Yields "podcast_event".
	 */
	private static String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * False for a null url or one equal to lastBadHtml. onPrepareDialog skips the stream metadata
	 * fetch in that case.
	 */
	private boolean isNewBadHtml(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Kept across recreation through LAST_BAD_HTML_KEY.
	 */
	volatile String lastBadHtml;
	/**
	 * Inflated by onCreateDialog for id 2, and read by onPrepareDialog and onSaveInstanceState.
	 */
	private View trackInfoView;
	
	/**
	 * Track info fields written by showTrackInfo, shown by onPrepareDialog and kept across
	 * recreation through the bundle keys below.
	 */
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	
	/**
	 * The item whose info is being fetched, non-null while wait dialog 3 is active. It is saved as
	 * a Parcelable, so after recreation onCreate treats track info as showing.
	 */
	AudioItem pendingTrackItem;

	/**
	 * Bundle keys used by onSaveInstanceState and onCreate, so each pair must keep the same
	 * string.
	 */
	private static final String SHOWING_TRACKINFO_KEY = "ShowingTrackInfo";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String LAST_BAD_HTML_KEY = "LastBad7Html";
	private static final String TRACK_ITEM_KEY = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String START_REFRESH_KEY = "StartProgressWhenActionReady";
	private static final String REFRESH_NEEDED_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";

	/**
	 * The running metadata loader, or null when none is running. showTrackInfo, the wait dialog's
	 * cancel action and onDestroy clear it.
	 */
	FetchTask metadataTask;
	boolean showingTrackInfo;
	/**
	 * Request code shared by startActivityForResult in ensureWriteSettingsPermission and the check
	 * in onActivityResult.
	 */
	private static final int MANAGE_WRITE_SETTINGS_REQUEST = 50;

	/**
	 * Both buttons share one click listener, which tells them apart by the button constant it
	 * receives. Dismissal goes to the separate cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener buttonClickListener, DialogInterface.OnCancelListener onCancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, buttonClickListener)
				.setNegativeButton(android.R.string.cancel, buttonClickListener)
				.setOnCancelListener(onCancelListener)
				.create()
				.show();
	}

	/**
	 * Shows the audio track's info.
	 */
	private void showTrackInfo(final AudioItem item, final TrackInfo info) {
		// Clears the fetch state at once, then on the main thread removes the wait dialog, builds
		// the info text and shows dialog 2. Artist, album and year are always cleared, and the
		// description comes from the item itself.
		metadataTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					
					// Remove the wait dialog before showing the track info
					removeDialog(3);
					
					String info_shoutcast;
					// TrackInfo.empty() is compared by reference, so only that exact instance
					// counts as "no info".
					if (info != null && info != TrackInfo.empty()) {
						String separator = System.getProperty("line.separator");

						// A non-empty fetched description is appended after a blank line, using
						// the system line separator twice, for example "Ep 1", blank line, then
						// the description.
						if (info.getDescription().length() > 0) {
							trackInfoTitle = item.title + separator + separator + info.getDescription();
						} else {
							trackInfoTitle = item.title;
						}
						// A status of 0 picks the offline string and any other value picks online.
						// Listener counts and bitrate follow, one per line.
						int resId = info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
						info_shoutcast = getString(resId);
						
						info_shoutcast += separator;
						info_shoutcast += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);

						info_shoutcast += separator;
						info_shoutcast += getString(R.string.metadata_peak_listeners, info.peakListeners);

						info_shoutcast += separator;
						info_shoutcast += getString(R.string.metadata_max_listeners, info.maxListeners);
						
						info_shoutcast += separator;
						info_shoutcast += getString(R.string.metadata_bitrate, info.bitrate);
					} else {
						trackInfoTitle = item.title;
						info_shoutcast = "";
					}
					
					trackInfoShoutcast = info_shoutcast;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
						
					showDialog(2);

					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Applies the mode to the player and the playlist, then stores its name under REPEAT_MODE in a
	 * shared preferences file. A non-empty tip is shown through one reused Toast, so quick
	 * repeated taps replace the text instead of stacking toasts.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String tip) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		// Save settings
		SharedPreferences prefs = getSharedPreferences("com.quavafen.kh.zainuddin.mz.offline.lengkap.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		// Show popup
		if (tip != null && tip.length() > 0) {
			if (tip != null && tip.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(tip);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Synchronizes the cache states of the playlist's tracks with the files on
	 * disk and the player's state in the background.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Redraws the list only when the background pass changed something and the task was not
		 * cancelled.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				if (result) {
					if (recyclerView != null) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

		@Override
		protected void onCancelled() {

			
		}
		
		/**
		 * Walks every playlist item with a cache entry and checks that its cached flag and state
		 * agree with the file on disk. It also restarts queued downloads, marks tracks that are no
		 * longer playing as STOPPED, and copies the player's state onto the current track. Without
		 * a player, only the file checks run. Returns whether any entry changed.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			
			boolean needUpdate = false;
			// The field is read once into a local, so the loop keeps one reference even if onStop
			// clears the field mid-run.
			AudioCacheService audioCacheService = Podcast_1588470328_4fa7e0febe.this.audioCacheService;
			if (playlist != null && audioCacheService != null) {
				
				// Read once per pass and used for every queued item below.
				boolean mobileConnected = NetworkChecker.isMobileConnected();

				if (audioService != null) {
					boolean isThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
					// When the player holds another playlist, AudioItem.none() stands in for the
					// playing item. The isThisPlaylist checks below also guard the current-track
					// steps.
					AudioItem playingItem = isThisPlaylist ? audioService.getCurrentItem() : AudioItem.none();
					
					AudioItem audioItem;
					int count = playlist.count();
					String fromUri;
					// isCancelled is tested on every iteration, so a cancel from onStop ends the
					// loop early.
					for (int i = 0; i < count && !isCancelled(); i++) {
						audioItem = playlist.getItem(i);
						if (audioItem != null) {
							fromUri = audioItem.uri;
							
							boolean isSameItem = audioItem.isSameAs(playingItem);
							
							if (audioCacheService.contains(fromUri)) {

								CacheItem cacheItem = audioCacheService.getCacheItem(fromUri);

								// A cached entry is kept only while the entry names a file and that
								// file still exists on disk; failing either clears the cached flag.
								if (cacheItem.cached) {
									// A cached entry stays cached only if it names a file that
									// still exists. Otherwise the cached flag is cleared.
									boolean allow = audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0;
									if (allow) {
										File file = new File(audioCacheService.getFilePath(cacheItem.fileName));
										if (!file.exists()) {
											allow = false;
										}
									}
									if (!allow) {
										audioCacheService.setCached(fromUri, false);
										needUpdate = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									// A DOWNLOADED entry that is not flagged cached becomes cached
									// when its file exists, and is reset to NONE otherwise. Either
									// way the list needs a redraw.
									boolean allow = audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0;
									if (allow) {
										File file = new File(audioCacheService.getFilePath(cacheItem.fileName));
										if (!file.exists()) {
											allow = false;
										}
									}
									if (allow) {
										audioCacheService.setCached(fromUri, true);
									} else {
										audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
									}
									needUpdate = true;
								}

								// Read from the entry fetched before the updates above.
								CacheItem.CacheState cacheState = cacheItem.state;

								// Make sure that queued items get into downloading status
								if (mobileConnected && cacheState == CacheItem.CacheState.QUEUED) {
									// Queued items are handed to download only when the
									// mobile-connection check passes, and only for remote,
									// non-live items.
									if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
										audioCacheService.download(audioItem.uri, false);
									}
								} else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
									// A PLAYING or STREAMING mark on a track the player is not
									// playing is stale, so it becomes STOPPED.
									if (!isThisPlaylist || !isSameItem) {
										audioCacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
										needUpdate = true;									
									}
								}

							}
							
							// The current track's state is copied from the player: STREAMING or
							// PLAYING while playing, PAUSED while paused.
							if (isThisPlaylist && isSameItem) {
								CacheItem.CacheState cacheState;
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cacheState = CacheItem.CacheState.STREAMING;
									} else {
										cacheState = CacheItem.CacheState.PLAYING;
									}
								} else if (audioService.isPaused()) {
									cacheState = CacheItem.CacheState.PAUSED;
								} else {
									// A player that is neither playing nor paused leaves the
									// entry's state as it is.
									continue;
								}
								audioCacheService.setState(fromUri, cacheState);
								needUpdate = true;
							}
						}
					}
				} else {
					
					// No player is bound, so only the file-existence checks run and the playback
					// states stay unchanged.
					AudioItem audioItem;
					int count = playlist.count();
					String fromUri;
					for (int i = 0; i < count && !isCancelled(); i++) {
						audioItem = playlist.getItem(i);
						if (audioItem != null) {
							fromUri = audioItem.uri;
							if (audioCacheService.contains(fromUri)) {

								CacheItem cacheItem = audioCacheService.getCacheItem(fromUri);

								if (cacheItem.cached) {
									boolean allow = audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0;
									if (allow) {
										File file = new File(audioCacheService.getFilePath(cacheItem.fileName));
										if (!file.exists()) {
											allow = false;
										}
									}
									if (!allow) {
										audioCacheService.setCached(fromUri, false);
										needUpdate = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean allow = audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0;
									if (allow) {
										File file = new File(audioCacheService.getFilePath(cacheItem.fileName));
										if (!file.exists()) {
											allow = false;
										}
									}
									if (allow) {
										audioCacheService.setCached(fromUri, true);
									} else {
										audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
									}
									needUpdate = true;
								}
							}
						}
					}
				}
			} else if (playlist != null) {
				AudioCacheService service = audioCacheService;
			}
			
			// False when either the playlist or the cache service was missing, or when nothing
			// changed, so onPostExecute skips the redraw.
			return needUpdate;
		}
	}
	
}
