/*
 * Metadata listener that closes dialog 3, copies the item's title and description plus any fetched
 * artist, album and year into the player, marks track info as loaded and opens dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class AudioPlayer$17
  implements MetadataListener
{
  final AudioPlayer outer;
  final AudioItem item;

  AudioPlayer$17(AudioPlayer audioPlayer, AudioItem audioItem)
  {
    this.outer = audioPlayer;
    this.item = audioItem;
  }

  @Override
  public final void onMetadata(TrackMetadata trackMetadata)
  {
    this.outer.removeDialog(3);
    AudioPlayer.access$5300(this.outer);
    this.outer.trackTitle = this.item.title;
    // Without metadata the fields become empty strings rather than keeping the previous track's
    // values.
    if (trackMetadata != null)
    {
      this.outer.trackArtist = trackMetadata.artist;
      this.outer.trackAlbum = trackMetadata.album;
      this.outer.trackYear = trackMetadata.year;
    }
    else
    {
      this.outer.trackArtist = "";
      this.outer.trackAlbum = "";
      this.outer.trackYear = "";
    }
    this.outer.trackComment = "";
    this.outer.trackDescription = this.item.description;
    AudioPlayer.access$5100(this.outer);
    this.outer.trackInfoLoaded = true;
    AudioPlayer.access$5500(this.outer);
    this.outer.showDialog(2);
  }
}
