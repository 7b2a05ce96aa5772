/*
 * Runs an action on the main thread every 500 ms until stopped. Each tick reschedules itself, and
 * start clears any pending tick first so repeated calls never stack timers.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.os.Handler;
import android.os.Looper;

/*
	Jalankan tindakan setiap setengah saat (kelip penunjuk trek) sehingga dihentikan
 */
public class BlinkTimer {
	private static final long INTERVAL = 500;

	private final Handler handler = new Handler (Looper.getMainLooper());
	private final Runnable tick;

	public BlinkTimer (final Runnable action) {
		tick = new Runnable() {
			@Override
			public void run() {
				action.run();
				handler.postDelayed (this, INTERVAL);
			}
		};
	}

	public void start() {
		handler.removeCallbacks (tick);
		handler.postDelayed (tick, INTERVAL);
	}

	public void stop() {
		handler.removeCallbacks (tick);
	}
} //end BlinkTimer
