/*
 * Closes the track info progress dialog and shows a long toast that track info could not be got,
 * instead of opening the info dialog.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final
class
		Podcast_1588470328_50dbcba63f$18
		implements
		Runnable {

	final Podcast_1588470328_50dbcba63f this$0;

	Podcast_1588470328_50dbcba63f$18(Podcast_1588470328_50dbcba63f this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(
				3); // Track info progress dialog
		Toast.makeText(this$0, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
