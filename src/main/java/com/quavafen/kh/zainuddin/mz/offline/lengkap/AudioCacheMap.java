/*
 * In-memory table of cache entries keyed by source URI; each entry holds a local path, a progress
 * value, a state and a pin flag. The LinkedHashMap keeps access order, so evict() drops the least
 * recently used unpinned entries, and deletes their files, whenever the size exceeds capacity.
 * Setters create missing entries through obtain(). writeFile and readFile store the table as a
 * JSON array in a private app file, and mergeFrom folds in entries from another map. Most methods
 * lock on the map; setStatus calls statusListener after releasing the lock.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/*
	Map item cache (kunci = URI sumber). Item yang tidak di-pin dibuang bila melebihi kapasiti.
 */
public class AudioCacheMap {
	// listener untuk keputusan padam fail item yang dibuang dari map
	public interface DeleteListener {
		void onDeleteResult (String key, String path, boolean result);
	}

	/**
	 * Capacity 0: every evict() pass removes all of its unpinned entries.
	 */
	public static final AudioCacheMap EMPTY_MAP = new AudioCacheMap (0, null);

	/**
	 * Told the key and path of each evicted entry with a path, and whether its file is now gone.
	 */
	public DeleteListener deleteListener;
	public CacheController.StatusListener statusListener;

	private final int capacity;
	/**
	 * The third argument turns on access order: get and put of an existing key move it to the
	 * tail, so evict() meets the least recently used first. getCacheItem and hasCachedFile count
	 * as uses; isCached (containsKey) does not.
	 */
	private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<> (16, 0.75f, true);

	public AudioCacheMap (final int capacity, final DeleteListener deleteListener) {
		this.capacity = capacity;
		this.deleteListener = deleteListener;
	}

