/*
 * A download listener tied to one activity and audio item: downloaded track info goes to the
 * activity's static handleTrackInfo, and status messages for codes -3 and -1 are stored as the
 * activity's last error message.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_4103ea2d0a$16 implements TrackInfoDownloader.DownloadListener {
    final Audioplayer_1588470327_4103ea2d0a activity;
    final AudioItem item;

    Audioplayer_1588470327_4103ea2d0a$16(Audioplayer_1588470327_4103ea2d0a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onDownloaded(TrackInfo trackInfo) {
        Audioplayer_1588470327_4103ea2d0a.handleTrackInfo(this.activity, this.item, trackInfo);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Messages with any other code are dropped.
        if (code == -3 || code == -1) {
            this.activity.lastErrorMessage = message;
        }
    }
}
