/*
 * Receives artwork download callbacks for one playing item and passes the track info to the player
 * through access$3300.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_28640667ce$16 implements ArtworkLoader.DownloadListener {
	final Audioplayer_1588470327_28640667ce player;
	final AudioItem item;


	Audioplayer_1588470327_28640667ce$16(Audioplayer_1588470327_28640667ce audioPlayer, AudioItem playing) {
		this.player = audioPlayer;
		this.item = playing;
	}


	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		Audioplayer_1588470327_28640667ce.access$3300(this.player, this.item, trackInfo);
	}


	@Override
	public final void onStatus(final String albumId, final int responseCode) {
		// Only response codes -3 and -1 store the album id in the player's artworkAlbumId; any
		// other code changes nothing.
		if (responseCode == -3 || responseCode == -1) {
			this.player.artworkAlbumId = albumId;
		}
	}
}
