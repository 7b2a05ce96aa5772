/*
 * Handles metadata that has arrived for one AudioItem. It dismisses dialog 3, clears the track
 * state, fills the player's info fields from the item and the metadata, and applies them. It then
 * sets trackInfoReady, stops playback and shows dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_a04ff47f09$17
    implements TrackMetadataListener
{

    Audioplayer_1588470327_a04ff47f09$17(Audioplayer_1588470327_a04ff47f09 audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

    final Audioplayer_1588470327_a04ff47f09 outer;
    final AudioItem item;

    @Override
    public final void onTrackMetadata(TrackMetadata trackmetadata)
    {
        outer.removeDialog(3);
        Audioplayer_1588470327_a04ff47f09.clearTrackState(outer);
        outer.infoTitle = item.title;
        // If the metadata is null, artist, album and genre become empty strings, so the dialog
        // never shows stale values from an earlier track.
        if(trackmetadata != null)
        {
            outer.infoArtist = trackmetadata.artist;
            outer.infoAlbum = trackmetadata.album;
            outer.infoGenre = trackmetadata.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment field is always blank, and the location always comes from the item, not from
        // the metadata.
        outer.infoComment = "";
        outer.infoLocation = item.location;
        Audioplayer_1588470327_a04ff47f09.applyTrackState(outer);
        outer.trackInfoReady = true;
        Audioplayer_1588470327_a04ff47f09.stopPlayback(outer);
        outer.showDialog(2);
    }

    
}
