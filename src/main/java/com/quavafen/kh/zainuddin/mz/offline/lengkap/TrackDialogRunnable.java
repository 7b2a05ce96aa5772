/*
 * Fills the activity's track-info fields from an AudioItem alone, blanking artist, album, year and
 * comment, then swaps dialog 3 for dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class TrackDialogRunnable implements Runnable {
  TrackDialogRunnable(Audioplayer_1588470327_74db610643 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Audioplayer_1588470327_74db610643.resetTrackState(activity);
    Audioplayer_1588470327_74db610643.stopPlayback(activity);
    // Only the item's title and description are known here, so the other fields get empty strings,
    // which overwrite any earlier track's values.
    activity.infoTitle = item.title;
    activity.infoArtist = activity.infoAlbum = activity.infoYear = activity.infoComment = "";
    activity.infoDescription = item.description;
    Audioplayer_1588470327_74db610643.refreshTrackDisplay(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }

  private final Audioplayer_1588470327_74db610643 activity;
  private final AudioItem item;
}
