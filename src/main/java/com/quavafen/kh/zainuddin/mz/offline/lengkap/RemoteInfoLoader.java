package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/*
	Metadata trek jauh (HTTP)
 */
public class RemoteInfoLoader extends FetchTask<String, TrackMetadata> {
	private final MetadataListener metadataListener;

	public RemoteInfoLoader (final OnResultListener listener) {
		super (listener);
		metadataListener = null;
	}

	public RemoteInfoLoader (final MetadataListener listener) {
		super (null);
		metadataListener = listener;
	}

	@Override
	protected TrackMetadata doInBackground (final String... uris) {
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource (uris[0], new HashMap<String, String>());
			return TrackMetadata.read (retriever);
		} catch (final RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (final IOException ignored) {
			}
		}
	} //end doInBackground

	// fail biasa tiada maklumat strim: pendengar OnResultListener menerima TrackInfo.empty()
	@Override
	protected void onPostExecute (final TrackMetadata meta) {
		if (metadataListener != null) {
			metadataListener.onMetadata (meta);
		} else {
			resultListener.onResult (TrackInfo.empty());
		}
	} //end onPostExecute
} //end RemoteInfoLoader
