package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/**
 * Invoked when the metadata lookup for a track finishes.
 */
final class Audioplayer_1588470327_5f0597440c$17 implements MetadataListener
{
	final Audioplayer_1588470327_5f0597440c player;
	final AudioItem item;

	Audioplayer_1588470327_5f0597440c$17( final Audioplayer_1588470327_5f0597440c audioplayer, final AudioItem item ) {
		player = audioplayer;
		this.item = item;
	}

	/**
	 * Invoked when task to get metadata for the current track is completed.
	 * @param metadata [com.quavafen.kh.zainuddin.mz.offline.lengkap.TrackMetadata] instance containing
	 * the track metadata, or null if one was not returned.
	 */
	@Override
	public final void onMetadataLoaded( final TrackMetadata metadata )
	{
		// Dialog 3 is removed before dialog 2 is shown, so both are never visible at once.
		player.removeDialog( 3 );
        player.finishTrackInfoLoading();

        // The file name comes from the item, not from the metadata, so it is filled in even when
        // metadata is null.
        player.trackInfoFileName = item.fileName;

        // Use the looked-up metadata if there is any, else leave the fields blank.
        if (metadata != null)
        {
	        player.trackInfoArtist = metadata.artist;
	        player.trackInfoTitle =  metadata.title;
	        player.trackInfoAlbum = metadata.album;
        }
        else
        {
        	// Blank strings rather than null are used, so later readers of these fields never see
        	// null from this path.
        	player.trackInfoArtist = "";
	        player.trackInfoTitle =  "";
	        player.trackInfoAlbum = "";
        }
        player.trackInfoDetails = "";
        player.trackInfoDescription = item.description;

        // Runs after every field is set and before the dialog is prepared, so the dialog shows
        // these values.
        player.applyTrackInfo();

        // Set only after the fields are applied.
        player.trackInfoAvailable = true;

        // Show the track info dialog.
        player.prepareTrackInfoDialog();
        player.showDialog( 2 );
	}
}
