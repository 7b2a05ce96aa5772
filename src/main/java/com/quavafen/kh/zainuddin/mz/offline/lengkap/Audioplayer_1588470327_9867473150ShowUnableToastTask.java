/*
 * Removes the player's dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_9867473150ShowUnableToastTask implements Runnable {
    private final Audioplayer_1588470327_9867473150 outer;

    Audioplayer_1588470327_9867473150ShowUnableToastTask(Audioplayer_1588470327_9867473150 paramAudioplayer) {
        this.outer = paramAudioplayer;
    }

    @Override
    public final void run() {
      this.outer.removeDialog(3);
      // The 1 passed here is Toast.LENGTH_LONG.
      android.widget.Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1)
        .show();
    }
}
