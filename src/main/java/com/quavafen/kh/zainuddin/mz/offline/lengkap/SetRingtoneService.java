/*
 * Copies one audio track into the device media store and makes it the default ringtone,
 * notification or alarm sound, running on the IntentService worker thread. The request intent
 * carries the item, its asset folder and the sound type under PREFIX-qualified extras. open picks
 * the byte source, and onHandleIntent inserts a media row, streams the bytes into it and then sets
 * the default. Whether the work succeeds or fails, one local broadcast in the default category
 * reports RINGTONE_SET or ERROR.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/*
	Salin trek ke media store (melalui ContentResolver) dan jadikannya nada dering, bunyi pemberitahuan atau penggera
	(RINGTONE_TYPE: RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM)
 */
public class SetRingtoneService extends IntentService {
	/**
	 * Every extra and reply action name is this prefix plus a suffix, so senders and receivers
	 * must build the same string.
	 */
	private static final String PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.SetRingtoneService.";

	public SetRingtoneService() {
		super ("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent (final Intent intent) {
		if (intent == null) {
			return;
		}
		final AudioItem item = intent.getParcelableExtra (PREFIX + "AUDIO_ITEM");
		final String folder = intent.getStringExtra (PREFIX + "AUDIO_FOLDER");
		// A missing type extra means TYPE_RINGTONE. The type also picks the public folder: alarms,
		// notifications, or ringtones for any other value.
		final int type = intent.getIntExtra (PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		final String directory = (type == RingtoneManager.TYPE_ALARM) ? (Environment.DIRECTORY_ALARMS)
			: (type == RingtoneManager.TYPE_NOTIFICATION) ? (Environment.DIRECTORY_NOTIFICATIONS) : (Environment.DIRECTORY_RINGTONES);
		final Intent reply = new Intent();
		reply.addCategory (Intent.CATEGORY_DEFAULT);
		// Any IOException or RuntimeException from opening, inserting or copying ends in the ERROR
		// reply. A null item fails here too, because open reads its fields.
		try (InputStream in = open (item, folder)) {
			// The display name is the last path segment of the item URI, so a URI ending in
			// /audio/track2.mp3 gives track2.mp3.
			final String name = Uri.parse (item.uri).getLastPathSegment();
			final ContentValues values = new ContentValues();
			values.put (MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put (MediaStore.MediaColumns.TITLE, item.title);
			// At most one of the three flags is true. An unknown type sets none of them, though
			// its file still goes to the ringtones folder.
			values.put (MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put (MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put (MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// sejak Android 10 media store sendiri memilih fail; kita beri foldernya sahaja
				values.put (MediaStore.MediaColumns.RELATIVE_PATH, directory);
			} else {
				// Before Android 10 the row names an absolute path, so the public folder is
				// created first. mkdirs returns false when the folder already exists, and that
				// result is not checked.
				final File target = new File (Environment.getExternalStoragePublicDirectory (directory), name);
				target.getParentFile().mkdirs();
				values.put (MediaStore.MediaColumns.DATA, target.getAbsolutePath());
			}
			final Uri uri = getContentResolver().insert (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			try (OutputStream out = getContentResolver().openOutputStream (uri)) {
				final byte[] buffer = new byte[16384];
				// Copies in 16 KB chunks until read reports no more bytes.
				for (int n; (n = in.read (buffer)) > 0; ) {
					out.write (buffer, 0, n);
				}
			}
			// The default is set only after the output stream has closed, so the sound is fully
			// written before it becomes active.
			RingtoneManager.setActualDefaultRingtoneUri (this, type, uri);
			reply.setAction (PREFIX + "RINGTONE_SET");
		} catch (final IOException | RuntimeException e) {
			reply.setAction (PREFIX + "ERROR");
		}
		// Sent after both the success and the error path, so each handled intent gets exactly one
		// reply. A null intent returns earlier with no reply.
		LocalBroadcastManager.getInstance (this).sendBroadcast (reply);
	} //end onHandleIntent

	// asset dalam folder playlist, fail tempatan, atau fail jauh
	private InputStream open (final AudioItem item, final String folder) throws IOException {
		// Sources are checked in this order: a bundled asset under the given folder, then a local
		// file path taken from the URI, and otherwise any URL that java.net.URL can open.
		if (item.isAsset()) {
			return getAssets().open (item.assetPath (folder));
		}
		if (item.isLocal()) {
			return new FileInputStream (Uri.parse (item.uri).getPath());
		}
		return new URL (item.uri).openStream();
	} //end open
} //end SetRingtoneService
