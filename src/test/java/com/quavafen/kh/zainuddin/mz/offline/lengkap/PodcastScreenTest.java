/*
 * Tests the launcher list and the podcast screen: the feed's episode rows, the player controls,
 * context-menu download, delete and download-and-play, setting an episode as a sound through
 * SetRingtoneService, and opening the episode screen. list, openPodcast and the episode addresses
 * are shared with EpisodeScreenTest. As there, each test resets the services through Start, and
 * service starts only run when Start.serve or Start.waitFor hands them over.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PodcastScreenTest {
	/**
	 * The newest feed episode, row 0 of the list.
	 */
	static final String EPISODE_2 = "http://localhost:8765/episode2.wav";
	static final String EPISODE_1 = "http://localhost:8765/episode1.wav";
	private Activity_000 launcher;

	@Before
	public void setUp() throws Exception {
		Start.reset();
		Start.host();
		for (String uri : new String[] {EPISODE_1, EPISODE_2}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
		}
		// Built after host so the launcher's binds reach the running services.
		launcher = Robolectric.buildActivity(Activity_000.class).setup().get();
	}

	/**
	 * RecyclerView creates child views only after measure and layout; a fixed 480 by 1600 area
	 * lets getChildAt return the visible rows by position.
	 */
	static RecyclerView list(Activity activity) {
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		recycler.measure(0, 0);
		recycler.layout(0, 0, 480, 1600);
		return recycler;
	}

	/** Opens the podcast screen from the launcher and waits for the feed's episodes. */
	static Podcast_1588470328_50dbcba63f openPodcast(Activity_000 launcher) throws Exception {
		// The first launcher row is the podcast screen.
		list(launcher).getChildAt(0).performClick();
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		Podcast_1588470328_50dbcba63f podcast = Robolectric.buildActivity(Podcast_1588470328_50dbcba63f.class, opened).setup().get();
		// The feed loads asynchronously, so this polls up to 10 s until the adapter holds both
		// episodes.
		assertTrue(Start.waitFor(() -> {
			RecyclerView.Adapter<?> adapter = ((RecyclerView) podcast.findViewById(R.id.recycler)).getAdapter();
			return adapter != null && adapter.getItemCount() == 2;
		}, 10000));
		return podcast;
	}

	private static String row(Activity activity, int index, int id) {
		return ((TextView) list(activity).getChildAt(index).findViewById(id)).getText().toString();
	}

	/**
	 * The context handler is called with the action in the group id and the row in the item id;
	 * for example group 12 with id 1 downloads row 1, EPISODE_1.
	 */
	private static RoboMenuItem contextItem(int group, int track) {
		RoboMenuItem item = new RoboMenuItem(track);
		item.setGroupId(group);
		return item;
	}

	@Test
	public void launcherListsThePodcastAndOpensIt() {
		RecyclerView screens = list(launcher);
		assertEquals(2, screens.getAdapter().getItemCount());
		TextView entry = (TextView) screens.getChildAt(0);
		assertEquals("Kuliah Podcast", entry.getText().toString());
		entry.performClick();
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Podcast_1588470328_50dbcba63f.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void podcastScreenListsTheFeedsEpisodes() throws Exception {
		Podcast_1588470328_50dbcba63f podcast = openPodcast(launcher);
		assertEquals("Kuliah 2", row(podcast, 0, R.id.episode_title));
		assertEquals("Kuliah 1", row(podcast, 1, R.id.episode_title));
		// The row's info ends with the 2000 ms duration formatted as "0:02".
		assertTrue(row(podcast, 0, R.id.episode_info).endsWith("0:02"));
	}

	@Test
	public void playerControlsDriveTheAudioService() throws Exception {
		Podcast_1588470328_50dbcba63f podcast = openPodcast(launcher);
		AudioService service = Start.service(AudioService.class);
		podcast.findViewById(R.id.play).performClick();
		assertTrue(Start.waitFor(service::isPlaying, 5000));
		assertEquals(EPISODE_2, service.getCurrentItem().uri);

		// Next moves from row 0 to row 1, EPISODE_1, and must keep playing.
		podcast.findViewById(R.id.next).performClick();
		assertTrue(Start.waitFor(() -> EPISODE_1.equals(service.getCurrentItem().uri) && service.isPlaying(), 5000));
		podcast.findViewById(R.id.pause).performClick();
		Start.serve();
		assertTrue(service.isPaused());
		podcast.findViewById(R.id.stop).performClick();
		Start.serve();
		assertTrue(service.isStopped());

		// Each press of the repeat indicator steps one mode along: one track, all tracks, then
		// off.
		for (Playlist.RepeatMode mode : new Playlist.RepeatMode[] {Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS, Playlist.RepeatMode.OFF}) {
			podcast.findViewById(R.id.indicator_repeat).performClick();
			assertEquals(mode, service.getPlaylist().repeatMode);
		}
	}

	@Test
	public void downloadsAndDeletesAnEpisodeFromTheContextMenu() throws Exception {
		Podcast_1588470328_50dbcba63f podcast = openPodcast(launcher);
		AudioCacheService cache = Start.service(AudioCacheService.class);
		podcast.onContextItemSelected(contextItem(12, 1));
		assertTrue(Start.waitFor(() -> cache.getStatus(EPISODE_1) == CacheItem.CacheState.DOWNLOADED, 10000));
		assertTrue(new File(cache.getFilePath(EPISODE_1)).exists());
		assertEquals("Downloaded", row(podcast, 1, R.id.episode_status));

		// offline, the screen's cache check on its return keeps the downloaded file
		ConnectivityManager network = (ConnectivityManager) Start.host().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored before the delete step.
		NetworkInfo online = network.getActiveNetworkInfo();
		// No active network makes the device look offline to the screen.
		shadowOf(network).setActiveNetworkInfo(null);
		podcast.onStop();
		podcast.onStart();
		// Gives any check started by the restart 500 ms to run before the file is looked for.
		Start.waitFor(() -> false, 500);
		assertTrue(cache.hasCachedFile(EPISODE_1));
		shadowOf(network).setActiveNetworkInfo(online);

		// Group 19 on row 1 deletes the downloaded file.
		podcast.onContextItemSelected(contextItem(19, 1));
		assertTrue(Start.waitFor(() -> !new File(cache.getFilePath(EPISODE_1)).exists(), 10000));
		assertTrue(Start.waitFor(() -> "The downloaded file was deleted".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void downloadAndPlayPlaysTheDownloadedFile() throws Exception {
		Podcast_1588470328_50dbcba63f podcast = openPodcast(launcher);
		AudioService player = Start.service(AudioService.class);
		// Covers the cached file's local path, which has no registered media info.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Group 11 on row 1 downloads the episode and then plays it.
		podcast.onContextItemSelected(contextItem(11, 1));
		assertTrue(Start.waitFor(player::isPlaying, 10000));
		assertEquals(EPISODE_1, player.getCurrentItem().uri);
		assertTrue(Start.service(AudioCacheService.class).hasCachedFile(EPISODE_1));
		assertTrue(player.isPlayingFromCache());
		assertFalse(player.isStreaming());
	}

	@Test
	public void setsAnEpisodeAsEachSoundTypeAndRefusesAMissingFile() throws Exception {
		Application app = Start.host();
		List<String> replies = new ArrayList<>();
		// Replies come as local broadcasts whose actions start with the service's name prefix;
		// both reply actions share one filter.
		IntentFilter filter = new IntentFilter(RINGTONE_SERVICE + "RINGTONE_SET");
		filter.addAction(RINGTONE_SERVICE + "ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				replies.add(intent.getAction());
			}
		}, filter);
		// Read from the same stubs/feed directory Start.host serves, so each sound set must equal
		// the served file byte for byte.
		byte[] episode = Files.readAllBytes(Paths.get("stubs/feed/episode1.wav"));
		for (int type : new int[] {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
			setTrackAsSound(app, EPISODE_1, type);
			assertTrue(Start.waitFor(() -> !replies.isEmpty(), 10000));
			// remove consumes the reply, so the next loop pass waits for a new one.
			assertEquals(RINGTONE_SERVICE + "RINGTONE_SET", replies.remove(0));
			// The system setting for this sound type must now point at content holding the
			// episode's bytes.
			Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, type);
			try (InputStream in = app.getContentResolver().openInputStream(sound)) {
				assertArrayEquals(episode, in.readAllBytes());
			}
		}
		// Remembered before the failing request so the test can show it is left untouched.
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
		setTrackAsSound(app, "http://localhost:8765/missing.wav", RingtoneManager.TYPE_ALARM);
		assertTrue(Start.waitFor(() -> !replies.isEmpty(), 10000));
		assertEquals(RINGTONE_SERVICE + "ERROR", replies.get(0));
		// A failed download leaves the alarm setting as it was.
		assertEquals(alarm, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}

	/**
	 * Prefix of the service's action and extra names, used both to build requests and to match its
	 * replies.
	 */
	private static final String RINGTONE_SERVICE = "com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.";

	/** The intent the podcast screen's setTrackAsSound builds for an episode. */
	private static void setTrackAsSound(Context context, String uri, int type) {
		// The item's address is what the service downloads; the folder extra is empty.
		AudioItem item = new AudioItem(uri, "Kuliah", "", AudioItem.TrackType.AUDIO);
		context.startService(new Intent(context, SetRingtoneService.class)
			.putExtra(RINGTONE_SERVICE + "AUDIO_ITEM", item)
			.putExtra(RINGTONE_SERVICE + "AUDIO_FOLDER", "")
			.putExtra(RINGTONE_SERVICE + "RINGTONE_TYPE", type));
	}

	@Test
	public void episodeClickOpensTheEpisodeScreen() throws Exception {
		Podcast_1588470328_50dbcba63f podcast = openPodcast(launcher);
		list(podcast).getChildAt(1).performClick();
		Intent opened = shadowOf(podcast).getNextStartedActivity();
		assertEquals(Podcast_1588470328_50dbcba63f_Episode.class.getName(), opened.getComponent().getClassName());
		// TRACK_INDEX carries the clicked row's position.
		assertEquals(1, opened.getIntExtra("TRACK_INDEX", -1));
	}
}
