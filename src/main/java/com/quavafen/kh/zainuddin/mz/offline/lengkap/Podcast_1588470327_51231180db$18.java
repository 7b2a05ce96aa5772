/*
 * Handles a failed fetch of track information. It hides dialog 3 and shows a long toast from the
 * unable_to_get_track_info string, and it changes no other activity state.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class Podcast_1588470327_51231180db$18 implements Runnable {
    final Podcast_1588470327_51231180db activity;

    Podcast_1588470327_51231180db$18(Podcast_1588470327_51231180db activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // kalis mesej proses sedang mendapatkan maklumat trek
        activity.removeDialog(3);
        // maaf
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
