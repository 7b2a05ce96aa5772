package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.media.MediaMetadataRetriever;

/*
	Metadata fail audio (artis, album, genre)
 */
public class TrackMetadata {
	public String artist = "";
	public String album = "";
	public String genre = "";

	// baca metadata dari retriever yang sumber datanya sudah ditetapkan
	static TrackMetadata read (final MediaMetadataRetriever retriever) {
		final TrackMetadata meta = new TrackMetadata();
		meta.artist = text (retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_ARTIST));
		meta.album = text (retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_ALBUM));
		meta.genre = text (retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_GENRE));
		return meta;
	} //end read

	/**
	 * extractMetadata gives null for an absent key, so read always fills every field with a
	 * non-null string.
	 */
	private static String text (final String value) {
		return (value != null) ? (value) : ("");
	}
} //end TrackMetadata
