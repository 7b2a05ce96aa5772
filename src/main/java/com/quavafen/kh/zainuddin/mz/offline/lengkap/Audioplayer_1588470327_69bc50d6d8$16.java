/*
 * Relays artwork download callbacks for one audio item to its player: a returned path is stored
 * for certain statuses, and loaded track info is passed back to the player.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_69bc50d6d8$16 implements ArtworkLoader.DownloadListener
{
	final Audioplayer_1588470327_69bc50d6d8 owner;
	final AudioItem item;

	Audioplayer_1588470327_69bc50d6d8$16(Audioplayer_1588470327_69bc50d6d8 owner,
			AudioItem item)
	{
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(String path, int status) 
	{
		// Only status -3 or -1 stores the path; any other status leaves the player's artwork path
		// unchanged.
		if(status == -3 ||
			status == -1)
		{
			owner.artworkPath = path;
		}
	}

	@Override
	public final void onInfoLoaded(TrackInfo info) 
	{ 
		Audioplayer_1588470327_69bc50d6d8.access$3300(this.owner, 
				item, info);
	}
}
