/*
 * Removes the owner's dialog 3 and shows a long toast saying track info could not be got; no track
 * fields are touched.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

/**
 * Track info error task.
 */
final class ShowTrackInfoErrorTask implements Runnable {

	final Audioplayer_1588470327_aa2e74d36c owner;
	
	ShowTrackInfoErrorTask(final Audioplayer_1588470327_aa2e74d36c owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
