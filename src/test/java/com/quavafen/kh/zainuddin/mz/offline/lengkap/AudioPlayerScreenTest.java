/*
 * Robolectric tests that open the player screen Audioplayer_1588470327_21209a1936 from
 * Activity_000 and drive it through taps, checking the AudioService it controls. Setup resets,
 * starts the host and the service, and makes every media source report one second of length. The
 * tests cover the three bundled tracks, the transport buttons and seek bar, the repeat and shuffle
 * buttons, the track info dialog, and the toast for a live stream that returns no info.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerScreenTest {
	private AudioService player;

	@Before
	public void setUp() throws Exception {
		Start.reset();
		Start.host();
		player = Start.service(AudioService.class);
		// the host's media: every bundled tone plays for one second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Opens the player the way a user would. The second launcher row must read Audio Player, and
	 * its click must start the activity, which is then built from the captured intent. The method
	 * returns once the track list adapter holds 3 items.
	 */
	private Audioplayer_1588470327_21209a1936 openPlayer() throws Exception {
		Activity_000 launcher = Robolectric.buildActivity(Activity_000.class).setup().get();
		RecyclerView screens = PodcastScreenTest.list(launcher);
		assertEquals("Audio Player", ((TextView) screens.getChildAt(1)).getText().toString());
		screens.getChildAt(1).performClick();
		Audioplayer_1588470327_21209a1936 screen = Robolectric.buildActivity(Audioplayer_1588470327_21209a1936.class,
			shadowOf(launcher).getNextStartedActivity()).setup().get();
		assertTrue(Start.waitFor(() -> {
			RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
			return adapter != null && adapter.getItemCount() == 3;
		}, 10000));
		return screen;
	}

	/**
	 * After each tap, Start.serve and 100 ms of main-looper time let the command be handled and
	 * the updates posted before the test asserts.
	 */
	private void click(Audioplayer_1588470327_21209a1936 screen, int id) {
		screen.findViewById(id).performClick();
		Start.serve();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void listsTheBundledTracksAndPlaysTheOneTapped() throws Exception {
		Audioplayer_1588470327_21209a1936 screen = openPlayer();
		RecyclerView tracks = PodcastScreenTest.list(screen);
		assertEquals("Track 3", ((TextView) tracks.getChildAt(2).findViewById(R.id.episode_title)).getText().toString());
		// Rows are zero-based, so tapping child 1 must play track2.wav and show Track 2 as the
		// title.
		tracks.getChildAt(1).performClick();
		assertTrue(Start.waitFor(player::isPlaying, 5000));
		assertEquals("track2.wav", player.getCurrentItem().uri);
		assertEquals("Track 2", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
	}

	@Test
	public void controlsPauseStopMoveAndSeek() throws Exception {
		Audioplayer_1588470327_21209a1936 screen = openPlayer();
		click(screen, R.id.play);
		assertTrue(player.isPlaying());
		// Play with nothing chosen starts at index 0, and play after pause resumes the same track
		// rather than moving on.
		assertEquals(0, player.currentTrackIndex);
		click(screen, R.id.pause);
		assertTrue(player.isPaused());
		click(screen, R.id.play);
		assertTrue(player.isPlaying());
		assertEquals(0, player.currentTrackIndex);
		click(screen, R.id.next);
		assertEquals(1, player.currentTrackIndex);
		click(screen, R.id.prev);
		assertEquals(0, player.currentTrackIndex);

		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// setProgress alone does not seek. The listener's onStopTrackingTouch passes 600 to the
		// player, and 10 ms of looper time lets it take effect. The check is >= 600 because
		// playback keeps moving.
		seekBar.setProgress(600);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(player.getPosition() >= 600);
		click(screen, R.id.stop);
		assertTrue(player.isStopped());
	}

	@Test
	public void repeatAndShuffleFollowTheButtons() throws Exception {
		Audioplayer_1588470327_21209a1936 screen = openPlayer();
		// The first tap on repeat selects one-track repeat. With tracks 1000 ms long, 1500 ms of
		// looper time passes the end of track 0, which must restart rather than advance.
		click(screen, R.id.indicator_repeat);
		assertEquals("Repeat one", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.play);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(0, player.currentTrackIndex);
		assertTrue(player.isPlaying());

		// A second repeat tap moves to ALL_TRACKS. With shuffle on, each of five next taps must
		// land on a different index than before.
		click(screen, R.id.indicator_repeat);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, player.getPlaylist().repeatMode);
		click(screen, R.id.indicator_shuffle);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 5; i++) {
			int before = player.currentTrackIndex;
			click(screen, R.id.next);
			assertNotEquals(before, player.currentTrackIndex);
		}
	}

	@Test
	public void trackInfoShowsTheTracksTitleAndDescription() throws Exception {
		Audioplayer_1588470327_21209a1936 screen = openPlayer();
		// Sends a context item with group id 6 and then expects the track info dialog to show the
		// first track's title and description.
		RoboMenuItem info = new RoboMenuItem(0);
		info.setGroupId(6);
		screen.onContextItemSelected(info);
		assertTrue(Start.waitFor(() -> ShadowDialog.getLatestDialog() != null
			&& ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null, 5000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Track 1", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("A tone at 440 Hz", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
	}

	@Test
	public void liveStreamWithoutInfoShowsTheFailureToast() throws Exception {
		// Saves a one-item live_stream playlist pointing at port 1 on localhost, under the file
		// name used for this screen's playlist, so the info request cannot connect.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("Audioplayer_1588470327_21209a1936/audio_playlist", "");
		expander.files = new String[] {"http://localhost:1/live"};
		expander.titles = new String[] {"Live"};
		expander.trackTypes = new String[] {"live_stream"};
		new Playlist.PlaylistLoader(expander.build()).save(Start.host(), "Audioplayer_1588470327_21209a1936_playlist.json");
		// Built with no intent. The test expects the saved one-item playlist to be the one shown.
		Audioplayer_1588470327_21209a1936 screen = Robolectric.buildActivity(Audioplayer_1588470327_21209a1936.class).setup().get();
		assertTrue(Start.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter() != null, 10000));
		RoboMenuItem info = new RoboMenuItem(0);
		info.setGroupId(6);
		screen.onContextItemSelected(info);
		// The user sees a fixed toast text, while the screen keeps the connection error message in
		// trackInfoError.
		assertTrue(Start.waitFor(() -> "Unable to get track info".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("Connection refused", screen.trackInfoError);
	}
}
