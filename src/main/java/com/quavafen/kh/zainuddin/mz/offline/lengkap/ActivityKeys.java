package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

/*
	Skrin dalam R.array.activity_000_classes: kedudukan (id sumber) dan nama
 */
final class ActivityKeys {
	private ActivityKeys() {}

	/**
	 * The position in R.array.activity_000_classes is the source id. A class name missing from the
	 * array gives -1, and duplicate names give the first position.
	 */
	static int getSourceId (final Context context, final String className) {
		return Arrays.asList (context.getResources().getStringArray (R.array.activity_000_classes)).indexOf (className);
	} //end getSourceId

	// label skrin dalam manifest; kosong jika id tidak sah
	static String getSourceName (final Context context, final int sourceId) {
		final String[] classes = context.getResources().getStringArray (R.array.activity_000_classes);
		if ((sourceId < 0) || (sourceId >= classes.length)) {
			return "";
		}
		try {
			final PackageManager pm = context.getPackageManager();
			return String.valueOf (pm.getActivityInfo (new ComponentName (context, classes[sourceId]), 0).loadLabel (pm));
		} catch (final PackageManager.NameNotFoundException e) {
			// An activity that PackageManager cannot find falls back to the raw class name stored
			// in the array.
			return classes[sourceId];
		}
	} //end getSourceName
} //end ActivityKeys
