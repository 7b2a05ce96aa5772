/*
 * Relays artwork-loader callbacks to the owning player: track info goes to it along with the
 * stored item, and a download result becomes its artwork path only when size is -3 or -1.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/**
 * Artwork download listener.
 *
 */
final class ArtworkDownloadListener implements ArtworkLoader.DownloadListener {

	final Audioplayer_1588470327_aa2e74d36c owner;
	final AudioItem item;
	
	ArtworkDownloadListener(final Audioplayer_1588470327_aa2e74d36c owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
		owner.setCurItemAsyncTrackInfo(item, trackInfo);
	}

	@Override
	public final void onDownloadResult(final String result, final int size) {
		if (size == -3 || size == -1) {
			owner.artworkPath = result;
		}
	}
}
