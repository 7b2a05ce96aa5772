/*
 * Metadata callback for one AudioItem. It removes dialog 3, fills the outer object's info fields
 * from the item and the returned metadata, marks trackInfoShown and then shows dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_4432f125a3$17 implements MetadataListener {
    final Audioplayer_1588470327_4432f125a3 outer;
    final AudioItem item;

    Audioplayer_1588470327_4432f125a3$17(Audioplayer_1588470327_4432f125a3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackMetadata track)
    {
        this.outer.removeDialog(3);
        Audioplayer_1588470327_4432f125a3.access$5300(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null track still shows dialog 2, with artist, album and genre blank.
        if (track != null)
        {
            this.outer.infoArtist = track.artist;
            this.outer.infoAlbum = track.album;
            this.outer.infoGenre = track.genre;
        }
        else
        {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        // The comment field is always cleared, and the file field always comes from the item,
        // whatever the metadata holds.
        this.outer.infoComment = "";
        this.outer.infoFile = this.item.file;
        Audioplayer_1588470327_4432f125a3.access$5100(this.outer);
        this.outer.trackInfoShown = true;
        Audioplayer_1588470327_4432f125a3.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
