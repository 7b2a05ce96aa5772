package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.os.Parcel;
import android.os.Parcelable;

/*
	Satu trek dalam playlist: fail asset, fail dalam storan, fail jauh (HTTP), siaran langsung atau suapan podcast
 */
public class AudioItem implements Parcelable {
	// jenis trek seperti dalam array sumber *_track_types
	public enum TrackType {
		AUDIO, PODCAST, LIVE_STREAM;

		public boolean isLiveStream() {
			return this == LIVE_STREAM;
		}

		// suapan podcast dikembangkan menjadi episodnya
		public boolean isExpandable() {
			return this == PODCAST;
		}

		public static TrackType fromString (final String value) {
			for (final TrackType type : values()) {
				// Matching ignores case, underscores and outer spaces. "live_stream", "LiveStream"
				// and " livestream " all give LIVE_STREAM. Anything else, null included, gives
				// AUDIO.
				if (type.name().replace ("_", "").equalsIgnoreCase ((value != null) ? (value.trim().replace ("_", "")) : (""))) {
					return type;
				}
			}
			return AUDIO;
		}
	} //end TrackType

	public String uri = "";
	public String title = "";
	public String description = "";
	public TrackType type = TrackType.AUDIO;
	public String author = "";
	public String channel = "";
	public String date = "";
	public int duration;	// saat
	public String artist = "";
	public String album = "";
	public String year = "";

	public AudioItem() {}

	public AudioItem (final String uri, final String title, final String description, final TrackType type) {
		// Null strings become "", so the uri checks below never meet null. The type is stored as
		// given.
		this.uri = (uri != null) ? (uri) : ("");
		this.title = (title != null) ? (title) : ("");
		this.description = (description != null) ? (description) : ("");
		this.type = type;
	}

	public static AudioItem empty() {
		return new AudioItem();
	} //end empty

	public boolean isRemote() {
		return uri.startsWith ("http://") || uri.startsWith ("https://");
	} //end isRemote

	// fail dalam storan peranti
	public boolean isLocal() {
		return uri.startsWith ("/") || uri.startsWith ("file:");
	} //end isLocal

	// fail yang dibundel dalam assets aplikasi
	public boolean isAsset() {
		return (uri.length() > 0) && !isRemote() && !isLocal() && !uri.contains (":");
	} //end isAsset

	// laluan asset dalam folder playlist (folder kosong atau null: akar assets)
	public String assetPath (final String folder) {
		// For example, folder "pl1" and uri "a.mp3" give "pl1/a.mp3".
		return ((folder != null) && (folder.length() > 0)) ? (folder + "/" + uri) : (uri);
	} //end assetPath

	public boolean isDisabled() {
		return uri.length() <= 0;
	} //end isDisabled

	public boolean isStreamable() {
		// Remote live streams stream and other remote tracks download. Assets and local files are
		// neither.
		return isRemote() && type.isLiveStream();
	} //end isStreamable

	public boolean isDownloadable() {
		return isRemote() && !type.isLiveStream();
	} //end isDownloadable

	public boolean isSameAs (final AudioItem other) {
		// Identity is uri plus title, and the other fields are ignored.
		return (other != null) && uri.equals (other.uri) && title.equals (other.title);
	} //end isSameAs

	public static boolean areSame (final AudioItem a, final AudioItem b) {
		// Two nulls count as the same, but null and non-null do not.
		return (a == b) || ((a != null) && a.isSameAs (b));
	} //end areSame

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel (final Parcel out, final int flags) {
		// Array positions here must match the indexes read in createFromParcel. The duration
		// follows the array.
		out.writeStringArray (new String[] {uri, title, description, type.name(), author, channel, date, artist, album, year});
		out.writeInt (duration);
	}

	public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel (final Parcel in) {
			final String[] s = in.createStringArray();
			// The type is restored by its enum name. The constructor turns null strings into "",
			// but s[4]..s[9] are assigned as read.
			final AudioItem item = new AudioItem (s[0], s[1], s[2], TrackType.valueOf (s[3]));
			item.author = s[4];
			item.channel = s[5];
			item.date = s[6];
			item.artist = s[7];
			item.album = s[8];
			item.year = s[9];
			item.duration = in.readInt();
			return item;
		}

		@Override
		public AudioItem[] newArray (final int size) {
			return new AudioItem[size];
		}
	};
} //end AudioItem
