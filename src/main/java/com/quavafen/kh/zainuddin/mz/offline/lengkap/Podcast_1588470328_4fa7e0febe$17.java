/*
 * Shows track info for item with only its title and description, clearing the artist, album, year
 * and shoutcast fields. Unlike the metadata listener, both download hooks run before the fields
 * are set. Dialog 3 is removed, and dialog 2 is shown after the layout.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Podcast_1588470328_4fa7e0febe$17 implements Runnable {

    final Podcast_1588470328_4fa7e0febe activity;
    final AudioItem item;

    Podcast_1588470328_4fa7e0febe$17(Podcast_1588470328_4fa7e0febe activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoOnDownloadStart();
        activity.trackInfoOnDownloadEnd();
        activity.trackInfoTitle = (item.title);
        activity.trackInfoArtist = activity.trackInfoAlbum =
                activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.layoutTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
