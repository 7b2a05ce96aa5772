/*
 * Forwards one track download's callbacks to the player for a single audio item: finished track
 * info goes to the player's completion handler, and some errors store the download id on the
 * player.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_9867473150DownloadListener implements TrackDownloader.DownloadListener {
    private final Audioplayer_1588470327_9867473150 outer;
    private final AudioItem item;

    Audioplayer_1588470327_9867473150DownloadListener(Audioplayer_1588470327_9867473150 paramAudioplayer, AudioItem paramAudioItem) {
        this.outer = paramAudioplayer;
        this.item = paramAudioItem;
    }
    @Override
	public final void onError(String downloadId, int errCode)
    {
      // Only error codes -3 and -1 record the id; any other code is ignored.
      if ((errCode == -3) || 
        (errCode == -1)) {
        this.outer.failedDownloadId = downloadId;
      }
    }
    @Override
	public final void onTrackInfo(TrackInfo trackInfo)
    {
      this.outer.onDownloadComplete(this.item, trackInfo);
    }
}
