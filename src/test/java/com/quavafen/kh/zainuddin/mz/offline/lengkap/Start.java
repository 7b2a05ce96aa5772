package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: Robolectric as the host launches the launcher activity, runs the services the app starts,
 * binds the real services and prints what the screen shows. The tests use the same host part.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Static, so instances outlive a test until reset() destroys and clears them.
	 */
	private static final Map<Class<?>, Service> running = new HashMap<>();
	/**
	 * Keeps counting across serve calls, so each onStartCommand gets a new start id.
	 */
	private static int startId;

	@Test
	public void start() throws Exception {
		Application app = host();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first activity answering the launcher intent, as a home screen would pick it.
		String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
		waitFor(() -> false, 2000);
		System.out.println("[" + activity.getTitle() + "]");
		print(activity.getWindow().getDecorView());
	}

	/**
	 * The host's part before the app runs: mounted external storage and a media store, as a phone has them, the
	 * podcast's web host stand-in at the feed setting's port, and the app's bound services, ready for the screens'
	 * binds.
	 */
	static Application host() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered only once, since host() runs many times in a test.
		if (ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) == null) {
			Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		}
		// The port comes from the feed URL setting, so one server is started and kept for all
		// tests.
		if (feedServer == null) {
			feedServer = PodcastFeedServer.start(new File("stubs/feed"), Uri.parse(app.getString(R.string.podcast_feed_url)).getPort());
		}
		service(AudioCacheService.class);
		service(AudioService.class);
		return app;
	}

	private static HttpServer feedServer;

	/** The running instance of a service, created on first use; bindService on it reaches its own binder. */
	static <S extends Service> S service(Class<S> type) {
		Application app = RuntimeEnvironment.getApplication();
		// Each type's service is created, and its binders registered, once.
		return type.cast(running.computeIfAbsent(type, t -> {
			Service service = Robolectric.buildService(type).create().get();
			for (String action : BIND_ACTIONS) {
				Intent intent = new Intent(action, null, app, type);
				// Each action the app binds with gets this instance's own binder, so a bind
				// reaches the running service, not a new one.
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
			}
			return service;
		}));
	}

	/** The actions the app binds its services with. */
	private static final String[] BIND_ACTIONS = {null, "com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.START",
		"com.quavafen.kh.zainuddin.mz.offline.lengkap.audio.action.PLAY", "com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioCache.action.START"};

	/**
	 * Hands each service start the app made to the running service, as the system would. Robolectric lists binds
	 * among the starts: the app starts its bound services always with an action, so an intent without one to a
	 * bound (not intent) service, or one right after a start of the same intent, is a bind.
	 */
	static void serve() {
		Application app = RuntimeEnvironment.getApplication();
		Intent last = null;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; last = intent) {
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				// The loop's update sets last even for a skipped intent, so a bind following a
				// start of the same intent is also skipped.
				if (intent.filterEquals(last) || (intent.getAction() == null && !IntentService.class.isAssignableFrom(type))) continue;
				service(type).onStartCommand(intent, 0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// Runs what the started services posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves and runs the main looper until the condition holds or the time is up. */
	static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// At least one serve and check always run, even with millis 0.
		long end = System.currentTimeMillis() + millis;
		do {
			serve();
			if (condition.getAsBoolean()) return true;
			// The pause lets background threads, such as downloads and feed loads, move on between
			// polls.
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/**
	 * Ends the running services, drops the receivers of earlier screens and the download cache's maps, as the end
	 * of the app's process does (Robolectric resets the framework between tests, not the support library's
	 * broadcast manager or the app's static fields).
	 */
	static void reset() throws ReflectiveOperationException {
		// Services are destroyed first, while the broadcast manager and cache maps their onDestroy
		// may use still exist.
		for (Service service : running.values()) service.onDestroy();
		running.clear();
		clear(LocalBroadcastManager.class, "mInstance");
		clear(AudioCacheService.class, "caches");
	}

	private static void clear(Class<?> type, String staticField) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(staticField);
		field.setAccessible(true);
		field.set(null, null);
	}

	private static void print(View view) {
		// Hidden views are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
