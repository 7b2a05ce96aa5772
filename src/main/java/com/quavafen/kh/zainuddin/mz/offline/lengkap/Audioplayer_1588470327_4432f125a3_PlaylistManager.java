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

/**
 * An [android.app.IntentService] subclass that loads, expands and saves playlists
 * off the main thread.
 */
public class Audioplayer_1588470327_4432f125a3_PlaylistManager extends IntentService {
    /**
     * Indicates the status of the most recent or currently ongoing playlist-related
     * operation.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Created in onCreate; every broadcast in this class goes through it, so nothing may be sent
     * before onCreate has run.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced on every load and save, so a cancel only reaches the most recently created loader.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by onStartCommand on the main thread and read by the worker thread in onHandleIntent,
     * hence volatile. Once set it stays set for the life of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives this service instance and is shared with the static getters
     * and setters. It is written from the worker thread without synchronization.
     */
    private static Playlist loadedPlaylist;

    private static final String CLASS = "com.quavafen.kh.zainuddin.mz.offline.lengkap.Audioplayer_1588470327_4432f125a3.";
    private static final String ACTION_PREFIX = CLASS + "PlaylistManager.action.";
    private static final String LOAD_ACTION = ACTION_PREFIX + "LOAD";
    private static final String SAVE_ACTION = ACTION_PREFIX + "SAVE";
    private static final String EXPAND_ACTION = ACTION_PREFIX + "EXPAND";
    private static final String CANCEL_ACTION = ACTION_PREFIX + "CANCEL";
    private static final String EXTRA_PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String BROADCAST_PREFIX = CLASS + "PlaylistManager.broadcast.";
    private static final String PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ERROR = BROADCAST_PREFIX + "ERROR";

    // Maximum number of days old before a cached playlist is considered stale.
    private static final int MAX_AGE_DAYS = 1;

    /**
     * Differs from ACTION_PREFIX and BROADCAST_PREFIX: it ends at "PlaylistManager." and so covers
     * both the actions and the broadcasts.
     */
    public static String getActionPrefix() {
        return CLASS + "PlaylistManager.";
    }

