/*
 * Removes dialog 3 and shows a long toast, using the player as the toast's Context, saying track
 * info could not be fetched.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class Audioplayer_1588470327_28640667ce$19 implements Runnable {
	final Audioplayer_1588470327_28640667ce player;


	Audioplayer_1588470327_28640667ce$19(Audioplayer_1588470327_28640667ce audioPlayer) {
		this.player = audioPlayer;
	}


	@Override
	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
