/*
 * IntentService that reads the cache map saved in the app file named by the FILENAME extra and
 * registers it with AudioCacheService.putCache. It then sends a local broadcast whose action ends
 * in LOADED, FILE_NOT_FOUND or ERROR. The reply copies every extra of the request so that a
 * receiver can tell which file the result is for.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
	Service untuk load map audio cache dari fail FILENAME ke AudioCacheService.putCache
 */
public class AudioCacheLoader extends IntentService {
	private static final String PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.";

	public AudioCacheLoader() {
		super ("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent (final Intent intent) {
		if (intent == null) {
			return;
		}
		final String filename = intent.getStringExtra (PREFIX + "extra.FILENAME");
		String result = "LOADED";
		try {
			AudioCacheService.putCache (filename, AudioCacheMap.readFile (this, filename));
		} catch (final FileNotFoundException e) {
			result = "FILE_NOT_FOUND";
		} catch (final IOException | RuntimeException e) {
			result = "ERROR";
		}

		final Intent reply = new Intent (PREFIX + "AudioCacheLoader.broadcast." + result);
		reply.addCategory (Intent.CATEGORY_DEFAULT);
		reply.putExtras (intent.getExtras());
		// Local broadcast with CATEGORY_DEFAULT, so receivers' filters need that category to
		// match.
		LocalBroadcastManager.getInstance (this).sendBroadcast (reply);
	} //end onHandleIntent
} //end AudioCacheLoader
