package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;

/*
	Satu item dalam audio cache: kunci (URI) fail, path lokal, progress, pin dan status
 */
public class CacheItem {
	public enum CacheState {
		NONE (R.string.status_none),
		QUEUED (R.string.status_queued),
		DOWNLOADING (R.string.status_downloading),
		DOWNLOADED (R.string.status_downloaded),
		CANCELLED (R.string.status_cancelled),
		ERROR (R.string.status_error),
		READY (R.string.status_ready),
		PLAYING (R.string.status_playing),
		PAUSED (R.string.status_paused),
		STOPPED (R.string.status_stopped),
		STREAMING (R.string.status_streaming);

		private final int labelResId;

		CacheState (final int labelResId) {
			this.labelResId = labelResId;
		}

		/**
		 * The label is resolved from resources each time, so it follows the context's current
		 * language.
		 */
		public String getLabel (final Context context) {
			return context.getString (labelResId);
		}
	} //end CacheState

	public String fileName = "";	// kunci item (URI sumber)
	public String path = "";		// path fail lokal
	/**
	 * Starts at -1 until a progress value is set.
	 */
	public int progress = -1;
	public boolean pinned;
	public CacheState state = CacheState.NONE;

	/**
	 * Returns a new instance on every call, so callers may change it without affecting other
	 * callers.
	 */
	public static CacheItem empty() {
		return new CacheItem();
	} //end empty
} //end CacheItem
