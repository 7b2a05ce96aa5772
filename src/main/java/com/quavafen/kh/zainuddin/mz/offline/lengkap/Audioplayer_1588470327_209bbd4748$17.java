/*
 * Handles metadata that arrives for one audio item. It closes dialog 3, copies the song name and
 * info URL from the item and the artist, album and year from the metadata into the outer object,
 * clears the genre, then shows dialog 2.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_209bbd4748$17 implements MetadataListener {
	final Audioplayer_1588470327_209bbd4748 outer;
	final AudioItem item;

	 @Override
	 public final void onMetadataReceived(TrackMetadata metaData) {
		 outer.removeDialog(3);
		 Audioplayer_1588470327_209bbd4748.access$5300(outer);
		 outer.songName = item.title;
		 // Null metadata sets artist, album and year to empty strings, so these fields never keep
		 // values from an earlier item.
		 if (metaData != null) {
			 outer.artistName = metaData.artist;
			 outer.albumName = metaData.album;
			 outer.year = metaData.year;
		 }
		 else {
			 outer.artistName = "";
			 outer.albumName = "";
			 outer.year = "";
		 }
		 outer.genre = "";
		 outer.infoUrl = item.url;
		 Audioplayer_1588470327_209bbd4748.access$5100(outer);
		 outer.isTrackInfoExpanded = true;
		 Audioplayer_1588470327_209bbd4748.access$5500(outer);
		 outer.showDialog(2);
	 }

	Audioplayer_1588470327_209bbd4748$17(Audioplayer_1588470327_209bbd4748 activity, AudioItem audioItem) {
		super();
		outer = activity;
		item = audioItem;
	}
}
