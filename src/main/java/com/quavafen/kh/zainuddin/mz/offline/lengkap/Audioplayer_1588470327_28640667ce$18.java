/*
 * Follows the same display steps as the metadata listener in $17 without any metadata, so only the
 * title and file name come from the item.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_28640667ce$18 implements Runnable {
	final Audioplayer_1588470327_28640667ce player;
	final AudioItem item;


	Audioplayer_1588470327_28640667ce$18(Audioplayer_1588470327_28640667ce download, AudioItem audioItem) {
		this.player = download;
		this.item = audioItem;
	}


	@Override
	public final void run() {
		this.player.removeDialog(3);
		Audioplayer_1588470327_28640667ce.access$5300(this.player);
		// Here access$5500 runs before the fields are filled, whereas $17 calls it after setting
		// showingTrackInfo.
		Audioplayer_1588470327_28640667ce.access$5500(this.player);
		this.player.infoTitle = item.title;
		this.player.infoArtist = "";
		this.player.infoAlbum = "";
		this.player.infoYear = "";
		this.player.infoGenre = "";
		this.player.infoFileName = item.fileName;
		Audioplayer_1588470327_28640667ce.access$5100(this.player);
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}
