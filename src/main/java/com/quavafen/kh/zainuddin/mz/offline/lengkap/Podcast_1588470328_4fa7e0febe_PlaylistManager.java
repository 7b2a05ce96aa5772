/*
 * Runs playlist work as an IntentService: load, expand and save requests arrive as intents and run
 * one at a time on its worker thread, while a cancel request is caught earlier on the main thread
 * in onStartCommand. Each step records a PlaylistStatus both in a field and in shared preferences,
 * so static helpers such as isLoading can read it from any context. Results go out as local
 * broadcasts carrying the filename, playlist id or status name. A loaded or expanded playlist is
 * kept in a static field that a later expand or save reads, so a load must succeed before either
 * does useful work.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1588470328_4fa7e0febe_PlaylistManager extends IntentService {
	
	/**
	 * Action and broadcast names share ACTION_PREFIX; PREFS is that prefix with its trailing dot
	 * stripped by the regex, and it names the preferences file that holds the single STATUS entry.
	 */
	private static final String
		ACTION_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470328_4fa7e0febe.PlaylistManager.",
		
		ACTION_LOAD = ACTION_PREFIX +"action.LOAD",
		ACTION_EXPAND = ACTION_PREFIX +"action.EXPAND",
		ACTION_SAVE = ACTION_PREFIX +"action.SAVE",
		ACTION_CANCEL = ACTION_PREFIX +"action.CANCEL",
		
		EXTRA_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap." .replace(".Podcast_1588470328_4fa7e0febe",  "") +"PlaylistManager.extra.",
		
		EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
		EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS",
		EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
		EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
		EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID",
		EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING",
		EXTRA_STATUS = EXTRA_PREFIX + "STATUS",
		
		BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.",
		
		BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED",
		BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED",
		BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED",
		BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR",
		
		PREFS = ACTION_PREFIX.replaceAll("\\.$", ""),
		PREF_STATUS = "STATUS";
	
	/**
	 * Shared by every instance and caller through the static getter and setter; within this class
	 * it is set only when a loaded or expanded playlist is broadcast, and it is read by the expand
	 * and save actions.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Volatile because onStartCommand and onDestroy touch these on the main thread while
	 * onHandleIntent uses them on the worker thread; cancelled is never cleared, so once set it
	 * holds for the life of this instance.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;
	
	public Podcast_1588470328_4fa7e0febe_PlaylistManager() {
		super("Podcast_1588470328_4fa7e0febe_PlaylistManager");
	}
	
	/**
	 * Puts a max age of zero, which loadPlaylist treats as no age limit, so a load started this
	 * way is never reported STALE; without the extra, onHandleIntent would use 24 hours instead.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1588470328_4fa7e0febe_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
	 * the stored name matches no PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusName);
			}
		}
		return result;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts as loading and as saving too: with status EXPANDING, isExpanding, isLoading
	 * and isSaving all return true.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A pending or running load is marked cancelled only when status is not SAVING, because
	 * savePlaylist reuses the playlistLoader field for writing; a pending or running expander is
	 * cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING) // Let save continue
			&& (playlistLoader != null)
			&& (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
		}
		if ((playlistExpander != null) 
			&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) { // Called on a background thread
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 24 hours
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename ends the load at once with ERROR_LOADING; the error
				// broadcast leaves out the filename extra when it is null.
				if ((playlistFilename == null) || "".equals(playlistFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
				} else {
					Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);
					// Any of three cancel signals beats the load result: the flag set by
					// onStartCommand, or the loader or expander reporting cancelled; the expander
					// may be one left over from an earlier expand on this instance.
					if (cancelled
						|| ((playlistLoader != null) && (playlistLoader.isCancelled()))
						|| ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					} else {
						if (playlist != null) {
							broadcastPlaylistLoaded(playlist, playlistFilename);
						} else {
							// Receivers learn why nothing was loaded from the status extra, which
							// holds what loadPlaylist recorded, such as NOT_FOUND, STALE or
							// ERROR_LOADING.
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
							localBroadcastManager.sendBroadcast(broadcast);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				// With no current playlist the expand fails with ERROR_EXPANDING and an error
				// broadcast carrying only the status.
				if (playlist != null) {
					String playlistId = playlist.id;
					// Callers must supply all four string-array resource ids; an absent one reads
					// as 0, which is not a valid resource id.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test and can enable saving, but savePlaylist
					// then rejects it with ERROR_SAVING; an empty filename turns saving off here.
					boolean save = (!"".equals(playlistFilename)) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
					Playlist expandedPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
					// Cancellation is checked before the result, so a cancelled expand reports
					// CANCELLED_EXPANDING rather than success or failure.
					if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
                        // The audio service gets the same expanded playlist that is broadcast and
                        // stored as current.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						// A save moves status on through SAVING to SAVED or ERROR_SAVING, so
						// EXPANDED stays the final status only when no save was asked for.
						if (save) {
							savePlaylist(expandedPlaylist, playlistFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current; with none, savePlaylist records ERROR_SAVING
				// and broadcasts an error.
				savePlaylist(getCurrentPlaylist(), playlistFilename);
			} else if (ACTION_CANCEL.equals(action)) {
				; // Handled by onStartCommand...
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel can reach a load or expand
	 * already running on the worker thread; after stopSelf, onDestroy repeats the same cancels.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { // Called on the UI thread
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns a playlist only when the loader succeeds and its timestamp is within maxAgeMillisecs
	 * of now. Example: max age 86400000 and a timestamp 90000000 ms old gives STALE and null; a
	 * future timestamp gives a negative age, also STALE unless max age is 0 or less.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Now is read before the load, so the age is measured from the start of the read.
				long timeNow = System.currentTimeMillis();
				playlistLoader.load(this, playlistFilename);
				// When the loader reports cancelled, no status is set here and null is returned;
				// the cancel check in onHandleIntent then records CANCELLED_LOADING.
				if (!playlistLoader.isCancelled()) { // Check for cancelled...
					if (playlistLoader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING); // Nothing loaded, playlist stays null
					} else {
						long playlistAgeMillisecs = (timeNow - playlistLoader.timestamp);
						if ((maxAgeMillisecs <= 0)
							|| ((playlistAgeMillisecs >= 0) && (playlistAgeMillisecs <= maxAgeMillisecs))) {
							playlist = playlistLoader.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
                            AudioService.onPlaylistLoaded(playlist);
						} else {
							setStatus(PlaylistStatus.STALE);
						}
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String playlistFilename) {
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist becomes current before the broadcast goes out, so a receiver calling
			// getCurrentPlaylist sees it.
			setCurrentPlaylist(playlist);
			broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(broadcast);
		}
	}
	
	private Playlist expandPlaylist(Playlist playlist,
									int filesResId,
									int titlesResId,
									int descriptionsResId,
									int trackTypesResId) {
		Playlist expandedPlaylist = null;
		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.id);
			return expandedPlaylist;
		}
		Resources resources = getResources();
		if ((playlist != null)
			&& (resources != null)) {
			// Held in a field so onStartCommand or onDestroy can cancel it from the main thread
			// while expand runs here.
			playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			if (playlistExpander != null) {
				String[] filenames = resources.getStringArray(filesResId);
				String[] titles = resources.getStringArray(titlesResId);
				String[] descriptions = resources.getStringArray(descriptionsResId);
				String[] trackTypes = resources.getStringArray(trackTypesResId);
				playlistExpander.description = playlist.description;
				playlistExpander.author = playlist.author;
				playlistExpander.copyright = playlist.copyright;
				playlistExpander.imageUrl = playlist.imageUrl;
				Playlist.PlaylistExpander expanded = playlistExpander.expand(filenames, titles, descriptions, trackTypes);
				expandedPlaylist = expanded.build();
			}
		}
		return expandedPlaylist;
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// The expanded playlist replaces the current one, so a later save action writes the
			// expanded form.
			setCurrentPlaylist(playlist);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(broadcast);
		}
	}
	
	/**
	 * Writes through a new loader wrapping the playlist, stored in playlistLoader while status is
	 * SAVING so onDestroy leaves it running. A null playlist, a null or empty filename, or an
	 * IOException all fall through to one ERROR_SAVING broadcast; success returns early after
	 * SAVED.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		if (playlist != null) {
			if ((playlistFilename != null) && !"".equals(playlistFilename)) {
				setStatus(PlaylistStatus.SAVING);
				playlistLoader = new Playlist.PlaylistLoader(playlist);
				if (playlistLoader != null) {
					try {
						playlistLoader.save(this, playlistFilename);
						setStatus(PlaylistStatus.SAVED);
						broadcastPlaylistSaved(playlistFilename);
						return;
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}
	
	private void broadcastPlaylistSaved(String playlistFilename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
		localBroadcastManager.sendBroadcast(broadcast);
	}
	
	private void broadcastError(String playlistFilename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Every error carries the current status name, and the filename and id only when non-null,
		// e.g. CANCELLED_EXPANDING with just a playlist id.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (playlistFilename != null) {
			broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcast);
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// To get status via static method
		putStatus(PREF_STATUS, status);
	}
	
	/**
	 * commit writes synchronously, so a getStatus call made right after this sees the new value.
	 */
	private void putStatus(String prefName, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(prefName, status.name());
				editor.commit();
			}
		}
	}

}
