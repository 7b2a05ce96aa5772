package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/*
	Maklumat siaran langsung dari pelayan strim (halaman 7.html): pendengar, status, bitrate dan tajuk semasa
 */
public class TrackInfo {
	/**
	 * One shared instance with public, mutable fields, so callers must not change it.
	 */
	private static final TrackInfo EMPTY = new TrackInfo();

	public int currentListeners;
	public int streamStatus;	// 0 = luar talian
	public int peakListeners;
	public int maxListeners;
	public int uniqueListeners;
	public int bitrate;
	/**
	 * Starts as an empty string.
	 */
	String title = "";

	// maklumat kosong yang dikongsi: tiada maklumat strim
	public static TrackInfo empty() {
		return EMPTY;
	} //end empty

	public String getTitle() {
		return title;
	} //end getTitle
} //end TrackInfo
