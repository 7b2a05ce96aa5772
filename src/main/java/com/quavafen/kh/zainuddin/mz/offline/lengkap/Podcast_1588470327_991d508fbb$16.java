/*
 * Metadata callback for one audio item that refills the outer object's track-info fields and shows
 * dialog 2, using empty strings when no metadata comes back.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Podcast_1588470327_991d508fbb$16 implements MetadataListener
{
	final Podcast_1588470327_991d508fbb this$0;
	final AudioItem val$item;

	Podcast_1588470327_991d508fbb$16(Podcast_1588470327_991d508fbb this$0, AudioItem audioitem)
	{
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public final void onMetadata(TrackMetadata trackMetadata)
	{
		this$0.removeDialog(3);
		Podcast_1588470327_991d508fbb.clearTrackInfoViews(this$0);
		this$0.trackInfoTitle = val$item.title;
		// Null metadata blanks artist, album and year rather than leaving the previous track's
		// values.
		if (trackMetadata != null)
		{
			this$0.trackInfoArtist = trackMetadata.artist;
			this$0.trackInfoAlbum = trackMetadata.album;
			this$0.trackInfoYear = trackMetadata.year;
		}
		else
		{
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		// Shoutcast text is always cleared, and the title and description come from the item, not
		// the metadata.
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Podcast_1588470327_991d508fbb.refreshTrackInfoViews(this$0);
		this$0.trackInfoShowing = true;
		Podcast_1588470327_991d508fbb.updateTrackInfoDisplay(this$0);
		this$0.showDialog(2);
	}
}
