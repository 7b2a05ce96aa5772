/*
 * Handles a metadata result for one item by removing dialog 3, filling the player's info fields
 * and then showing dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_28640667ce$17 implements MetadataListener {
	final Audioplayer_1588470327_28640667ce player;
	final AudioItem item;


	Audioplayer_1588470327_28640667ce$17(Audioplayer_1588470327_28640667ce download, AudioItem audioItem) {
		this.player = download;
		this.item = audioItem;
	}


	@Override
	public final void onMetadata(TrackMetadata metadata) {
		this.player.removeDialog(3);
		Audioplayer_1588470327_28640667ce.access$5300(this.player);
		this.player.infoTitle = this.item.title;
		// Null metadata still shows the dialog, with artist, album and year as empty strings.
		// Title and file name always come from the item, and genre is always empty.
		if (metadata != null) {
			this.player.infoArtist = metadata.artist;
			this.player.infoAlbum = metadata.album;
			this.player.infoYear = metadata.year;
		} else {
			this.player.infoArtist = "";
			this.player.infoAlbum = "";
			this.player.infoYear = "";
		}
		this.player.infoGenre = "";
		this.player.infoFileName = this.item.fileName;
		Audioplayer_1588470327_28640667ce.access$5100(this.player);
		this.player.showingTrackInfo = true;
		Audioplayer_1588470327_28640667ce.access$5500(this.player);
		this.player.showDialog(2);
	}
}
