/*
 * Runnable that shows dialog 2 for one AudioItem without metadata. Title and file come from the
 * item, and the artist, album, genre and comment fields are blanked.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_4432f125a3$18 implements Runnable {
    final Audioplayer_1588470327_4432f125a3 outer;
    final AudioItem item;

    Audioplayer_1588470327_4432f125a3$18(Audioplayer_1588470327_4432f125a3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void run()
    {
        this.outer.removeDialog(3);
        Audioplayer_1588470327_4432f125a3.access$5300(this.outer);
        // access$5500 runs here before the fields are filled. The metadata callback calls it only
        // after trackInfoShown is set.
        Audioplayer_1588470327_4432f125a3.access$5500(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoFile = this.item.file;
        Audioplayer_1588470327_4432f125a3.access$5100(this.outer);
        this.outer.trackInfoShown = true;
        this.outer.showDialog(2);
    }
}
