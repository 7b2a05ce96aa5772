/*
 * Service that plays the current playlist track with a single MediaPlayer and reports state,
 * track, position and errors as local broadcasts. Commands arrive as start intents with PLAY,
 * PAUSE, STOP, NEXT or PREVIOUS actions. play() picks the source (an asset in the playlist folder,
 * a pinned cached file from the bound AudioCacheService, or the URI itself) and prepares
 * asynchronously. onPrepared then starts playback and posts a foreground notification whose
 * buttons send those same actions back. setState keeps playlist.playerState in step and, while
 * Playing, runs a once-per-second position broadcast. The static instance lets playlist-manager
 * hooks swap in a loaded or expanded copy of the same playlist through adopt().
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/*
	Service pemain audio: memainkan trek playlist semasa dengan MediaPlayer (asset, fail dalam cache, atau
	strim jauh), dan melaporkan perubahan melalui broadcast lokal
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public enum PlayerState { Preparing, Playing, Paused, Stopped }

	private static final String PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.";
	private static final String ACTION = PREFIX + "audio.action.";
	private static final String BROADCAST = PREFIX + "broadcast.";
	private static final String EXTRA = PREFIX + "extra.";
	private static final int NOTIFICATION_ID = 1;

	// service yang sedang berjalan, untuk hook statik playlist manager
	private static AudioService instance;

	public int playerType;
	/**
	 * -1 means no track; getCurrentItem then returns AudioItem.empty().
	 */
	public int currentTrackIndex = -1;

	private Playlist playlist;
	private MediaPlayer player;
	private PlayerState state = PlayerState.Stopped;
	/**
	 * Set by a PLAY that arrives before any playlist exists; onPlaylistLoaded then starts
	 * playback.
	 */
	private boolean autoPlay;
	private boolean useCache = true;
	/**
	 * True only while the current track plays from a cached file; it separates isStreaming from
	 * isPlayingFromCache.
	 */
	private boolean fromCache;
	/**
	 * Milliseconds to seek to once the player is prepared; -1 means none.
	 */
	private int pendingSeek = -1;
	private String nowPlayingText = "";
	private AudioCacheService cache;
	private final Handler handler = new Handler();

	/**
	 * Reschedules itself only while Playing. setState removes pending callbacks on every change,
	 * so at most one chain runs.
	 */
	private final Runnable positionUpdater = new Runnable() {
		@Override
		public void run() {
			if (state == PlayerState.Playing) {
				final Intent intent = new Intent (BROADCAST + "POSITION_CHANGED");
				intent.putExtra (EXTRA + "FILE", getCurrentItem().uri);
				intent.putExtra (EXTRA + "SEEK_POSITION", getPosition());
				broadcast (intent);
				handler.postDelayed (this, 1000);
			}
		}
	};

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected (final ComponentName name, final IBinder binder) {
			// Stays null until the bind completes, and play() skips the cache while it is null.
			cache = (binder instanceof ServiceBinder) ? ((AudioCacheService) ((ServiceBinder) binder).serviceRef.get()) : (null);
		}

		@Override
		public void onServiceDisconnected (final ComponentName name) {
			cache = null;
		}
	};

	// playlist yang dimuat oleh playlist manager menggantikan playlist yang sama dalam service
	static void onPlaylistLoaded (final Playlist loaded) {
		final AudioService service = instance;
		// Only a non-empty copy of the playlist this service holds is taken; other playlists are
		// ignored.
		if ((service != null) && (loaded != null) && (loaded.size() > 0) && loaded.isSamePlaylist (service.playlist)) {
			service.adopt (loaded);
			// Completes a deferred PLAY: it starts only if nothing is playing and the requested
			// index exists in the loaded list.
			if (service.autoPlay && (service.state == PlayerState.Stopped) && loaded.isValidIndex (service.currentTrackIndex)) {
				service.play (service.currentTrackIndex);
			}
		}
	} //end onPlaylistLoaded

	static void onPlaylistExpanded (final Playlist expanded) {
		final AudioService service = instance;
		if ((service != null) && (expanded != null) && (expanded.size() > 0) && expanded.isSamePlaylist (service.playlist)) {
			service.adopt (expanded);
		}
	} //end onPlaylistExpanded

	// ambil playlist baru, kekalkan trek semasa (ikut URI, atau indeks yang diminta) dan keadaan pemain
	private void adopt (final Playlist newPlaylist) {
		final AudioItem current = getCurrentItem();
		// The current track is found again by URI, for example one now at index 4 gives 4. With no
		// current item, the requested index is used if valid, otherwise the new playlist's own
		// index.
		final int index = (current.uri.length() > 0) ? (newPlaylist.indexOfUri (current.uri))
			: newPlaylist.isValidIndex (currentTrackIndex) ? (currentTrackIndex) : (newPlaylist.getCurrentIndex());
		newPlaylist.setCurrentIndex (index);
		// The new list takes over the player state; the MediaPlayer itself keeps running
		// untouched.
		newPlaylist.playerState = state;
		playlist = newPlaylist;
		currentTrackIndex = newPlaylist.getCurrentIndex();
	} //end adopt

	@Override
	public void onCreate() {
		super.onCreate();
		// Published for the static hooks. onDestroy clears it only if it still points at this
		// service.
		instance = this;
		AudioCacheSaver.createChannel (this, "audio_player", R.string.audio_player_notification_channel);
		// BIND_AUTO_CREATE starts the cache service if needed; cacheConnection fills cache
		// asynchronously.
		bindService (new Intent (this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	} //end onCreate

	@Override
	public void onDestroy() {
		releasePlayer();
		handler.removeCallbacks (positionUpdater);
		unbindService (cacheConnection);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	} //end onDestroy

	@Override
	public IBinder onBind (final Intent intent) {
		return new ServiceBinder<> (this);
	} //end onBind

	@Override
	public int onStartCommand (final Intent intent, final int flags, final int startId) {
		final String action = (intent != null) ? (intent.getAction()) : (null);
		if (action == null) {
			// A null intent or one without an action does nothing, and the service is not
			// restarted.
			return START_NOT_STICKY;
		}
		// PLAYER_TYPE keeps its previous value when the extra is absent.
		playerType = intent.getIntExtra (EXTRA + "PLAYER_TYPE", playerType);
		if (action.equals (getPlayAction())) {
			// Read before the branches. resume() ignores it, so a seek sent with a resume waits
			// for the next onPrepared.
			pendingSeek = intent.getIntExtra (EXTRA + "SEEK_TO", -1);
			final int index = intent.getIntExtra (EXTRA + "TRACK_INDEX", -1);
			// With no playlist yet, a placeholder holding only the id is kept, and the supplied
			// PendingIntent asks the playlist manager to load the list. Playback then starts from
			// onPlaylistLoaded.
			if (playlist == null) {
				// tiada playlist lagi: minta playlist manager memuatkannya, kemudian main
				final PendingIntent load = intent.getParcelableExtra (EXTRA + "PLAYLIST_LOAD_INTENT");
				playlist = new Playlist();
				// A missing id becomes the text "null" rather than a null field.
				playlist.id = String.valueOf (intent.getStringExtra (EXTRA + "PLAYLIST_ID"));
				currentTrackIndex = index;
				autoPlay = true;
				if (load != null) {
					try {
						load.send();
					} catch (final PendingIntent.CanceledException ignored) {
					}
				}
			} else if ((index == -1) && (state == PlayerState.Paused)) {
				resume();
			} else {
				// Without an index the playlist's current track plays; a current index of -1
				// becomes 0.
				play ((index != -1) ? (index) : (Math.max (playlist.getCurrentIndex(), 0)));
			}
		} else if (action.equals (getPauseAction())) {
			pause();
		} else if (action.equals (getStopAction())) {
			stop();
		} else if (action.equals (getNextAction())) {
			// Plays only when next() reports a move.
			if ((playlist != null) && playlist.next (Playlist.AdvanceMode.MANUAL)) {
				play (playlist.getCurrentIndex());
			}
		} else if (action.equals (getPreviousAction())) {
			if (playlist != null) {
				// The result of previous() is not checked, so the current track is played again
				// anyway.
				playlist.previous();
				play (playlist.getCurrentIndex());
			}
		}
		return START_NOT_STICKY;
	} //end onStartCommand

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	// playlist lain menghentikan trek semasa; playlist yang sama diambil dengan trek semasanya
	public void setPlaylist (final Playlist newPlaylist) {
		// Null is ignored. The same playlist is adopted, keeping the track and state. A different
		// playlist first stops playback.
		if ((newPlaylist == null) || newPlaylist.isSamePlaylist (playlist)) {
			if (newPlaylist != null) {
				adopt (newPlaylist);
			}
			return;
		}
		stop();
		playlist = newPlaylist;
		currentTrackIndex = newPlaylist.getCurrentIndex();
	} //end setPlaylist

	// trek semasa; AudioItem.empty() jika tiada
	public AudioItem getCurrentItem() {
		final AudioItem item = (playlist != null) ? (playlist.getItem (currentTrackIndex)) : (null);
		// A null from getItem, or no playlist, gives an empty item, so callers can read uri and
		// title without null checks.
		return (item != null) ? (item) : (AudioItem.empty());
	}

	public PlayerState getState() {
		return state;
	}

	public Playlist.ShuffleMode getShuffleMode() {
		return (playlist != null) ? (playlist.shuffleMode) : (Playlist.ShuffleMode.SEQUENTIAL);
	}

	public void setRepeatMode (final Playlist.RepeatMode mode) {
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
	}

	public void setAutoPlay (final boolean value) {
		autoPlay = value;
	}

	public void setUseCache (final boolean value) {
		useCache = value;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	public boolean isActive() {
		return state != PlayerState.Stopped;
	}

	public boolean isPrepared() {
		return (state == PlayerState.Playing) || (state == PlayerState.Paused);
	}

	// trek semasa dimainkan terus dari rangkaian
	public boolean isStreaming() {
		final AudioItem item = getCurrentItem();
		// Remote, active and not served from the cache.
		return isActive() && item.isRemote() && !fromCache;
	}

	public boolean isPlayingFromCache() {
		return isActive() && fromCache;
	}

	// milisaat
	public int getPosition() {
		// The player is queried only when prepared; otherwise the result is 0.
		return isPrepared() ? (player.getCurrentPosition()) : (0);
	}

	public int getDuration() {
		return isPrepared() ? (player.getDuration()) : (0);
	}

	public void seekTo (final int millis) {
		if (isPrepared()) {
			player.seekTo (millis);
		} else {
			// Before preparation the seek is stored and applied in onPrepared.
			pendingSeek = millis;
		}
	}

	private void play (final int index) {
		if ((playlist == null) || !playlist.isValidIndex (index)) {
			return;
		}
		// The old player is released first, so only one MediaPlayer exists at a time and the old
		// one's callbacks no longer fire.
		releasePlayer();
		playlist.setCurrentIndex (index);
		currentTrackIndex = index;
		final AudioItem item = playlist.getItem (index);
		nowPlayingText = item.title;
		player = new MediaPlayer();
		player.setAudioStreamType (AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener (this);
		player.setOnCompletionListener (this);
		player.setOnErrorListener (this);
		fromCache = false;
		try {
			// Source order: asset, then pinned cached file, then the URI, which may be remote or
			// local.
			if (item.isAsset()) {
				// The descriptor is closed once setDataSource returns; MediaPlayer keeps its own
				// copy.
				try (AssetFileDescriptor fd = getAssets().openFd (item.assetPath (playlist.folder))) {
					player.setDataSource (fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				}
			} else if (useCache && (cache != null) && cache.hasCachedFile (item.uri)) {
				fromCache = true;
				player.setDataSource (cache.getFilePath (item.uri));
			} else {
				player.setDataSource (item.uri);
			}
			// Preparing and TRACK_CHANGED are broadcast before prepareAsync returns; onPrepared or
			// onError follows later.
			setState (PlayerState.Preparing);
			final Intent intent = new Intent (BROADCAST + "TRACK_CHANGED");
			intent.putExtra (EXTRA + "TRACK_INDEX", index);
			intent.putExtra (EXTRA + "CURRENT_ITEM", item);
			broadcast (intent);
			broadcast (new Intent (BROADCAST + "NOW_PLAYING_TEXT_CHANGED"));
			player.prepareAsync();
		} catch (final IOException | RuntimeException e) {
			// Any setup failure goes through onError, which stops playback and broadcasts ERROR.
			onError (player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	} //end play

	private void pause() {
		// Only a playing track pauses; PAUSE while Preparing is ignored.
		if (state == PlayerState.Playing) {
			player.pause();
			setState (PlayerState.Paused);
		}
	}

	private void resume() {
		if (state == PlayerState.Paused) {
			player.start();
			setState (PlayerState.Playing);
		}
	}

	private void stop() {
		releasePlayer();
		// Avoids a second STATE_CHANGED broadcast when already stopped.
		if (state != PlayerState.Stopped) {
			setState (PlayerState.Stopped);
		}
		// true also removes the playback notification.
		stopForeground (true);
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared (final MediaPlayer mp) {
		// Values of 0 or -1 skip the seek. The value is cleared so the next track does not inherit
		// it.
		if (pendingSeek > 0) {
			mp.seekTo (pendingSeek);
		}
		pendingSeek = -1;
		mp.start();
		setState (PlayerState.Playing);
		// Foreground starts only after preparation. Each onPrepared posts again under
		// NOTIFICATION_ID, replacing the previous notification.
		startForeground (NOTIFICATION_ID, AudioCacheSaver.withChannel (this, new NotificationCompat.Builder (this)
			.setSmallIcon (android.R.drawable.ic_media_play)
			.setContentTitle (nowPlayingText)
			.addAction (android.R.drawable.ic_media_pause, getString (R.string.audio_context_menu_pause), action (getPauseAction()))
			.addAction (android.R.drawable.ic_media_play, getString (R.string.audio_context_menu_play), action (getPlayAction()))
			.addAction (android.R.drawable.ic_media_previous, getString (R.string.audio_previous), action (getPreviousAction()))
			.addAction (android.R.drawable.ic_media_next, getString (R.string.audio_next), action (getNextAction()))
			.addAction (android.R.drawable.ic_menu_close_clear_cancel, getString (R.string.audio_context_menu_stop), action (getStopAction()))
			.build(), "audio_player"));
	} //end onPrepared

	private PendingIntent action (final String name) {
		// Each button gets an explicit intent to this service, with the action name as the intent
		// action and its hash as the request code.
		return PendingIntent.getService (this, name.hashCode(), new Intent (name, null, this, AudioService.class),
			PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onCompletion (final MediaPlayer mp) {
		// End of the list, when next() reports no move, stops playback and drops the notification.
		if ((playlist != null) && playlist.next (Playlist.AdvanceMode.AUTOMATIC)) {
			play (playlist.getCurrentIndex());
		} else {
			stop();
		}
	} //end onCompletion

	@Override
	public boolean onError (final MediaPlayer mp, final int what, final int extra) {
		final AudioItem item = getCurrentItem();
		// The current item is read before stop(), so its title can go into the message. Returning
		// true marks the error as handled, so MediaPlayer does not also call onCompletion.
		stop();
		final Intent intent = new Intent (BROADCAST + "ERROR");
		intent.putExtra (EXTRA + "ERROR_MESSAGE", getString (R.string.error_message, item.title));
		broadcast (intent);
		return true;
	} //end onError

	private void setState (final PlayerState newState) {
		state = newState;
		if (playlist != null) {
			playlist.playerState = newState;
		}
		final Intent intent = new Intent (BROADCAST + "STATE_CHANGED");
		intent.putExtra (EXTRA + "STATE", newState.name());
		intent.putExtra (EXTRA + "PLAYER_TYPE", playerType);
		// Every state change carries the current item, or an empty one if there is none.
		intent.putExtra (EXTRA + "CURRENT_ITEM", getCurrentItem());
		broadcast (intent);
		// The position chain is restarted only for Playing, so other states end the
		// once-per-second broadcasts.
		handler.removeCallbacks (positionUpdater);
		if (newState == PlayerState.Playing) {
			handler.post (positionUpdater);
		}
	} //end setState

	private void broadcast (final Intent intent) {
		// Every broadcast carries CATEGORY_DEFAULT, so a receiver's IntentFilter must list that
		// category to match.
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance (this).sendBroadcast (intent);
	}
} //end AudioService
