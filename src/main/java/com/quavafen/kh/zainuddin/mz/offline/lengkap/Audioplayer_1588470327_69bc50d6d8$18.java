/*
 * Shows track info built only from the audio item, with no metadata: closes the loading dialog,
 * sets title and description from the item, marks track info as loaded and opens the info dialog.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_69bc50d6d8$18 implements Runnable
{
	final Audioplayer_1588470327_69bc50d6d8 owner;

	final 
	AudioItem item;

	Audioplayer_1588470327_69bc50d6d8$18(Audioplayer_1588470327_69bc50d6d8 owner,
			AudioItem item)
	{
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run()
	{
		//Dialog 3 is the loading dialog, dialog 2 shows the track info.
		owner.removeDialog(3);
		Audioplayer_1588470327_69bc50d6d8.access$5300(this.owner); 
		Audioplayer_1588470327_69bc50d6d8.access$5500(this.owner); 
		owner.infoTitle = item.title;
		// Artist, album, year and track type are blanked because the item supplies only title and
		// description.
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoTrackType = "";
		owner.infoDescription =  item.description;
		Audioplayer_1588470327_69bc50d6d8.access$5100(owner);
		owner.trackInfoLoaded = true;
		owner.showDialog(2);
	}
}
