/*
 * Fills the activity's track info fields when metadata for item arrives, then shows the track info
 * dialog. Title and description always come from item, while artist, album and year come from
 * trackMetadata, or are all set to empty strings when it is null. Dialog 3 is removed first, and
 * dialog 2 is shown last, after layoutTrackInfo has used the new fields.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Podcast_1588470328_4fa7e0febe$16 implements MetadataListener {

    final Podcast_1588470328_4fa7e0febe activity;
    final AudioItem item;

    Podcast_1588470328_4fa7e0febe$16(Podcast_1588470328_4fa7e0febe activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        activity.removeDialog(3);
        activity.trackInfoOnDownloadStart();
        activity.trackInfoTitle = (item.title);
        if (trackMetadata != null)
        {
            activity.trackInfoArtist = trackMetadata.artist;
            activity.trackInfoAlbum = trackMetadata.album;
            activity.trackInfoYear = trackMetadata.year;
        }
        else
        {
            activity.trackInfoArtist =
                activity.trackInfoAlbum =
                    activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.layoutTrackInfo();
        activity.showingTrackInfo = true;
        activity.trackInfoOnDownloadEnd();
        activity.showDialog(2);
    }
}
