/*
 * Runs playlist load, expand and save requests as an IntentService, handling one intent at a time
 * on its worker thread and reporting each outcome through local broadcasts. Every step records a
 * PlaylistStatus both in a volatile field and in SharedPreferences, so the static status queries
 * can read it from any context without a service instance. A loaded or expanded playlist is kept
 * in the static currentPlaylist and also handed to AudioService. Expand and save both work on
 * whatever currentPlaylist holds, so a load or setCurrentPlaylist normally has to come first.
 * Cancel requests are acted on in onStartCommand on the main thread, which flags the running
 * loader or expander while onHandleIntent is still busy.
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

public class Audioplayer_1588470327_8b0314a956_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names all start with this prefix. The extra keys use a different,
     * shorter prefix that is written out literally at each use, so a new extra must match those
     * literals exactly.
     */
    private static final String ACTION_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_8b0314a956.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
   private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
  /**
   * This broadcast signals an error from this manager.
   */
  private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
  /**
   * This broadcast signals the failure to load the playlist.
   */
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  /**
   * This broadcast signals that the playlist was loaded.
   */
   private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
   /**
    * This broadcast signals that the playlist was expanded.
    */
   private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
   /**
    * This broadcast signals that the playlist was saved.
    */
   private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  /**
   * Static field for {@link #getCurrentPlaylist()}.
   */
  private static Playlist currentPlaylist = null;
  /**
   * The broadcast manager we use to send out broadcasts.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * We have to make sure that when the service is destroyed that the playlist loader
   * cancels its loading.  We have to essentially call cancel on the loader.  We only need to
   * call cancel when the playlist loader is in the process of loading.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;
  /**
   * Same as the {@link #playlistLoader} but for expanding.
   */
  private volatile Playlist.PlaylistExpander playlistExpander;
  /**
   * The status (the last operation) of this manager.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Flag indicating the intent service has been cancelled.
   */
  private volatile boolean cancelled;
  /**
   * Lets callers build action or broadcast names from the same prefix, so that they match the
   * constants here.
   */
  public static String getActionPrefix()
  {
    return ACTION_PREFIX;
  }
  /**
   * Holds the playlist set by the last successful load or expansion, or by setCurrentPlaylist, and
   * is null until one of these happens.
   */
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  /*package*/ static void setCurrentPlaylist(Playlist newPlaylist)
  {
    currentPlaylist = newPlaylist;
  }
  /**
   * Reads the status last written by setStatus from the preferences file (mode 0 is MODE_PRIVATE)
   * and returns UNKNOWN when nothing has been stored yet. valueOf throws if the stored text is not
   * an enum name, so only setStatus should write this key.
   */
  static PlaylistStatus getStatus(ContextWrapper cw)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    SharedPreferences prefs = 
      cw.getSharedPreferences("com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_8b0314a956.PlaylistManager", 0);
    if ((prefs != null) && 
      (prefs.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(prefs
        .getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  static boolean isLoading(ContextWrapper cw)
  {
    PlaylistStatus status = getStatus(cw);
    // EXPANDING counts as loading here, and isSaving counts it as saving too.
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  static boolean isExpanding(ContextWrapper cw)
  {
    return getStatus(cw) == PlaylistStatus.EXPANDING;
  }
  static boolean isSaving(ContextWrapper cw)
  {
    PlaylistStatus status = getStatus(cw);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  /**
   * Builds a LOAD request whose literal action equals ACTION_LOAD. The max age of 0 turns off the
   * age check in loadPlaylist, so a stored playlist of any age is read; without this extra,
   * onHandleIntent would fall back to a limit of one day.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent launchIntent = new Intent("com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_8b0314a956.PlaylistManager.action.LOAD", null, context, 
      Audioplayer_1588470327_8b0314a956_PlaylistManager.class);
    launchIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", filename);
    launchIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return launchIntent;
  }
  private void broadcastPlaylistSaved(String filename)
  {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcast.addCategory("android.intent.category.DEFAULT");
    broadcast.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(broadcast);
  }
  /**
   * Keeps the field and the stored copy in step. commit writes synchronously, so the stored status
   * is already updated when the next broadcast goes out.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    saveStatus("STATUS", status);
  }
  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = 
      getSharedPreferences("com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_8b0314a956.PlaylistManager", 0);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }
  /**
   * Opens the named playlist and reads it only if it is recent enough, recording FRESH, STALE,
   * NOT_FOUND or ERROR_LOADING; only the FRESH path can return a playlist. If the loader reports
   * cancellation after open, no status is set here, and onHandleIntent records CANCELLED_LOADING
   * instead.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    Playlist playlist = null;
    
    // Stored in the field rather than a local, so onStartCommand and onDestroy can mark this
    // loader cancelled while open runs.
    playlistLoader = new Playlist.PlaylistLoader();
    if (playlistLoader != null) {
      try
      {
        // now is taken before open, so time spent opening is not counted in the age.
        long now = System.currentTimeMillis();
        
        playlistLoader.open(this, filename);
        if (!playlistLoader.isCancelled())
        {
          
          if (!playlistLoader.hasError())
          {
            
            // Example: with the default limit of 86400000 ms, a timestamp 3600000 ms before now
            // gives an age of 3600000 and passes. A timestamp 90000000 ms ago, or one later than
            // now (negative age), gives STALE. A limit of 0 or less accepts any age.
            long age = now - playlistLoader.timestamp;
            if ((maxAgeMillisecs <= 0L) || ((age >= 0L) && (age <= maxAgeMillisecs)))
            {
              
              playlist = playlistLoader.readPlaylist(this);
              setStatus(PlaylistStatus.FRESH);
              // AudioService hears about the playlist here, before onHandleIntent updates
              // currentPlaylist and sends the loaded broadcast.
              AudioService.onPlaylistLoaded(playlist);
            }
            else
            {
              setStatus(PlaylistStatus.STALE);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
        }
      } catch (FileNotFoundException ex) {
        // FileNotFoundException is caught ahead of IOException, its superclass, so a missing file
        // gets NOT_FOUND rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ex) {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  /**
   * Sends the generic error broadcast with the current status name, which tells receivers which
   * operation failed. The filename and playlist id extras are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory("android.intent.category.DEFAULT");
    broadcast.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      broadcast.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      broadcast.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(broadcast);
  }
  /**
   * Rejects a null playlist, or a null or empty filename, with ERROR_SAVING before anything is
   * written. Otherwise it wraps the playlist in a new loader held in playlistLoader. It then
   * reports either SAVED with a saved broadcast or ERROR_SAVING with an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist == null) || (filename == null) || (
      "".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    // SAVING is set before writing, so onDestroy leaves this loader uncancelled while the save
    // runs.
    setStatus(PlaylistStatus.SAVING);
    playlistLoader = new Playlist.PlaylistLoader(playlist);
    if (playlistLoader == null) {
      return;
    }
    try {
      playlistLoader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    } catch (IOException ex) {
      ex.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  public Audioplayer_1588470327_8b0314a956_PlaylistManager()
  {
    // The name is given to the IntentService worker thread.
    super("Audioplayer_1588470327_8b0314a956_PlaylistManager");
  }
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Obtained once here, and every broadcast helper relies on it; this holds because onCreate
    // runs before any intent is handled.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Runs on the worker thread, one intent at a time.
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if (ACTION_LOAD.equals(action)) {
      // LOADING is stored before the filename is checked, so status queries report loading even
      // for a request that fails at once.
      setStatus(PlaylistStatus.LOADING);
      
      String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME");
      
      // A missing max-age extra defaults to 86400000 ms (24 hours), while createLoadIntent always
      // supplies 0 instead.
      long maxAgeMillisecs = intent.getLongExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((filename == null) || ("".equals(filename))) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
      // Cancellation wins over any result. The flag from onStartCommand, a cancelled loader, or a
      // cancelled expander still held from an earlier expand request each turn this request into
      // CANCELLED_LOADING.
      if ((cancelled) || ((playlistLoader != null) && (playlistLoader.isCancelled())) || ((playlistExpander != null) && (playlistExpander
        .isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
      }
      else if (playlist != null)
      {
        if (playlist != null) {
          Intent broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
          broadcast.addCategory("android.intent.category.DEFAULT");
          
          // currentPlaylist is replaced before the broadcast is sent, so receivers calling
          // getCurrentPlaylist see the new playlist.
          currentPlaylist = playlist;
          
          broadcast.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", filename);
          broadcast.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID", playlist
            .id);
          broadcastManager.sendBroadcast(broadcast);
        }
      }
      else {
        // The not-loaded broadcast carries the status left by loadPlaylist, such as STALE or
        // NOT_FOUND, so receivers can tell why loading failed.
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory("android.intent.category.DEFAULT");
        
        broadcast.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS", status.name());
        broadcast.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
      }
    }
    else if (ACTION_EXPAND.equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion starts from currentPlaylist. With none loaded, it ends at once with
      // ERROR_EXPANDING and an error broadcast carrying no ids.
      Playlist playlistToExpand = currentPlaylist;
      if (playlistToExpand != null) {
        String playlistId = playlistToExpand.id;
        
        // Each resource id defaults to 0 when absent. The four arrays are read by id below and
        // passed to the expander in this order: files, titles, descriptions, track types.
        int filesResId = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
        
        int descriptionsResId = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        
        int trackTypesResId = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        
        String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME");
        
        boolean saveAfterExpanding = false;
        // Saving after expansion needs the save extra set and a filename other than the empty
        // string. A null filename passes this test, and savePlaylist then rejects it with
        // ERROR_SAVING.
        if ((!"".equals(filename))
          && (intent.getBooleanExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
          saveAfterExpanding = true;
        }
        Playlist playlist = null;
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistToExpand.id);
        }
        else if (playlistToExpand != null) {
          Resources res = getResources();
          if (res != null) {
            // Held in the field so that a cancel request or onDestroy can call cancel on it while
            // expand runs.
            playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
            if (playlistExpander != null) {
              String[] filesArray = res.getStringArray(filesResId);
              String[] titlesArray = res.getStringArray(titlesResId);
              String[] descriptionsArray = res.getStringArray(descriptionsResId);
              String[] trackTypeNamesArray = res.getStringArray(trackTypesResId);
              playlistExpander.description = playlistToExpand.description;
              playlistExpander.copyright = playlistToExpand.copyright;
              playlistExpander.author = playlistToExpand.author;
              playlistExpander.website = playlistToExpand.website;
              
              Playlist.PlaylistExpander expander = playlistExpander.setTrackArrays(filesArray, titlesArray, descriptionsArray, trackTypeNamesArray);
              
              playlist = expander.expand();
            }
          }
        }
        // A cancelled expander overrides any playlist that expand returned.
        if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
        }
        else if (playlist != null) {
          setStatus(PlaylistStatus.EXPANDED);
          // The service is told about the expanded playlist, which currentPlaylist also gets
          // below.
          AudioService.onPlaylistExpanded(playlist);
          if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory("android.intent.category.DEFAULT");
            
            currentPlaylist = playlist;
            
              broadcast.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID", playlist
                  .id);
              broadcastManager.sendBroadcast(broadcast);
          }
          // Saving runs after the expanded broadcast, so the status moves from EXPANDED to SAVING
          // and then to SAVED or ERROR_SAVING.
          if (saveAfterExpanding) {
            savePlaylist(playlist, filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      }
    }
    else if (ACTION_SAVE.equals(action)) {
      // Saves whatever currentPlaylist holds; if none has been set, savePlaylist reports
      // ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      Playlist playlistToSave = currentPlaylist;
      
      String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME");
      savePlaylist(playlistToSave, filename);
    }
    else if (ACTION_CANCEL.equals(action)) {}
  }
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread as soon as an intent arrives, even while
    // onHandleIntent is busy, so cancellation is applied here rather than waiting in the queue.
    // The loader is only given a cancel reason, the expander is told to cancel, and then stopSelf
    // is called.
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
    {
      cancelled = true;
      if (playlistLoader != null) {
        playlistLoader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
      }
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }
      stopSelf();
    }
    // The cancel intent is still passed to the superclass, which queues it for the empty CANCEL
    // branch.
    return super.onStartCommand(intent, flags, startId);
  }
  @Override
  public void onDestroy()
  {
    // A loader that is reading or writing is cancelled unless the status is SAVING, which lets a
    // save in progress finish. An expander that is still running or pending is always cancelled.
    if ((status != PlaylistStatus.SAVING) && 
      (playlistLoader != null) && (
      (playlistLoader.isReading()) || (playlistLoader.isWriting()))) {
      playlistLoader.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
    }
    if ((playlistExpander != null) && ((playlistExpander
      .isRunning()) || (playlistExpander.isPending()))) {
      playlistExpander.cancel();
    }
    super.onDestroy();
  }
}
