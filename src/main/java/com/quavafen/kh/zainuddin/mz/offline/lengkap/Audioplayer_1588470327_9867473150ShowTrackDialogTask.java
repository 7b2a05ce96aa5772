/*
 * Shows the track dialog for one audio item when no metadata is available: it removes dialog 3,
 * fills title and description from the item, clears artist, album, year and comment, then shows
 * dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_9867473150ShowTrackDialogTask implements Runnable {
    private final Audioplayer_1588470327_9867473150 outer;
    private final AudioItem item;

    Audioplayer_1588470327_9867473150ShowTrackDialogTask(Audioplayer_1588470327_9867473150 paramAudioplayer, AudioItem paramAudioItem) {
        this.outer = paramAudioplayer;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
      this.outer.removeDialog(3);
      Audioplayer_1588470327_9867473150.access$5300(this.outer);
      // Unlike the metadata listener, this helper runs before the fields are filled.
      Audioplayer_1588470327_9867473150.access$5500(this.outer);
      
      this.outer.trackTitle = this.item.title;
      this.outer.trackArtist = "";
      this.outer.trackAlbum = "";
      this.outer.trackYear = "";
      this.outer.trackComment = "";
      
      this.outer.trackDescription = this.item.description;
      Audioplayer_1588470327_9867473150.access$5100(this.outer);
      this.outer.showingTrackInfo = true;
      this.outer.showDialog(2);
    }
}
