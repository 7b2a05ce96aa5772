package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/*
	Status kerja playlist manager (disimpan dalam SharedPreferences)
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
} //end PlaylistStatus
