package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/*
	Asas AssetInfoLoader dan RemoteInfoLoader: baca metadata trek dengan MediaMetadataRetriever dari sumber
	yang ditetapkan oleh subkelas
 */
public abstract class TrackMetadataLoader<P> extends FetchTask<P, TrackMetadata> {
	/**
	 * Null when the OnResultListener constructor was used; onPostExecute chooses the listener by
	 * this.
	 */
	private final MetadataListener metadataListener;

	protected TrackMetadataLoader (final OnResultListener listener) {
		super (listener);
		metadataListener = null;
	}

	protected TrackMetadataLoader (final MetadataListener listener) {
		super (null);
		metadataListener = listener;
	}

	// tetapkan sumber data retriever
	protected abstract void setDataSource (MediaMetadataRetriever retriever, P source);

	@Override
	protected TrackMetadata doInBackground (final P... sources) {
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Only the first source is read.
			setDataSource (retriever, sources[0]);
			return TrackMetadata.read (retriever);
		} catch (final RuntimeException e) {
			return null;
		} finally {
			try {
				// Released in every case; the IOException that release declares is ignored because
				// the result is already decided.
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
			// meta is not passed on here.
			resultListener.onResult (TrackInfo.empty());
		}
	} //end onPostExecute
} //end TrackMetadataLoader
