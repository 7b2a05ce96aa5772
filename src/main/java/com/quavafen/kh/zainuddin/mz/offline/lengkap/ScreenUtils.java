package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;

// ukuran skrin untuk susunan lajur grid
final class ScreenUtils {
	private ScreenUtils() {}

	/**
	 * Width in physical pixels, not density-independent units.
	 */
	static int getScreenWidth (final Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	} //end getScreenWidth

	/**
	 * Read from a bool resource, so it can differ by resource qualifier.
	 */
	static boolean useAdaptiveColumns (final Context context) {
		return context.getResources().getBoolean (R.bool.adaptive_columns);
	} //end useAdaptiveColumns
} //end ScreenUtils
