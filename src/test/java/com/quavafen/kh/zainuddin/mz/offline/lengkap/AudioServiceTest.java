/*
 * Robolectric tests of AudioService and the two PlaylistManager services,
 * Audioplayer_1588470327_21209a1936_PlaylistManager and
 * Podcast_1588470328_50dbcba63f_PlaylistManager. Setup registers one receiver for the player's
 * state and track broadcasts and for each manager's playlist broadcasts, then starts the cache
 * service before the player. Playback tests build playlists of remote URLs whose media lengths are
 * registered with ShadowMediaPlayer, send start intents, and advance the main looper so tracks
 * reach their end. Playlist tests send LOAD, EXPAND and CANCEL intents and check the status each
 * broadcast reports.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Prefix shared by all action and extra names. AUD and POD add each manager's own prefix, so
	 * broadcasts from the two managers stay apart.
	 */
	private static final String P = "com.quavafen.kh.zainuddin.mz.offline.lengkap.";
	private static final String AUD = P + "Audioplayer_1588470327_21209a1936.PlaylistManager.";
	private static final String POD = P + "Podcast_1588470328_50dbcba63f.PlaylistManager.";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> received = new CopyOnWriteArrayList<>();
	private AudioService service;

	@Before
	public void setUp() throws Exception {
		Start.reset();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"broadcast.STATE_CHANGED", "broadcast.TRACK_CHANGED"}) filter.addAction(P + action);
		// Each manager's five outcome actions are registered under its own prefix, which gives ten
		// actions on top of the two player actions.
		for (String prefix : new String[] {AUD, POD}) {
			for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
				filter.addAction(prefix + "broadcast." + action);
			}
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		Start.service(AudioCacheService.class);
		service = Start.service(AudioService.class);
	}

	/**
	 * Takes the full action name, because the manager prefixes differ. Returns the first match, or
	 * null after the 10000 ms wait.
	 */
	private Intent await(String action) throws InterruptedException {
		Start.waitFor(() -> received.stream().anyMatch(i -> action.equals(i.getAction())), 10000);
		return received.stream().filter(i -> action.equals(i.getAction())).findFirst().orElse(null);
	}

	/**
	 * Builds a playlist of count remote URLs. For example, count 2 gives track0.mp3 and
	 * track1.mp3, each registered as 3000 ms long with a 100 ms preparation delay.
	 */
	private Playlist remotePlaylist(String id, int count) {
		String[] files = new String[count];
		for (int i = 0; i < count; i++) {
			files[i] = "http://127.0.0.1/track" + i + ".mp3";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i]), new ShadowMediaPlayer.MediaInfo(3000, 100));
		}
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(id, id);
		expander.files = files;
		return expander.build();
	}

	/**
	 * TRACK_INDEX picks the track, and -1 is used to resume the current one. Start.serve and 200
	 * ms of looper time let the 100 ms preparation finish before the test asserts.
	 */
	private void play(int index) {
		Intent intent = new Intent(service.getPlayAction(), null, app, AudioService.class);
		intent.putExtra(P + "extra.TRACK_INDEX", index);
		app.startService(intent);
		Start.serve();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private void send(String action) {
		app.startService(new Intent(action, null, app, AudioService.class));
		Start.serve();
	}

	/**
	 * The action is the prefix, then action., then the given name. The target class is the given
	 * manager, and the file name goes under the shared FILENAME extra.
	 */
	private Intent manager(String prefix, String action, Class<?> type, String filename) {
		Intent intent = new Intent(prefix + "action." + action, null, app, type);
		intent.putExtra(P + "PlaylistManager.extra.FILENAME", filename);
		return intent;
	}

	@Test
	public void playsPausesResumesAndStopsWithABroadcastForEachState() {
		service.setPlaylist(remotePlaylist("list", 2));
		play(1);
		assertTrue(service.isPlaying());
		// While playing, the service is in the foreground with a notification on the audio_player
		// channel.
		assertEquals("audio_player", shadowOf(service).getLastForegroundNotification().getChannelId());
		assertEquals(1, service.currentTrackIndex);
		assertEquals("http://127.0.0.1/track1.mp3", service.getCurrentItem().uri);
		send(service.getPauseAction());
		assertTrue(service.isPaused());
		play(-1);
		assertTrue(service.isPlaying());
		send(service.getStopAction());
		assertTrue(service.isStopped());
		// The states must arrive as Preparing, Playing, Paused, Playing, Stopped. Resuming with -1
		// goes straight back to Playing, with no second Preparing.
		StringBuilder states = new StringBuilder();
		for (Intent i : received) {
			if ((P + "broadcast.STATE_CHANGED").equals(i.getAction())) states.append(i.getStringExtra(P + "extra.STATE")).append(' ');
		}
		assertEquals("Preparing Playing Paused Playing Stopped ", states.toString());
	}

	@Test
	public void nextPreviousAndEndOfTrackFollowTheRepeatMode() {
		Playlist playlist = remotePlaylist("list", 3);
		service.setPlaylist(playlist);
		play(0);
		send(service.getNextAction());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, service.currentTrackIndex);
		send(service.getPreviousAction());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(0, service.currentTrackIndex);

		// With ONE_TRACK, 3500 ms of looper time passes the 3000 ms end of track 0, which must
		// restart and keep playing.
		service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(0, service.currentTrackIndex);
		assertTrue(service.isPlaying());

		// With OFF, the end of the last track, index 2, must stop the service instead of wrapping
		// to index 0.
		service.setRepeatMode(Playlist.RepeatMode.OFF);
		play(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertTrue(service.isStopped());
	}

	@Test
	public void playsADownloadedItemFromTheCacheFile() throws Exception {
		// Downloads a 1000-byte file through the cache first and registers media info for the
		// cached path. With setUseCache(true), the player must then play from that file instead of
		// streaming the URL.
		try (FileServer server = new FileServer()) {
			String uri = server.put("/e.mp3", "audio/mpeg", new byte[1000]);
			AudioCacheService cache = Start.service(AudioCacheService.class);
			cache.downloadFile(uri, false);
			assertTrue(Start.waitFor(() -> cache.hasCachedFile(uri), 10000));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getFilePath(uri)), new ShadowMediaPlayer.MediaInfo(3000, 0));
			Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("cached", "cached");
			expander.files = new String[] {uri};
			service.setPlaylist(expander.build());
			service.setUseCache(true);
			play(0);
			assertTrue(service.isPlaying());
			assertTrue(service.isPlayingFromCache());
			assertFalse(service.isStreaming());
		}
	}

	@Test
	public void shuffleMovesToAnotherTrack() {
		Playlist playlist = remotePlaylist("list", 3);
		// Shuffle is set on the playlist before it reaches the service, which must then report it.
		// Each of ten next commands must change the index.
		playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		service.setPlaylist(playlist);
		play(1);
		for (int i = 0; i < 10; i++) {
			int before = service.currentTrackIndex;
			send(service.getNextAction());
			assertNotEquals(before, service.currentTrackIndex);
		}
		assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
	}

	@Test
	public void loadOfAFreshSavedPlaylistIsLoaded() throws Exception {
		// A playlist saved just now, loaded with no MAX_AGE extra, must report its id, leave the
		// manager status FRESH and become the current two-track playlist.
		new Playlist.PlaylistLoader(remotePlaylist("saved", 2)).save(app, "a.json");
		app.startService(manager(AUD, "LOAD", Audioplayer_1588470327_21209a1936_PlaylistManager.class, "a.json"));
		assertEquals("saved", await(AUD + "broadcast.PLAYLIST_LOADED").getStringExtra(P + "PlaylistManager.extra.PLAYLIST_ID"));
		assertEquals(PlaylistStatus.FRESH, Audioplayer_1588470327_21209a1936_PlaylistManager.readStatus(app));
		assertEquals(2, Audioplayer_1588470327_21209a1936_PlaylistManager.getCurrentPlaylist().size());
	}

	@Test
	public void loadOfAnOldPlaylistIsStaleAndOfNoneNotFound() throws Exception {
		new Playlist.PlaylistLoader(remotePlaylist("saved", 2)).save(app, "old.json");
		// Sleeping 20 ms makes the file older than the 10 ms MAX_AGE_MILLISECS, so the load is
		// refused as STALE.
		Thread.sleep(20);
		Intent load = manager(POD, "LOAD", Podcast_1588470328_50dbcba63f_PlaylistManager.class, "old.json");
		load.putExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", 10L);
		app.startService(load);
		assertEquals("STALE", await(POD + "broadcast.PLAYLIST_NOT_LOADED").getStringExtra(P + "PlaylistManager.extra.STATUS"));

		// Cleared so the next wait cannot return the earlier STALE broadcast. The missing file
		// must give NOT_FOUND.
		received.clear();
		app.startService(manager(POD, "LOAD", Podcast_1588470328_50dbcba63f_PlaylistManager.class, "none.json"));
		assertEquals("NOT_FOUND", await(POD + "broadcast.PLAYLIST_NOT_LOADED").getStringExtra(P + "PlaylistManager.extra.STATUS"));
	}

	@Test
	public void expandsFromResourceArraysThenSaves() throws Exception {
		// A template built with no files becomes both the manager's current playlist and the
		// service's playlist. EXPAND fills it from four resource arrays and, because
		// SAVE_AFTER_EXPANDING is set, writes expanded.json.
		Playlist template = new Playlist.PlaylistExpander("Audioplayer/playlist", "Audio").build();
		Audioplayer_1588470327_21209a1936_PlaylistManager.setCurrentPlaylist(template);
		service.setPlaylist(template);
		Intent expand = manager(AUD, "EXPAND", Audioplayer_1588470327_21209a1936_PlaylistManager.class, "expanded.json");
		expand.putExtra(P + "PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588470327_21209a1936_track_files);
		expand.putExtra(P + "PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588470327_21209a1936_track_titles);
		expand.putExtra(P + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588470327_21209a1936_track_descriptions);
		expand.putExtra(P + "PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588470327_21209a1936_track_types);
		expand.putExtra(P + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		app.startService(expand);
		await(AUD + "broadcast.PLAYLIST_EXPANDED");
		assertEquals(3, service.getPlaylist().size());
		assertEquals("expanded.json", await(AUD + "broadcast.PLAYLIST_SAVED").getStringExtra(P + "PlaylistManager.extra.FILENAME"));

		// Reloading the saved file must give the same three tracks, with Track 3 at index 2, and
		// the manager status must end at SAVED.
		Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
		loader.load(app, "expanded.json");
		assertEquals(3, loader.getPlaylist(app).size());
		assertEquals("Track 3", loader.getPlaylist(app).getItem(2).title);
		assertEquals(PlaylistStatus.SAVED, Audioplayer_1588470327_21209a1936_PlaylistManager.readStatus(app));
	}

	@Test
	public void cancelEndsTheLoadAsCancelled() throws Exception {
		new Playlist.PlaylistLoader(remotePlaylist("saved", 2)).save(app, "c.json");
		// CANCEL is delivered straight to onStartCommand of the started manager before LOAD is
		// sent, and the load must then fail with CANCELLED_LOADING.
		Podcast_1588470328_50dbcba63f_PlaylistManager manager = Start.service(Podcast_1588470328_50dbcba63f_PlaylistManager.class);
		manager.onStartCommand(manager(POD, "CANCEL", Podcast_1588470328_50dbcba63f_PlaylistManager.class, ""), 0, 1);
		app.startService(manager(POD, "LOAD", Podcast_1588470328_50dbcba63f_PlaylistManager.class, "c.json"));
		assertEquals("CANCELLED_LOADING", await(POD + "broadcast.ERROR").getStringExtra(P + "PlaylistManager.extra.STATUS"));
	}
}
