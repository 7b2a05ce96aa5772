/*
 * Shows a track without metadata: removes dialog 3, shows artwork before the fields are set, takes
 * title and description from the item, blanks the other fields, refreshes the screen, marks info
 * as loaded and opens dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/**
 * Track info task.
 *
 */
final class ShowTrackInfoTask implements Runnable {

	final Audioplayer_1588470327_aa2e74d36c owner;
	final AudioItem item;
	
	ShowTrackInfoTask(final Audioplayer_1588470327_aa2e74d36c owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.addCurrentTrackInfoToButtonMap();
		owner.showArtworkOrPageVideo();
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackDescription = item.description;
		owner.updateOnScreenInfo();
		owner.trackInfoLoaded = true;
		owner.showDialog(2);
	}
}
