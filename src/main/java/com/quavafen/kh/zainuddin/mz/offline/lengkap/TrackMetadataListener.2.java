/*
 * Metadata listener that, once metadata arrives, closes dialog 3 and shows dialog 2 on the owner.
 * The track-info fields take the AudioItem's title and description, plus artist, album and year
 * from the metadata. It follows the same steps as ShowTrackDialogRunnable, except that access$4900
 * runs after the fields are filled rather than before.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class TrackMetadataListener implements MetadataListener
	{
		final AudioItem item;
		final Podcast_1588470327_91c660d1e1 owner;

		TrackMetadataListener(Podcast_1588470327_91c660d1e1 owner,
		                      AudioItem item)
			{
				this.owner = owner;
				this.item = item;
			}

		@Override
		public final void onMetadata(TrackMetadata trackMetadata)
			{
				this.owner.removeDialog(3);
				Podcast_1588470327_91c660d1e1.access$4700(this.owner);
				this.owner.trackInfoTitle = this.item.title;

				// Null metadata still shows the dialog, with artist, album and year blank, the
				// same as ShowTrackDialogRunnable.
				if (trackMetadata != null)
					{
						this.owner.trackInfoArtist = trackMetadata.artist;
						this.owner.trackInfoAlbum = trackMetadata.album;
						this.owner.trackInfoYear = trackMetadata.year;
					}
				else
					{
						this.owner.trackInfoArtist = "";
						this.owner.trackInfoAlbum = "";
						this.owner.trackInfoYear = "";
					}

				this.owner.trackInfoShoutcast = "";
				this.owner.trackInfoDescription = this.item.description;
				Podcast_1588470327_91c660d1e1.access$4500(this.owner);
				this.owner.trackInfoDialogShown = true;
				Podcast_1588470327_91c660d1e1.access$4900(this.owner);
				this.owner.showDialog(2);
			}
	}
