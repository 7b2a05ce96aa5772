/*
 * A Runnable that shows the track-info dialog with only the item's title and description. It
 * clears the request and closes dialog 3 like the metadata listener, but leaves artist, album,
 * genre and comment blank.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_4103ea2d0a$18 implements Runnable {
    final Audioplayer_1588470327_4103ea2d0a activity;
    final AudioItem item;

    Audioplayer_1588470327_4103ea2d0a$18(Audioplayer_1588470327_4103ea2d0a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1588470327_4103ea2d0a.clearTrackInfoRequest(this.activity);
        // Unlike the metadata listener, this resets the dialog before setting the fields, not
        // after applying them.
        Audioplayer_1588470327_4103ea2d0a.resetTrackInfoDialog(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1588470327_4103ea2d0a.applyTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
