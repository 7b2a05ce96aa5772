/*
 * A metadata listener that closes dialog 3, clears the pending track-info request, and fills the
 * activity's info fields from the item and the loaded metadata, then shows dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_4103ea2d0a$17 implements MetadataListener {
    final Audioplayer_1588470327_4103ea2d0a activity;
    final AudioItem item;

    Audioplayer_1588470327_4103ea2d0a$17(Audioplayer_1588470327_4103ea2d0a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackMetadata) {
        this.activity.removeDialog(3);
        Audioplayer_1588470327_4103ea2d0a.clearTrackInfoRequest(this.activity);
        this.activity.infoTitle = this.item.title;
        // A null result still shows the dialog; artist, album and genre are just blanked.
        if (trackMetadata != null) {
            this.activity.infoArtist = trackMetadata.artist;
            this.activity.infoAlbum = trackMetadata.album;
            this.activity.infoGenre = trackMetadata.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The comment is always blank, and the description always comes from the item, not the
        // metadata.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        // Fields are applied before the dialog is reset and shown, so dialog 2 opens with these
        // values.
        Audioplayer_1588470327_4103ea2d0a.applyTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        Audioplayer_1588470327_4103ea2d0a.resetTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
