/*
 * Removes dialog 3 from the activity and shows a long toast with the unable_to_get_track_info
 * message.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
  TrackInfoErrorRunnable(Audioplayer_1588470327_74db610643 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    final Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG);
    toast.show();
  }

  private final Audioplayer_1588470327_74db610643 activity;
}
