/*
 * Handles metadata for one AudioItem by filling the activity's track-info fields, taking artist,
 * album and year from the metadata when present, then stopping playback and showing dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class TrackMetadataListener implements MetadataListener {
  TrackMetadataListener (Audioplayer_1588470327_74db610643 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onMetadata (TrackMetadata metadata) {
    activity.removeDialog(3);
    Audioplayer_1588470327_74db610643.resetTrackState(activity);
    activity.infoTitle = item.title;
    // Null metadata sets artist, album and year to empty strings, so only the item's title and
    // description carry text.
    if (null != metadata) {
      activity.infoArtist = metadata.artist;
      activity.infoAlbum = metadata.album;
      activity.infoYear = metadata.year;
    } else
      activity.infoArtist = activity.infoAlbum = activity.infoYear = "";

    activity.infoComment = "";
    activity.infoDescription = item.description;
    Audioplayer_1588470327_74db610643.refreshTrackDisplay(activity);
    activity.showingTrackInfo = true;
    Audioplayer_1588470327_74db610643.stopPlayback(activity);
    activity.showDialog(2);
  }

  final Audioplayer_1588470327_74db610643 activity;
  final AudioItem item;
}
