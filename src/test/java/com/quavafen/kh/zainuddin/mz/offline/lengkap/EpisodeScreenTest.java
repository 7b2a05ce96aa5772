/*
 * Drives the episode screen under Robolectric the way a user reaches it (launcher, podcast list,
 * episode row) and checks what it shows and what its buttons and menu items do to the audio and
 * cache services. Every test starts from Start.reset and Start.host, so the services fetched in
 * setUp are the same instances the screen binds to. Service starts made by the screen only run
 * when Start.serve or Start.waitFor hands them over, so each action is followed by one of them
 * before asserting. The cancel and error cases download from a local FileServer instead of the
 * feed host.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
	/**
	 * The running AudioService from Start.service, the object the screen binds, so its state shows
	 * what the screen asked for.
	 */
	private AudioService player;
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		// Reset must come first: it empties the running-service map, so host then creates fresh
		// services instead of reusing ones destroyed after the previous test.
		Start.reset();
		Start.host();
		player = Start.service(AudioService.class);
		cache = Start.service(AudioCacheService.class);
		for (String uri : new String[] {PodcastScreenTest.EPISODE_1, PodcastScreenTest.EPISODE_2}) {
			// Registers a 2000 ms duration for both feed episodes so the shadow player can prepare
			// them; that duration is what the screen later shows as "0:02".
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
		}
	}

	/** Opens episode 'index' as the user does: launcher, podcast screen, episode row. */
	private Podcast_1588470328_50dbcba63f_Episode openEpisode(int index) throws Exception {
		Activity_000 launcher = Robolectric.buildActivity(Activity_000.class).setup().get();
		Podcast_1588470328_50dbcba63f podcast = PodcastScreenTest.openPodcast(launcher);
		// Rows are in list order, where row 0 is EPISODE_2 and row 1 is EPISODE_1, as the play and
		// title assertions below rely on.
		PodcastScreenTest.list(podcast).getChildAt(index).performClick();
		// The row click only records an intent; building the screen from it passes the same
		// extras, such as TRACK_INDEX, that the podcast screen set.
		return open(shadowOf(podcast).getNextStartedActivity());
	}

	private Podcast_1588470328_50dbcba63f_Episode open(Intent intent) throws Exception {
		Podcast_1588470328_50dbcba63f_Episode episode =
			Robolectric.buildActivity(Podcast_1588470328_50dbcba63f_Episode.class, intent).setup().get();
		// The condition is never true, so this serves starts and idles the main looper for the
		// full 300 ms while the screen binds and fills its views.
		Start.waitFor(() -> false, 300);
		return episode;
	}

	private static String text(Podcast_1588470328_50dbcba63f_Episode episode, int id) {
		return ((TextView) episode.findViewById(id)).getText().toString();
	}

	private static void menu(Podcast_1588470328_50dbcba63f_Episode episode, int id) {
		// A bare menu item carrying only the id is enough for the handler; serve follows because
		// any service start it makes would otherwise stay queued.
		episode.onOptionsItemSelected(new RoboMenuItem(id));
		Start.serve();
	}

	@Test
	public void showsTheEpisodesTitleDateAndDescription() throws Exception {
		Podcast_1588470328_50dbcba63f_Episode episode = openEpisode(1);
		assertEquals("Kuliah 1", text(episode, R.id.title_text));
		// The track text is one-based: index 1 of a two-episode list reads "2 of 2".
		assertEquals("2 of 2", text(episode, R.id.track_text));
		assertEquals("The first lecture", text(episode, R.id.description_text));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.date_text).getVisibility());
		assertFalse(text(episode, R.id.date_text).isEmpty());
		assertEquals("0:02", text(episode, R.id.time_total));
	}

	@Test
	public void playPauseStopAndRewindDriveThePlayer() throws Exception {
		Podcast_1588470328_50dbcba63f_Episode episode = openEpisode(0);
		episode.findViewById(R.id.play).performClick();
		// Serves the start the play button queued and polls until the player reports playing,
		// giving up after 5 s.
		assertTrue(Start.waitFor(player::isPlaying, 5000));
		assertEquals(PodcastScreenTest.EPISODE_2, player.getCurrentItem().uri);
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		assertEquals("Playing", text(episode, R.id.status_text));

		// Advancing the main looper clock by 1100 ms lets the screen's progress updates run; the
		// assertion treats seek bar progress as milliseconds, so at least 1000, and 1100 ms shows
		// as "0:01".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(((SeekBar) episode.findViewById(R.id.seekbar)).getProgress() >= 1000);
		assertEquals("0:01", text(episode, R.id.time_current));

		episode.findViewById(R.id.pause).performClick();
		// The pause click only queues a service start; serve delivers it before the player state
		// is read.
		Start.serve();
		assertTrue(player.isPaused());
		assertEquals("Paused", text(episode, R.id.status_text));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());

		// Rewind must reset both the player position and the displayed current time to zero.
		menu(episode, R.id.rewind);
		assertEquals(0, player.getPosition());
		assertEquals("0:00", text(episode, R.id.time_current));

		menu(episode, R.id.stop);
		assertTrue(player.isStopped());
	}

	@Test
	public void downloadFirstModeDownloadsThenPlaysTheFile() throws Exception {
		// commit writes synchronously, so the download mode is stored before the screen is opened.
		PreferenceManager.getDefaultSharedPreferences(Start.host()).edit()
			.putString(PodcastPreferences.PLAY_MODE, PlayMode.DOWNLOAD.name()).commit();
		// A provider answers for any data source, including the cached file's local path; the
		// per-address entries from setUp cover only the two web addresses.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Podcast_1588470328_50dbcba63f_Episode episode = openEpisode(1);
		// In download mode the first press only downloads the file; the second press below plays
		// it.
		episode.findViewById(R.id.play).performClick();
		assertTrue(Start.waitFor(() -> cache.hasCachedFile(PodcastScreenTest.EPISODE_1), 10000));

		episode.findViewById(R.id.play).performClick();
		assertTrue(Start.waitFor(player::isPlaying, 5000));
		assertEquals(PodcastScreenTest.EPISODE_1, player.getCurrentItem().uri);
		// Shows the player took the downloaded file rather than streaming the address.
		assertTrue(player.isPlayingFromCache());
	}

	/**
	 * Mirrors the framework's order, create then prepare, so any state-dependent item visibility
	 * is applied to the fresh menu.
	 */
	private static Menu optionsMenu(Podcast_1588470328_50dbcba63f_Episode episode) {
		Menu menu = new RoboMenu(episode);
		episode.onCreateOptionsMenu(menu);
		episode.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void downloadAndDeleteFollowTheCache() throws Exception {
		Podcast_1588470328_50dbcba63f_Episode episode = openEpisode(1);
		// Seeds a 1500 ms resume point so the check after the download can tell whether the
		// download path touched it.
		cache.setProgress(PodcastScreenTest.EPISODE_1, 1500);
		menu(episode, R.id.download);
		assertTrue(Start.waitFor(() -> "Downloaded".equals(text(episode, R.id.status_text)), 10000));
		assertTrue(cache.hasCachedFile(PodcastScreenTest.EPISODE_1));
		// the idle player's position is not this episode's resume point
		assertEquals(1500, cache.getProgress(PodcastScreenTest.EPISODE_1));
		assertTrue(optionsMenu(episode).findItem(R.id.delete).isVisible());
		// The path is taken while the file exists so the test can check that this same file is
		// gone after the delete.
		File file = new File(cache.getFilePath(PodcastScreenTest.EPISODE_1));
		assertTrue(file.exists());

		menu(episode, R.id.delete);
		assertTrue(Start.waitFor(() -> "Deleted".equals(text(episode, R.id.status_text)), 10000));
		assertFalse(file.exists());
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		// Closing the server opens its gate and stops it, even when an assertion fails inside the
		// block.
		try (FileServer server = new FileServer()) {
			// With a closed gate the server sends half of the body and holds the rest, keeping the
			// download in DOWNLOADING long enough to cancel it.
			server.gate = new CountDownLatch(1);
			// 300 000 zero bytes; only the size matters here, not valid audio.
			String slow = server.put("/slow.mp3", "audio/mpeg", new byte[300_000]);
			Podcast_1588470328_50dbcba63f_Episode episode = openWith(slow);
			menu(episode, R.id.download);
			assertTrue(Start.waitFor(() -> cache.getStatus(slow) == CacheItem.CacheState.DOWNLOADING, 10000));
			menu(episode, R.id.cancel_download);
			// The gate opens only after the cancel is sent, so the held server thread can finish
			// while the download must still end cancelled with no cached file.
			server.gate.countDown();
			assertTrue(Start.waitFor(() -> "Download cancelled".equals(text(episode, R.id.status_text)), 10000));
			assertFalse(cache.hasCachedFile(slow));
		}
	}

	@Test
	public void anEpisodeThatCannotBeDownloadedShowsTheError() throws Exception {
		try (FileServer server = new FileServer()) {
			// A path never given to put, so the server answers it with 404.
			String missing = server.url("/missing.mp3");
			Podcast_1588470328_50dbcba63f_Episode episode = openWith(missing);
			menu(episode, R.id.download);
			assertTrue(Start.waitFor(() -> "Download failed".equals(text(episode, R.id.status_text)), 10000));
			// A failed download leaves the cache entry in ERROR rather than dropping it.
			assertEquals(CacheItem.CacheState.ERROR, cache.getStatus(missing));
			assertFalse(cache.hasCachedFile(missing));
		}
	}

	@Test
	public void shareSendsTheEpisodeTitleAndAddress() throws Exception {
		Podcast_1588470328_50dbcba63f_Episode episode = openEpisode(1);
		menu(episode, R.id.share);
		Intent share = shadowOf(episode).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The actual text is the failure message; the part after the channel varies, so only the
		// prefix and the trailing episode address are checked.
		assertTrue(text, text.startsWith("Listening to Kuliah 1 (Kh Zainuddin MZ, Kuliah, "));
		assertTrue(text, text.endsWith(" " + PodcastScreenTest.EPISODE_1));
	}

	/** The episode screen on a one-episode playlist, as the podcast screen hands it over. */
	private Podcast_1588470328_50dbcba63f_Episode openWith(String uri) throws Exception {
		// Builds a single-entry playlist directly from arrays, so no feed has to be fetched.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("test", "test");
		expander.files = new String[] {uri};
		expander.titles = new String[] {"Episode"};
		// Set as the current playlist before the screen is built, since TRACK_INDEX 0 in the
		// intent points into it.
		Podcast_1588470328_50dbcba63f_PlaylistManager.setCurrentPlaylist(expander.build());
		Intent intent = new Intent(Start.host(), Podcast_1588470328_50dbcba63f_Episode.class).putExtra("TRACK_INDEX", 0);
		return open(intent);
	}
}
