/*
 * Fills the activity's track-info fields when metadata for an AudioItem arrives, then shows the
 * track-info dialog. It removes dialog 3, takes the title and description from the item and the
 * artist, album and year from the metadata, calls the activity's accessor steps around those
 * assignments, sets showingTrackInfo and shows dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Podcast_1588470328_658fb6adcc$16 implements MetadataListener {
    final Podcast_1588470328_658fb6adcc activity;
    final AudioItem item;

    Podcast_1588470328_658fb6adcc$16(Podcast_1588470328_658fb6adcc podcast_1588470328_658fb6adcc, AudioItem audioItem) {
        this.activity = podcast_1588470328_658fb6adcc;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        this.activity.removeDialog(3);
        Podcast_1588470328_658fb6adcc.access$4700(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // A null metadata result still opens the dialog, with artist, album and year left blank.
        if (trackMetadata != null) {
            this.activity.trackInfoArtist = trackMetadata.artist;
            this.activity.trackInfoAlbum = trackMetadata.album;
            this.activity.trackInfoYear = trackMetadata.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Podcast_1588470328_658fb6adcc.access$4500(this.activity);
        this.activity.showingTrackInfo = true;
        Podcast_1588470328_658fb6adcc.access$4900(this.activity);
        this.activity.showDialog(2);
    }
}