    /**
     * Creates the PlaylistManager instance.
     */
    public Audioplayer_1588470327_4432f125a3_PlaylistManager() {
        // IntentService uses this name for its worker thread; intents are handled one at a time on
        // that thread.
        super(Audioplayer_1588470327_4432f125a3_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates the Intent used to start a playlist load operation.
     * @param context Parent context
     * @param filename Filename of the playlist to load
     * @return The Intent instance.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1588470327_4432f125a3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist. The one-day default in
        // onHandleIntent therefore applies only to load intents built without this extra.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns the currently loaded playlist.
     * @return A [com.quavafen.kh.zainuddin.mz.offline.lengkap.Playlist] instance, or null if no playlist
     * is loaded.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Returns the status of the most recent or ongoing playlist operation, as a
     * [com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistStatus] value.
     * @param context Parent context
     * @return The status of the most recent or ongoing playlist operation, as a
     *         [com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistStatus] value.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must use the same preferences name and key as saveStatus, or the status read here falls
        // out of step with the one written there.
        final SharedPreferences pref = context.getSharedPreferences(CLASS + "PlaylistManager", 0);
        if (pref != null) {
            if (pref.contains("STATUS")) {
                // valueOf throws IllegalArgumentException if the stored string no longer names a
                // PlaylistStatus constant, for example after a constant is renamed.
                status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Indicates whether a playlist is currently being expanded.
     * @param context Parent context
     * @return true if a playlist is currently being expanded.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates whether a playlist is currently being loaded or expanded.
     * @param context Parent context
     * @return true if a playlist is currently being loaded or expanded.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates whether a playlist is currently being saved or expanded.
     * @param context Parent context
     * @return true if a playlist is currently being saved or expanded.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static void setLoadedPlaylist(final Playlist list) {
        loadedPlaylist = list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called when the service is being destroyed.
     *
     * Cancels an ongoing load (unless a save is in progress) and an ongoing expansion.
     */
    @Override
    public void onDestroy() {
        // A loader that is currently saving is left running, so a save in progress is not cut
        // short when the service is destroyed.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null
                    && (playlistLoader.isRunning() || playlistLoader.isPending())) {
                playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isRunning() ||
                playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles intents for playlist-related operations.
     * @param intent Intent to be handled.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action)) {
                // LOADING is persisted before any work starts, so isLoadingOrExpanding can report
                // it from other components while the load runs.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        MAX_AGE_DAYS * 24L * 60L * 60L * 1000L);
                Playlist playlist = null;

                // Verify that the filename specified to load isn't invalid
				if (filename == null || "".equals(filename)) {
					// Invalid filename
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

				} else {
					playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Any cancel flag, whether on the service, the loader or the expander, turns
					// the result into CANCELLED_LOADING, even when a playlist was read.
					if (!cancelled && !(playlistLoader != null && playlistLoader.isCancelled()) && !(playlistExpander != null && playlistExpander.isCancelled())) {
						if (playlist != null) {
							// If successfully loaded, broadcast
							if (playlist != null) {
								final Intent msgIntent = new Intent();
								msgIntent.setAction(PLAYLIST_LOADED);
								msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only on a successful,
								// uncancelled load.
								loadedPlaylist = playlist;
								msgIntent.putExtra(EXTRA_FILENAME, filename);
								msgIntent.putExtra(EXTRA_PLAYLIST_ID,
										playlist.id);
								broadcastManager.sendBroadcast(msgIntent);
							}
						} else {
							// Playlist was not loaded
							final Intent msgIntent = new Intent();
							msgIntent.setAction(PLAYLIST_NOT_LOADED);
							msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// status here is whatever loadPlaylist last set, such as STALE or
							// NOT_FOUND, so receivers can tell why nothing was loaded.
							msgIntent.putExtra(EXTRA_STATUS, status.name());
							msgIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(msgIntent);
						}

					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}

            } else if (EXPAND_ACTION.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Taken once into a local, so a concurrent setLoadedPlaylist cannot change which
                // playlist is expanded partway through.
                final Playlist currPlaylist = loadedPlaylist;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                boolean savePlaylist = false;
                String filename = null;
                String playlistId = null;
                Playlist expandedPlaylist = null;

                if (currPlaylist == null) {
                    // No playlist is loaded, nothing to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistId = currPlaylist.id;
                    // Missing resource-ID extras default to 0, and getStringArray(0) throws
                    // Resources.NotFoundException.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, but savePlaylist rejects it later with
                    // ERROR_SAVING.
                    savePlaylist = (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currPlaylist.id);
                    } else if (currPlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            playlistExpander = new Playlist.PlaylistExpander(currPlaylist.id,
                                    currPlaylist.title);
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlistExpander.description = currPlaylist.description;
                                playlistExpander.link = currPlaylist.link;
                                playlistExpander.imageUrl = currPlaylist.imageUrl;
                                playlistExpander.author = currPlaylist.author;
                                expandedPlaylist = playlistExpander.addTracks(files, titles,
                                        descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Tested before the result, so a cancel that arrives after build() still
                    // reports CANCELLED_EXPANDING. playlistExpander may also be left over from an
                    // earlier intent.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // The expansion was cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Pass the playlist on to the AudioService
                        AudioService.updatePlaylist(expandedPlaylist);

                        // If successfully expanded, broadcast
                        if (expandedPlaylist != null) {
                            final Intent msgIntent = new Intent();
                            msgIntent.setAction(PLAYLIST_EXPANDED);
                            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before the broadcast
                            // is sent, so receivers see it through getLoadedPlaylist.
                            loadedPlaylist = expandedPlaylist;
                            msgIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(msgIntent);
                        }

                        // Save the playlist as desired.
                        if (savePlaylist) {
                            // Runs only after the EXPANDED broadcast, so receivers get
                            // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }

            } else if (SAVE_ACTION.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Save the currently loaded playlist
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));

            } else if (CANCEL_ACTION.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Saves a playlist to a cached file and broadcasts a message indicating the result.
     * @param playlist Playlist to be saved
     * @param filename Filename to save the playlist to.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean success = false;
        // A null or empty filename, or a null playlist, skips the save, and the method reports
        // ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Storing the saver in playlistLoader lets a cancel request and onDestroy see it.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    success = true;
                } catch (final IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        }

        // Exactly one result broadcast is sent per call: PLAYLIST_SAVED on success, or ERROR here.
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

	/**
	 * Loads a playlist from a cached file.
	 * @param filename Filename of the playlist to load
	 * @param maxAgeMillisecs Max age of the file in milliseconds to load.
	 * @return The loaded [com.quavafen.kh.zainuddin.mz.offline.lengkap.Playlist] instance, or null on failure.
	 */
	private Playlist loadPlaylist(final String filename,
			final long maxAgeMillisecs) {
		Playlist playlist = null;

		long ageMillisecs;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before the header is read, so the time spent on I/O is not counted toward
				// the file's age.
				final long currMillis = System.currentTimeMillis();

				// First verify that the file exists and is current
				playlistLoader.readHeader(this, filename);
				if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
					playlist = null;
					if (playlistLoader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					ageMillisecs = currMillis - playlistLoader.timestamp;
					// A timestamp in the future (negative age) also counts as stale. Example:
					// maxAge 86,400,000 and age 90,000,000 gives STALE.
					if (maxAgeMillisecs > 0L
							&& (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only the header has been checked at this point; the body is read only
						// for a fresh file.
						playlist = playlistLoader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// Hand the loaded playlist to the AudioService.
						AudioService.setPlaylist(playlist);
					}
				}
			} catch (final FileNotFoundException e) {
				playlist = null;
				// A missing file is reported as NOT_FOUND, separately from other I/O errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

    /**
     * Sets the current status value.
     * @param value Status value to be saved
     */
    private void setStatus(final PlaylistStatus value) {
        status = value;
        // Both the field and the preferences are updated, so this instance and the static
        // getStatus readers agree.
        saveStatus("STATUS", value);
    }

    /**
     * Saves a status value to SharedPreferences.
     * @param key Key of the value to be saved
     * @param value Value to be saved
     */
    private void saveStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences pref = getSharedPreferences(CLASS + "PlaylistManager", 0);
        if (pref != null) {
            final SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so the status is on disk before the matching
                // broadcast is sent.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error message.
     * @param filename Filename of the currently loading playlist file, or null.
     * @param playlistId ID of the playlist being expanded, or null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers read the reason from the status, so setStatus must be called before this
        // method.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts a message following the successful saving of a playlist.
     * @param filename Filename of the saved playlist file
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
            final int startId) {
        // Runs on the main thread before the intent is queued. This is what lets a cancel
        // interrupt work already running on the worker thread.
        if (intent != null && CANCEL_ACTION.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // stopSelf leads to onDestroy, which may also cancel the loader and expander.
            stopSelf();
        }

        // The cancel intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
