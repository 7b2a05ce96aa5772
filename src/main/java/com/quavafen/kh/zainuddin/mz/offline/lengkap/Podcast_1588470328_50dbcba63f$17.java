/*
 * Shows the same track info dialog for one item as the metadata listener, but with artist, album,
 * year and shoutcast always blank and only the item's title and description filled.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final
class
		Podcast_1588470328_50dbcba63f$17
		implements
		Runnable {

	final Podcast_1588470328_50dbcba63f this$0;
	final AudioItem val$item;

	Podcast_1588470328_50dbcba63f$17(Podcast_1588470328_50dbcba63f this$0, AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3); // Track info progress dialog
		this$0.prepareTrackInfo();
		// Unlike the metadata listener, controls are refreshed before the fields are set and
		// before showingTrackInfo becomes true.
		this$0.refreshControls();
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description; // Could be empty...
		this$0.updateTrackInfo();
		this$0.showingTrackInfo = true;
		this$0.showDialog(2); // Track info dialog
	}
}
