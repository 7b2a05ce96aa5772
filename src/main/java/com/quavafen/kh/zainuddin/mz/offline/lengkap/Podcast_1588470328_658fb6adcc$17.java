/*
 * Opens the track-info dialog for an AudioItem without any metadata. Like the metadata listener it
 * removes dialog 3 and shows dialog 2, but the artist, album, year and shoutcast fields are always
 * blank.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Podcast_1588470328_658fb6adcc$17 implements Runnable {
    final Podcast_1588470328_658fb6adcc activity;
    final AudioItem item;

    Podcast_1588470328_658fb6adcc$17(Podcast_1588470328_658fb6adcc podcast_1588470328_658fb6adcc, AudioItem audioItem) {
        this.activity = podcast_1588470328_658fb6adcc;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Podcast_1588470328_658fb6adcc.access$4700(this.activity);
        // Here access$4900 runs before the fields are set and before showingTrackInfo becomes
        // true, the reverse of the order used when metadata arrives.
        Podcast_1588470328_658fb6adcc.access$4900(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Podcast_1588470328_658fb6adcc.access$4500(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
