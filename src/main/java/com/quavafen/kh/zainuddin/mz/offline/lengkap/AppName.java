package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;

/*
	Nama aplikasi
 */
final class AppName {
	private AppName() {}

	/**
	 * The context is not read. The id is always R.string.app_name.
	 */
	static int getResId (final Context context) {
		return R.string.app_name;
	} //end getResId

	static String getText (final Context context, final int resId) {
		return context.getString (resId);
	} //end getText
} //end AppName
