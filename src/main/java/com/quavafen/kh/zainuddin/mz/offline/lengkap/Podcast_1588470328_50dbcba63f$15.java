/*
 * Listener for a download started for one AudioItem: track info goes to the outer screen's
 * handleTrackInfo, and only error codes -3 and -1 store the failed source in lastBadHtml; other
 * codes are ignored.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final
class
		Podcast_1588470328_50dbcba63f$15
implements
		ArtworkLoader.DownloadListener {
	
	final Podcast_1588470328_50dbcba63f this$0;
	final AudioItem val$item;
	
	Podcast_1588470328_50dbcba63f$15(Podcast_1588470328_50dbcba63f this$0, AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.handleTrackInfo(val$item, trackInfo);
	}
	
	@Override
	public final void onError(String source, int errorCode) {
		if ((errorCode == -3)
				|| (errorCode == -1)) {
			this$0.lastBadHtml = source; // Remember the source of the failed lookup
		}
	}
	
}
