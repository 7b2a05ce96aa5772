package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;

/*
	Masa main ("m:ss" atau "h:mm:ss") dan kemajuan muat turun dalam KB
 */
final class TimeFormatter {
	private TimeFormatter() {}

	static String formatSeconds (final int seconds) {
		// Negative input shows as "0:00".
		final int s = Math.max (seconds, 0);
		// Hours appear from 3600 s: 3725 s gives "1:02:05" and 125 s gives "2:05".
		return (s >= 3600)
			? (String.format ("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60))
			: (String.format ("%d:%02d", s / 60, s % 60));
	} //end formatSeconds

	static String formatMillis (final int millis) {
		// Truncates, so 1999 ms shows as "0:01".
		return formatSeconds (millis / 1000);
	} //end formatMillis

	// kilobait, nilai untuk progress bar
	static int toProgressValue (final long bytes) {
		// Integer division truncates: 200000 bytes gives 195.
		return (int) (bytes / 1024);
	} //end toProgressValue

	// format mengambil KB yang dimuat turun
	static String formatProgress (final Context context, final long progressBytes, final String format) {
		return String.format (format, toProgressValue (progressBytes));
	} //end formatProgress

	// format mengambil KB yang dimuat turun dan KB keseluruhan
	static String formatProgress (final Context context, final long progressBytes, final long totalBytes, final String format) {
		return String.format (format, toProgressValue (progressBytes), toProgressValue (totalBytes));
	} //end formatProgress
} //end TimeFormatter
