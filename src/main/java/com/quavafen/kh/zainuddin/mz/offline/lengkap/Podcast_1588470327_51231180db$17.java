/*
 * Opens one item for listening without metadata. It hides dialog 3, prepares playback and sets the
 * title and description. Artist, album, year and genre are left empty, and dialog 2 is shown.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Podcast_1588470327_51231180db$17 implements Runnable {
    final Podcast_1588470327_51231180db activity;
    final AudioItem item;

    Podcast_1588470327_51231180db$17(Podcast_1588470327_51231180db activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // kalis mesej proses sedang mendapatkan maklumat trek
        activity.removeDialog(3);
        // persediaan untuk mendengar
        activity.prepareToListen();
        // The player state is refreshed here before the track fields and isPodcast are set, which
        // is earlier than in the metadata listener.
        activity.updatePlayerState();
        // maklumat trek
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackGenre = "";
        // update butiran trek
        activity.trackDescription = item.description;
        activity.updateTrackDetails();
        // fail podcast
        activity.isPodcast = true;
        activity.showDialog(2);
    }
}
