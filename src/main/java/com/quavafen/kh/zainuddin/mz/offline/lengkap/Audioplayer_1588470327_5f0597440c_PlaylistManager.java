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

public class Audioplayer_1588470327_5f0597440c_PlaylistManager extends IntentService
{
	//This is how a status update is broadcast out to
	//other parts of the app.  A filename extra
	//will be passed to any intents that use this.
	static final String BROADCAST_PLAYLIST_LOADED = 
	getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	//This is broadcast when the playlist fails to load.
	//A filename extra will be passed to any intents that
	//use this.
	static final String BROADCAST_PLAYLIST_NOT_LOADED = 
	getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	//This is broadcast when the playlist has completed successfully
	//saved to disk.
	//A filename extra will be passed to any intents that
	//use this.
	static final String BROADCAST_PLAYLIST_SAVED = 
	getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	//This is broadcast when there is an error.
	//A filename and/or playlist ID extra will be
	//passed to any intents that use this.
	static final String BROADCAST_ERROR = getActionPrefix() +
	"broadcast.ERROR";

	//This is how a request to load the playlist is made
	static final String ACTION_LOAD =
	getActionPrefix() + "action.LOAD";
	//This is how a request to cancel playlist load/ expand is made
	private static final String ACTION_CANCEL =
	getActionPrefix() + "action.CANCEL";
	//This is how a request to expand the currently loaded
	//playlist is made
	static final String ACTION_EXPAND =
	getActionPrefix() + "action.EXPAND";
	//This is how a request to save the currently loaded
	//playlist is made
	static final String ACTION_SAVE =
	getActionPrefix() + "action.SAVE";

	//Filename is needed when loading the 
	//playlist and various other situations.
	//In addition, it is added to the BROADCAST_PLAYLIST_LOADED
	//intent when the playlist is first loaded.
	static final String EXTRA_FILENAME =
	"com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME";
	//Playlist ID should be used for any necessary
	//operations on a particular playlist.
	//In addition, it is added to the BROADCAST_PLAYLIST_LOADED
	//intent when the playlist is first loaded.	
	static final String EXTRA_PLAYLIST_ID =
	"com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID";
	//This will be added to the BROADCAST_ERROR
	//intents.  It can be checked for specific error
	//types.
	static final String EXTRA_STATUS =
	"com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS";
	//This is how the maximum age of the loaded
	//playlist file is passed as an intent
	//extra.  The default is 24 hours.
	private static final String EXTRA_MAX_AGE_MILLISECS =
	"com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";

	//Indicates whether the playlist should be saved
	//after expanding.
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
	"com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	//These are the resource IDs for the resources
	//used to expand a dynamic playlist
	//They are Integer extras.
	private static final String EXTRA_FILES_RES_ID =
	"com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * Each of these names a string-array resource read in ACTION_EXPAND; a missing extra defaults
	 * to 0, which is not a valid resource ID.
	 */
	private static final String EXTRA_TITLES_RES_ID =
	"com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
	"com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
	"com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	//This is the currently loaded or expanded playlist.
	static private Playlist currentPlaylist;


	//Default maximum amount of age the loaded playlist may be
	private static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24;
	//Used to send the broadcasts within the app.
	private LocalBroadcastManager broadcastManager;
	//This is how the status of the playlist manager gets saved.
	private static final String PLAYLIST_MANAGER_PREFERENCES =
	"com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_5f0597440c.PlaylistManager";
	/**
	 * Key under which the latest PlaylistStatus name is stored; readStatus parses it back with
	 * valueOf.
	 */
	private static final String KEY_STATUS = "STATUS";
	/**
	 * Also kept in preferences so the static isLoading/isSaving checks can read state without an
	 * instance.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only from onStartCommand on the main thread and read on the worker thread, hence
	 * volatile.
	 */
	private volatile boolean cancelled;
	//Used to load and save the playlists.
	private volatile Playlist.PlaylistLoader playlistLoader;
	//Used to expand the dynamically generated playlists.
	private volatile Playlist.PlaylistExpander playlistExpander;

