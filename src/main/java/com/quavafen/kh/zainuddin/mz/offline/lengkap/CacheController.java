package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/*
	Akses kepada status cache muat turun (dilaksanakan oleh AudioCacheService)
 */
public interface CacheController {
	/**
	 * Progress and state are looked up by the cache item's key.
	 */
	int getProgress (String key);

	CacheItem.CacheState getStatus (String key);

	// listener untuk perubahan status satu item cache
	interface StatusListener {
		void onStatusChanged (String key, CacheItem.CacheState state);
	}
} //end CacheController
