/*
 * Callback bound to one audio item. It keeps the response text on the outer object for statuses -3
 * and -1, and passes fetched track info on to the static dialog helper.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Podcast_1588470327_991d508fbb$15 implements TrackInfoFetcher.DownloadListener
{
	final Podcast_1588470327_991d508fbb this$0;
	final AudioItem val$item;

	Podcast_1588470327_991d508fbb$15(Podcast_1588470327_991d508fbb this$0, AudioItem audioitem)
	{
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public final void onHttpStatus(String s, int httpStatus)
	{
		if ( ( httpStatus == -3 ) || ( httpStatus == -1 ) )
			this$0.lastBadHtml = s;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		Podcast_1588470327_991d508fbb.showTrackInfoDialog(this$0, val$item, trackInfo);
	}
}
