package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/**
 * Fallback that shows the track info dialog with only the item's own title and description.
 */
final class Audioplayer_1588470327_21209a1936$18 implements Runnable {
    final com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_21209a1936 owner;
    final com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioItem item;

    Audioplayer_1588470327_21209a1936$18(com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_21209a1936 owner,
                                         com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }


    @Override
    public final void run() {
        // Dialog 3 is the progress dialog, dialog 2 shows the track info
        this.owner.removeDialog(3);
        this.owner.cancelTrackInfoRequest();
        // Prepared before the fields are filled, unlike the metadata path, so the dialog relies on
        // updateTrackInfo and showDialog to pick up the new values.
        this.owner.prepareTrackInfoDialog();
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        this.owner.updateTrackInfo();
        this.owner.trackInfoAvailable = true;
        this.owner.showDialog(2);
    }
}
