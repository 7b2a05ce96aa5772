package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/**
 * Callback for track information and artwork of an audio item.
 */
final class Audioplayer_1588470327_209bbd4748$16 implements ArtworkLoader.DownloadListener {
	final Audioplayer_1588470327_209bbd4748 outer;
	final AudioItem item;

	/**
	 * Called when the track information for this item has been gathered.
	 * @param trackInfo - the gathered track information.
	 */
	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		// Forwards to the outer activity together with the item this listener was created for.
		Audioplayer_1588470327_209bbd4748.access$3300(outer, item, trackInfo);
	}
	 
	/**
	 * Called with the path of the artwork and a result code;
	 * the path is kept for the codes -3 and -1.
	 * @param path to the file containing the artwork.
	 * @param failed the result code.
	 */
   @Override
   public final void onArtworkResult(String path, int failed) {
		// The path is kept only for codes -3 and -1; other codes leave outer.error unchanged.
		if (failed == (-3) || failed == (-1)) {
			outer.error = path;
		}
   }

	Audioplayer_1588470327_209bbd4748$16(Audioplayer_1588470327_209bbd4748 activity, AudioItem audioItem) {
		super();
		outer = activity;
		item = audioItem;
	}
}
