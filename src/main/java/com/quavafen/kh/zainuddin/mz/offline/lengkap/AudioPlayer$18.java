/*
 * Runnable that opens dialog 2 with only the item's title and description, clearing artist, album,
 * year and comment.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class AudioPlayer$18
  implements Runnable
{
  final AudioPlayer outer;
  final AudioItem item;

  AudioPlayer$18(AudioPlayer audioPlayer, AudioItem audioItem)
  {
    this.outer = audioPlayer;
    this.item = audioItem;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    AudioPlayer.access$5300(this.outer);
    // Here access$5500 runs before the fields are filled and trackInfoLoaded is set, the reverse
    // of the metadata listener's order.
    AudioPlayer.access$5500(this.outer);
    this.outer.trackTitle = this.item.title;
    this.outer.trackArtist = "";
    this.outer.trackAlbum = "";
    this.outer.trackYear = "";
    this.outer.trackComment = "";
    this.outer.trackDescription = this.item.description;
    AudioPlayer.access$5100(this.outer);
    this.outer.trackInfoLoaded = true;
    this.outer.showDialog(2);
  }
}
