/*
 * Reads track metadata from a bundled asset. The override lets TrackMetadataLoader feed
 * MediaMetadataRetriever from an AssetFileDescriptor. The start offset and length are passed
 * because such a descriptor points at a slice of a larger file rather than at a file of its own.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/*
	Metadata trek yang dibundel dalam assets
 */
public class AssetInfoLoader extends TrackMetadataLoader<AssetFileDescriptor> {
	public AssetInfoLoader (final OnResultListener listener) {
		super (listener);
	}

	public AssetInfoLoader (final MetadataListener listener) {
		super (listener);
	}

	@Override
	protected void setDataSource (final MediaMetadataRetriever retriever, final AssetFileDescriptor fd) {
		retriever.setDataSource (fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
	}
} //end AssetInfoLoader
