/*
 * Download listener for one player and item: a finished download goes with the item to
 * AudioPlayer.access$3300.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class AudioPlayer$16
  implements ArtworkLoader.DownloadListener
{
  final AudioPlayer outer;
  final AudioItem item;

  AudioPlayer$16(AudioPlayer audioPlayer, AudioItem audioItem)
  {
    this.outer = audioPlayer;
    this.item = audioItem;
  }

  @Override
  public final void onDownloaded(TrackInfo trackInfo)
  {
    AudioPlayer.access$3300(this.outer, this.item, trackInfo);
  }

  @Override
  public final void onStatus(String message, int code)
  {
    // Only codes -3 and -1 replace statusMessage; any other code leaves it as it was.
    if ((code == -3) || (code == -1))
      this.outer.statusMessage = message;
  }
}
