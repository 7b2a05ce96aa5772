package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/**
 * Download callback tied to one audio item; it forwards track info and records error text.
 */
final class Audioplayer_1588470327_21209a1936$16 implements ArtworkLoader.DownloadListener {
    final com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_21209a1936 owner;
    final com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioItem item;

    Audioplayer_1588470327_21209a1936$16(com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_21209a1936 owner,
                                         com.quavafen.kh.zainuddin.mz.offline.lengkap.AudioItem item) {
        this.owner = owner;
        this.item = item;
    }


    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The item is passed back so the owner can tell which request the info belongs to.
        this.owner.onTrackInfoLoaded(this.item, trackInfo);
    }


    @Override
    public final void onError(String status, int errorCode) {
        // Only these two error codes store the status text; every other error is dropped silently.
        if (errorCode == -3 || errorCode == -1)
            this.owner.trackInfoError = status;
    }
}
