package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/*
	Metadata trek yang dibundel dalam assets
 */
public class AssetInfoLoader extends FetchTask<AssetFileDescriptor, TrackMetadata> {
	private final MetadataListener metadataListener;

	public AssetInfoLoader (final OnResultListener listener) {
		super (listener);
		metadataListener = null;
	}

	public AssetInfoLoader (final MetadataListener listener) {
		super (null);
		metadataListener = listener;
	}

	@Override
	protected TrackMetadata doInBackground (final AssetFileDescriptor... fds) {
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource (fds[0].getFileDescriptor(), fds[0].getStartOffset(), fds[0].getLength());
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
} //end AssetInfoLoader
