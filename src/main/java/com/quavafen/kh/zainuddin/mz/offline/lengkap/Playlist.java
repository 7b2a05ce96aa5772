/*
 * Holds an ordered list of AudioItem tracks with playlist metadata, a current index, and repeat
 * and shuffle modes; next and previous move the current index according to those modes.
 * PlaylistLoader saves a playlist and its save time as JSON in an app-private file and reads it
 * back. It also exposes pending, running and failed flags that other threads can poll.
 * PlaylistExpander builds a playlist from parallel string arrays. Its build method makes one track
 * per entry, while expand fetches each expandable entry as an RSS feed over HTTP and adds the
 * feed's enclosures as tracks. Both nested classes fill the private items list directly.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
	Playlist: senarai AudioItem dengan trek semasa, mod ulang dan mod shuffle
 */
public class Playlist {
	public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

	public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

	public enum ExpandMode { MANUAL }

	// MANUAL: pengguna tekan next; AUTOMATIC: trek habis dimainkan
	public enum AdvanceMode { MANUAL, AUTOMATIC }

	public String id = "";
	public String title = "";
	public String description = "";
	public String author = "";
	public String artwork = "";
	public String category = "";
	public String folder = "";				// folder assets untuk trek asset
	public String className = "";			// activity episod untuk playlist ini
	public String classNameFragment = "";
	// array sumber yang membina playlist ini
	public String[] fileList = new String[0];
	public String[] titleList = new String[0];
	public String[] descriptionList = new String[0];
	public String[] trackTypeList = new String[0];
	public RepeatMode repeatMode = RepeatMode.OFF;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public ExpandMode expandMode = ExpandMode.MANUAL;
	/**
	 * Player state travels with the playlist so PlaylistLoader can save and restore it.
	 */
	public AudioService.PlayerState playerState = AudioService.PlayerState.Stopped;

	private final List<AudioItem> items = new ArrayList<>();
	/**
	 * -1 means no current track; setCurrentIndex keeps it -1 or in range, and next and previous
	 * only assign in-range values.
	 */
	private int currentIndex = -1;
	private final Random random = new Random();

	public int size() {
		return items.size();
	}

	public boolean isValidIndex (final int index) {
		return (index >= 0) && (index < items.size());
	}

	public AudioItem getItem (final int index) {
		return isValidIndex (index) ? (items.get (index)) : (null);
	}

