/*
 * When metadata loading finishes, fills the owner's track fields from the stored item and the
 * metadata, refreshes the on-screen info and artwork, marks track info as loaded, then replaces
 * dialog 3 with dialog 2. A null metadata blanks artist, album and genre instead of failing.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/**
 * Metadata listener.
 *
 */
final class MetadataLoadListener implements MetadataListener {

	final Audioplayer_1588470327_aa2e74d36c owner;
	final AudioItem item;
	
	MetadataLoadListener(final Audioplayer_1588470327_aa2e74d36c owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}	

	@Override
	public final void onMetadataLoaded(final TrackMetadata metadata) {
		owner.removeDialog(3);
		owner.addCurrentTrackInfoToButtonMap();
		owner.trackTitle = item.title;
		if (metadata != null) {
			owner.trackArtist = metadata.artist;
			owner.trackAlbum = metadata.album;
			owner.trackGenre = metadata.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackDescription = item.description;
		owner.updateOnScreenInfo();
		owner.trackInfoLoaded = true;
		owner.showArtworkOrPageVideo();
		owner.showDialog(2);
	}
}
