package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/**
 * Metadata callback that closes the progress dialog and shows track info for one item.
 */
final class Audioplayer_1588470327_21209a1936$17 implements com.quavafen.kh.zainuddin.mz.offline.lengkap.MetadataListener {
    final com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_21209a1936 owner;
    final com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioItem item;

    Audioplayer_1588470327_21209a1936$17(com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_21209a1936 owner,
                                         com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }


    @Override
    public final void onMetadata(TrackMetadata meta) {
        // Dialog 3 is the progress dialog, dialog 2 shows the track info
        this.owner.removeDialog(3);
        // The pending request is cancelled first so that a late reply does not open the dialog a
        // second time.
        this.owner.cancelTrackInfoRequest();
        this.owner.infoTitle = this.item.title;
        // With no metadata, the artist, album and genre fields are cleared so values from a
        // previous track do not show.
        if (meta != null) {
            this.owner.infoArtist = meta.artist;
            this.owner.infoAlbum = meta.album;
            this.owner.infoGenre = meta.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        this.owner.updateTrackInfo();
        // Set before the dialog is prepared so that it treats the info as ready.
        this.owner.trackInfoAvailable = true;
        this.owner.prepareTrackInfoDialog();
        this.owner.showDialog(2);
    }
}