	public String getUri (final int index) {
		// Returns an empty string, not null, for an invalid index.
		return isValidIndex (index) ? (items.get (index).uri) : ("");
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex (final int index) {
		// An out-of-range index is not clamped; for example, 5 in a 3-item list clears the current
		// track to -1.
		currentIndex = isValidIndex (index) ? (index) : (-1);
	}

	public boolean isCurrentIndex (final int index) {
		// Without the -1 check, asking about -1 would match when no track is current.
		return (index != -1) && (index == currentIndex);
	}

	public AudioItem getCurrentItem() {
		return getItem (currentIndex);
	}

	public int indexOf (final AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get (i).isSameAs (item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri (final String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get (i).uri.equals (uri)) {
				return i;
			}
		}
		return -1;
	}

	// playlist yang sama: id yang sama
	public boolean isSamePlaylist (final Playlist other) {
		// An empty id never matches, not even the same playlist object.
		return (other != null) && (id.length() > 0) && id.equals (other.id);
	}

	// playlist yang disimpan boleh memulihkan trek dan keadaan pemain
	public static boolean supportsStateRestore() {
		return true;
	}

	/*
		Pindah ke trek seterusnya. ONE_TRACK mengulang trek semasa bila trek habis (AUTOMATIC),
		ALL_TRACKS kembali ke awal selepas trek akhir, OFF berhenti di trek akhir (return false).
	 */
	public boolean next (final AdvanceMode mode) {
		if (items.isEmpty()) {
			return false;
		}
		// Only an automatic advance repeats a single track; a manual next still moves on under
		// ONE_TRACK.
		if ((mode == AdvanceMode.AUTOMATIC) && (repeatMode == RepeatMode.ONE_TRACK) && isValidIndex (currentIndex)) {
			return true;
		}
		if ((shuffleMode == ShuffleMode.SHUFFLE) && (items.size() > 1)) {
			int index;
			// Redraws until the index differs from the current one, so the same track never plays
			// twice in a row. The size check above guarantees another index exists; from -1 the
			// first draw is accepted. Shuffle always returns true, whatever the repeat mode.
			do {
				index = random.nextInt (items.size());
			} while (index == currentIndex);
			currentIndex = index;
			return true;
		}
		// From -1 this moves to 0; for example, at index 2 of 3 items it falls through to the
		// wrap-around check.
		if (currentIndex + 1 < items.size()) {
			currentIndex++;
			return true;
		}
		// Both ONE_TRACK and ALL_TRACKS wrap to the first track here, so a manual next at the end
		// under ONE_TRACK also goes to 0.
		if (repeatMode != RepeatMode.OFF) {
			currentIndex = 0;
			return true;
		}
		return false;
	}

	public boolean previous() {
		if (items.isEmpty()) {
			return false;
		}
		// Stepping back ignores shuffle mode and always takes the previous position.
		if (currentIndex > 0) {
			currentIndex--;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = items.size() - 1;
			return true;
		}
		// At the first track, or with no current track, the index becomes 0 and false is returned.
		currentIndex = 0;
		return false;
	}

	// ada trek dalam array jenis yang perlu dikembangkan (suapan podcast)
	public static boolean isExpandable (final Context context, final int trackTypesResId, final int filesResId) {
		final String[] types = context.getResources().getStringArray (trackTypesResId);
		// Only positions present in both arrays are checked; the files array is used only for its
		// length.
		final int count = Math.min (types.length, context.getResources().getStringArray (filesResId).length);
		for (int i = 0; i < count; i++) {
			if (AudioItem.TrackType.fromString (types[i]).isExpandable()) {
				return true;
			}
		}
		return false;
	}

	/*
		Simpan playlist ke fail aplikasi bersama masa disimpan, dan load semula
	 */
	public static class PlaylistLoader {
		public enum CancelReason { CANCELLED }

		/**
		 * Set from another thread to stop load, which checks it before each read.
		 */
		public volatile CancelReason cancelReason;
		/**
		 * Save time in milliseconds, set by save and restored by load.
		 */
		public long timestamp;

		private Playlist playlist;
		private volatile boolean running;
		private volatile boolean started;
		private boolean failed;

		public PlaylistLoader() {}

		public PlaylistLoader (final Playlist playlist) {
			this.playlist = playlist;
		}

		public boolean isCancelled() {
			return cancelReason != null;
		}

		public boolean isPending() {
			return !started;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean hasFailed() {
			return failed;
		}

		public Playlist getPlaylist (final Context context) {
			// Returns the playlist passed to the constructor or the one from the last completed
			// load; null otherwise.
			return playlist;
		}

		public void load (final Context context, final String filename) throws IOException {
			started = running = true;
			try (InputStream in = context.openFileInput (filename)) {
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				final byte[] buffer = new byte[8192];
				// A cancelled load returns without touching timestamp or playlist and without
				// marking failure.
				for (int n; !isCancelled() && ((n = in.read (buffer)) > 0); ) {
					bytes.write (buffer, 0, n);
				}
				if (isCancelled()) {
					return;
				}
				// The whole file is buffered in memory and decoded as UTF-8 before parsing.
				final JSONObject json = new JSONObject (bytes.toString ("UTF-8"));
				timestamp = json.getLong ("timestamp");
				playlist = fromJson (json.getJSONObject ("playlist"));
			} catch (final JSONException | IllegalArgumentException e) {
				failed = true;
				throw new IOException (e);
			} catch (final IOException e) {
				failed = true;
				throw e;
			} finally {
				running = false;
			}
		}

		public void save (final Context context, final String filename) throws IOException {
			started = running = true;
			try (OutputStream out = context.openFileOutput (filename, Context.MODE_PRIVATE)) {
				// The timestamp is taken before writing, so it holds the save time even if the
				// write then throws.
				timestamp = System.currentTimeMillis();
				out.write (new JSONObject().put ("timestamp", timestamp).put ("playlist", toJson (playlist))
					.toString().getBytes ("UTF-8"));
			} catch (final JSONException e) {
				failed = true;
				throw new IOException (e);
			} finally {
				running = false;
			}
		}

		/**
		 * Every key written here is required by fromJson, so the two must change together.
		 */
		private static JSONObject toJson (final Playlist p) throws JSONException {
			final JSONArray items = new JSONArray();
			for (final AudioItem item : p.items) {
				items.put (new JSONObject().put ("uri", item.uri).put ("title", item.title)
					.put ("description", item.description).put ("type", item.type.name()).put ("author", item.author)
					.put ("channel", item.channel).put ("date", item.date).put ("duration", item.duration)
					.put ("artist", item.artist).put ("album", item.album).put ("year", item.year));
			}
			return new JSONObject().put ("id", p.id).put ("title", p.title).put ("description", p.description)
				.put ("author", p.author).put ("artwork", p.artwork).put ("category", p.category).put ("folder", p.folder)
				.put ("className", p.className).put ("classNameFragment", p.classNameFragment)
				.put ("fileList", new JSONArray (p.fileList)).put ("titleList", new JSONArray (p.titleList))
				.put ("descriptionList", new JSONArray (p.descriptionList)).put ("trackTypeList", new JSONArray (p.trackTypeList))
				.put ("repeatMode", p.repeatMode.name()).put ("shuffleMode", p.shuffleMode.name())
				.put ("expandMode", p.expandMode.name()).put ("playerState", p.playerState.name())
				.put ("currentIndex", p.currentIndex).put ("items", items);
		}

		private static String[] strings (final JSONArray array) throws JSONException {
			final String[] result = new String[array.length()];
			for (int i = 0; i < result.length; i++) {
				result[i] = array.getString (i);
			}
			return result;
		}

		private static Playlist fromJson (final JSONObject json) throws JSONException {
			final Playlist p = new Playlist();
			p.id = json.getString ("id");
			p.title = json.getString ("title");
			p.description = json.getString ("description");
			p.author = json.getString ("author");
			p.artwork = json.getString ("artwork");
			p.category = json.getString ("category");
			p.folder = json.getString ("folder");
			p.className = json.getString ("className");
			p.classNameFragment = json.getString ("classNameFragment");
			p.fileList = strings (json.getJSONArray ("fileList"));
			p.titleList = strings (json.getJSONArray ("titleList"));
			p.descriptionList = strings (json.getJSONArray ("descriptionList"));
			p.trackTypeList = strings (json.getJSONArray ("trackTypeList"));
			// An unknown name throws IllegalArgumentException, which load turns into a failed
			// IOException.
			p.repeatMode = RepeatMode.valueOf (json.getString ("repeatMode"));
			p.shuffleMode = ShuffleMode.valueOf (json.getString ("shuffleMode"));
			p.expandMode = ExpandMode.valueOf (json.getString ("expandMode"));
			p.playerState = AudioService.PlayerState.valueOf (json.getString ("playerState"));
			final JSONArray items = json.getJSONArray ("items");
			for (int i = 0; i < items.length(); i++) {
				final JSONObject o = items.getJSONObject (i);
				// Every item key is mandatory; getString or getInt throws JSONException when one
				// is missing.
				final AudioItem item = new AudioItem (o.getString ("uri"), o.getString ("title"),
					o.getString ("description"), AudioItem.TrackType.valueOf (o.getString ("type")));
				item.author = o.getString ("author");
				item.channel = o.getString ("channel");
				item.date = o.getString ("date");
				item.duration = o.getInt ("duration");
				item.artist = o.getString ("artist");
				item.album = o.getString ("album");
				item.year = o.getString ("year");
				p.items.add (item);
			}
			// Restored through setCurrentIndex, so a saved index beyond the item list becomes -1.
			p.setCurrentIndex (json.getInt ("currentIndex"));
			return p;
		}
	} //end PlaylistLoader

	/*
		Bina playlist dari array sumber (fail, tajuk, keterangan, jenis trek). expand() memuat turun
		setiap suapan podcast dan menjadikan item suapan itu trek; trek lain kekal satu trek setiap satu.
	 */
	public static class PlaylistExpander {
		public String id = "";
		public String title = "";
		public String description = "";
		public String author = "";
		public String artwork = "";
		public String category = "";
		public String episodeClassName = "";
		public ExpandMode expandMode = ExpandMode.MANUAL;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;
		public String[] files = new String[0];
		public String[] titles = new String[0];
		public String[] descriptions = new String[0];
		public String[] trackTypes = new String[0];

		/**
		 * Set by cancel from another thread and read between entries and parser events during
		 * expand.
		 */
		private volatile boolean cancelled;
		private volatile boolean started;
		private volatile boolean running;
		private Playlist playlist;

		public PlaylistExpander (final Context context) {}

		public PlaylistExpander (final String id, final String title) {
			this.id = id;
			this.title = title;
		}

		/**
		 * Returns this so calls can be chained.
		 */
		public PlaylistExpander fromResources (final Context context, final int filesResId, final int titlesResId,
				final int descriptionsResId, final int trackTypesResId) {
			final Resources res = context.getResources();
			files = res.getStringArray (filesResId);
			titles = res.getStringArray (titlesResId);
			descriptions = res.getStringArray (descriptionsResId);
			trackTypes = res.getStringArray (trackTypesResId);
			return this;
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isPending() {
			return !started;
		}

		public boolean isRunning() {
			return running;
		}

		// playlist dari expand(); null jika gagal atau dibatalkan
		public Playlist getPlaylist() {
			return playlist;
		}

		// playlist dengan satu trek bagi setiap entri, tanpa memuat turun suapan
		public Playlist build() {
			final Playlist p = newPlaylist();
			for (int i = 0; i < files.length; i++) {
				// at() fills missing titles, descriptions or types with empty strings when those
				// arrays are shorter than files.
				p.items.add (new AudioItem (files[i], at (titles, i), at (descriptions, i), AudioItem.TrackType.fromString (at (trackTypes, i))));
			}
			return p;
		}

		public PlaylistExpander expand (final String[] files, final String[] titles, final String[] descriptions, final String[] trackTypes) {
			this.files = files;
			this.titles = titles;
			this.descriptions = descriptions;
			this.trackTypes = trackTypes;
			started = running = true;
			// Cleared first, so a failed or cancelled run leaves getPlaylist returning null.
			playlist = null;
			try {
				final Playlist p = newPlaylist();
				for (int i = 0; (i < files.length) && !cancelled; i++) {
					final AudioItem.TrackType type = AudioItem.TrackType.fromString (at (trackTypes, i));
					if (type.isExpandable()) {
						// One failing feed throws out of the loop, so the whole expansion yields
						// no playlist.
						p.items.addAll (readFeed (files[i]));
					} else {
						p.items.add (new AudioItem (files[i], at (titles, i), at (descriptions, i), type));
					}
				}
				if (!cancelled) {
					playlist = p;
				}
			} catch (final IOException | XmlPullParserException e) {
				e.printStackTrace();
			} finally {
				running = false;
			}
			return this;
		}

		private Playlist newPlaylist() {
			final Playlist p = new Playlist();
			p.id = id;
			p.title = title;
			p.description = description;
			p.author = author;
			p.artwork = artwork;
			p.category = category;
			p.className = episodeClassName;
			// Keeps the text after the last dot, so "a.b.EpisodeActivity" gives "EpisodeActivity";
			// with no dot, lastIndexOf returns -1 and the whole name is kept.
			p.classNameFragment = episodeClassName.substring (episodeClassName.lastIndexOf ('.') + 1);
			p.expandMode = expandMode;
			p.shuffleMode = shuffleMode;
			p.repeatMode = repeatMode;
			// The arrays are stored by reference, so the playlist shares them with this expander.
			p.fileList = files;
			p.titleList = titles;
			p.descriptionList = descriptions;
			p.trackTypeList = trackTypes;
			return p;
		}

		private static String at (final String[] values, final int index) {
			// Index must be non-negative; a null or too-short array gives an empty string.
			return ((values != null) && (index < values.length)) ? (values[index]) : ("");
		}

		// item RSS: title, description, enclosure url, pubDate, (itunes:)duration, (itunes:)author
		private List<AudioItem> readFeed (final String url) throws IOException, XmlPullParserException {
			final HttpURLConnection connection = (HttpURLConnection) new URL (url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException ("HTTP " + connection.getResponseCode() + " " + url);
				}
				final XmlPullParser parser = Xml.newPullParser();
				// A null encoding lets the parser work out the feed's character set itself.
				parser.setInput (connection.getInputStream(), null);
				final List<AudioItem> result = new ArrayList<>();
				String channel = "";
				AudioItem item = null;
				for (int event = parser.getEventType(); (event != XmlPullParser.END_DOCUMENT) && !cancelled; event = parser.next()) {
					if (event == XmlPullParser.START_TAG) {
						// Everything up to the first colon is dropped, so "itunes:duration" and
						// "duration" are handled alike; a name with no colon is kept whole because
						// indexOf returns -1.
						final String name = parser.getName().substring (parser.getName().indexOf (':') + 1);
						if ("item".equals (name)) {
							item = new AudioItem ("", "", "", AudioItem.TrackType.AUDIO);
							item.channel = channel;
						} else if ("enclosure".equals (name) && (item != null)) {
							item.uri = parser.getAttributeValue (null, "url");
						} else if ("title".equals (name) && (item == null) && channel.isEmpty()) {
							channel = parser.nextText().trim();
						} else if (item != null) {
							// nextText consumes the element's text up to its end tag; when both
							// plain and prefixed forms appear, the later one overwrites the
							// earlier.
							switch (name) {
								case "title": item.title = parser.nextText().trim(); break;
								case "description": item.description = parser.nextText().trim(); break;
								case "pubDate": item.date = parser.nextText().trim(); break;
								case "author": item.author = parser.nextText().trim(); break;
								case "duration": item.duration = seconds (parser.nextText().trim()); break;
								default: break;
							}
						}
					} else if ((event == XmlPullParser.END_TAG) && "item".equals (parser.getName()) && (item != null)) {
						// Items without an enclosure URL are dropped because they have nothing to
						// play.
						if (item.uri != null && item.uri.length() > 0) {
							result.add (item);
						}
						item = null;
					}
				}
				return result;
			} finally {
				connection.disconnect();
			}
		}

		// "1:02:03", "62:03" atau "3723" menjadi saat
		static int seconds (final String text) {
			int total = 0;
			try {
				for (final String part : text.split (":")) {
					// Each part shifts the total by 60; "1:02:03" gives 1, then 62, then 3723. Any
					// non-numeric part, including an empty string, makes the result 0.
					total = total * 60 + Integer.parseInt (part.trim());
				}
			} catch (final NumberFormatException e) {
				return 0;
			}
			return total;
		}
	} //end PlaylistExpander
} //end Playlist
