/*
 * Artwork download callback bound to one AudioItem: a success hands the item and its TrackInfo
 * back to the activity through access$2700. An error stores the returned html in the activity's
 * lastBadHtml only for status codes -1 and -3, and other codes are ignored.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Podcast_1588470328_658fb6adcc$15 implements ArtworkLoader.DownloadListener {
    final Podcast_1588470328_658fb6adcc activity;
    final AudioItem item;

    Podcast_1588470328_658fb6adcc$15(Podcast_1588470328_658fb6adcc podcast_1588470328_658fb6adcc, AudioItem audioItem) {
        this.activity = podcast_1588470328_658fb6adcc;
        this.item = audioItem;
    }

    @Override
    public final void onDownloaded(TrackInfo trackInfo) {
        Podcast_1588470328_658fb6adcc.access$2700(this.activity, this.item, trackInfo);
    }

    @Override
    public final void onError(String html, int statusCode) {
        if (statusCode == -1 || statusCode == -3) {
            this.activity.lastBadHtml = html;
        }
    }
}
