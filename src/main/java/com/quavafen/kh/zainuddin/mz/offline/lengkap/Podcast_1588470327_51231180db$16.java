/*
 * Fills the activity's track fields once the metadata for one item arrives. In order, it hides
 * dialog 3, prepares playback, sets the fields, refreshes the track details, marks the item as a
 * podcast, updates the player state and shows dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Podcast_1588470327_51231180db$16 implements MetadataListener {
    final Podcast_1588470327_51231180db activity;
    final AudioItem item;

    Podcast_1588470327_51231180db$16(Podcast_1588470327_51231180db activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        // kalis mesej proses sedang mendapatkan maklumat trek
        activity.removeDialog(3);
        // persediaan untuk mendengar
        activity.prepareToListen();
        // maklumat trek
        activity.trackTitle = item.title;
        // Null metadata still runs the whole flow, with artist, album and year set to empty
        // strings.
        if (metadata != null) {
            activity.trackArtist = metadata.artist;
            activity.trackAlbum = metadata.album;
            activity.trackYear = metadata.year;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        // Genre is cleared even when metadata is present.
        activity.trackGenre = "";
        // update butiran trek
        activity.trackDescription = item.description;
        activity.updateTrackDetails();
        // fail podcast
        activity.isPodcast = true;
        activity.updatePlayerState();
        activity.showDialog(2);
    }
}
