/*
 * Exercises Playlist building from resource arrays and from an RSS feed, saving and reloading
 * through PlaylistLoader, and the next/previous rules under each repeat and shuffle mode. The feed
 * cases fetch FEED from a local FileServer, so expansion does real HTTP over loopback.
 * audioPlaylist builds the three-track playlist most tests use; each test makes its own copy, so
 * modes set in one test do not carry over.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Two items listed newest first; the first has an author and an hours-form duration, the
	 * second a plain seconds duration and no author, so both duration forms are parsed.
	 */
	static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">"
		+ "<channel><title>Kuliah</title>"
		+ "<item><title>Episode 2</title><description>Second</description><pubDate>Tue, 02 Jun 2020 10:00:00 +0000</pubDate>"
		+ "<itunes:duration>1:02:03</itunes:duration><itunes:author>Zainuddin</itunes:author>"
		+ "<enclosure url=\"http://127.0.0.1/e2.mp3\" type=\"audio/mpeg\"/></item>"
		+ "<item><title>Episode 1</title><description>First</description><pubDate>Mon, 01 Jun 2020 10:00:00 +0000</pubDate>"
		+ "<itunes:duration>95</itunes:duration><enclosure url=\"http://127.0.0.1/e1.mp3\" type=\"audio/mpeg\"/></item>"
		+ "</channel></rss>";

	private static Playlist audioPlaylist(Context context) {
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
		expander.id = "audio";
		// The arrays are passed in the order files, titles, descriptions, types.
		return expander.fromResources(context, R.array.Audioplayer_1588470327_21209a1936_track_files,
			R.array.Audioplayer_1588470327_21209a1936_track_titles, R.array.Audioplayer_1588470327_21209a1936_track_descriptions,
			R.array.Audioplayer_1588470327_21209a1936_track_types).build();
	}

	@Test
	public void buildsAPlaylistFromResourceArrays() {
		Playlist playlist = audioPlaylist(context);
		assertEquals(3, playlist.size());
		assertEquals("track2.wav", playlist.getUri(1));
		assertEquals("Track 2", playlist.getItem(1).title);
		assertTrue(playlist.getItem(1).isAsset());
		// A freshly built playlist has no current track, shown as -1.
		assertEquals(-1, playlist.getCurrentIndex());
		assertFalse(Playlist.isExpandable(context, R.array.Audioplayer_1588470327_21209a1936_track_types,
			R.array.Audioplayer_1588470327_21209a1936_track_files));
	}

	@Test
	public void savedPlaylistLoadsBackEqualWithItsTimestamp() throws Exception {
		Playlist playlist = audioPlaylist(context);
		playlist.setCurrentIndex(2);
		playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		// Taken before save so the stored timestamp can be bounded on both sides.
		long before = System.currentTimeMillis();
		new Playlist.PlaylistLoader(playlist).save(context, "saved.json");

		Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
		loader.load(context, "saved.json");
		Playlist loaded = loader.getPlaylist(context);
		assertTrue(loader.timestamp >= before && loader.timestamp <= System.currentTimeMillis());
		// Current index and repeat mode are checked separately because they are saved along with
		// the items.
		assertTrue(loaded.isSamePlaylist(playlist));
		assertEquals(3, loaded.size());
		assertEquals(2, loaded.getCurrentIndex());
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
		assertTrue(loaded.getItem(0).isSameAs(playlist.getItem(0)));
	}

	@Test(expected = FileNotFoundException.class)
	public void loadingAMissingFileThrowsNotFound() throws Exception {
		// load lets the missing file surface as FileNotFoundException instead of yielding an empty
		// loader.
		new Playlist.PlaylistLoader().load(context, "none.json");
	}

	@Test
	public void expandsAFeedIntoItsEpisodesInFeedOrder() throws Exception {
		try (FileServer server = new FileServer()) {
			String feed = server.put("/feed.xml", "application/rss+xml", FEED.getBytes(StandardCharsets.UTF_8));
			Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("podcast", "Kuliah");
			// Four parallel arrays: the feed entry of type "podcast" expands in place into its two
			// episodes and the plain audio entry follows, 3 items in all.
			Playlist playlist = expander.expand(new String[] {feed, "intro.mp3"}, new String[] {"Feed", "Intro"},
				new String[] {"", "Welcome"}, new String[] {"podcast", "audio"}).getPlaylist();

			assertEquals(3, playlist.size());
			AudioItem first = playlist.getItem(0);
			assertEquals("Episode 2", first.title);
			assertEquals("http://127.0.0.1/e2.mp3", first.uri);
			assertEquals("Zainuddin", first.author);
			assertEquals("Kuliah", first.channel);
			// "1:02:03" gives 3600 + 120 + 3 = 3723 seconds, while the second item's "95" is taken
			// as 95 seconds.
			assertEquals(3723, first.duration);
			// The first item's pubDate, with its +0000 offset, as epoch milliseconds.
			assertEquals(1591092000000L, DateParser.parse(first.date).getTime());
			assertEquals(95, playlist.getItem(1).duration);
			assertEquals("Intro", playlist.getItem(2).title);
			assertTrue(playlist.getItem(0).isDownloadable());
		}
	}

	@Test
	public void unreadableFeedLeavesTheExpanderFailed() throws Exception {
		try (FileServer server = new FileServer()) {
			Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("podcast", "Kuliah");
			// The feed address answers 404, so expansion yields no playlist.
			assertNull(expander.expand(new String[] {server.url("/missing.xml")}, new String[] {""}, new String[] {""},
				new String[] {"podcast"}).getPlaylist());
			// A failed expansion must not leave the expander running.
			assertFalse(expander.isRunning());
		}
	}

	@Test
	public void repeatModesGovernNextAndPrevious() {
		Playlist playlist = audioPlaylist(context);
		playlist.setCurrentIndex(2);
		// With repeat off at the last index, a manual next fails and the index stays at 2.
		assertFalse(playlist.next(Playlist.AdvanceMode.MANUAL));
		assertEquals(2, playlist.getCurrentIndex());

		playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
		// One-track repeat replays the same track on automatic advance, yet a manual next still
		// moves on, wrapping from 2 to 0.
		assertTrue(playlist.next(Playlist.AdvanceMode.AUTOMATIC));
		assertEquals(2, playlist.getCurrentIndex());
		assertTrue(playlist.next(Playlist.AdvanceMode.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());

		playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		// All-tracks repeat wraps previous from 0 to the last index, 2.
		assertTrue(playlist.previous());
		assertEquals(2, playlist.getCurrentIndex());
		playlist.repeatMode = Playlist.RepeatMode.OFF;
		playlist.setCurrentIndex(0);
		assertFalse(playlist.previous());
		assertEquals(0, playlist.getCurrentIndex());
	}

	@Test
	public void shuffleNeverRepeatsTheCurrentTrackAndReachesOthers() {
		Playlist playlist = audioPlaylist(context);
		playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		playlist.setCurrentIndex(0);
		Set<Integer> seen = new HashSet<>();
		// Fifty manual steps, each of which must leave the current track; with three tracks the
		// test counts on those steps reaching all three.
		for (int i = 0; i < 50; i++) {
			int before = playlist.getCurrentIndex();
			assertTrue(playlist.next(Playlist.AdvanceMode.MANUAL));
			assertNotEquals(before, playlist.getCurrentIndex());
			seen.add(playlist.getCurrentIndex());
		}
		assertEquals(3, seen.size());
	}
}
