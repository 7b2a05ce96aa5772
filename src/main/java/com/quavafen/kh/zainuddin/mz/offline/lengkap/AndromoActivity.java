package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Arrays;

/*
	Asas skrin aplikasi: layout dari hook setContentView(), tajuk toolbar, navigasi ke atas, analitik dan iklan
 */
public abstract class AndromoActivity extends AppCompatActivity {

	// skrin boleh dicapai jika pelancar menyenaraikannya, atau ia skrin perincian yang dibuka dari skrin lain
	public static class ParentChecker {
		/**
		 * Detail screens are always reachable. Any other screen is reachable only when its own
		 * fully qualified class name is in getParentClassNamesArray().
		 */
		public boolean isReachable (final AndromoActivity activity, final String style) {
			return activity.isDetailActivity()
				|| Arrays.asList (activity.getParentClassNamesArray()).contains (activity.getClass().getName());
		}
	} //end ParentChecker

	// buka intent bila dijalankan (contohnya selepas iklan interstitial ditutup)
	public static class DelayedIntentAction implements Runnable {
		private final Activity activity;
		private final Intent intent;

		public DelayedIntentAction (final Activity activity, final Intent intent) {
			this.activity = activity;
			this.intent = intent;
		}

		@Override
		public void run() {
			activity.startActivity (intent);
		}
	} //end DelayedIntentAction

	@Override
	protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		// The subclass layout is set right after super.onCreate and before the action bar is read
		// below.
		setContentView();

		final ActionBar actionBar = getSupportActionBar();
		if (isToolbarEnabled() && (actionBar != null)) {
			// The up arrow appears only when isParentReachable() is true, and that is false unless
			// a subclass overrides it.
			actionBar.setDisplayHomeAsUpEnabled (isParentReachable());
			// putih: tiada warna toolbar dipilih, warna teks datang dari tema toolbar
			onToolbarSwatchReady (Color.WHITE, Color.WHITE);
		} else if (actionBar != null) {
			actionBar.hide();
		}
		// iklan dimuat selepas skrin pertama dilukis
		getWindow().getDecorView().post (new Runnable() {
			@Override
			public void run() {
				// The posted runnable runs after the current message, so a screen that finished in
				// between skips the ad load.
				if (!isFinishing()) {
					onDelayedAdLoad();
				}
			}
		});
	} //end onCreate

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every onStart, so each return to the screen counts as another view.
		Analytics.trackEvent (getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
	} //end onStart

	protected void setToolbarTitle (final int resId) {
		setTitle (resId);
	} //end setToolbarTitle

	protected boolean onCreateOptionsMenu (final MenuInflater inflater, final Menu menu, final boolean showMenu) {
		// The menu shows only when both super and showMenu are true.
		return super.onCreateOptionsMenu (menu) && showMenu;
	} //end onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected (final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// skrin perincian kembali ke skrin sebelumnya; skrin lain ke pelancar
			if (!isDetailActivity()) {
				// CLEAR_TOP brings back a launcher already on the back stack and removes the
				// screens above it.
				startActivity (new Intent (this, Activity_000.class).addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected (item);
	} //end onOptionsItemSelected

	// layout skrin
	protected abstract void setContentView();

	public abstract String[] getParentClassNamesArray();

	protected String getActivityTitleForAnalytics() {
		return String.valueOf (getTitle());
	}

	protected String getActivityTypeForAnalytics() {
		return getClass().getSimpleName();
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected boolean isDetailActivity() {
		return false;
	}

	protected boolean isParentReachable() {
		return false;
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	// warna toolbar dan warna tajuknya
	protected void onToolbarSwatchReady (final int swatch, final int titleColor) {}

	public void onDelayedAdLoad() {}
} //end AndromoActivity
