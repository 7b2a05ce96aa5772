/*
 * Runnable used when no metadata is at hand for one audio item. It closes dialog 3, takes the song
 * name and info URL from the item, sets artist, album, year and genre to empty strings, and shows
 * dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_209bbd4748$18 implements Runnable {
	final Audioplayer_1588470327_209bbd4748 outer;
	final AudioItem item;

	 @Override
	 public final void run() {
		 outer.removeDialog(3);
		 Audioplayer_1588470327_209bbd4748.access$5300(outer);
		 Audioplayer_1588470327_209bbd4748.access$5500(outer);
		 outer.songName = item.title;
		 outer.artistName = "";
		 outer.albumName = "";
		 outer.year = "";
		 outer.genre = "";
		 outer.infoUrl = item.url;
		 Audioplayer_1588470327_209bbd4748.access$5100(outer);
		 outer.isTrackInfoExpanded = true;
		 outer.showDialog(2);
	 }

	Audioplayer_1588470327_209bbd4748$18(Audioplayer_1588470327_209bbd4748 activity, AudioItem audioItem) {
		super();
		outer = activity;
		item = audioItem;
	}
}
