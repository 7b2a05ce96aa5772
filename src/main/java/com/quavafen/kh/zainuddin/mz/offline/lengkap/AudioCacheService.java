/*
 * Keeps the audio cache map for the current cache filename and drives four helper services through
 * intents: FileDownloader fetches files, AudioCacheSaver and AudioCacheLoader write and read whole
 * maps by filename, and AudioCacheUpdater updates a map that is not the current one. Requests come
 * in through onStartCommand actions or through methods called on the bound instance, and the
 * helpers reply with local broadcasts handled by the four inner receivers registered in onCreate.
 * Maps are handed to the helpers through the static caches table keyed by filename, and
 * savingFileName and loadingFileName stop a second save or load of the same name while one is
 * running. The pendingDownloads set and the activeDownloads counter decide when the foreground
 * notification ends, and at that point the map is saved if lastChangeTime is newer than
 * lastSaveTime.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*
	Service untuk mengurus audio cache map
 */
public class AudioCacheService extends Service implements CacheController {

	/**
	 * Prefix for the boolean keys in the private "AudioCacheService" preferences; markNotFound
	 * writes "notfound_" plus a map filename, and loadAndMerge reads the same key to skip loading
	 * that map again.
	 */
	private static final String NOT_FOUND_KEY_PREFIX = "notfound_";

	// maps item cache untuk filename yang berbeza
	private static Map<String, AudioCacheMap> caches = null;

	/**
	 * Updated by cacheListener on every status change and after a LOADED reply; isChanged compares
	 * it with lastSaveTime to decide whether a save is needed.
	 */
	private long lastChangeTime;
	/**
	 * Set only when AudioCacheSaverReceiver gets SAVED for the filename held in savingFileName, so
	 * a save that fails or is cancelled leaves the map marked as changed.
	 */
	private long lastSaveTime;

	/**
	 * Filename of the map held in cache; it stays empty until switchToFile or setCurrentCache
	 * runs, and while it is empty a save request with no FILENAME extra does nothing, because
	 * startSaver drops empty names.
	 */
	private String currentFileName	= "";
	/**
	 * Name of the map being saved; startSaver skips a second save of the same name, and the saver
	 * receiver clears it on SAVED, CANCELLED or ERROR, accepting only replies that match it.
	 */
	private String savingFileName;
	/**
	 * Name of the map being loaded by AudioCacheLoader; loadFile skips a repeat request for the
	 * same name, and the CANCELLED, FILE_NOT_FOUND and ERROR replies are accepted only when they
	 * match it.
	 */
	private String loadingFileName;
	/**
	 * A map name waiting to be loaded; when a save finishes in any way, the saver receiver loads
	 * it and clears it, and loadFile clears it when it starts that name itself.
	 */
	private String queuedFileName	= "";

	/**
	 * Keys whose downloads have started; the set is created on first use and set back to null
	 * whenever removals empty it, so null means nothing is pending.
	 */
	private Set<String> pendingDownloads;

	/**
	 * Local broadcasts stay inside this app's process; this manager sends this service's own
	 * broadcasts and registers the receivers for the helpers' replies.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * The four receivers are created and registered once in onCreate, and unregistered and set to
	 * null in onDestroy before the final save.
	 */
	private AudioCacheSaverReceiver saverReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;

	private NotificationManager notificationManager;
	/**
	 * Built once by getNotificationBuilder and reused, so the progress updates and the foreground
	 * notification share one builder and one notification id.
	 */
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Counts the foreground starts made for downloads; each finished, cancelled or failed download
	 * that this service owns lowers it, and reaching zero saves the map and leaves the foreground
	 * state.
	 */
	private int activeDownloads; // bilangan fail sedang dimuat turun