	public String getCacheDirectory() {
		// Files go in an app-named folder under the shared Podcasts directory, not in private app
		// storage.
		return new File (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PODCASTS),
			"com.quavafen.kh.zainuddin.mz.offline.lengkap").getAbsolutePath();
	} //end getCacheDirectory

	public synchronized boolean isCached (final String key) {
		return (key != null) && items.containsKey (key);
	} //end isCached

	// ada fail yang dimuat turun dan di-pin untuk kunci ini
	public synchronized boolean hasCachedFile (final String key) {
		final CacheItem item = (key != null) ? (items.get (key)) : (null);
		// Needs both the pin and a non-empty path. A path recorded on an unpinned entry returns
		// false.
		return (item != null) && item.pinned && (item.path.length() > 0);
	} //end hasCachedFile

	public synchronized CacheItem getCacheItem (final String key) {
		final CacheItem item = (key != null) ? (items.get (key)) : (null);
		// A null or unknown key gives a new empty CacheItem rather than null, so getStatus,
		// getProgress and getFilePath can read fields directly. Changes to that object are not
		// stored.
		return (item != null) ? (item) : (CacheItem.empty());
	} //end getCacheItem

	public synchronized CacheItem.CacheState getStatus (final String key) {
		return getCacheItem (key).state;
	} //end getStatus

	public synchronized int getProgress (final String key) {
		return getCacheItem (key).progress;
	} //end getProgress

	public synchronized String getFilePath (final String key) {
		return getCacheItem (key).path;
	} //end getFilePath

	// nama fail lokal untuk kunci: cincang kunci + segmen terakhir URI
	public String getFileName (final String key) {
		final String segment = Uri.parse (key).getLastPathSegment();
		final String name = ((segment != null) ? (segment) : ("audio")).replaceAll ("[^A-Za-z0-9._-]", "_");
		return Integer.toHexString (key.hashCode()) + "_" + name;
	} //end getFileName

	public String getDownloadPath (final String key) {
		return new File (getCacheDirectory(), getFileName (key)).getAbsolutePath();
	} //end getDownloadPath

	public synchronized void setDownloadPath (final String key, final String path) {
		// Null becomes "" because hasCachedFile and evict() test the path's length.
		obtain (key).path = (path != null) ? (path) : ("");
	} //end setDownloadPath

	public synchronized void setPinned (final String key, final boolean value) {
		obtain (key).pinned = value;
	} //end setPinned

	public synchronized void setProgress (final String key, final int percent) {
		obtain (key).progress = percent;
	} //end setProgress

	/**
	 * The two updates take the lock separately, so another thread can see the new progress with
	 * the old state in between.
	 */
	public void setProgressWithStatus (final String key, final int percent, final CacheItem.CacheState state) {
		setProgress (key, percent);
		setStatus (key, state);
	} //end setProgressWithStatus

	public void setStatus (final String key, final CacheItem.CacheState state) {
		// Only the state change holds the lock; the listener runs after the lock is released.
		synchronized (this) {
			obtain (key).state = state;
		}
		if (statusListener != null) {
			statusListener.onStatusChanged (key, state);
		}
	} //end setStatus

	// masukkan item dari map lain yang belum ada dalam map ini
	public synchronized void mergeFrom (final AudioCacheMap other) {
		// Merging a map into itself is skipped. In an access-ordered map, the lookups below would
		// modify the map being iterated.
		if ((other == null) || (other == this)) {
			return;
		}
		synchronized (other) {
			for (final Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
				final CacheItem own = items.get (entry.getKey());
				// An existing entry is replaced only when it has state NONE and no pin. The other
				// map's CacheItem object is put in as is, so later changes through either map show
				// in both.
				if ((own == null) || ((own.state == CacheItem.CacheState.NONE) && !own.pinned)) {
					items.put (entry.getKey(), entry.getValue());
				}
			}
		}
		// Merged entries can push the size over capacity; this trims the least recently used
		// unpinned ones.
		evict();
	} //end mergeFrom

	private CacheItem obtain (final String key) {
		CacheItem item = items.get (key);
		if (item == null) {
			item = new CacheItem();
			// fileName holds the key, not a file name. writeFile saves it as "key", and
			// deleteListener receives it as the key.
			item.fileName = key;
			items.put (key, item);
			// evict() can remove the new, unpinned item itself when every older entry is pinned,
			// and the re-put below keeps it. Example: capacity 2 with two pinned entries; a third
			// key ends up stored and the size stays at 3.
			evict();
			if (!items.containsKey (key)) {
				items.put (key, item);
			}
		}
		return item;
	} //end obtain

	// buang item lama yang tidak di-pin bila melebihi kapasiti, dan padam failnya
	private void evict() {
		final Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
		// Stops once the size fits or the iterator runs out. Pinned entries are skipped, so they
		// can hold the map above capacity.
		while ((items.size() > capacity) && it.hasNext()) {
			final CacheItem item = it.next().getValue();
			if (item.pinned) {
				continue;
			}
			it.remove();
			if (item.path.length() > 0) {
				// A file that is already missing counts as deleted. Entries without a path are
				// dropped without a listener call.
				final boolean result = !new File (item.path).exists() || new File (item.path).delete();
				if (deleteListener != null) {
					deleteListener.onDeleteResult (item.fileName, item.path, result);
				}
			}
		}
	} //end evict

	// simpan map ke fail aplikasi filename
	public synchronized void writeFile (final Context context, final String filename) throws IOException {
		// MODE_PRIVATE replaces any earlier content. Entries are written in recency order, and
		// readFile adds them back in that order, so the order survives a round trip.
		try (OutputStream out = context.openFileOutput (filename, Context.MODE_PRIVATE)) {
			final JSONArray array = new JSONArray();
			for (final CacheItem item : items.values()) {
				array.put (new JSONObject()
					.put ("key", item.fileName)
					.put ("path", item.path)
					.put ("progress", item.progress)
					.put ("pinned", item.pinned)
					.put ("state", item.state.name()));
			}
			out.write (array.toString().getBytes ("UTF-8"));
		} catch (final JSONException e) {
			// JSON errors are surfaced as IOException, so callers handle a single exception type.
			throw new IOException (e);
		}
	} //end write

	// baca map dari fail aplikasi filename; FileNotFoundException jika tiada
	public static AudioCacheMap readFile (final Context context, final String filename) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = context.openFileInput (filename)) {
			final byte[] buffer = new byte[8192];
			// Reads until read() returns -1; the whole file is kept in memory before parsing.
			for (int n; (n = in.read (buffer)) > 0; ) {
				bytes.write (buffer, 0, n);
			}
		}
		// Capacity comes from AudioCacheService.getDefaultCacheSize(), not from the file. If the
		// file lists more unpinned entries than that, older ones are evicted while loading, and
		// their files are deleted with no listener told.
		final AudioCacheMap map = new AudioCacheMap (AudioCacheService.getDefaultCacheSize(), null);
		try {
			final JSONArray array = new JSONArray (bytes.toString ("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				final JSONObject object = array.getJSONObject (i);
				// A missing "key" throws JSONException. Repeated keys reuse one entry, and later
				// fields overwrite earlier ones.
				final CacheItem item = map.obtain (object.getString ("key"));
				item.path = object.optString ("path", "");
				item.progress = object.optInt ("progress", -1);
				item.pinned = object.optBoolean ("pinned", false);
				// An unknown state name makes valueOf throw IllegalArgumentException, which is
				// rethrown below as IOException.
				item.state = CacheItem.CacheState.valueOf (object.optString ("state", "NONE"));
			}
		} catch (final JSONException | IllegalArgumentException e) {
			throw new IOException (e);
		}
		return map;
	} //end read
} //end AudioCacheMap
