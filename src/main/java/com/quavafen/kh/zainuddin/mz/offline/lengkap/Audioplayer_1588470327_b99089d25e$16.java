/*
 * A listener tied to one audio item: it passes received track info to the owning object together
 * with that item, and stores error messages only for some codes.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_b99089d25e$16 implements ArtworkLoader.DownloadListener
{
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.this$0.handleTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 are recorded; any other code is ignored and leaves trackInfoError
        // as it was.
        if ((code == -3) || (code == -1)) {
            this$0.trackInfoError = message;
        }
    }

    Audioplayer_1588470327_b99089d25e$16(Audioplayer_1588470327_b99089d25e this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }


    final Audioplayer_1588470327_b99089d25e this$0;
    final com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioItem item;
}
