/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class AudioPlayer$19
  implements Runnable
{
  final AudioPlayer outer;

  AudioPlayer$19(AudioPlayer audioPlayer)
  {
    this.outer = audioPlayer;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
