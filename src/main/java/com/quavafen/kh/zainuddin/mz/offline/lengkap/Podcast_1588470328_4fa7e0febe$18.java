/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string on the
 * activity.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class Podcast_1588470328_4fa7e0febe$18 implements Runnable {

    final Podcast_1588470328_4fa7e0febe activity;

    Podcast_1588470328_4fa7e0febe$18(Podcast_1588470328_4fa7e0febe activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText
                (activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