	public Audioplayer_1588470327_5f0597440c_PlaylistManager()
	{
		// The name given to IntentService is the name of its worker thread; intents are handled
		// one at a time on it.
		super(Audioplayer_1588470327_5f0597440c_PlaylistManager.class.getSimpleName());
	}
	//Creates and returns a load intent based on the
	//specified parameters.
	static Intent createLoadIntent(Context context,
			String filename)
			{
		// Targets this service explicitly, so the action string only selects the branch in
		// onHandleIntent.
		Intent result = new Intent(ACTION_LOAD, null,
				context,
				Audioplayer_1588470327_5f0597440c_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		//No maximum age, so the file is never treated as stale.
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return(result);
			}
	/**
	 * Returns the playlist only if loading succeeded and the file is young enough; otherwise null
	 * with status set to STALE, NOT_FOUND or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename,
			long maxAge)
			{
		Playlist result = null;
		//This is used to load the playlist.
		playlistLoader = new Playlist.PlaylistLoader();
		if(playlistLoader != null)
		{
			try
			{
				// Taken before load() so the time spent loading does not count toward the file's
				// age.
				long currentTime =
						System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if(!playlistLoader.isCancelled() &&
						!playlistLoader.hasFailed())
				{
					long playlistLoadAge =
							currentTime -
							playlistLoader.timestamp;
					// A maxAge of 0 or less disables the age check. A negative age (timestamp in
					// the future) counts as stale. Example: timestamp 1000, now 90000000, maxAge
					// 86400000 gives age 89999000, which is stale.
					if(maxAge <= 0 ||
							(playlistLoadAge >= 0 &&
							playlistLoadAge <=
							maxAge))
					{
						result = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						//Tell AudioService that the playlist has
						//just been loaded.
						AudioService.playlistLoaded(result);
					}
					else 
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if(!playlistLoader.isCancelled())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return(result);
			}
	/**
	 * Returns UNKNOWN when nothing is stored; an unrecognised stored name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = 
				context.getSharedPreferences(
						PLAYLIST_MANAGER_PREFERENCES,
				Context.MODE_PRIVATE);
		if(preferences != null &&
				preferences.contains(KEY_STATUS))
		{
			String statusValue = preferences.getString(KEY_STATUS,
					PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(statusValue);
		}
		return(result);
	}
	//Prefix of the actions and broadcasts of this service.
	public static String getActionPrefix()
	{
		// Ends with a dot so the suffixes like "action.LOAD" join directly.
		return("com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_5f0597440c.PlaylistManager.");
	}
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
	 * broadcast. An IOException falls through to the same ending.
	 */
	private void savePlaylist(Playlist playlist,
			String filename)
			{
		if(playlist != null && filename != null &&
				!"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistLoader =
					new Playlist.PlaylistLoader(playlist);
			if(playlistLoader == null)
			{
				return;
			}
			try
			{
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch(IOException e1)
			{
				e1.printStackTrace();
			}
		}
		// Reached only on failure; the success path returns early after broadcasting SAVED.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
			}
	/**
	 * Every status change is written to preferences synchronously via commit, so readers from
	 * other components see it at once.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}
	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	private void saveStatus(String preferenceKey,
			PlaylistStatus status)
			{
		//This changes the state of the playlist manager.
		//The new state is saved in a shared preference
		SharedPreferences playlistManagerPreferences = 
				getSharedPreferences(
						PLAYLIST_MANAGER_PREFERENCES,
				MODE_PRIVATE);
		if(playlistManagerPreferences != null)
		{
			SharedPreferences.Editor playlistManagerPreferencesEditor =
					playlistManagerPreferences.edit();
			if(playlistManagerPreferencesEditor != null)
			{
				playlistManagerPreferencesEditor.putString(
						preferenceKey,
						status.name());
				playlistManagerPreferencesEditor.commit();
			}
		}
			}
	private void broadcastError(String filename,
			String playlistID)
			{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the field, so setStatus must run before this call for the error to carry the right
		// status.
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);	
		}
		if(playlistID != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);	
		}
		broadcastManager.sendBroadcast(intent);
			}
	static Playlist getCurrentPlaylist()
	{
		return(currentPlaylist);
	}
	static boolean isExpanding(ContextWrapper context)
	{
		return(readStatus(context) ==
				PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = readStatus(context);
		return(playlistStatus ==
				PlaylistStatus.LOADING ||
				playlistStatus ==
				PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = readStatus(context);
		return(playlistStatus == PlaylistStatus.SAVING ||
				playlistStatus == PlaylistStatus.EXPANDING);
	}
	/**
	 * broadcastManager is only set here; the broadcast helpers depend on onCreate having run.
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	@Override
	public void onDestroy() 
	{
		//Cancel loading the playlist file
		//if the playlist manager is being destroyed.
		//But do not cancel the save.
		if(status != PlaylistStatus.SAVING &&
				playlistLoader != null &&
				(playlistLoader.isRunning() ||
				playlistLoader.isStarting()))
		{
			playlistLoader.cancelReason =
					Playlist.PlaylistLoader.CancelReason.CANCELLED;
		}
		//Destroy the playlist expander
		//if the playlist is in the process
		//of expanding or in the process 
		//of being cancelled.
		if(playlistExpander != null && 
				(playlistExpander.isExpanding() ||
						playlistExpander.isCancelling()))
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if(intent != null)
		{
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) 
			{
				// LOADING is recorded before the filename is checked, so even a bad request
				// briefly shows as loading.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra means the 24-hour default; createLoadIntent passes 0, which
				// disables the age check.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE);
				if(filename != null && !"".equals(filename))
				{
					Playlist loadedPlaylist = loadPlaylist(filename,
							maxAgeMillis);
					//Cancelled while loading
					if(cancelled || 
							(playlistLoader != null &&
							playlistLoader.isCancelled()) ||
							(playlistExpander != null &&
							playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if(loadedPlaylist != null)
					{
						setPlaylistLoaded(filename, loadedPlaylist);
					}
					else
					{
						// Sent for STALE, NOT_FOUND, ERROR_LOADING and a silently failed loader;
						// EXTRA_STATUS tells which.
						Intent result = new Intent();
						result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						result.putExtra(EXTRA_STATUS,
								status.name());
						result.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(result);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				String playlistID = null;
				Playlist loadedPlaylist = null;
				Playlist expandedPlaylist = null;
				
				loadedPlaylist = currentPlaylist;
				if(loadedPlaylist != null)
				{
					playlistID = loadedPlaylist.id;
					//The resource ID of the file name strings.
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					//The resource ID of the track title strings.
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					//The resource ID of the description strings.
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					//The resource ID of the track type strings.
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test and is then rejected by savePlaylist as an
					// error.
					boolean saveAfterExpanding =
							(!"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// The cancelled flag is never reset, so after a cancel every later expand on
					// this instance ends here.
					if(cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
					}
					else if(loadedPlaylist != null)
					{
						Resources resources = getResources();
						if(resources != null)
						{
							playlistExpander = new Playlist.PlaylistExpander(loadedPlaylist.id,
									loadedPlaylist.title);
							if(playlistExpander != null)
							{
								// Each getStringArray throws Resources.NotFoundException if its ID
								// extra was missing (0).
								String[] fileNames = resources.getStringArray(filesResID); 
								String[] titles = resources.getStringArray(titlesResID);
								String[] descriptions = resources.getStringArray(descriptionsResID);
								String[] trackTypes = resources.getStringArray(trackTypesResID);
								Playlist.PlaylistExpander expander = playlistExpander;
								expander.folderId = loadedPlaylist.folderId;
								expander.subject = loadedPlaylist.subject;
								expander.student = loadedPlaylist.student;
								expander.level = loadedPlaylist.level;
								expandedPlaylist = expander
										.setTracks(fileNames, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Checked before the result so a cancel during build() is reported as
					// cancelled, not as expanded.
					if(playlistExpander != null &&
							playlistExpander.isCancelled())
					{
						//It was cancelled, return now.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if(expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						//Tell AudioService the playlist expanded
						//successfully.
						AudioService.playlistExpanded(
								expandedPlaylist);
						//Set the playlist as the currently loaded playlist
						//before sending out a broadcast message.
						setPlaylistExpanded(expandedPlaylist);
						//Save according to what user wants.
						if(saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if(ACTION_SAVE.equals(action)) 
			{
				// Set before savePlaylist so isSavingOrExpanding is true even while the arguments
				// are checked.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if(ACTION_CANCEL.equals(action))
			{
				//Do not put a status on this action.
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Runs on the main thread before queueing, so a cancel takes effect while another intent
		// is still being handled.
		if(intent != null)
		{
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action))
			{
				cancelled = true;	
				if(playlistLoader != null)
				{
					playlistLoader.cancelReason =
							Playlist.PlaylistLoader.CancelReason.CANCELLED;
				}
				if(playlistExpander != null)
				{
					playlistExpander.cancel();	
				}
				// Stopping the service leads to onDestroy, which cancels any loader or expander
				// still running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	private void setPlaylistLoaded(String filename,
			Playlist playlist)
			{
		if(playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending so receivers reading getCurrentPlaylist see the new playlist.
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID,
					playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
			}
	private void setPlaylistExpanded(Playlist playlist)
	{
		if(playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID,
					playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	//This is broadcast when the playlist has been expanded.
	//A playlist ID extra will be passed to any intents that
	//use this.
	static final String BROADCAST_PLAYLIST_EXPANDED = 
	getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
}
