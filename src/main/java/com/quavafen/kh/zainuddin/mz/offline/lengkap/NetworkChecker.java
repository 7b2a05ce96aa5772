package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/*
	Semak rangkaian dan storan luaran untuk aplikasi ini
 */
final class NetworkChecker {
	private NetworkChecker() {}

	private static NetworkInfo getActiveNetwork() {
		// Without an application context or connectivity service, there is no network and every
		// check returns false.
		final Context context = ActivityThread.currentApplication();
		final ConnectivityManager manager = (context != null)
			? ((ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE)) : (null);
		return (manager != null) ? (manager.getActiveNetworkInfo()) : (null);
	} //end getActiveNetwork

	static boolean isConnected() {
		final NetworkInfo info = getActiveNetwork();
		return (info != null) && info.isConnected();
	} //end isConnected

	// muat turun dibenarkan hanya melalui rangkaian yang tidak bermeter (wifi, ethernet)
	static boolean isDownloadAllowed() {
		final NetworkInfo info = getActiveNetwork();
		// Any connected type other than TYPE_MOBILE allows downloads.
		return (info != null) && info.isConnected() && (info.getType() != ConnectivityManager.TYPE_MOBILE);
	} //end isDownloadAllowed

	static boolean isStorageAvailable() {
		// Storage mounted read-only counts as unavailable.
		return Environment.MEDIA_MOUNTED.equals (Environment.getExternalStorageState());
	} //end isStorageAvailable
} //end NetworkChecker
