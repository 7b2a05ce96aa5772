/*
 * Fills the outer screen's track info fields for one item and opens the track info dialog after
 * closing the progress one. Title and description come from the item; artist, album and year come
 * from the metadata, or are blank when it is null; shoutcast is always cleared.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final
class 
	Podcast_1588470328_50dbcba63f$16
implements 
		MetadataListener {
	
	final Podcast_1588470328_50dbcba63f this$0;
	final AudioItem val$item;
	
	Podcast_1588470328_50dbcba63f$16(Podcast_1588470328_50dbcba63f this$0, AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}
	
	@Override
	public final void onMetadata(TrackMetadata metadata) {
		this$0.removeDialog(
				3); // Track info progress dialog
		this$0.prepareTrackInfo();
		this$0.trackInfoTitle = val$item.title;
		if (metadata != null) {
			this$0.trackInfoArtist = metadata.artist;
			this$0.trackInfoAlbum = metadata.album;
			this$0.trackInfoYear = metadata.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description; // Could be empty...
		this$0.updateTrackInfo();
		this$0.showingTrackInfo = true;
		this$0.refreshControls();
        this$0.showDialog(2); // Track info dialog
	}
}
