/*
 * Closes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class Audioplayer_1588470327_4103ea2d0a$19 implements Runnable {
    final Audioplayer_1588470327_4103ea2d0a activity;

    Audioplayer_1588470327_4103ea2d0a$19(Audioplayer_1588470327_4103ea2d0a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The 1 is Toast.LENGTH_LONG's value.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
