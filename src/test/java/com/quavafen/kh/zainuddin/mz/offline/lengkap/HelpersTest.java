/*
 * Checks the time and download-size formatting helpers and how the play mode preference is read:
 * the default with nothing stored, a stored valid mode, and an unknown stored value.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void timesShowMinutesAndSecondsAndHoursPastAnHour() {
		// 999 ms rounds down to 0 seconds rather than up.
		assertEquals("0:00", TimeFormatter.formatMillis(999));
		assertEquals("1:05", TimeFormatter.formatMillis(65_000));
		assertEquals("59:59", TimeFormatter.formatSeconds(3599));
		// 3723 s is 1 h 2 min 3 s; hours appear only once the value reaches an hour, while 3599
		// stays "59:59".
		assertEquals("1:02:03", TimeFormatter.formatSeconds(3723));
		// Negative input is shown as zero.
		assertEquals("0:00", TimeFormatter.formatSeconds(-5));
	}

	@Test
	public void downloadProgressIsShownInKilobytes() {
		// 2048 bytes is 2 KB; 10 * 1024 + 500 = 10 740 bytes shows as 10 KB, so the division
		// truncates.
		assertEquals("Downloading 2 KB of 10 KB", TimeFormatter.formatProgress(app, 2048, 10 * 1024 + 500, "Downloading %d KB of %d KB"));
		// 1500 / 1024 truncates to 1.
		assertEquals("Downloading 1 KB", TimeFormatter.formatProgress(app, 1500, "Downloading %d KB"));
	}

	@Test
	public void playModeComesFromThePreferencesScreenAndDefaultsToStream() {
		assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(app));
		Robolectric.buildActivity(PodcastPreferences.class).setup();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PodcastPreferences.PLAY_MODE, "DOWNLOAD").commit();
		assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(app));
		// A name that is not a PlayMode falls back to STREAM instead of throwing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PodcastPreferences.PLAY_MODE, "bogus").commit();
		assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(app));
	}
}
