package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PodcastScreenTest {
	private Activity_000 launcher;

	@Before
	public void setUp() throws Exception {
		Start.reset();
		Start.host();
		launcher = Robolectric.buildActivity(Activity_000.class).setup().get();
	}

	private RecyclerView list(android.app.Activity activity) {
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		recycler.measure(0, 0);
		recycler.layout(0, 0, 480, 1600);
		return recycler;
	}

	@Test
	public void launcherListsThePodcastAndOpensIt() {
		RecyclerView screens = list(launcher);
		assertEquals(1, screens.getAdapter().getItemCount());
		TextView entry = (TextView) screens.getChildAt(0);
		assertEquals("Kuliah Podcast", entry.getText().toString());
		entry.performClick();
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Podcast_1588470328_50dbcba63f.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void podcastScreenListsTheFeedsEpisodes() throws Exception {
		ActivityController<Podcast_1588470328_50dbcba63f> controller = Robolectric.buildActivity(Podcast_1588470328_50dbcba63f.class).setup();
		Podcast_1588470328_50dbcba63f podcast = controller.get();
		assertTrue(Start.waitFor(() -> {
			RecyclerView.Adapter<?> adapter = ((RecyclerView) podcast.findViewById(R.id.recycler)).getAdapter();
			return adapter != null && adapter.getItemCount() == 2;
		}, 10000));
		RecyclerView episodes = list(podcast);
		assertEquals("Kuliah 2", ((TextView) episodes.getChildAt(0).findViewById(R.id.episode_title)).getText().toString());
		assertEquals("Kuliah 1", ((TextView) episodes.getChildAt(1).findViewById(R.id.episode_title)).getText().toString());
	}
}
