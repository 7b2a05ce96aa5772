/*
 * Runnable that replaces dialog 3 with dialog 2 on the owner, filling the track-info fields only
 * from the AudioItem. Title and description come from the item, and artist, album, year and
 * shoutcast are blanked. The owner's access$4500 runs after the fields are set and before the
 * dialog is shown.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class ShowTrackDialogRunnable implements Runnable
	{
		final AudioItem item;
		final Podcast_1588470327_91c660d1e1 owner;

		ShowTrackDialogRunnable(Podcast_1588470327_91c660d1e1 owner,
		                        AudioItem item)
			{
				this.owner = owner;
				this.item = item;
			}

		@Override
		public final void run()
			{
				this.owner.removeDialog(3);
				Podcast_1588470327_91c660d1e1.access$4700(this.owner);
				Podcast_1588470327_91c660d1e1.access$4900(this.owner);
				this.owner.trackInfoTitle = this.item.title;
				this.owner.trackInfoArtist = "";
				this.owner.trackInfoAlbum = "";
				this.owner.trackInfoYear = "";
				this.owner.trackInfoShoutcast = "";
				this.owner.trackInfoDescription = this.item.description;
				Podcast_1588470327_91c660d1e1.access$4500(this.owner);
				this.owner.trackInfoDialogShown = true;
				this.owner.showDialog(2);
			}
	}
