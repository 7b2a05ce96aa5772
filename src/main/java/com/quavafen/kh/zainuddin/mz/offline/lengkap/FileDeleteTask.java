/*
 * Deletes each given path on a background thread, then tells the optional callback on the main
 * thread whether all deletions succeeded.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.os.AsyncTask;

import java.io.File;

/*
	Padam fail di latar belakang, kemudian beritahu callback
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	public interface DeleteCallback {
		void onResult (boolean result);
	}

	private final DeleteCallback callback;

	public FileDeleteTask (final DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground (final String... paths) {
		boolean result = true;
		for (final String path : paths) {
			// Non-short-circuit &= so every path is still tried after a failure; a missing file
			// makes the result false, and no paths at all gives true.
			result &= new File (path).delete();
		}
		return result;
	} //end doInBackground

	@Override
	protected void onPostExecute (final Boolean result) {
		if (callback != null) {
			callback.onResult (result);
		}
	} //end onPostExecute
} //end FileDeleteTask
