/*
 * Closes dialog 3 on the player, then shows the unable_to_get_track_info string in a long toast.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class Audioplayer_1588470327_5f0597440c$19 implements Runnable {
    final Audioplayer_1588470327_5f0597440c player;

    Audioplayer_1588470327_5f0597440c$19(final Audioplayer_1588470327_5f0597440c player) {
        super();
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // The player itself serves as the toast's Context.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
