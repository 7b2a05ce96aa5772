/*
 * Runs playlist load, expand and save jobs as queued intents on a background worker, and reports
 * each outcome through local broadcasts. Every step records a PlaylistStatus in both the volatile
 * field and private shared preferences. Other components can therefore poll it through readStatus
 * and the is-helpers without binding to the service. The last loaded or expanded playlist sits in
 * one static slot, which the broadcast helpers fill before sending and a save job writes out.
 * Cancel intents are caught in onStartCommand on the main thread, which flags the worker's current
 * loader or expander while it runs.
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

public class Podcast_1588470327_91c660d1e1_PlaylistManager extends IntentService 
{
	/**
	 * Single static slot shared across service instances. It is set just before loaded and
	 * expanded broadcasts go out, and read by the save and expand jobs.
	 */
	private static Playlist sharedPlaylist;
	/**
	 * Written by the worker thread but read from onStartCommand and onDestroy on the main thread,
	 * hence volatile. Each load or save replaces it.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set by a cancel intent and never cleared in this class, so it affects every later job
	 * handled by the same instance.
	 */
	private volatile boolean cancelRequested;
	private LocalBroadcastManager broadcastManager;

	/**
	 * In-memory copy of the last status. broadcastError reads it, so setStatus must run before
	 * that call.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public static final String ACTION_LOAD = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_FILENAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS";
	private static final String PREF_STORE_FILENAME = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";
	/**
	 * Used only when a load intent carries no max-age extra: 86,400,000 ms, one day.
	 */
	private static final long OLDEST_AGE_ALLOWED_DEFAULT_MILLISECS = 1000 * 60 * 60 * 24; // 1000ms * 60s * 60m * 24h

	public Podcast_1588470327_91c660d1e1_PlaylistManager()
	{
		super("Podcast_1588470327_91c660d1e1_PlaylistManager");
	}

	/**
	 * Builds a load request with max age 0, which turns the staleness check off so any saved copy
	 * is accepted.
	 */
	static Intent newLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1588470327_91c660d1e1_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return(intent);
	}

	/**
	 * Returns UNKNOWN when nothing is stored yet. The stored text must be a PlaylistStatus
	 * constant name, which setStatus ensures by writing name().
	 */
	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences store = cw.getSharedPreferences(PREF_STORE_FILENAME, Context.MODE_PRIVATE);

		if ( ( store != null ) && ( store.contains(PREF_KEY_STATUS) ) )
			status = PlaylistStatus.valueOf(store.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));

		return(status);
	}

	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		status = readStatus(cw);
		return( ( status == PlaylistStatus.SAVING ) || ( status == PlaylistStatus.EXPANDING ) );
	}

	static boolean isExpanding(ContextWrapper cw)
	{
		return(readStatus(cw) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		status = readStatus(cw);
		return( ( status == PlaylistStatus.LOADING ) || ( status == PlaylistStatus.EXPANDING ) );
	}

	/**
	 * Matches the shared start of the ACTION_ and BROADCAST_ strings above, including the trailing
	 * dot.
	 */
	static public String getActionPrefix()
	{
		return("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_91c660d1e1.PlaylistManager.");
	}

	static void setSharedPlaylist(Playlist playlist)
	{
		sharedPlaylist = playlist;
	}

	static Playlist getSharedPlaylist()
	{
		return(sharedPlaylist);
	}

	/**
	 * Returns the playlist only when the stored copy loads, is neither cancelled nor failed, and
	 * is fresh; otherwise it returns null and leaves the reason in status. Example: with a limit
	 * of 86,400,000, a copy saved 90,000,000 ms before now is over the limit and gives STALE. A
	 * saved time later than now gives a negative age and is also STALE. A cancelled load sets no
	 * status here, leaving LOADING for the caller to replace.
	 */
	private Playlist loadPlaylist(String filename, long oldestAgeAllowed)
	{
		Playlist playlist = null;
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null)
		{
			try
			{
				// Taken before the load, so the age is measured from when the request began rather
				// than from when reading finished.
				long now_millisecs = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if ( ( !playlistStore.isCancelled() ) && ( !playlistStore.isFailed() ) )
				{
					long age = now_millisecs - playlistStore.savedMillis;
					// A limit of zero or less skips the age check entirely.
					if ( ( oldestAgeAllowed > 0 ) && ( ( age < 0 ) || ( age > oldestAgeAllowed ) ) )
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before the caller broadcasts and before the static
						// slot is updated.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (playlistStore.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// Reached for a missing file. FileNotFoundException extends IOException, so this
				// catch must come before the general one or this status would never be set.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return(playlist);
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it wraps
	 * the playlist in a new loader, which also becomes playlistStore so a cancel or onDestroy can
	 * see it, and writes it out. Success ends in SAVED plus a saved broadcast; an IOException ends
	 * in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ( ( playlist == null ) || ( filename == null ) || ( "".equals(filename) ) )
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore != null)
			{
				try
				{
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Keeps the field and the preference in step; every status change in this class goes through
	 * here.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		persistStatus(PREF_KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * commit() writes synchronously, so a readStatus from another component after this returns
	 * sees the new value.
	 */
	private void persistStatus(String key, PlaylistStatus status)
	{
		SharedPreferences store = getSharedPreferences(PREF_STORE_FILENAME, Context.MODE_PRIVATE);
		if (store != null)
		{
			SharedPreferences.Editor storeEditor = store.edit();
			if (storeEditor != null)
			{
				storeEditor.putString(key, status.name());
				storeEditor.commit();
			}
		}
	}

	/**
	 * Sends the current status field as the reason, adding the filename and playlist id only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlist_id != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must be ready before any job runs, because every broadcast helper sends through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A running load or save is marked cancelled on teardown, unless the recorded status is
		// SAVING.
		if ( ( status != PlaylistStatus.SAVING ) && ( playlistStore != null ) && ( ( playlistStore.isLoading() ) || ( playlistStore.isSaving() ) ) )
			playlistStore.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
		if ( ( playlistExpander != null ) && ( ( playlistExpander.isStarted() ) || ( playlistExpander.isExpanding() ) ) )
			playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Runs on the IntentService worker thread, which handles one intent at a time in arrival
		// order, so jobs never overlap.
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is persisted first so isLoadingOrExpanding reports true for the whole
				// read.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to one day; newLoadIntent always passes 0 instead.
				long oldestAgeAllowedMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, OLDEST_AGE_ALLOWED_DEFAULT_MILLISECS);
				if ( ( filename == null ) || ( "".equals(filename) ) )
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, oldestAgeAllowedMillisecs); // Sets STATUS!
					// Any one of three cancel signals overrides whatever loadPlaylist decided,
					// including a successful result.
					if ( ( cancelRequested ) || ( ( playlistStore != null ) && ( playlistStore.isCancelled() ) ) || ( ( playlistExpander != null ) && ( playlistExpander.isCancelled() ) ) ) // Set to cancelled in playlistStore
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							broadcastPlaylistLoaded(playlist, filename);
						}
						else
						{
							// Passes on the status loadPlaylist left, such as STALE, NOT_FOUND or
							// ERROR_LOADING, so receivers can tell why nothing arrived.
							broadcastPlaylistNotLoaded(status, filename);
						}
					}
				}
			}
			// A separate if rather than an else-if. The save and cancel branches below chain from
			// this test, and a load action matches none of them.
			if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works from the static slot, so an earlier load or expand must have
				// filled it; otherwise the result is ERROR_EXPANDING.
				Playlist sharedPlaylist = getSharedPlaylist();
				if (sharedPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					Playlist playlist = null;
					// Captured before expanding so the error broadcasts below name the original
					// playlist.
					String playlistId = sharedPlaylist.id;
					// The getStringArray calls below need all four resource ids; 0 is only the
					// default for a missing extra.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty check. With the flag set, savePlaylist then
					// rejects it with ERROR_SAVING.
					boolean saveAfterExpand = ( !"".equals(filename) ) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelRequested)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sharedPlaylist.id);
					}
					else if (sharedPlaylist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// Stored in the field before expanding so onStartCommand can cancel it
							// mid-run.
							playlistExpander = new Playlist.PlaylistExpander(sharedPlaylist.id, sharedPlaylist.name);
							if (playlistExpander != null)
							{
								String files[] = resources.getStringArray(filesResId);
								String titles[] = resources.getStringArray(titlesResId);
								String descriptions[] = resources.getStringArray(descriptionsResId);
								String trackTypes[] = resources.getStringArray(trackTypesResId);
								// Metadata not passed to the constructor is copied over so the
								// expanded playlist keeps it.
								playlistExpander.description = sharedPlaylist.description;
								playlistExpander.artworkUrl = sharedPlaylist.artworkUrl;
								playlistExpander.author = sharedPlaylist.author;
								playlistExpander.language = sharedPlaylist.language;
								playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).toPlaylist();
							}
						}
					}
					// A cancel seen by the expander wins over a playlist it has already produced.
					if ( ( playlistExpander != null ) && ( playlistExpander.isCancelled() ) )
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// The service is notified with the expanded playlist, which becomes shared
						// inside broadcastPlaylistExpanded.
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);
						// Saving comes after the playlist is shared and broadcast, so receivers
						// already have it even if the save then ends in ERROR_SAVING.
						if (saveAfterExpand)
							savePlaylist(playlist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static slot holds; an empty slot ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(sharedPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Handled in onStartCommand()
			}
		}
	}

	/**
	 * The static slot is updated before sending, so receivers that call getSharedPlaylist see the
	 * new playlist.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			setSharedPlaylist(playlist);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Unlike the loaded broadcast, this one carries a status name so receivers learn why no
	 * playlist came back.
	 */
	private void broadcastPlaylistNotLoaded(PlaylistStatus status2, String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status2.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Same order as the expanded broadcast: slot first, then the message with filename and id.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename)
	{
		if (playlist != null)
		{
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			setSharedPlaylist(playlist);
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// Runs on the main thread before the intent is queued, so a cancel reaches the job the
			// worker is busy with instead of waiting behind it.
			if (ACTION_CANCEL.equals(action))
			{
				cancelRequested = true;
				if (playlistStore != null)
				playlistStore.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
				if (playlistExpander != null)
				playlistExpander.cancel();
				stopSelf();
			}
		}
		// The cancel intent is still handed to super here; onHandleIntent has an empty branch for
		// it.
		return(super.onStartCommand(intent, flags, startId));
	}
}
