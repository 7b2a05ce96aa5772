/*
 * When track metadata arrives, closes the loading dialog, fills the player's info fields from the
 * audio item and the metadata, marks track info as loaded and opens the info dialog.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Audioplayer_1588470327_69bc50d6d8$17 implements MetadataListener
{
	final Audioplayer_1588470327_69bc50d6d8 owner;
	final 
	AudioItem item;

	Audioplayer_1588470327_69bc50d6d8$17(Audioplayer_1588470327_69bc50d6d8 owner,
			AudioItem item)
	{
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) 
	{
		//Dialog 3 is the loading dialog, dialog 2 shows the track info.
		owner.removeDialog(3);
		Audioplayer_1588470327_69bc50d6d8.access$5300(this.owner); 
		owner.infoTitle = item.title;
		// Null metadata blanks artist, album and year rather than leaving whatever those fields
		// held before.
		if(metadata != null)
		{
			owner.infoArtist = metadata.artist;
			owner.infoAlbum = metadata.album;
			owner.infoYear = metadata.year;
		}
		else
		{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		// Track type is cleared even when metadata is present, since nothing here supplies it.
		owner.infoTrackType = "";
		owner.infoDescription = item.description;
		Audioplayer_1588470327_69bc50d6d8.access$5100(this.owner);
		owner.trackInfoLoaded = true;
		Audioplayer_1588470327_69bc50d6d8.access$5500(this.owner);
		owner.showDialog(2);
	}
}
