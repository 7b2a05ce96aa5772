/*
 * Download listener for one AudioItem. It passes a fetched TrackInfo with that item to the outer
 * object's access$3300 and records some error messages on the outer object.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_4432f125a3$16 implements ArtworkLoader.DownloadListener {
    final Audioplayer_1588470327_4432f125a3 outer;
    final AudioItem item;

    Audioplayer_1588470327_4432f125a3$16(Audioplayer_1588470327_4432f125a3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onResult(TrackInfo trackInfo)
    {
        Audioplayer_1588470327_4432f125a3.access$3300(this.outer, this.item, trackInfo);
    }
    
    @Override
    public final void onError(String error, int code)
    {
        // Only codes -3 and -1 store the message in downloadError. Any other code is ignored.
        if ((code == -3) || (code == -1)) {
            this.outer.downloadError = error;
        }
    }
}
