package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

/**
 * Runs when no track info can be obtained; it closes the progress dialog and shows a long toast.
 */
final class Audioplayer_1588470327_21209a1936$19 implements Runnable {
    final Audioplayer_1588470327_21209a1936 owner;

    Audioplayer_1588470327_21209a1936$19(Audioplayer_1588470327_21209a1936 audioplayer) {
        this.owner = audioplayer;
    }


    @Override
    public final void run() {
        // Dialog 3 is the progress dialog
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
