/*
 * IntentService that writes the in-memory cache map registered under the FILENAME extra (taken
 * from AudioCacheService.getCacheMap) to the app file of the same name. It reports SAVED or ERROR
 * by local broadcast carrying FILENAME. It enters the foreground in onCreate. The static helpers
 * createChannel, withChannel and startForegroundFor are also used by AudioCacheUpdater and
 * AudioService to show notifications on Android 8+ channels.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/*
	Service (foreground) untuk simpan map audio cache FILENAME (dari AudioCacheService.getCacheMap) ke fail
 */
public class AudioCacheSaver extends IntentService {
	private static final String PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.";
	// channel yang sama dengan notification AudioCacheService
	private static final String CHANNEL_ID = "audio_cache";

	public AudioCacheSaver() {
		super ("AudioCacheSaver");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Done in onCreate, before any intent is handled, so the foreground call is made soon
		// after a startForegroundService start.
		startForegroundFor (this);
	} //end onCreate

	// service yang dimulakan dengan startForegroundService mesti memanggil startForeground
	static void startForegroundFor (final android.app.Service service) {
		// Runs on each call. Creating a channel whose id already exists updates it rather than
		// failing.
		createChannel (service, CHANNEL_ID, R.string.audio_manager_notification_channel);
		// AudioCacheUpdater uses the same notification id and channel, so both services share one
		// notification slot.
		service.startForeground (R.id.audio_cache_notification, withChannel (service,
			new NotificationCompat.Builder (service)
				.setSmallIcon (android.R.drawable.stat_sys_download)
				.setContentTitle (service.getString (R.string.audio_manager_notification_channel))
			.build(), CHANNEL_ID));
	} //end startForegroundFor

	// channel untuk withChannel, sekali bagi setiap service (Android 8+)
	static void createChannel (final Context context, final String channelId, final int nameId) {
		// Notification channels exist only from API 26; on older versions this does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE)).createNotificationChannel (
				new NotificationChannel (channelId, context.getString (nameId), NotificationManager.IMPORTANCE_LOW));
		}
	} //end createChannel

	// NotificationCompat (support 25.3.1) tiada channel id; Android 8+ menolak startForeground tanpa channel
	static Notification withChannel (final Context context, final Notification notification, final String channelId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return notification;
		}
		// recoverBuilder rebuilds a platform Notification.Builder from the compat notification so
		// that the channel id can be set. This line is reached only on API 26+.
		return Notification.Builder.recoverBuilder (context, notification).setChannelId (channelId).build();
	} //end withChannel

	@Override
	protected void onHandleIntent (final Intent intent) {
		if (intent == null) {
			return;
		}
		final String filename = intent.getStringExtra (PREFIX + "extra.FILENAME");
		final AudioCacheMap map = AudioCacheService.getCacheMap (filename);
		String result = "SAVED";
		try {
			if (map == null) {
				// A map that is not registered is reported as ERROR through the same catch as a
				// write failure.
				throw new IOException ("no cache map " + filename);
			}
			map.writeFile (this, filename);
		} catch (final IOException e) {
			result = "ERROR";
		}

		final Intent reply = new Intent (PREFIX + "AudioCacheSaver.broadcast." + result);
		reply.addCategory (Intent.CATEGORY_DEFAULT);
		// Unlike AudioCacheLoader, the reply carries only FILENAME, not every extra of the
		// request.
		reply.putExtra (PREFIX + "extra.FILENAME", filename);
		LocalBroadcastManager.getInstance (this).sendBroadcast (reply);
	} //end onHandleIntent
} //end AudioCacheSaver
