/*
 * Fills the player's track fields from one audio item and optional track metadata, then shows the
 * player's dialog 2 after removing dialog 3. Title and description always come from the item,
 * while artist, album and year come from the metadata.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_9867473150MetadataListenerImpl implements MetadataListener {
    private final Audioplayer_1588470327_9867473150 outer;
    private final AudioItem item;

    Audioplayer_1588470327_9867473150MetadataListenerImpl(Audioplayer_1588470327_9867473150 paramAudioplayer, AudioItem paramAudioItem) {
        this.outer = paramAudioplayer;
        this.item = paramAudioItem;
    }

    @Override
	public final void onMetadata(TrackMetadata trackMetadata)
    {
      this.outer.removeDialog(3);
      Audioplayer_1588470327_9867473150.access$5300(this.outer);
      this.outer.trackTitle = this.item.title;
      // With no metadata, artist, album and year are set to empty strings, so no values from an
      // earlier track stay in the fields.
      if (trackMetadata != null) {
        this.outer.trackArtist = trackMetadata.artist;
        this.outer.trackAlbum = trackMetadata.album;
        this.outer.trackYear = trackMetadata.year;
      }
      else {
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackYear = "";
      }
      // The comment is cleared in both cases.
      this.outer.trackComment = "";
      
      this.outer.trackDescription = this.item.description;
      // The player helpers run after all fields are set, and showingTrackInfo is set just before
      // the dialog is shown.
      Audioplayer_1588470327_9867473150.access$5100(this.outer);
      this.outer.showingTrackInfo = true;
      Audioplayer_1588470327_9867473150.access$5500(this.outer);
      this.outer.showDialog(2);
    }
}
