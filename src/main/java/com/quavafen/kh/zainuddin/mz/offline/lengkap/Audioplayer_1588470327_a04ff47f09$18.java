/*
 * Shows the info dialog for one AudioItem when no metadata is available. Only the item's title and
 * location are filled in, and artist, album, genre and comment are left blank. Playback is stopped
 * before the fields are set. trackInfoReady is set before dialog 2 replaces dialog 3.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_a04ff47f09$18
    implements Runnable
{

    Audioplayer_1588470327_a04ff47f09$18(Audioplayer_1588470327_a04ff47f09 audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

    final Audioplayer_1588470327_a04ff47f09 outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1588470327_a04ff47f09.clearTrackState(outer);
        Audioplayer_1588470327_a04ff47f09.stopPlayback(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        Audioplayer_1588470327_a04ff47f09.applyTrackState(outer);
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
