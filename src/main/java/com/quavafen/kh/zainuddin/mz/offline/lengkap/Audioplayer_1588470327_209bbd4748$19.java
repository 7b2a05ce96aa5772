/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched. It
 * changes none of the outer object's track fields.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class Audioplayer_1588470327_209bbd4748$19 implements Runnable {
	final Audioplayer_1588470327_209bbd4748 outer;

	 @Override
	 public final void run() {
		 outer.removeDialog(3);
		 Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	 }

	Audioplayer_1588470327_209bbd4748$19(Audioplayer_1588470327_209bbd4748 activity) {
		super();
		outer = activity;
	}
}
