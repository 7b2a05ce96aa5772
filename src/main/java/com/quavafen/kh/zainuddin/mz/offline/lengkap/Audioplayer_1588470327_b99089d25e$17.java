/*
 * Once metadata arrives, removes dialog 3, refills the owner's track-info fields from the item and
 * the metadata, then opens dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_b99089d25e$17
    implements MetadataListener
{
    @Override
    public final void onMetadata(TrackMetadata metadata)
    {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.infoTitle = item.title;
        // Title and path always come from the item; with null metadata, artist, album and genre
        // are set to empty strings instead.
        if (metadata != null)
        {
            this.this$0.infoArtist = metadata.artist;
            this.this$0.infoAlbum = metadata.album;
            this.this$0.infoGenre = metadata.genre;
        } else
        {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoExtra = "";
        this.this$0.infoPath = item.path;
        // updateTrackInfo runs only after every field is assigned, and trackInfoShown is set
        // before the dialog is prepared and shown.
        this.this$0.updateTrackInfo();
        this.this$0.trackInfoShown = true;
        this.this$0.prepareTrackInfoDialog();
        this.this$0.showDialog(2);
    }

    Audioplayer_1588470327_b99089d25e$17(Audioplayer_1588470327_b99089d25e this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }


    final Audioplayer_1588470327_b99089d25e this$0;
    final com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioItem item;

}
