/*
 * Robolectric tests of AudioCacheService against a local FileServer that holds a 200000-byte
 * patterned episode. Each test calls Start.reset, records every matching local broadcast in a
 * list, and then drives the service through download, progress, cancel, delete, save and reload,
 * and a missing file. Helpers wait for a broadcast by action and run a full download that returns
 * the cached file.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Package prefix that every broadcast action and extra name in these tests starts with.
	 */
	private static final String P = "com.quavafen.kh.zainuddin.mz.offline.lengkap.";
	/**
	 * A copy-on-write list, so the tests can stream over it while the receiver appends to it.
	 */
	private final List<Intent> received = new CopyOnWriteArrayList<>();
	private final byte[] audio = new byte[200_000];
	private FileServer server;
	private AudioCacheService cache;
	private String url;

	@Before
	public void setUp() throws Exception {
		Start.reset();
		// Byte i holds i cast to a byte, so the values repeat every 256 bytes and a shifted or
		// truncated copy fails assertArrayEquals.
		for (int i = 0; i < audio.length; i++) audio[i] = (byte) i;
		server = new FileServer();
		url = server.put("/episode1.mp3", "audio/mpeg", audio);
		IntentFilter filter = new IntentFilter();
		// Lists each action the tests wait for. The default category is added as well, so intents
		// that carry it still match.
		for (String action : new String[] {"AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.DELETED",
				"AudioCache.broadcast.ERROR", "AudioCache.broadcast.LOADED", "AudioCache.broadcast.SAVED",
				"FileDownloader.broadcast.PROGRESS"}) {
			filter.addAction(P + action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		// The service is started only after the receiver is registered, so broadcasts sent from
		// then on are captured.
		cache = Start.service(AudioCacheService.class);
	}

	@After
	public void tearDown() {
		server.close();
	}

	private Intent awaitBroadcast(String action) throws InterruptedException {
		// Returns the first matching intent, or null if none arrived within the 10000 ms wait.
		// Callers that read its extras then fail.
		Start.waitFor(() -> received.stream().anyMatch(i -> (P + action).equals(i.getAction())), 10000);
		return received.stream().filter(i -> (P + action).equals(i.getAction())).findFirst().orElse(null);
	}

	private File download() throws Exception {
		// downloadFile must accept the request and put the service in the foreground with a
		// notification on the audio_cache channel.
		assertTrue(cache.downloadFile(url, false));
		assertEquals("audio_cache", shadowOf(cache).getLastForegroundNotification().getChannelId());
		Intent done = awaitBroadcast("AudioCache.broadcast.DOWNLOADED");
		assertEquals(url, done.getStringExtra(P + "extra.FROM_URI"));
		// The DOWNLOADED broadcast carries the source URL and the local path the file was written
		// to.
		return new File(done.getStringExtra(P + "extra.TO_PATH"));
	}

	@Test
	public void downloadsEpisodeIntoTheCache() throws Exception {
		// The file must match the served bytes exactly, and status, presence and path must all
		// agree with it.
		File file = download();
		assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
		assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getStatus(url));
		assertTrue(cache.hasCachedFile(url));
		assertEquals(file.getAbsolutePath(), cache.getFilePath(url));

		// a cached file answers at once and leaves the service out of the foreground
		assertTrue(cache.downloadFile(url, false));
		assertTrue(shadowOf(cache).isForegroundStopped());
	}

	@Test
	public void reportsDownloadProgress() throws Exception {
		download();
		Intent last = null;
		// Keeps the last PROGRESS broadcast. For a complete download, both its progress and its
		// total equal the 200000-byte length.
		for (Intent i : received) if ((P + "FileDownloader.broadcast.PROGRESS").equals(i.getAction())) last = i;
		assertEquals(audio.length, last.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
		assertEquals(audio.length, last.getLongExtra(P + "extra.TOTAL_BYTES", 0));
	}

	@Test
	public void cancelsARunningDownload() throws Exception {
		// Order matters here. The gate is armed before the request and counted down only after
		// cancelDownload and Start.serve, so the cancel is issued while the status is still
		// DOWNLOADING.
		server.gate = new CountDownLatch(1);
		cache.downloadFile(url, false);
		assertTrue(Start.waitFor(() -> cache.getStatus(url) == CacheItem.CacheState.DOWNLOADING, 10000));
		cache.cancelDownload(url);
		Start.serve();
		server.gate.countDown();
		assertTrue(Start.waitFor(() -> cache.getStatus(url) == CacheItem.CacheState.CANCELLED, 10000));
		assertFalse(cache.hasCachedFile(url));
		// After a cancel a path is still reported, but no file may remain at it.
		assertFalse(new File(cache.getFilePath(url)).exists());
	}

	@Test
	public void deletesADownloadedFile() throws Exception {
		File file = download();
		// Deletion both returns true and is announced by a DELETED broadcast that carries the URL.
		assertTrue(cache.deleteCachedFile(url));
		assertEquals(url, awaitBroadcast("AudioCache.broadcast.DELETED").getStringExtra(P + "extra.FROM_URI"));
		assertFalse(file.exists());
		assertFalse(cache.hasCachedFile(url));
	}

	@Test
	public void savesTheCacheMapAndLoadsItInANewService() throws Exception {
		// Switching to a named map file first means the later save must create podcast_cache.json
		// in the app's files directory.
		cache.switchToFile("podcast_cache.json");
		download();
		// The test waits for both the file and the SAVED broadcast before going on.
		AudioCacheService.saveCacheIfChanged(RuntimeEnvironment.getApplication(), null);
		assertTrue(Start.waitFor(() -> RuntimeEnvironment.getApplication().getFileStreamPath("podcast_cache.json").exists(), 10000));
		awaitBroadcast("AudioCache.broadcast.SAVED");

		// Clears the entry for podcast_cache.json and resets before starting a new service. After
		// its LOADED broadcast, that service must still report the URL as cached and DOWNLOADED.
		AudioCacheService.putCache("podcast_cache.json", null);
		Start.reset();
		AudioCacheService fresh = Start.service(AudioCacheService.class);
		fresh.switchToFile("podcast_cache.json");
		awaitBroadcast("AudioCache.broadcast.LOADED");
		assertTrue(fresh.hasCachedFile(url));
		assertEquals(CacheItem.CacheState.DOWNLOADED, fresh.getStatus(url));
	}

	@Test
	public void missingFileOnTheServerEndsInError() throws Exception {
		// A path the server was never given. The download must end in ERROR and leave no cached
		// file.
		String missing = server.url("/gone.mp3");
		cache.downloadFile(missing, false);
		assertTrue(Start.waitFor(() -> cache.getStatus(missing) == CacheItem.CacheState.ERROR, 10000));
		assertFalse(cache.hasCachedFile(missing));
	}
}
