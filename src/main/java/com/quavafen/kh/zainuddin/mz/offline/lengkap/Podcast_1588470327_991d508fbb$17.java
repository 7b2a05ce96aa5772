/*
 * Runnable for one audio item that shows dialog 2 with only the item's title and description,
 * blanking every other field.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Podcast_1588470327_991d508fbb$17 implements Runnable
{
	final Podcast_1588470327_991d508fbb this$0;
	final AudioItem val$item;

	Podcast_1588470327_991d508fbb$17(Podcast_1588470327_991d508fbb this$0, AudioItem audioitem)
	{
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Podcast_1588470327_991d508fbb.clearTrackInfoViews(this$0);
		// Unlike the metadata callback, the display update runs here before the fields are
		// refilled and before trackInfoShowing is set.
		Podcast_1588470327_991d508fbb.updateTrackInfoDisplay(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Podcast_1588470327_991d508fbb.refreshTrackInfoViews(this$0);
		this$0.trackInfoShowing = true;
		this$0.showDialog(2);
	}
}
