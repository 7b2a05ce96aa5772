package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/**
 * Forwards the results of an artwork load to the player.
 */
final class Audioplayer_1588470327_5f0597440c$16 implements ArtworkLoader.DownloadListener
{
	/**
	 * The player and item are captured when the listener is created. item is the track the artwork
	 * was requested for.
	 */
	final Audioplayer_1588470327_5f0597440c player;
	final AudioItem item;

	Audioplayer_1588470327_5f0597440c$16( final Audioplayer_1588470327_5f0597440c audioplayer, final AudioItem item ) {
		player = audioplayer;
		this.item = item;
	}

	/** 
	 * Called when the load has finished.
	 * @param info The loaded track info
	 */
	@Override
	public final void onLoaded( final TrackInfo info )
	{
		// item is passed so the player can match the artwork to the track it was requested for.
		player.onArtworkLoaded( item, info );
	}

	/** 
	 * Called when the load reports an error code.
	 */
	@Override
	public final void onError( final String artwork_url, final int errorCode )
	{
		// For these codes the given artwork URL is kept.
		if (( errorCode == -3 )||( errorCode == -1 ))
			player.trackInfoArtworkUrl = artwork_url;
    }
}