	/**
	 * Optional callback that gets each status change after the STATUS_CHANGE broadcast; it may be
	 * null.
	 */
	private CacheController.StatusListener statusListener;
	/**
	 * Installed on each map this service creates or adopts, so a delete done inside a map is
	 * reported as a DELETED broadcast on success or as an ERROR broadcast with the
	 * unable_to_delete_file text.
	 */
	private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
		@Override
		public final void onDeleteResult (final String key, final String path, final boolean result) {
			if (result) {
				broadcastDeleted (key, path);
			} else {
				broadcastErrorMessage (key, getString(R.string.unable_to_delete_file, path));
			}
		}
	}; // end DeleteListener
	/**
	 * The map for currentFileName, sized 1024 like getDefaultCacheSize; onCreate rebuilds it if it
	 * is null or the shared EMPTY_MAP, and onDestroy sets it to null.
	 */
	private AudioCacheMap cache = new AudioCacheMap (1024, deleteListener);
	/**
	 * Installed as the status listener of the current map; it stamps lastChangeTime first, so
	 * every status change marks the map dirty, then broadcasts STATUS_CHANGE with the state name
	 * and key, then calls statusListener.
	 */
	private CacheController.StatusListener cacheListener = new CacheController.StatusListener() {
		@Override
		public final void onStatusChanged (final String key, final CacheItem.CacheState state) {
			lastChangeTime = System.currentTimeMillis();

			// broadcast status listener sebagai broadcast
			final Intent intent = new Intent();
			intent.setAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.STATUS_CHANGE");
			intent.addCategory (Intent.CATEGORY_DEFAULT);
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.STATUS", state.name());
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE", key);
			broadcastManager.sendBroadcast (intent);

			// juga beritahu status listener (callback)
			if (statusListener != null) {
				statusListener.onStatusChanged (key, state);
			}
		}
	}; // end StatusListener

	/**
	 * The same 1024 capacity that this class passes to each AudioCacheMap it constructs.
	 */
	static int getDefaultCacheSize() {
		return 1024;
	} //end getDefaultCacheSize

	// mula foreground service dengan notification construct
	private void startForegroundWithNotification (Notification notification) {
		// The count goes up once for each download started here, so the foreground state ends only
		// after the matching number of finish, cancel or error replies.
		++activeDownloads;

		// Uses the same notification id as the PROGRESS updates, so each progress notify replaces
		// the foreground notification; the "audio_cache" channel is created in onCreate on API 26
		// and above.
		startForeground (R.id.audio_download_notification, AudioCacheSaver.withChannel (this, notification, "audio_cache"));
	} //end startForegroundWithNotification

	// method statik untuk save cache service
	static void saveCacheIfChanged (final Context context, final AudioCacheService instance) {
		// With a bound instance the save happens at once; otherwise a SAVE_CACHE intent with
		// ONLY_IF_CHANGED starts the service if needed, and a freshly created service has both
		// timestamps at zero, so isChanged is false and nothing is saved.
		if (instance != null) {
			// panggil method local service untuk save cache map
			instance.saveCurrent();
		} else {
			// start service untuk save current cache map
			final Intent intent = new Intent ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.SAVE_CACHE",
				null, // data
				context.getApplicationContext(),
				AudioCacheService.class
			);
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ONLY_IF_CHANGED", true);

			context.startService (intent);
		}
	} //end saveCacheIfChanged

	// simpan cache map untuk filename tertentu; cacheMap null akan buang map tersebut
	public static void putCache (final String filename, final AudioCacheMap cacheMap) {
		// Null or empty names are ignored, because ConcurrentHashMap does not accept a null key.
		if ((filename == null) || (filename.length() <= 0)) {
			return;
		}

		// The table is static, so maps stored here outlive a destroyed service instance and can be
		// picked up again by setCurrentCache or by the helper services by filename.
		if (caches == null) {
			caches = new ConcurrentHashMap<>();
		}

		if (caches == null) {
			return;
		}

		// A null map removes the entry instead of storing it, because ConcurrentHashMap does not
		// accept null values.
		if (cacheMap != null) {
			caches.put (filename, cacheMap);
		} else {
			caches.remove (filename);
		}
	} //end putCache

	// beritahu bahawa cache file ini tidak wujud
	private static void markNotFound (final Context context, final String filename) {
		// Records in private preferences that the named map is missing or has been merged away;
		// apply writes in the background without waiting for the result.
		if ((filename == null) || (filename.length() <= 0)) {
			return;
		}

		final SharedPreferences prefs = context.getSharedPreferences ("AudioCacheService", Context.MODE_PRIVATE);

		if (prefs == null) {
			return;
		}

		final SharedPreferences.Editor editor = prefs.edit();

		if (editor == null) {
			return;
		}

		editor.putBoolean (NOT_FOUND_KEY_PREFIX + filename, true);
		editor.apply();
	} //end markNotFound

	// mula proses save (prepare save)
	private void startSaver (final String filename, final AudioCacheMap cacheMap) {
		// Both arguments are required, and a missing one silently cancels the save.
		if ((filename == null) || (filename.length() <= 0)) {
			return;
		}

		if (cacheMap == null) {
			return;
		}

		// hanya jika sedang tidak dalam proses saving
		if (!filename.equals (savingFileName)) {
			// The map is stored in caches under the filename before AudioCacheSaver starts,
			// because the intent carries only the name and the saver looks the map up by it.
			final Intent intent = new Intent (this, AudioCacheSaver.class);

			// simpan cache map
			putCache (filename, cacheMap);

			// beritahu map mana untuk saving
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME", filename);
			// Set before the saver starts, so a repeated saveCurrent for the same name is skipped
			// until the saver receiver clears this field.
			savingFileName = filename;

			// AudioCacheSaver is started as a foreground service on API 26 and above.
			startForegroundCompat (intent);
		}
	} //end startSaver

	// ContextCompat.startForegroundService (support 26) tiada dalam support 25.3.1
	private void startForegroundCompat (final Intent intent) {
		// On API 26 and above a background start must use startForegroundService, and the started
		// service then has to call startForeground soon; older versions use plain startService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService (intent);
		} else {
			startService (intent);
		}
	} //end startForegroundCompat

	// untuk set cache map secara local
	private void setCurrentCache (final String filename, final boolean check_cache) {
		// Null when the name is empty, when caches is still unset, or when no map is stored for
		// this name.
		AudioCacheMap cacheMap = getCacheMap (filename);

		// If no map is stored for this filename, a new map is made (holding the in-memory entries
		// when check_cache is set) and loaded from disk; its LOADED reply later merges into this instance.
		if (cacheMap == null) {
			// The old map is kept so that, when check_cache is set, its in-memory entries can be
			// copied into the new empty map before the disk load starts.
			final AudioCacheMap previous = cache;
			cache = new AudioCacheMap (1024, deleteListener);
			// A new map needs cacheListener so its status changes are broadcast and mark the map
			// as changed.
			cache.statusListener = cacheListener;

			if (check_cache && (previous != null)) {
				cache.mergeFrom (previous);
			}

			// simpan map baru ini dalam caches
			putCache (filename, cache);

			// load map ini dari file
			loadFile (filename);
		} else {
			// set semula (supaya boleh guna instance sebelumnya)
			cacheMap.deleteListener = deleteListener;
			// A stored map may have had its listeners cleared by onDestroy or set by an earlier
			// instance, so both are set again before it becomes current.
			cacheMap.statusListener = cacheListener;

			// Merging is skipped when the stored map is already the current instance; for example,
			// a LOADED reply for the current name finds cache itself and only sets the listeners
			// again.
			if (check_cache && (cache != null) && (cacheMap != cache)) {
				// hantar maklumat dari current map ke cache map baru
				cacheMap.mergeFrom (cache);
			}

			// The stored instance replaces cache, so entries in the previous map that were not
			// merged stay only in that map.
			cache = cacheMap;
		}//end if-else

		// The name is updated after cache is swapped, so the download and cancel intents built
		// later carry the name that matches cache.
		currentFileName = filename;
	} //end setCurrentCache

	// untuk ambil map bagi filename tertentu
	public static AudioCacheMap getCacheMap (final String filename) {
		// Static lookup by filename; it returns null for a null or empty name, before the first
		// putCache, or when nothing is stored under the name.
		if ((filename == null) || (filename.length() <= 0)) {
			return null;
		}

		if (caches == null) {
			return null;
		}

		return caches.get (filename);
	} //end getCacheMap

	// simpan cache apabila ada perubahan. Rujuk onStartCommand dengan SAVE_CACHE
	private void saveCurrent() {
		// Saves only when a status change is newer than the last confirmed save; startSaver then
		// skips the request if the same name is already being saved.
		if (isChanged()) {
			startSaver (currentFileName, cache);
		}
	} //end saveCurrent

	/**
	 * Sent in place of a download when the file already exists on disk, with the key and the local
	 * path.
	 */
	private void broadcastAlreadyInCache (final String key, final String path) {
		final Intent intent = new Intent();
		intent.setAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", key);
		intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TO_PATH", path);
		broadcastManager.sendBroadcast (intent);
	} //end broadcastAlreadyInCache

	private boolean isChanged() {
		// A strict comparison, so a change stamped in the same millisecond as the SAVED reply does
		// not count as unsaved.
		return (lastChangeTime > lastSaveTime);
	} //end isChanged

	private NotificationCompat.Builder getNotificationBuilder() {
		// Built once with an ongoing, alert-once download notification with no timestamp; each
		// caller then sets only the text and progress.
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder (getApplicationContext())
				.setContentTitle (getString (R.string.status_downloading))
				.setCategory (NotificationCompat.CATEGORY_SERVICE)
				.setSmallIcon (android.R.drawable.stat_sys_download)
				.setTicker ("")
				.setOnlyAlertOnce (true)
				.setOngoing (true)
			.setShowWhen (false);
		}

		return notificationBuilder;
	} //end getNotificationBuilder

	/**
	 * Saves the current in-memory map under the given name, which can differ from currentFileName
	 * when the SAVE_CACHE intent names another file.
	 */
	private void startSave (final String filename) {
		startSaver (filename, cache);
	} //end startSave

	@Override
	public final int getProgress (final String filename) {
		// Returns -1 when there is no map, for example after onDestroy.
		return (cache != null) ? (cache.getProgress (filename)) : (-1);
	} //end getProgress

	public final void setProgress (final String filename, final int percent) {
		if (cache != null) {cache.setProgress (filename, percent);}
	} //end setProgress

	public final void setProgressWithStatus (final String filename, final int percent, final CacheItem.CacheState state) {
		if (cache != null) {cache.setProgressWithStatus (filename, percent, state);}
	} //end setProgressWithStatus

	public final void setStatus (final String filename, final CacheItem.CacheState state) {
		if (cache != null) {cache.setStatus (filename, state);}
	} //end setStatus

	@Override
	public IBinder onBind (final Intent intent) {
		// Each bind returns a new ServiceBinder around this instance, so bound clients can call
		// the public methods directly.
		return new ServiceBinder<>(this);
	} //end onBind

	@Override
	public boolean onUnbind (final Intent unindIntent) {
		// Returning true asks the system to call onRebind when clients bind again after all of
		// them unbind.
		return true;
	} //end onUnbind

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance (this);
		notificationManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);

		// Notification channels exist only from API 26; the channel is quiet, with low importance,
		// no badge, lights or vibration, and it is hidden on the lock screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationChannel notificationChannel = new NotificationChannel (
				"audio_cache",
				getString (R.string.audio_manager_notification_channel),
				NotificationManager.IMPORTANCE_LOW
			);
			notificationChannel.setLockscreenVisibility (Notification.VISIBILITY_SECRET);
			notificationChannel.setShowBadge (false);
			notificationChannel.enableLights (false);
			notificationChannel.enableVibration (false);

			notificationManager.createNotificationChannel (notificationChannel);
		}

		// install deletelistener berkenaan ke constructor objek cache

		if ((cache == null) || (cache == AudioCacheMap.EMPTY_MAP)) {
			// EMPTY_MAP is treated like null and replaced, so a fresh instance always starts with
			// a writable map of capacity 1024 that has this instance's deleteListener.
			cache = new AudioCacheMap (1024, deleteListener);
		}
		// Set on every create, because a map can carry a cleared or stale listener.
		cache.statusListener = cacheListener;

		// register broadcast listeners
		final IntentFilter intentFilter1 = new IntentFilter ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.DOWNLOADED");
		// One filter with category DEFAULT covers the five FileDownloader replies; the broadcasts
		// sent by the helpers must carry that category to match.
		intentFilter1.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.DOWNLOADING");
		intentFilter1.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS");
		intentFilter1.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED");
		intentFilter1.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR");
		intentFilter1.addCategory (Intent.CATEGORY_DEFAULT);

		// Registration happens only while the field is null, and onDestroy nulls it again, so each
		// receiver is registered once per life of the service.
		if (downloaderReceiver == null) {
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				broadcastManager.registerReceiver (downloaderReceiver, intentFilter1);
			}
		}

		// broadcast listener untuk cache saver
		final IntentFilter intentFilter2 = new IntentFilter ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheSaver.broadcast.SAVED");
		intentFilter2.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheSaver.broadcast.CANCELLED");
		intentFilter2.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheSaver.broadcast.ERROR");
		intentFilter2.addCategory (Intent.CATEGORY_DEFAULT);

		if (saverReceiver == null) {
			saverReceiver = new AudioCacheSaverReceiver();

			if (saverReceiver != null) {
				broadcastManager.registerReceiver (saverReceiver, intentFilter2);
				// Starting with an empty name means no earlier save blocks startSaver.
				savingFileName = "";
			}
		}

		// broadcast listener untuk cache loader
		final IntentFilter intentFilter3 = new IntentFilter ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheLoader.broadcast.LOADED");
		intentFilter3.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
		intentFilter3.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheLoader.broadcast.CANCELLED");
		intentFilter3.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheLoader.broadcast.ERROR");
		intentFilter3.addCategory (Intent.CATEGORY_DEFAULT);

		if (loaderReceiver == null) {
			loaderReceiver = new AudioCacheLoaderReceiver();

			if (loaderReceiver != null) {
				broadcastManager.registerReceiver (loaderReceiver, intentFilter3);
				// Starting with an empty name means no earlier load blocks loadFile.
				loadingFileName = "";
			}
		}

		// broadcast listener untuk cache updater
		final IntentFilter intentFilter4 = new IntentFilter ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheUpdater.broadcast.SAVED");
		intentFilter4.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheUpdater.broadcast.CANCELLED");
		intentFilter4.addAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheUpdater.broadcast.ERROR");
		intentFilter4.addCategory (Intent.CATEGORY_DEFAULT);

		if (updaterReceiver == null) {
			updaterReceiver = new AudioCacheUpdaterReceiver();
			if (updaterReceiver != null) {
				broadcastManager.registerReceiver (updaterReceiver, intentFilter4);
			}
		}
	} //end onCreate

	@Override
	public int onStartCommand (final Intent intent, final int flags, final int startId) {
		// The intent and its action are read without null checks; an action that matches none of
		// the branches is ignored.
		final String action = intent.getAction();

		// START only brings the service up, so onCreate creates the map and registers the
		// receivers.
		if (action.equals ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START")) {
			//nothing to do here
		} else
		if (action.equals ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.SAVE_CACHE")) {
			// FILENAME is optional and falls back to currentFileName; if both are empty,
			// startSaver ignores the request.
			String filename = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");

			if ((filename == null) || (filename.length() == 0)) {
				filename = (currentFileName != null) && (currentFileName.length() > 0) ? (currentFileName) : (filename);
			}

			// With ONLY_IF_CHANGED the save runs only when isChanged is true; without it the
			// current map is saved under the name each time.
			if (intent.getBooleanExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ONLY_IF_CHANGED", false)) {
				if (isChanged()) {
					startSave (filename);
				}
			} else {
				startSave (filename);
			}
		} else
		if (action.equals ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");

			if ((filename == null) || (filename.length() == 0)) {
				// The same fallback as for saving; an empty result makes loadFile return at once.
				filename = (currentFileName != null) && (currentFileName.length() > 0) ? (currentFileName) : (filename);
			}

			loadFile (filename);
		} else
		if (action.equals ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.SET_ITEM")) {
		} else
		if (action.equals ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DOWNLOAD")) {
			// DOWNLOAD extras map directly onto downloadWithOptions, and a missing AUTOPLAY_INTENT
			// stays null.
			final String key = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
			final boolean overwrite = intent.getBooleanExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.OVERWRITE", false);
			final boolean autoplay = intent.getBooleanExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false);
			PendingIntent pendingIntent = intent.getParcelableExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT");
			downloadWithOptions (key, overwrite, autoplay, pendingIntent);
		} else
		if (action.equals ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.DELETE")) {
			final String key = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
			// The boolean result is dropped here; results reach listeners only as DELETED or ERROR
			// broadcasts.
			deleteCachedFile (key);
		}//end if-else

		// Not sticky: if the process is killed, the service is not restarted until a new intent
		// arrives.
		return START_NOT_STICKY;
	} //end onStartCommand

	@Override
	public void onDestroy() {
		// The receivers are removed before the final save, so replies to that save are not handled
		// by this instance.
		if (downloaderReceiver != null) {
			broadcastManager.unregisterReceiver (downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			broadcastManager.unregisterReceiver (saverReceiver);
			saverReceiver = null;
			savingFileName = "";
		}

		if (loaderReceiver != null) {
			broadcastManager.unregisterReceiver (loaderReceiver);
			loaderReceiver = null;
			loadingFileName = "";
		}

		if (updaterReceiver != null) {
			broadcastManager.unregisterReceiver (updaterReceiver);
			updaterReceiver = null;
		}

		// Starts a save of the current map while cache is still set; startSaver stores the map in
		// the static caches table, so the saver can still reach it.
		saveCurrent();

		// Clears the callbacks so a map left in caches does not call back into a destroyed
		// service; setCurrentCache and the loader receiver install them again when the map is
		// adopted.
		if (cache != null) {
			cache.statusListener = null;
			cache.deleteListener = null;
		}

		cache = null;

		super.onDestroy();
	} //end onDestroy

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	} //end onLowMemory

	@Override
	public void onTaskRemoved (final Intent intent) {
		super.onTaskRemoved (intent);
	} //end onTaskRemoved

	public boolean downloadFile (final String filename, final boolean autoplay) {
		// A plain download never overwrites and has no autoplay PendingIntent.
		return downloadWithOptions (filename, false/*not overwrite*/, autoplay, null/*no intent*/);
	} //end downloadFile

	public boolean downloadWithOptions (final String key, final boolean overwrite, final boolean autoplay, final PendingIntent pendingIntent) {
		// Checked before any validation, so a key with a download already pending returns true
		// without queueing a second one or raising activeDownloads.
		if (isQueued (key)) {
			// dah mula download untuk fail ni, just return true.
			return true;
		}

		if (cache == null) {
			return false;
		}

		if ((key == null) || (key.length() <= 0)) {
			return false;
		}

		// Without overwrite, a file the map lists and that exists on disk is marked READY and
		// reported as already cached; if the file has gone, the code falls through to a new
		// download.
		if (!overwrite) {
			if (cache.hasCachedFile (key)) {
				// Ambil fail yang dah ada dari cache lokal
				final String localFileName = cache.getFilePath (key);

				if ((new File (localFileName)).exists()) {
					// beritahu listeners bahawa fail dah dalam cache.
					cache.setStatus (key, CacheItem.CacheState.READY);
					broadcastAlreadyInCache (key, localFileName);
					return true;
				}
			}
		}//end if not overwrite

		// Offline requests return false and leave the item's status unchanged.
		if (!NetworkChecker.isConnected()) {
			return false;
		} else {
			// mulakan download
			cache.setStatus (key, CacheItem.CacheState.QUEUED);

			// Makes sure the cache directory exists; the mkdirs result is not checked.
			new File (cache.getCacheDirectory()).mkdirs();

			final String localFileName = cache.getDownloadPath (key);
			// The chosen download path is recorded in the map first, so getFilePath returns it for
			// the TO_PATH extra below.
			cache.setDownloadPath (key, localFileName);

			final Intent intent = new Intent (this, FileDownloader.class);
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", key);
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TO_PATH", cache.getFilePath (key));
			// Asks for audio content and lists text/html as a type the downloader is told not to
			// accept.
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", autoplay);
			// The current map name travels with the download and comes back in each reply, so the
			// receiver can tell whether the reply belongs to the map that is current then.
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUDIO_CACHE_FILENAME", currentFileName);
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TIMESTAMP", System.currentTimeMillis());

			if (pendingIntent != null) {
				intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT", pendingIntent);
			}

			// Always false, because the existing-file check for this request has already been done
			// above.
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.OVERWRITE", false); // kita sudah check di atas

			final ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
			unacceptableMimeTypes.add ("text/html");
			intent.putStringArrayListExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

			// mula foreground service dengan notification dengan sekarang
			startForegroundWithNotification (getNotificationBuilder().setContentText ("").build());

			// The downloader starts after this service enters the foreground, and the key is added
			// to pending only after the start, so isQueued is false until then.
			startService (intent);

			addPending (key);
			return true;
		}//end if-else
	} //end downloadWithOptions

	@Override
	public final CacheItem.CacheState getStatus (final String filename) {
		// NONE is returned when there is no map.
		return (cache != null) ? (cache.getStatus (filename)) : (CacheItem.CacheState.NONE);
	} //end getStatus

	public final String getCacheDirectory() {
		return (cache != null) ? (cache.getCacheDirectory()) : ("");
	} //end getCacheDirectory

	private void addPending (final String key) {
		// A small ArraySet, created only when the first download is added; adding a key that is
		// already in it changes nothing.
		if (pendingDownloads == null) {
			pendingDownloads = new ArraySet<>();
		}

		pendingDownloads.add (key);
	} //end addPending

	final boolean isQueued (final String key) {
		// True only while the key is in a non-null pending set; a null key is never counted as
		// queued.
		return (pendingDownloads != null) && (key != null) && (pendingDownloads.contains (key));
	} //end isQueued

	public final void cancelDownload (final String key) {
		// Nothing is sent without a map or a key.
		if ((cache == null) || (key == null) || (key.length() <= 0)) {
			return;
		}

		final CacheItem.CacheState currentState = cache.getStatus (key);

		// Only QUEUED or DOWNLOADING items get a CANCEL intent; the status changes later, when
		// FileDownloader replies with CANCELLED.
		if ((currentState == CacheItem.CacheState.QUEUED) || (currentState == CacheItem.CacheState.DOWNLOADING)) {
			final Intent intent = new Intent (
				"com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.action.CANCEL",
				null, // data
				getApplicationContext(),
				FileDownloader.class
			);
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", key);
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TIMESTAMP", System.currentTimeMillis());
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUDIO_CACHE_FILENAME", currentFileName);

			startService (intent);
		}
	} //end cancelDownload

	public final boolean deleteCachedFile (final String key) {
		// Returns false when a guard fails, including the NetworkChecker check, and when the map
		// does not list a file for the key.
		if ((cache == null) || (key == null) || (key.length() <= 0) || !NetworkChecker.isConnected()) {
			return false;
		}

		// delete fail hanya jika ada dalam cache
		if (!cache.hasCachedFile (key)) {
			return false;
		}

		final String path = cache.getFilePath (key);

		// An empty path counts as success, with nothing deleted and no broadcast.
		if ((path == null) || (path.length() <= 0)) {
			return true;
		}

		final File file = new File (path);
		// If the file has already gone, the item is unpinned and set READY at once, and no DELETED
		// broadcast is sent.
		if (!file.exists()) {
			// ah, tidak ada fail pun. Just unpin dan tandakan sebagai ready.
			cache.setPinned (key, false);
			cache.setStatus (key, CacheItem.CacheState.READY);
			return true;
		}

		// The delete runs through FileDeleteTask, and its callback unpins the item, sets it READY
		// and broadcasts DELETED, or reports an error; the true returned below means only that the
		// delete has started.
		new FileDeleteTask (new FileDeleteTask.DeleteCallback () {
			@Override
			public final void onResult (final boolean result) {
				if (result) {
					cache.setPinned (key, false);
					cache.setStatus (key, CacheItem.CacheState.READY);
					broadcastDeleted (key, path);
				} else {
					broadcastErrorMessage (key, getString (R.string.unable_to_delete_file, path));
				}//end if-else
			}//end onResult
		}).execute (path);

		return true;
	} //end deleteCachedFile

	/**
	 * Tells listeners a key finished downloading, with the key and local path; called for the
	 * current map and for maps updated by AudioCacheUpdater.
	 */
	final void broadcastDownloaded (final String key, final String path) {
		final Intent intent = new Intent();
		intent.setAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", key);
		intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TO_PATH", path);
		broadcastManager.sendBroadcast (intent);
	} //end broadcastDownloaded

	final void broadcastDeleted (final String key, final String path) {
		final Intent intent = new Intent();
		intent.setAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DELETED");
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", key);
		intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TO_PATH", path);
		broadcastManager.sendBroadcast (intent);
	} //end broadcastDeleted

	final void broadcastErrorMessage (final String key, final String errorMessage) {
		final Intent intent = new Intent();
		intent.setAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE", key);
		broadcastManager.sendBroadcast (intent);
	} //end broadcastErrorMessage

	/**
	 * A generic error with an empty FILE extra and no ERROR_MESSAGE, used when there is no text to
	 * report.
	 */
	final void broadcastError() {
		final Intent intent = new Intent();
		intent.setAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE", "");
		broadcastManager.sendBroadcast (intent);
	} //end broadcastError

	/**
	 * Announces that a map was loaded or merged, with its filename.
	 */
	final void broadcastLoaded (final String filename) {
		final Intent intent = new Intent();
		intent.setAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.LOADED");
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME", filename);
		broadcastManager.sendBroadcast (intent);
	} //end broadcastLoaded

	/**
	 * Announces that a save or load was cancelled, with the map filename.
	 */
	final void broadcastCancelled (final String filename) {
		final Intent intent = new Intent();
		intent.setAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.CANCELLED");
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME", filename);
		broadcastManager.sendBroadcast (intent);
	} //end broadcastCancelled

	public final CacheItem getCacheItem (final String key) {
		// Returns the empty item when there is no map, so callers get an object instead of null.
		return (cache != null) ? (cache.getCacheItem (key)) : (CacheItem.empty());
	} //end getCacheItem

	public final boolean isCached (final String key) {
		return (cache != null) ? (cache.isCached (key)) : (false);
	} //end isCached

	public final boolean hasCachedFile (final String key) {
		return (cache != null) ? (cache.hasCachedFile (key)) : (false);
	} //end hasCachedFile

	public final String getFilePath (final String key) {
		return (cache != null) ? (cache.getFilePath (key)) : ("");
	} //end getFilePath

	public final String getFileName (final String key) {
		return (cache != null) ? (cache.getFileName (key)) : ("");
	} //end getFileName

	// tandakan item sebagai pinned atau tidak
	public final void setPinned (final String key, final boolean value) {
		if (cache != null) {cache.setPinned (key, value);}
	} //end setPinned

	// mula load untuk map tertentu
	final void loadFile (final String filename) {
		// Empty names are ignored; a name equal to loadingFileName is skipped until a reply clears
		// it.
		if ((filename == null) || (filename.length() <= 0)) {
			return;
		}

		// hanya jika sedang tidak dalam proses loading
		if (!filename.equals (loadingFileName)) {
			final Intent intent = new Intent (this, AudioCacheLoader.class);

			// beritahu map mana untuk loading
			intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME", filename);
			// Marked as loading before the loader starts, so a second call for the same name in
			// the meantime is skipped.
			loadingFileName = filename;

			startService (intent);

			// A queued name is cleared once its load actually starts, so the saver receiver does
			// not load it again.
			if (filename.equals (queuedFileName)) {
				queuedFileName = "";
			}
		}
	} //end loadFile

	// load map tertentu dan merge ke dalam cache semasa, kemudian buang map tersebut
	public final void loadAndMerge (final String filename) {
		// The filename must not be null, because length is called on it directly.
		if (filename.length() > 0) {
			boolean not_found = false;

			if (filename.length() > 0) {
				// Reads the not-found flag set by markNotFound, so a map already merged away or
				// missing is not loaded again.
				final SharedPreferences prefs = getSharedPreferences ("AudioCacheService", Context.MODE_PRIVATE);
				if (prefs != null) {
					not_found = prefs.getBoolean (NOT_FOUND_KEY_PREFIX + filename, false);
				}
			}

			// hanya jika fail tidak ditanda tidak wujud dan bukan fail semasa
			if ((!not_found) && (!filename.equals (currentFileName))) {
				// The current map is never merged into itself, and loadingFileName is not used
				// here, so several merge loads can run at once.
				final Intent intent = new Intent (this, AudioCacheLoader.class);

				// beritahu map mana untuk loading dan merge
				intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME", filename);
				// Tells the loader this is a merge; its LOADED, FILE_NOT_FOUND and ERROR replies
				// carry the flag back, and the receiver handles them in the merge branches.
				intent.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.MERGE_AND_DELETE", true);

				startService (intent);
			}
		}
	} //end loadAndMerge

	// tukar cache semasa kepada map untuk fail filename
	public final void switchToFile (final String filename) {
		// An empty name is ignored, and switching to the current name returns at once.
		if (filename.length() > 0) {
			if (cache != null) {
				if (filename.equals (currentFileName)) {
					return;
				}

				// With no current name, the in-memory entries are merged into the new map and
				// nothing is saved first.
				if ((currentFileName == null) || (currentFileName.length() <= 0)) {
					// tiada fail semasa: merge cache memori ke map baru
					setCurrentCache (filename, true/*check cache memori*/);
					return;
				}

				// simpan map sebelumnya
				putCache (currentFileName, cache);
				// The outgoing map is stored under its own name before the save, so it can be
				// found by name again; for example, going from A to B saves A's map, then adopts
				// B's stored map or makes an empty one for B and loads it from disk.
				startSave (currentFileName);
			}

			// check_cache is false here, so the outgoing entries are not copied into the new map.
			setCurrentCache (filename, false/*not check cache lama*/);
		}
	} //end switchToFile

	// broadcast receiver untuk mesej daripada service untuk download fail (FileDownloader)
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive (final Context context, final Intent intent) {
			// Every reply carries the map name given when the download started; a reply for
			// another map is still handled for the current map when the key is in it.
			final String action = intent.getAction();
			final String filename = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUDIO_CACHE_FILENAME");
			final boolean filename_not_empty = (filename != null) && (filename.length() > 0);
			final boolean same_filename = (filename != null) && (filename.equals (currentFileName));

			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.DOWNLOADING".equals (action)) {
				final String key = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((key == null) || (key.length() <= 0)) {
					return;
				}

				// A reply is ignored when it belongs to another map and the current map does not
				// have the key.
				if ((!same_filename) && (!cache.isCached (key))) {
					return;
				}
				final String path = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TO_PATH");
				cache.setStatus (key, CacheItem.CacheState.DOWNLOADING);
				// The key is added again in case this download did not come from
				// downloadWithOptions in this instance.
				addPending (key);

				final Intent intent1 = new Intent();
				intent1.setAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.DOWNLOADING");
				intent1.addCategory (Intent.CATEGORY_DEFAULT);
				intent1.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI", key);
				intent1.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TO_PATH", path);
				broadcastManager.sendBroadcast (intent1);
			}

			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.DOWNLOADED".equals (action)) {
				final String key = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((key == null) || (key.length() <= 0)) {
					return;
				}

				// For DOWNLOADED the current-map work runs under the same rule, and the forwarding
				// to AudioCacheUpdater below is decided on its own, so both can run for one reply.
				if (same_filename || cache.isCached (key)) {
					final String path = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TO_PATH");

					// selesai jika fail semasa sama atau kunci ini masih dalam senarai pending
					boolean done = same_filename;

					// Downloaded items are pinned; deleteCachedFile unpins them again.
					cache.setPinned (key, true);
					cache.setStatus (key, CacheItem.CacheState.DOWNLOADED);
					// The PendingIntent passed through from the download request is fired only
					// when AUTOPLAY is set; a cancelled PendingIntent is ignored.
					if (intent.getBooleanExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false)) {
						final PendingIntent pendingIntent = intent.getParcelableExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT");

						if (pendingIntent != null) {
							// hantar intent autoplay
							try {
								pendingIntent.send();
							} catch (final PendingIntent.CanceledException ex) {}
						}
					}

					// done is checked before the key is removed; without it, a reply that only
					// matched through isCached would not lower activeDownloads.
					done = done || isQueued (key);

					if (pendingDownloads != null) {
						pendingDownloads.remove (key);
						if (pendingDownloads.isEmpty()) {
							pendingDownloads = null;
						}
					}

					broadcastDownloaded (key, path);
					// Two downloads give activeDownloads 2: the first DOWNLOADED lowers it to 1
					// and the notification stays, and the second lowers it to 0, saves the map if
					// it changed, and stopForeground(true) removes the notification.
					if (done) {
						--activeDownloads;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveCurrent();
							stopForeground (true);
						}
					}
				}

				// A reply for another map is passed to AudioCacheUpdater, which updates that map
				// by name and answers with the SAVED, CANCELLED or ERROR replies handled below.
				if (!same_filename) {
					// kemaskini map fail lain melalui AudioCacheUpdater
					final String path1 = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TO_PATH");

					if (!filename_not_empty) {
						return;
					}

					if ((key == null) || (key.length() <= 0)) {
						return;
					}

					if ((path1 == null) || (path1.length() <= 0)) {
						return;
					}

					final Intent intent1 = new Intent (
						"com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheUpdater.action.SET_DOWNLOADED",
						null, // data
						getApplicationContext(),
						AudioCacheUpdater.class
					);

					if (intent != null) {
						// All original extras, including AUTOPLAY and AUTOPLAY_INTENT, are copied
						// first, and then the map name, key and path are set explicitly.
						intent1.putExtras (intent.getExtras());
					}

					intent1.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUDIO_CACHE_FILENAME", filename);
					intent1.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.KEY", key);
					intent1.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PATH", path1);

					// AudioCacheUpdater is started as a foreground service on API 26 and above.
					startForegroundCompat (intent1);
				}
			} else
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.PROGRESS".equals (action)) {
				final String key = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((key == null) || (key.length() <= 0)) {
					return;
				}
				if ((!same_filename) && (!cache.isCached (key))) {
					return;
				}

				// beritahu progress
				final long progressBytes = intent.getLongExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PROGRESS_BYTES", 0);
				final long totalBytes = intent.getLongExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TOTAL_BYTES", 0);
				final String outputFilename = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.TO_PATH");
				String displayText = "";

				if (outputFilename != null) {
					// Only the last path segment is shown, with a backslash tried if there is no
					// slash; for example "/x/y/abc.mp3" gives "abc.mp3".
					int index = outputFilename.lastIndexOf ('/');
					if (index < 0) {
						index = outputFilename.lastIndexOf ('\\');
					}

					displayText = (index >= 0) ? (outputFilename.substring (index + 1)) : (outputFilename);
				}

				// The counts are cast to int, so sizes above about 2 GB do not fit; the bar is
				// determinate, not indeterminate.
				final Notification notification = getNotificationBuilder()
					.setContentText (displayText)
					.setProgress ((int) totalBytes, (int) progressBytes, false)
				.build();

				// Replaces the foreground notification, because the id is the same one
				// startForeground used.
				notificationManager.notify (R.id.audio_download_notification, AudioCacheSaver.withChannel (AudioCacheService.this, notification, "audio_cache"));
			} else
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.CANCELLED".equals (action)) {
				final String key = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((key == null) || (key.length() <= 0)) {
					return;
				}
				if ((!same_filename) && (!cache.isCached (key))) {
					return;
				}
				// The map marks the item CANCELLED even when the download was not pending in this
				// instance.
				cache.setStatus (key, CacheItem.CacheState.CANCELLED);

				// buang daripada senarai pending
				if (same_filename || isQueued (key)) {
					if (pendingDownloads != null) {
						pendingDownloads.remove (key);
						if (pendingDownloads.isEmpty()) {
							pendingDownloads = null;
						}
					}

					--activeDownloads;
					if (activeDownloads <= 0) {
						activeDownloads = 0;
						saveCurrent();
						stopForeground (true);
					}
				}
			} else
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.FileDownloader.broadcast.ERROR".equals (action)) {
				final String key = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FROM_URI");
				if ((key == null) || (key.length() <= 0)) {
					return;
				}
				if ((!same_filename) && (!cache.isCached (key))) {
					return;
				}
				// The item becomes ERROR, then an ERROR broadcast is sent using the downloader's
				// text if it has one, or the generic broadcastError if not.
				cache.setStatus (key, CacheItem.CacheState.ERROR);

				// broadcast bahawa ada ralat berlaku
				final String errorMessage = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.ERROR_MESSAGE");
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					final Intent intent1 = new Intent();
					intent1.setAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.ERROR");
					intent1.addCategory (Intent.CATEGORY_DEFAULT);
					intent1.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILE", errorMessage);
					broadcastManager.sendBroadcast (intent1);
				} else {
					broadcastError();
				}

				// buang daripada senarai pending
				if (same_filename || isQueued (key)) {
					if (pendingDownloads != null) {
						pendingDownloads.remove (key);
						if (pendingDownloads.isEmpty()) {
							pendingDownloads = null;
						}
					}

					--activeDownloads;
					if (activeDownloads <= 0) {
						activeDownloads = 0;
						saveCurrent();
						stopForeground (true);
					}
				}
			}//end if-else-if
		}//end onReceive
	} //end FileDownloaderReceiver

	// broadcast receiver untuk mesej daripada service untuk simpan map audio cache (AudioCacheSaver)
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive (final Context context, final Intent intent) {
			final String action = intent.getAction();
			final String filename = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");

			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheSaver.broadcast.SAVED".equals (action)) {
				// Replies for a name other than the one being saved are ignored, so a stale SAVED
				// cannot update lastSaveTime.
				if ((filename == null) || (!filename.equals (savingFileName))) {
					return;
				}

				// The save time is stamped on reply, so changes made while the save was running
				// and stamped earlier are treated as saved.
				lastSaveTime = System.currentTimeMillis();

				// beritahu bahawa map sudah berjaya disimpan
				final Intent intent1 = new Intent();
				intent1.setAction ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.broadcast.SAVED");
				intent1.addCategory (Intent.CATEGORY_DEFAULT);
				intent1.putExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME", filename);
				broadcastManager.sendBroadcast (intent1);
				// Clearing the name lets the next startSaver for this file go ahead.
				savingFileName = "";

				// A load that was waiting runs once the save finishes, whether it succeeded, was
				// cancelled or failed.
				if ((queuedFileName != null) && (queuedFileName.length() > 0)) {
					loadFile (queuedFileName);
					queuedFileName = "";
				}
			} else
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheSaver.broadcast.CANCELLED".equals (action)) {
				// Cancelled saves leave lastSaveTime unchanged, so the map still counts as
				// changed.
				if ((filename == null) || (!filename.equals (savingFileName))) {
					return;
				}

				// beritahu bahawa operasi save cache dibatalkan
				broadcastCancelled (filename);
				savingFileName = "";

				if ((queuedFileName != null) && (queuedFileName.length() > 0)) {
					loadFile (queuedFileName);
					queuedFileName = "";
				}
			} else
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheSaver.broadcast.ERROR".equals (action)) {
				// Failed saves send the generic error and keep the map marked as changed.
				if ((filename == null) || (!filename.equals (savingFileName))) {
					return;
				}

				// beritahu bahawa ralat berlaku
				broadcastError();
				savingFileName = "";

				if ((queuedFileName != null) && (queuedFileName.length() > 0)) {
					loadFile (queuedFileName);
					queuedFileName = "";
				}
			}//end if-else-if
		}//end onReceive
	} //end AudioCacheSaverReceiver

	// broadcast receiver untuk mesej daripada service untuk load map audio cache (AudioCacheLoader)
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive (final Context context, final Intent intent) {
			final String action = intent.getAction();

			// LOADED has two paths: merge replies fold the loaded map into the current one, and
			// plain replies are handled only for the current name.
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheLoader.broadcast.LOADED".equals (action)) {
				final String filename = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
				if ((filename == null) || (filename.length() <= 0)) {
					return;
				}

				final boolean merge_and_delete = intent.getBooleanExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.MERGE_AND_DELETE", false);
				if (merge_and_delete) {
					boolean loaded = false;

					// A merge reply for the current name, or one with no stored map, does nothing
					// and sends no broadcast.
					if ((filename.length() > 0) && (!filename.equals (currentFileName))) {
						final AudioCacheMap cacheMap = getCacheMap (filename);

						if (cacheMap != null) {
							// set semula (supaya boleh guna instance sebelumnya)
							cacheMap.deleteListener = deleteListener;
							cacheMap.statusListener = cacheListener;

							// The current entries are merged into the loaded map, which then
							// becomes cache and is stored under currentFileName; for example,
							// merging B while on A leaves B's map holding A's entries and stored
							// as A.
							if ((cache != null) && (cacheMap != cache)) {
								// hantar maklumat dari current map ke cache map baru
								cacheMap.mergeFrom (cache);
							}

							cache = cacheMap;

							// simpan cache dengan currentFileName
							putCache (currentFileName, cache);

							// delete fail berkenaan, jika wujud
							final File file = getFileStreamPath (filename);
							// The file for the merged map is looked up in the app's private files
							// directory and deleted if it exists; the delete result is ignored.
							final String path = file.getAbsolutePath();

							if (file.exists()) {
								new FileDeleteTask (new FileDeleteTask.DeleteCallback () {
									@Override
									public void onResult (final boolean result) {}
								}).execute (path);
							}

							// dah load fail-fail ni, tetapi dah delete map ni
							markNotFound (AudioCacheService.this, filename);
							// The merged name is marked not found and dropped from caches, so
							// loadAndMerge will not load it again.
							if (caches != null) {
								caches.remove (filename);
							}

							loaded = true;
						}//end if map tidak null
					}//end if filename tak sama currentFileName

					// Only a completed merge stamps a change, so the merged map is saved under the
					// current name later, and only then is LOADED broadcast.
					if (loaded) {
						lastChangeTime = System.currentTimeMillis();
						broadcastLoaded (filename);
					}
				} else
				if (filename.equals (currentFileName)) {
					// set semula (supaya boleh guna instance sebelumnya)
					setCurrentCache (filename, true);

					// setCurrentCache above adopts the map stored under this name and merges the
					// current entries into it when it is a different instance, after which a
					// queued request for the same name is dropped.
					if (filename.equals (queuedFileName)) {
						queuedFileName = "";
					}

					// The load counts as a change so the next save writes the merged map; plain
					// LOADED replies for other names are ignored and leave loadingFileName set.
					lastChangeTime = System.currentTimeMillis();
					broadcastLoaded (filename);
					loadingFileName = "";
				}//end if-else
			} else
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheLoader.broadcast.CANCELLED".equals (action)) {
				final String filename = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
				// Only the load in progress can be cancelled; the name is cleared so the same file
				// can be loaded again.
				if ((filename == null) || (!filename.equals (loadingFileName))) {
					return;
				}

				broadcastCancelled (filename);
				loadingFileName = "";
			} else
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals (action)) {
				final String filename = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
				final boolean merge_and_delete = intent.getBooleanExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.MERGE_AND_DELETE", false);

				// A merge source that does not exist is only marked as not found, with no
				// broadcast and no change to loadingFileName.
				if (merge_and_delete) {
					markNotFound (AudioCacheService.this, filename);
				} else
				if ((filename != null) && (filename.equals (loadingFileName))) {
					broadcastError();
					loadingFileName = "";
				}
			} else
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheLoader.broadcast.ERROR".equals (action)) {
				final String filename = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.FILENAME");
				final boolean merge_and_delete = intent.getBooleanExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.MERGE_AND_DELETE", false);

				// Merge errors are ignored and do not set the not-found flag, so a later
				// loadAndMerge can try again.
				if (merge_and_delete) {
					// abaikan ralat -- jangan tandak sebagai NOT_FOUND, dan jangan load map yang baru
				} else
				if ((filename != null) && (filename.equals (loadingFileName))) {
					broadcastError();
					loadingFileName = "";
				}//end if
			}//end if-else-if
		}//end onReceive
	} //end AudioCacheLoaderReceiver

	// broadcast receiver untuk mesej daripada service untuk kemaskini item download
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive (final Context context, final Intent intent) {
			final String action = intent.getAction();

			// SAVED means AudioCacheUpdater has written the download into another map; the current
			// map is not changed here.
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheUpdater.broadcast.SAVED".equals (action)) {
				final String key = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.KEY");
				if ((key == null) || (key.length() <= 0)) {
					return;
				}

				final String path = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.PATH");

				// Autoplay fires here for downloads whose replies were passed to the updater,
				// using the extras it copied from the original reply.
				if (intent.getBooleanExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY", false)) {
					final PendingIntent pendingIntent = intent.getParcelableExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.AUTOPLAY_INTENT");

					if (pendingIntent != null) {
						// hantar intent autoplay
						try {
							pendingIntent.send();
						} catch (final PendingIntent.CanceledException ignored) {}
					}
				}

				// Checked before the key is removed, so the counter is lowered only for downloads
				// that were pending here.
				final boolean done = isQueued (key);

				if (pendingDownloads != null) {
					pendingDownloads.remove (key);
					if (pendingDownloads.isEmpty()) {
						pendingDownloads = null;
					}
				}

				// Listeners get DOWNLOADED even though the item lives in another map.
				broadcastDownloaded (key, path);
				if (done) {
					--activeDownloads;
					if (activeDownloads <= 0) {
						activeDownloads = 0;
						saveCurrent();
						stopForeground (true);
					}
				}
			} else
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheUpdater.broadcast.CANCELLED".equals (action)) {
				final String key = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.KEY");
				if ((key == null) || (key.length() <= 0)) {
					return;
				}

				// buang daripada senarai pending
				if (isQueued (key)) {
					if (pendingDownloads != null) {
						pendingDownloads.remove (key);
						if (pendingDownloads.isEmpty()) {
							pendingDownloads = null;
						}
					}

					--activeDownloads;
					if (activeDownloads <= 0) {
						activeDownloads = 0;
						saveCurrent();
						stopForeground (true);
					}
				}
			} else
			if ("com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCacheUpdater.broadcast.ERROR".equals (action)) {
				final String key = intent.getStringExtra ("com.quavafen.kh.zainuddin.mz.offline.lengkap.extra.KEY");
				if ((key == null) || (key.length() <= 0)) {
					return;
				}

				// beritahu listener yang masih didownload bahawa ada ralat berlaku
				if (isQueued (key)) {
					if (pendingDownloads != null) {
						pendingDownloads.remove (key);
						if (pendingDownloads.isEmpty()) {
							pendingDownloads = null;
						}
					}

					--activeDownloads;
					if (activeDownloads <= 0) {
						activeDownloads = 0;
						saveCurrent();
						stopForeground (true);
					}
				}
			}//end if-else
		} //end onReceive
	} //end AudioCacheUpdaterReceiver

} //end AudioCacheService
