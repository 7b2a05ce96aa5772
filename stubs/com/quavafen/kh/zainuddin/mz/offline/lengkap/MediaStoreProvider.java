package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
	Stand-in for the device's media store (the phone's own provider, not rebuilt here; Robolectric has none).
	The host registers it under MediaStore.AUTHORITY. Each inserted entry gets an id and a file of its own, which
	the resolver opens for writing and reading; its type follows its DISPLAY_NAME, as a device's media store does.
 */
public class MediaStoreProvider extends ContentProvider {
	private final Map<Long, String> names = new ConcurrentHashMap<>();
	private long lastId;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert (final Uri uri, final ContentValues values) {
		// Only DISPLAY_NAME is kept; the device media store also honours MIME_TYPE and
		// RELATIVE_PATH.
		names.put (++lastId, values.getAsString (MediaStore.MediaColumns.DISPLAY_NAME));
		return ContentUris.withAppendedId (uri, lastId);
	}

	@Override
	public String getType (final Uri uri) {
		final String name = names.get (ContentUris.parseId (uri));
		return (name != null) ? (URLConnection.guessContentTypeFromName (name)) : (null);
	}

	@Override
	public ParcelFileDescriptor openFile (final Uri uri, final String mode) throws FileNotFoundException {
		final long id = ContentUris.parseId (uri);
		if (!names.containsKey (id)) {
			throw new FileNotFoundException (uri.toString());
		}
		return ParcelFileDescriptor.open (new File (getContext().getDir ("media", 0), String.valueOf (id)),
			ParcelFileDescriptor.parseMode (mode));
	}

	@Override
	public Cursor query (final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		// The device media store answers queries.
		throw new UnsupportedOperationException ("not used by the app");
	}

	@Override
	public int update (final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		throw new UnsupportedOperationException ("not used by the app");
	}

	@Override
	public int delete (final Uri uri, final String selection, final String[] selectionArgs) {
		throw new UnsupportedOperationException ("not used by the app");
	}
} //end MediaStoreProvider
