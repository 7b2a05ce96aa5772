/*
 * Passes track info results for one AudioItem back to the player. A delivered TrackInfo goes to
 * applyTrackInfo along with the captured item. A status message is kept in trackInfoError only
 * when the code is -3 or -1, and all other codes are ignored.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_a04ff47f09$16
    implements TrackInfoFetcher.Listener
{

    Audioplayer_1588470327_a04ff47f09$16(Audioplayer_1588470327_a04ff47f09 audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

    final Audioplayer_1588470327_a04ff47f09 outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        Audioplayer_1588470327_a04ff47f09.applyTrackInfo(outer, item, trackinfo);
    }

    
    @Override
    public final void onStatus(String s, int i)
    {
        if(i == -3 || i == -1)
            outer.trackInfoError = s;
    }
}
