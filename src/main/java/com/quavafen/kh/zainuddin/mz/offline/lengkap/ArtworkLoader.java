/*
 * Reads live-stream status in the background from the stream server's /7.html page and parses its
 * seven comma-separated fields into a TrackInfo. On failure, doInBackground stores a message and
 * an error code in fields and returns null. onPostExecute then passes the result to the FetchTask
 * result listener if one was given, and otherwise to the DownloadListener as track info or as an
 * error. Cancellation reports ERROR_CANCELLED only to a DownloadListener.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
	Maklumat siaran langsung: baca halaman 7.html pelayan strim
	("pendengar,status,puncak,maksimum,unik,bitrate,tajuk")
 */
public class ArtworkLoader extends FetchTask<String, TrackInfo> {
	public static final int ERROR_CONNECTION = -1;
	public static final int ERROR_CANCELLED = -2;
	public static final int ERROR_FORMAT = -3;

	public interface DownloadListener {
		void onTrackInfo (TrackInfo trackInfo);

		void onError (String status, int errorCode);
	}

	private final DownloadListener downloadListener;
	private String errorStatus = "";
	private int errorCode;

	/**
	 * With this constructor downloadListener stays null, so onPostExecute must route through
	 * resultListener.
	 */
	public ArtworkLoader (final OnResultListener listener) {
		super (listener);
		downloadListener = null;
	}

	public ArtworkLoader (final DownloadListener listener) {
		super (null);
		downloadListener = listener;
	}

	@Override
	protected TrackInfo doInBackground (final String... uris) {
		try {
			final URL stream = new URL (uris[0]);
			final HttpURLConnection connection = (HttpURLConnection) new URL (stream.getProtocol(), stream.getHost(),
				stream.getPort(), "/7.html").openConnection();
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				final byte[] buffer = new byte[4096];
				// Reads until read() returns -1. The whole body is kept in memory.
				for (int n; (n = in.read (buffer)) > 0; ) {
					body.write (buffer, 0, n);
				}
			} finally {
				connection.disconnect();
			}
			// Tags are stripped first. The split is limited to 7 so that commas inside the title
			// stay in the last field: "<body>3,1,9,100,5,128,A, B</body>" gives title "A, B".
			final String[] fields = body.toString ("UTF-8").replaceAll ("<[^>]*>", "").trim().split (",", 7);
			if (fields.length < 7) {
				// Too few fields is handled by the NumberFormatException branch below as
				// ERROR_FORMAT, with the raw body as the message.
				throw new NumberFormatException (body.toString ("UTF-8"));
			}
			final TrackInfo info = new TrackInfo();
			// Any non-numeric field among the first six throws here, and the whole result becomes
			// null with ERROR_FORMAT.
			info.currentListeners = Integer.parseInt (fields[0].trim());
			info.streamStatus = Integer.parseInt (fields[1].trim());
			info.peakListeners = Integer.parseInt (fields[2].trim());
			info.maxListeners = Integer.parseInt (fields[3].trim());
			info.uniqueListeners = Integer.parseInt (fields[4].trim());
			info.bitrate = Integer.parseInt (fields[5].trim());
			info.title = fields[6].trim();
			return info;
		} catch (final IOException e) {
			errorStatus = String.valueOf (e.getMessage());
			errorCode = ERROR_CONNECTION;
		} catch (final NumberFormatException e) {
			errorStatus = String.valueOf (e.getMessage());
			errorCode = ERROR_FORMAT;
		}
		return null;
	} //end doInBackground

	@Override
	protected void onPostExecute (final TrackInfo info) {
		// resultListener is checked first because it is set only by the OnResultListener
		// constructor, where downloadListener is null. That listener receives null info without
		// the error details.
		if (resultListener != null) {
			resultListener.onResult (info);
		} else if (info != null) {
			downloadListener.onTrackInfo (info);
		} else {
			downloadListener.onError (errorStatus, errorCode);
		}
	} //end onPostExecute

	@Override
	protected void onCancelled() {
		// Only a DownloadListener hears about cancellation. A resultListener gets no call.
		if (downloadListener != null) {
			downloadListener.onError ("", ERROR_CANCELLED);
		}
	} //end onCancelled
} //end ArtworkLoader
