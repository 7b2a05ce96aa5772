package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/**
 * Shows the track info dialog without looked-up metadata.
 */
final class Audioplayer_1588470327_5f0597440c$18 implements Runnable
{
	final Audioplayer_1588470327_5f0597440c player;
	final AudioItem item;

	Audioplayer_1588470327_5f0597440c$18( final Audioplayer_1588470327_5f0597440c audioplayer, final AudioItem item ) {
		player = audioplayer;
		this.item = item;
	}

	@Override
	public final void run()
	{
           player.removeDialog( 3 );
           player.finishTrackInfoLoading();
           // Unlike the metadata path, the dialog is prepared here before the fields are filled
           // in.
           player.prepareTrackInfoDialog();
           player.trackInfoFileName = item.fileName;

           // No metadata is available, so the fields stay blank.
           player.trackInfoArtist =  "";
	       player.trackInfoTitle =  "";
	       player.trackInfoAlbum =  "";
	       player.trackInfoDetails = "";
	       player.trackInfoDescription = item.description;

	       // All fields are blank apart from the file name and the description.
	       player.applyTrackInfo();

	       player.trackInfoAvailable = true;

	       // Show the track info dialog.
	       player.showDialog( 2 );
    }
}
