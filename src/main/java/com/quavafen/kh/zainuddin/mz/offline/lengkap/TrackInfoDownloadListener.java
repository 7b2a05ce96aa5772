/*
 * Receives download callbacks for one AudioItem, keeping an artwork URL on the activity for
 * certain sizes and handing track info to the activity.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class TrackInfoDownloadListener implements ArtworkLoader.DownloadListener {
  TrackInfoDownloadListener (Audioplayer_1588470327_74db610643 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onArtwork (String artworkUrl, int maxSize) {
    // Only a maxSize of -1 or -3 stores the URL; any other size leaves artworkUrl unchanged.
    if (0 - 1 == maxSize || 0 - 3 == maxSize)
      activity.artworkUrl = artworkUrl;
  }

  @Override
  public final void onTrackInfo (TrackInfo trackInfo) {
    Audioplayer_1588470327_74db610643.onTrackInfoLoaded(activity, item, trackInfo);
  } 
 
  final Audioplayer_1588470327_74db610643 activity;
  final AudioItem item;
}
