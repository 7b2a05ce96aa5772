/*
 * For one item, removes dialog 3 and opens dialog 2 with only the item's title and path, leaving
 * artist, album, genre and extra empty.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_b99089d25e$18
    implements Runnable
{

    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.prepareTrackInfoDialog();
        this.this$0.infoTitle = item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoExtra = "";
        this.this$0.infoPath = item.path;
        // updateTrackInfo runs only after every field is assigned, and trackInfoShown is set
        // before showDialog(2).
        this.this$0.updateTrackInfo();
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }

    Audioplayer_1588470327_b99089d25e$18(Audioplayer_1588470327_b99089d25e this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }


    final Audioplayer_1588470327_b99089d25e this$0;
    final com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioItem item;

}
