/*
 * Relays artwork download callbacks for one AudioItem back to its activity. Results go to
 * trackInfoOnArtworkDownload, and a status of -3 or -1 records the filename in lastBadHtml.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Podcast_1588470328_4fa7e0febe$15 implements ArtworkLoader.DownloadListener {

    final Podcast_1588470328_4fa7e0febe activity;
    final AudioItem item;

    Podcast_1588470328_4fa7e0febe$15(Podcast_1588470328_4fa7e0febe activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackInfo trackInfo) {
        activity.trackInfoOnArtworkDownload(item, trackInfo);
    }

    @Override
    public final void onStatus(String filename, int status) {
        if (status == -3 || status == -1) {
            activity.lastBadHtml = filename;
        }
    }
}
