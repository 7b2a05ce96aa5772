/*
 * Passes track-info download results for one AudioItem back to the player: track info goes to
 * handleTrackInfo along with that item, and some errors are recorded.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class AudioItemCallback implements TrackInfoFetcher.DownloadListener {
	final AudioItem item;
	final Audioplayer_1588470327_37037d79a0 owner;
	
	AudioItemCallback(Audioplayer_1588470327_37037d79a0 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
    	owner.handleTrackInfo(item, trackInfo);
    }

	@Override
	public final void onError(String reason, int status) {
		// Only statuses -3 and -1 store the reason in owner.lastError; any other status is
		// ignored.
		if (status == -3 || status == -1)
			owner.lastError = reason;
	}
}
