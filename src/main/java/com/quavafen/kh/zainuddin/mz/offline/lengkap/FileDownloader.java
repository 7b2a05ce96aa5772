/*
 * Downloads FROM_URI to TO_PATH on the IntentService worker thread and reports each stage
 * (DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED, ERROR) as a local broadcast that carries back all
 * the request's extras. Cancel intents reach onStartCommand on the main thread and are recorded in
 * a concurrent map. The worker checks that map before starting and between buffer reads. Data is
 * written to a ".part" file that is renamed to the target only after the whole body has arrived.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
	Service untuk muat turun fail FROM_URI ke TO_PATH melalui HTTP, satu demi satu.
	CANCEL diproses terus dalam onStartCommand supaya muat turun yang sedang berjalan boleh dihentikan.
 */
public class FileDownloader extends IntentService {
	private static final String PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.";
	static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";
	private static final String BROADCAST = PREFIX + "FileDownloader.broadcast.";
	private static final String EXTRA = PREFIX + "extra.";

	// masa CANCEL terakhir bagi setiap URI
	private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

	public FileDownloader() {
		super ("FileDownloader");
	}

	@Override
	public int onStartCommand (final Intent intent, final int flags, final int startId) {
		if ((intent != null) && ACTION_CANCEL.equals (intent.getAction())) {
			final String key = intent.getStringExtra (EXTRA + "FROM_URI");
			if (key != null) {
				// A cancel stops every request for that URI whose TIMESTAMP is not later than the
				// cancel's. For example, a cancel at 2000 stops a request stamped 1500 but not one
				// stamped 2500; a cancel without a timestamp uses the current time.
				cancelTimes.put (key, intent.getLongExtra (EXTRA + "TIMESTAMP", System.currentTimeMillis()));
			}
		}
		// The cancel intent is still queued like any other; onHandleIntent returns at once for it.
		return super.onStartCommand (intent, flags, startId);
	} //end onStartCommand

	private boolean isCancelled (final Intent intent) {
		final Long cancelTime = cancelTimes.get (intent.getStringExtra (EXTRA + "FROM_URI"));
		// A request with no TIMESTAMP counts as 0, so any recorded cancel for its URI stops it.
		return (cancelTime != null) && (cancelTime >= intent.getLongExtra (EXTRA + "TIMESTAMP", 0));
	} //end isCancelled

	@Override
	protected void onHandleIntent (final Intent intent) {
		if ((intent == null) || ACTION_CANCEL.equals (intent.getAction())) {
			return;
		}
		final String from = intent.getStringExtra (EXTRA + "FROM_URI");
		final String to = intent.getStringExtra (EXTRA + "TO_PATH");
		// Checked before any network work, so queued requests cancelled while waiting end straight
		// away.
		if (isCancelled (intent)) {
			broadcast (intent, "CANCELLED", null);
			return;
		}
		if ((from == null) || (to == null) || (to.length() <= 0)) {
			broadcast (intent, "ERROR", null);
			return;
		}

		final File target = new File (to);
		// An existing target counts as already downloaded unless OVERWRITE is true; no request is
		// made.
		if (!intent.getBooleanExtra (EXTRA + "OVERWRITE", false) && target.exists()) {
			broadcast (intent, "DOWNLOADED", null);
			return;
		}

		// Writing goes to a sibling ".part" file, so the target path only ever holds a complete
		// download.
		final File partial = new File (to + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL (from).openConnection();
			final String accept = intent.getStringExtra (EXTRA + "ACCEPT_HEADER");
			if (accept != null) {
				connection.setRequestProperty ("Accept", accept);
			}
			final int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException ("HTTP " + code + " " + from);
			}
			final String type = connection.getContentType();
			final ArrayList<String> unacceptable = intent.getStringArrayListExtra (EXTRA + "UNACCEPTABLE_MIME_TYPES");
			if ((type != null) && (unacceptable != null)) {
				for (final String mime : unacceptable) {
					// The content type is lowercased and prefix-matched, so a list entry
					// "text/html" rejects "text/html; charset=UTF-8"; entries must themselves be
					// lowercase to match.
					if (type.toLowerCase().startsWith (mime)) {
						throw new IOException (type + " " + from);
					}
				}
			}

			broadcast (intent, "DOWNLOADING", null);
			// -1 when the server sends no length; it is broadcast unchanged as TOTAL_BYTES.
			final long total = connection.getContentLength();
			// A TO_PATH with no parent directory makes getParentFile null; the resulting
			// RuntimeException is caught below and reported as ERROR.
			target.getParentFile().mkdirs();
			long done = 0;
			long reported = 0;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream (partial)) {
				final byte[] buffer = new byte[16384];
				// read returns -1 at end of stream, which ends the loop.
				for (int n; (n = in.read (buffer)) > 0; ) {
					if (isCancelled (intent)) {
						break;
					}
					out.write (buffer, 0, n);
					done += n;
					// progress dilaporkan setiap 64 KB
					if (done - reported >= 65536) {
						reported = done;
						broadcastProgress (intent, done, total);
					}
				}
			}
			// Checked again after the loop because a break leaves the part file incomplete; a
			// cancel after the last read also discards the finished data.
			if (isCancelled (intent)) {
				partial.delete();
				broadcast (intent, "CANCELLED", null);
				return;
			}
			// A final progress report is sent so receivers see the last byte count even when it is
			// below the next 64 KB step.
			broadcastProgress (intent, done, total);
			if (!partial.renameTo (target)) {
				throw new IOException (to);
			}
			broadcast (intent, "DOWNLOADED", null);
		} catch (final IOException | RuntimeException e) {
			// On any failure only the part file is removed; an existing target is left as it was.
			partial.delete();
			broadcast (intent, "ERROR", e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	} //end onHandleIntent

	private void broadcastProgress (final Intent request, final long done, final long total) {
		final Intent intent = reply (request, "PROGRESS");
		intent.putExtra (EXTRA + "PROGRESS_BYTES", done);
		intent.putExtra (EXTRA + "TOTAL_BYTES", total);
		LocalBroadcastManager.getInstance (this).sendBroadcast (intent);
	} //end broadcastProgress

	private void broadcast (final Intent request, final String what, final String errorMessage) {
		final Intent intent = reply (request, what);
		if (errorMessage != null) {
			intent.putExtra (EXTRA + "ERROR_MESSAGE", errorMessage);
		}
		LocalBroadcastManager.getInstance (this).sendBroadcast (intent);
	} //end broadcast

	// balasan membawa semua extra permintaan (FROM_URI, TO_PATH, AUTOPLAY, AUDIO_CACHE_FILENAME ...)
	private static Intent reply (final Intent request, final String what) {
		final Intent intent = new Intent (BROADCAST + what);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		if (request.getExtras() != null) {
			intent.putExtras (request.getExtras());
		}
		return intent;
	} //end reply
} //end FileDownloader
