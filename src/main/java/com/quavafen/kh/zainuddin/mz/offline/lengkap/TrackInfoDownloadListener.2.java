/*
 * Download listener that passes received track info, together with its AudioItem, to the owner
 * through access$2700. On error it may keep the returned HTML in the owner's lastBadHtml.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class TrackInfoDownloadListener implements ArtworkLoader.DownloadListener
	{
		final AudioItem item;
		final Podcast_1588470327_91c660d1e1 owner;

		TrackInfoDownloadListener(Podcast_1588470327_91c660d1e1 owner,
		                          AudioItem item)
			{
				this.owner = owner;
				this.item = item;
			}

		@Override
		public final void onTrackInfo(TrackInfo trackInfo)
			{
				Podcast_1588470327_91c660d1e1.access$2700(this.owner, this.item, trackInfo);
			}

		@Override
		public final void onError(String htmlString, int response)
			{
				// Only response codes -3 and -1 store the HTML. Any other error is ignored, and an
				// earlier lastBadHtml stays in place.
				if (response == -3 ||
						response == -1)
					this.owner.lastBadHtml = htmlString;
			}
	}
