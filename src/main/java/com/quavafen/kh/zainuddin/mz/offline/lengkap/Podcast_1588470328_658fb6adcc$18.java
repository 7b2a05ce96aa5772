/*
 * Handles a failed track-info lookup: it removes dialog 3 and shows a long toast (duration 1 is
 * Toast.LENGTH_LONG) with the unable_to_get_track_info message.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class Podcast_1588470328_658fb6adcc$18 implements Runnable {
    final Podcast_1588470328_658fb6adcc activity;

    Podcast_1588470328_658fb6adcc$18(Podcast_1588470328_658fb6adcc podcast_1588470328_658fb6adcc) {
        this.activity = podcast_1588470328_658fb6adcc;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
