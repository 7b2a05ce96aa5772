/*
 * IntentService that records a finished download for ACTION_SET_DOWNLOADED. It sets the path of
 * entry KEY to PATH in the cache map named by AUDIO_CACHE_FILENAME, pins the entry, marks it
 * DOWNLOADED and writes the map file. It uses the map already registered in AudioCacheService when
 * there is one. Otherwise it loads the file, or starts an empty map if the file is missing, and
 * registers that map before changing it, so later readers share the same object. It runs in the
 * foreground like AudioCacheSaver and replies SAVED or ERROR with the request's extras.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
	Service (foreground) untuk tandakan item KEY sebagai DOWNLOADED di PATH dalam map fail
	AUDIO_CACHE_FILENAME yang bukan map semasa, kemudian simpan map itu
 */
public class AudioCacheUpdater extends IntentService {
	private static final String PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.";
	static final String ACTION_SET_DOWNLOADED = PREFIX + "AudioCacheUpdater.action.SET_DOWNLOADED";

	public AudioCacheUpdater() {
		super ("AudioCacheUpdater");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AudioCacheSaver.startForegroundFor (this);
	} //end onCreate

	@Override
	protected void onHandleIntent (final Intent intent) {
		// Other actions are ignored without any broadcast.
		if ((intent == null) || !ACTION_SET_DOWNLOADED.equals (intent.getAction())) {
			return;
		}
		final String filename = intent.getStringExtra (PREFIX + "extra.AUDIO_CACHE_FILENAME");
		final String key = intent.getStringExtra (PREFIX + "extra.KEY");
		final String path = intent.getStringExtra (PREFIX + "extra.PATH");
		String result = "SAVED";
		try {
			AudioCacheMap map = AudioCacheService.getCacheMap (filename);
			if (map == null) {
				try {
					map = AudioCacheMap.readFile (this, filename);
				} catch (final FileNotFoundException e) {
					// A missing file starts an empty map with the default capacity and no
					// deleteListener.
					map = new AudioCacheMap (AudioCacheService.getDefaultCacheSize(), null);
				}
				AudioCacheService.putCache (filename, map);
			}
			map.setDownloadPath (key, path);
			// The pin keeps the entry from eviction, and hasCachedFile needs both the pin and the
			// path set just above.
			map.setPinned (key, true);
			// setStatus also notifies the map's statusListener, if one is attached.
			map.setStatus (key, CacheItem.CacheState.DOWNLOADED);
			map.writeFile (this, filename);
		} catch (final IOException | RuntimeException e) {
			result = "ERROR";
		}

		final Intent reply = new Intent (PREFIX + "AudioCacheUpdater.broadcast." + result);
		reply.addCategory (Intent.CATEGORY_DEFAULT);
		reply.putExtras (intent.getExtras());
		LocalBroadcastManager.getInstance (this).sendBroadcast (reply);
	} //end onHandleIntent
} //end AudioCacheUpdater
