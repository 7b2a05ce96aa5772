/*
 * Closes the owner's dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * running on whichever thread executes it.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1588470327_37037d79a0 owner;
	
	TrackInfoErrorRunnable(Audioplayer_1588470327_37037d79a0 owner) {
		this.owner = owner;
	}
	
    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
