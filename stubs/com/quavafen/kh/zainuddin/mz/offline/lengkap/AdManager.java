package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/*
	Stand-in for the app's ad service (an outside ad network, not rebuilt here): it loads and shows no ads.
	An interstitial is never shown, so the action that waits for it runs at once.
 */
final class AdManager {
	private AdManager() {}

	static void loadBanner (final Activity activity, final LinearLayout adLayout) {
		if (adLayout != null) {
			adLayout.setVisibility (View.GONE);
		}
	}

	static void showInterstitial (final Activity activity, final Runnable afterAd) {
		afterAd.run();
	}

	static void onActivityRestart() {}
} //end AdManager
