/*
 * Shows the podcast settings screen, built from an XML preference resource, and reads the chosen
 * play mode from the default shared preferences, where it is stored under PLAY_MODE as the name of
 * a PlayMode constant.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/*
	Skrin tetapan podcast: mod main (strim atau muat turun dahulu)
 */
public class PodcastPreferences extends PreferenceActivity {
	static final String PLAY_MODE = "podcast_play_mode";

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		addPreferencesFromResource (R.xml.podcast_preferences);
	} //end onCreate

	static PlayMode getPlayMode (final Context context) {
		final String value = PreferenceManager.getDefaultSharedPreferences (context).getString (PLAY_MODE, PlayMode.STREAM.name());
		// A stored string that names no PlayMode constant makes valueOf throw, so such a value
		// falls back to STREAM, the same as an unset key.
		try {
			return PlayMode.valueOf (value);
		} catch (final IllegalArgumentException e) {
			return PlayMode.STREAM;
		}
	} //end getPlayMode
} //end PodcastPreferences
