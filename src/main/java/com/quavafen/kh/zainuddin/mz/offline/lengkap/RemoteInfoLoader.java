/*
 * Reads artist, album and genre for a track given by an HTTP address by passing the address to
 * MediaMetadataRetriever while the base loader runs and releases the retriever.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/*
	Metadata trek jauh (HTTP)
 */
public class RemoteInfoLoader extends TrackMetadataLoader<String> {
	public RemoteInfoLoader (final OnResultListener listener) {
		super (listener);
	}

	public RemoteInfoLoader (final MetadataListener listener) {
		super (listener);
	}

	@Override
	protected void setDataSource (final MediaMetadataRetriever retriever, final String uri) {
		retriever.setDataSource (uri, new HashMap<String, String>());
	}
} //end RemoteInfoLoader
