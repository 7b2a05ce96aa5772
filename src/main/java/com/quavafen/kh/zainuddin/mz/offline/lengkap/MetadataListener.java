package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/*
	Menerima metadata trek dari AssetInfoLoader atau RemoteInfoLoader; null jika tidak dapat dibaca
 */
public interface MetadataListener {
	/**
	 * meta may be null, so implementations must check it before use.
	 */
	void onMetadata (TrackMetadata meta);
} //end MetadataListener
