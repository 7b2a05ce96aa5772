/*
 * Drives an audio player screen. It loads a saved playlist through the playlist manager service,
 * or builds one from bundled resource arrays when none loads, and shows it in a list. Play, pause,
 * stop, skip and seek requests go to the bound AudioService. Playlist and player updates arrive as
 * local broadcasts handled in onBroadcast, and the player controls are refreshed only while the
 * service is playing this same playlist. For track info, showing a progress dialog starts a loader
 * chosen by track type, and the loader callbacks fill the shared info fields before showing the
 * info dialog.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/*
	Skrin pemain audio: senarai trek yang dibundel (assets), kawalan pemain, ulang dan shuffle, dan dialog
	maklumat trek. Playlist dimuat dan disimpan melalui Audioplayer_1588470327_21209a1936_PlaylistManager.
 */
public class Audioplayer_1588470327_21209a1936 extends AndromoActivity implements View.OnClickListener,
		EpisodeListeners.OnEpisodeClickListener, EpisodeListeners.OnEpisodeContextMenuListener {

	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG_ID = 3;
	/**
	 * Sent with every player intent and also set on the service directly in sendToPlayer.
	 */
	private static final int PLAYER_TYPE = 1;
	private static final String PLAYLIST_FILE = "Audioplayer_1588470327_21209a1936_playlist.json";
	private static final String PREFIX = "com.quavafen.kh.zainuddin.mz.offline.lengkap.";

	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	// maklumat trek untuk dialog maklumat trek
	String infoTitle = "";
	String infoArtist = "";
	String infoAlbum = "";
	String infoGenre = "";
	String infoComment = "";
	String infoDescription = "";
	/**
	 * Tells prepareTrackInfoDialog whether the info fields hold a finished result; onPrepareDialog
	 * clears it at the start of each request.
	 */
	boolean trackInfoAvailable;
	String trackInfoError;

	/**
	 * Inflated once and reused, so the info dialog shows whatever updateTrackInfo last wrote into
	 * this view.
	 */
	private View trackInfoView;
	/**
	 * Track chosen from the context menu, read by onPrepareDialog; cancelTrackInfoRequest clears
	 * it so a re-prepared progress dialog does not start a second request.
	 */
	private AudioItem pendingTrack;
	/**
	 * The running loader, kept so it can be cancelled when a result arrives or the activity is
	 * destroyed.
	 */
	private FetchTask<?, ?> trackInfoRequest;
	/**
	 * Queues the error and fallback runnables so they run after onPrepareDialog returns rather
	 * than inside it.
	 */
	private final Handler handler = new Handler();

	private Playlist playlist;
	private AudioService audioService;
	private boolean serviceBound;
	private RecyclerView recyclerView;
	private SeekBar seekBar;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Registered in onStart and unregistered in onStop, so broadcasts are handled only while the
	 * screen is visible.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive (final Context context, final Intent intent) {
			onBroadcast (intent);
		}
	};

	private final ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected (final ComponentName name, final IBinder binder) {
			// If the binder's reference yields null, the screen treats the service as unbound.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = (audioService != null);
			// pemain yang sedang memainkan playlist ini berkongsi satu playlist dengan skrin ini
			if (serviceBound && (playlist != null) && playlist.isSamePlaylist (audioService.getPlaylist())) {
				// Adopting the service's own playlist instance makes shuffle, repeat and index
				// changes made here act on the object the player uses.
				playlist = audioService.getPlaylist();
				updateAdapter();
			}
		}

		@Override
		public void onServiceDisconnected (final ComponentName name) {
			serviceBound = false;
		}
	};

	@Override
	protected void setContentView() {
		setContentView (R.layout.audio_main);
	}

	@Override
	public void onCreate (final Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance (this);
		setToolbarTitle (R.string.Audioplayer_1588470327_21209a1936_activity_title);

		recyclerView = (RecyclerView) findViewById (R.id.recycler);
		recyclerView.setLayoutManager (new LinearLayoutManager (this));
		seekBar = (SeekBar) findViewById (R.id.seekbar);
		seekBar.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged (final SeekBar bar, final int progress, final boolean fromUser) {}

			@Override
			public void onStartTrackingTouch (final SeekBar bar) {}

			// Seeks only when the thumb is released, and only if the service is playing this
			// playlist; otherwise dragging moves the bar without touching playback.
			@Override
			public void onStopTrackingTouch (final SeekBar bar) {
				if (isPlayingPlaylist()) {
					audioService.seekTo (bar.getProgress());
				}
			}
		});

		// playlist yang disimpan (trek semasa, ulang, shuffle); trek dari sumber jika tiada
		startService (Audioplayer_1588470327_21209a1936_PlaylistManager.createLoadIntent (this, PLAYLIST_FILE));
		// Hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
		AdManager.loadBanner (this, (LinearLayout) findViewById (R.id.contentAdLayout));
	} //end onCreate

	@Override
	public void onStart() {
		super.onStart();
		final IntentFilter filter = new IntentFilter();
		for (final String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED"}) {
			// The manager's load results use its own prefix, while player events use PREFIX.
			filter.addAction (Audioplayer_1588470327_21209a1936_PlaylistManager.getActionPrefix() + "broadcast." + action);
		}
		for (final String action : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
			filter.addAction (PREFIX + "broadcast." + action);
		}
		filter.addCategory (Intent.CATEGORY_DEFAULT);
		broadcastManager.registerReceiver (receiver, filter);

		final Intent intent = new Intent (PREFIX + "audio.action.START", null, this, AudioService.class);
		intent.putExtra (PREFIX + "extra.PLAYER_TYPE", PLAYER_TYPE);
		// BIND_AUTO_CREATE creates the service if needed; audioService is filled in later by
		// onServiceConnected.
		bindService (intent, audioConnection, Context.BIND_AUTO_CREATE);
	} //end onStart

	@Override
	public void onStop() {
		super.onStop();
		broadcastManager.unregisterReceiver (receiver);
		// Guarded because unbinding a connection that is not bound throws an exception.
		if (serviceBound) {
			unbindService (audioConnection);
			serviceBound = false;
		}
		savePlaylist();
	} //end onStop

	@Override
	public void onDestroy() {
		cancelTrackInfoRequest();
		super.onDestroy();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadBanner (this, (LinearLayout) findViewById (R.id.contentAdLayout));
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray (R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable (this, "material");
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio Player";
	}

	private void savePlaylist() {
		if (playlist != null) {
			// The SAVE intent carries only the file name, so the playlist itself is handed to the
			// manager first.
			Audioplayer_1588470327_21209a1936_PlaylistManager.setCurrentPlaylist (playlist);
			final Intent intent = new Intent (Audioplayer_1588470327_21209a1936_PlaylistManager.getActionPrefix() + "action.SAVE",
				null, this, Audioplayer_1588470327_21209a1936_PlaylistManager.class);
			intent.putExtra (PREFIX + "PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			startService (intent);
		}
	} //end savePlaylist

	private void onBroadcast (final Intent intent) {
		final String action = intent.getAction();
		// Actions are matched by suffix, so the prefix each sender uses does not matter here.
		if (action.endsWith ("PlaylistManager.broadcast.PLAYLIST_LOADED")) {
			playlist = Audioplayer_1588470327_21209a1936_PlaylistManager.getCurrentPlaylist();
			updateAdapter();
		} else if (action.endsWith ("PlaylistManager.broadcast.PLAYLIST_NOT_LOADED")) {
			// No saved playlist: one is built from four parallel resource arrays (files, titles,
			// descriptions, types) and saved straight away.
			final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander (this);
			expander.id = "Audioplayer_1588470327_21209a1936/audio_playlist";
			playlist = expander.fromResources (this,
				R.array.Audioplayer_1588470327_21209a1936_track_files,
				R.array.Audioplayer_1588470327_21209a1936_track_titles,
				R.array.Audioplayer_1588470327_21209a1936_track_descriptions,
				R.array.Audioplayer_1588470327_21209a1936_track_types).build();
			updateAdapter();
			savePlaylist();
		} else if (isPlayingPlaylist()) {
			if (action.endsWith ("broadcast.POSITION_CHANGED")) {
				final int position = intent.getIntExtra (PREFIX + "extra.SEEK_POSITION", 0);
				// The maximum is reset on every update because the duration changes with each
				// track.
				seekBar.setMax (audioService.getDuration());
				seekBar.setProgress (position);
				((TextView) findViewById (R.id.time_current)).setText (TimeFormatter.formatMillis (position));
			} else if (action.endsWith ("broadcast.ERROR")) {
				setTrackTitle (intent.getStringExtra (PREFIX + "extra.ERROR_MESSAGE"));
			} else {
				setTrackTitle (audioService.getNowPlayingText());
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		}
	} //end onBroadcast

	private void updateAdapter() {
		// The first call creates the adapter; later calls swap the new playlist into the existing
		// one.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter (new EpisodeAdapter (this, this, this, playlist, null,
				R.layout.podcast_list_row_podcast_1588470328_50dbcba63f));
		} else {
			((EpisodeAdapter) recyclerView.getAdapter()).setPlaylist (playlist);
		}
	} //end updateAdapter

	private void setTrackTitle (final String text) {
		((TextView) findViewById (R.id.track_title)).setText (text);
	}

	private boolean isPlayingPlaylist() {
		// The service's playlist can belong to another screen, so each player update is checked
		// against it.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist (audioService.getPlaylist());
	}

	private void sendToPlayer (final String action, final int trackIndex) {
		// Does nothing before the service connects. The playlist and player type are set on the
		// service before the intent, so the action applies to this playlist; -1 is passed for
		// actions that do not pick a track.
		if (audioService != null) {
			audioService.setPlaylist (playlist);
			audioService.playerType = PLAYER_TYPE;
			final Intent intent = new Intent (action, null, this, AudioService.class);
			intent.putExtra (PREFIX + "extra.TRACK_INDEX", trackIndex);
			intent.putExtra (PREFIX + "extra.PLAYER_TYPE", PLAYER_TYPE);
			startService (intent);
		}
	} //end sendToPlayer

	@Override
	public void onEpisodeClick (final int trackIndex) {
		// Ignored for an invalid index or before the service connects.
		if ((playlist != null) && playlist.isValidIndex (trackIndex) && (audioService != null)) {
			sendToPlayer (audioService.getPlayAction(), trackIndex);
			Analytics.trackEvent ("Audio Player", "Play", "Audioplayer_1588470327_21209a1936");
		}
	} //end onEpisodeClick

	@Override
	public void onClick (final View view) {
		// Controls do nothing until both the service and a playlist exist.
		if ((audioService == null) || (playlist == null)) {
			return;
		}
		final int id = view.getId();
		if (id == R.id.play) {
			// Paused on this playlist sends -1 so playback resumes where it was; otherwise the
			// current index is used, clamped so -1 (no track yet) becomes track 0.
			sendToPlayer (audioService.getPlayAction(), isPlayingPlaylist() && audioService.isPaused() ? (-1) : (Math.max (playlist.getCurrentIndex(), 0)));
		} else if (id == R.id.pause) {
			sendToPlayer (audioService.getPauseAction(), -1);
		} else if (id == R.id.stop) {
			sendToPlayer (audioService.getStopAction(), -1);
		} else if (id == R.id.prev) {
			sendToPlayer (audioService.getPreviousAction(), -1);
		} else if (id == R.id.next) {
			sendToPlayer (audioService.getNextAction(), -1);
		} else if (id == R.id.indicator_shuffle) {
			// The toast reports the new state: leaving SEQUENTIAL shows shuffle on.
			final boolean shuffle = (playlist.shuffleMode == Playlist.ShuffleMode.SEQUENTIAL);
			playlist.shuffleMode = shuffle ? (Playlist.ShuffleMode.SHUFFLE) : (Playlist.ShuffleMode.SEQUENTIAL);
			Toast.makeText (this, shuffle ? (R.string.audio_shuffle_is_on) : (R.string.audio_shuffle_is_off), Toast.LENGTH_SHORT).show();
		} else if (id == R.id.indicator_repeat) {
			// OFF -> satu trek -> semua trek -> OFF
			final Playlist.RepeatMode[] modes = Playlist.RepeatMode.values();
			// Cycles by ordinal with wrap-around; with three modes, ordinal 2 gives (2+1)%3 = 0.
			// The messages array is indexed by the new ordinal, so its order follows the enum
			// order.
			playlist.repeatMode = modes[(playlist.repeatMode.ordinal() + 1) % modes.length];
			final int[] messages = {R.string.repeat_is_off, R.string.repeating_current_song, R.string.repeating_all_songs};
			Toast.makeText (this, messages[playlist.repeatMode.ordinal()], Toast.LENGTH_SHORT).show();
		}
	} //end onClick

	@Override
	public void onEpisodeContextMenu (final ContextMenu menu, final int trackIndex) {
		final AudioItem item = (playlist != null) ? (playlist.getItem (trackIndex)) : (null);
		if (item != null) {
			menu.setHeaderTitle (item.title);
			// The item id carries the track index, and the group id (15 play, 6 info) tells
			// onContextItemSelected which action was picked.
			menu.add (15, trackIndex, 0, R.string.audio_context_menu_play);
			menu.add (6, trackIndex, 0, R.string.track_info_dialog_title);
		}
	} //end onEpisodeContextMenu

	@Override
	public boolean onContextItemSelected (final MenuItem menuItem) {
		// A missing playlist or unknown index falls back to the default handling.
		final AudioItem item = (playlist != null) ? (playlist.getItem (menuItem.getItemId())) : (null);
		if (item == null) {
			return super.onContextItemSelected (menuItem);
		}
		if (menuItem.getGroupId() == 6) {
			// Showing the progress dialog triggers onPrepareDialog, which reads pendingTrack and
			// starts the request.
			pendingTrack = item;
			showDialog (TRACK_INFO_PROGRESS_DIALOG_ID);
		} else {
			onEpisodeClick (menuItem.getItemId());
		}
		return true;
	} //end onContextItemSelected

	// maklumat siaran langsung dari pemuat maklumat trek
	void onTrackInfoLoaded (final AudioItem item, final TrackInfo info) {
		// The progress dialog and request are cleared first, so pendingTrack is null before the
		// info dialog appears.
		removeDialog (TRACK_INFO_PROGRESS_DIALOG_ID);
		cancelTrackInfoRequest();
		final String lineFeed = System.getProperty ("line.separator");
		// With track title "Radio" and stream title "Song", the dialog shows "Radio", a blank
		// line, then "Song"; an empty stream title leaves the track title alone.
		infoTitle = (info.getTitle().length() > 0) ? (item.title + lineFeed + lineFeed + info.getTitle()) : (item.title);
		infoArtist = "";
		infoAlbum = "";
		infoGenre = "";
		// Stream statistics are packed into the comment row; a nonzero streamStatus reads as
		// online.
		infoComment = getString ((info.streamStatus != 0) ? (R.string.metadata_status_online) : (R.string.metadata_status_offline)) + lineFeed
			+ getString (R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineFeed
			+ getString (R.string.metadata_peak_listeners, info.peakListeners) + lineFeed
			+ getString (R.string.metadata_max_listeners, info.maxListeners) + lineFeed
			+ getString (R.string.metadata_bitrate, info.bitrate);
		infoDescription = item.description;
		// Fills the view if it already exists; prepareTrackInfoDialog then inflates it if needed
		// and fills it again now that the flag is set.
		updateTrackInfo();
		trackInfoAvailable = true;
		prepareTrackInfoDialog();
		showDialog (TRACK_INFO_DIALOG_ID);
	} //end onTrackInfoLoaded

	void cancelTrackInfoRequest() {
		if (trackInfoRequest != null) {
			trackInfoRequest.cancel (true);
			trackInfoRequest = null;
		}
		pendingTrack = null;
	} //end cancelTrackInfoRequest

	// pandangan dialog maklumat trek, diisi jika maklumat sudah ada
	void prepareTrackInfoDialog() {
		if (trackInfoView == null) {
			trackInfoView = LayoutInflater.from (this).inflate (R.layout.audio_track_info, null);
		}
		if (trackInfoAvailable) {
			updateTrackInfo();
		}
	} //end prepareTrackInfoDialog

	void updateTrackInfo() {
		// Until the view is inflated, the fields are only stored; prepareTrackInfoDialog applies
		// them once the view exists.
		if (trackInfoView == null) {
			return;
		}
		((TextView) trackInfoView.findViewById (R.id.title_text)).setText (
			(infoTitle.length() > 0) ? (infoTitle) : (getString (R.string.track_has_no_title)));
		showInfoRow (R.id.artist_heading, R.id.artist_line, R.id.artist_text, infoArtist);
		showInfoRow (R.id.album_heading, R.id.album_line, R.id.album_text, infoAlbum);
		showInfoRow (R.id.genre_heading, R.id.genre_line, R.id.genre_text, infoGenre);
		showInfoRow (R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, infoComment);
		showInfoRow (R.id.description_heading, R.id.description_line, R.id.description_text, infoDescription);
	} //end updateTrackInfo

	private void showInfoRow (final int headingId, final int lineId, final int textId, final String value) {
		// A null or empty value hides the heading, separator and text together; for example, the
		// empty comment set for non-stream tracks hides the stream row.
		final int visibility = ((value != null) && (value.length() > 0)) ? (View.VISIBLE) : (View.GONE);
		trackInfoView.findViewById (headingId).setVisibility (visibility);
		trackInfoView.findViewById (lineId).setVisibility (visibility);
		((TextView) trackInfoView.findViewById (textId)).setText (value);
		trackInfoView.findViewById (textId).setVisibility (visibility);
	} //end showInfoRow

	@Override
	protected Dialog onCreateDialog (final int id) {
		// Activity-managed dialogs are created once and then reused, so later showings display
		// this same shared view with its content updated in place.
		if (id == TRACK_INFO_DIALOG_ID) {
			prepareTrackInfoDialog();
			return new AlertDialog.Builder (this)
				.setTitle (R.string.track_info_dialog_title)
				.setView (trackInfoView)
				.setPositiveButton (android.R.string.ok, null)
				.create();
		}
		if (id == TRACK_INFO_PROGRESS_DIALOG_ID) {
			// Indeterminate because the loaders report no progress; each outcome removes it with
			// removeDialog.
			final ProgressDialog progressDialog = new ProgressDialog (this);
			progressDialog.setMessage (getString (R.string.getting_track_info));
			progressDialog.setIndeterminate (true);
			return progressDialog;
		}
		return super.onCreateDialog (id);
	} //end onCreateDialog

	// dialog kemajuan memulakan permintaan maklumat trek untuk pendingTrack
	@Override
	protected void onPrepareDialog (final int id, final Dialog dialog) {
		super.onPrepareDialog (id, dialog);
		// Only the progress dialog with a pending track starts a request.
		if ((id != TRACK_INFO_PROGRESS_DIALOG_ID) || (pendingTrack == null)) {
			return;
		}
		final AudioItem item = pendingTrack;
		// Results from an earlier request are discarded before the new one starts.
		trackInfoAvailable = false;
		trackInfoError = null;
		// Live streams go through ArtworkLoader to onTrackInfoLoaded; bundled assets are read
		// through a file descriptor; other tracks use RemoteInfoLoader. Assets and other tracks
		// both report through TrackMetadataListener.
		if (item.type.isLiveStream()) {
			final ArtworkLoader loader = new ArtworkLoader (new TrackInfoDownloadListener (this, item)) {
				@Override
				protected void onPostExecute (final TrackInfo info) {
					super.onPostExecute (info);
					// Null info means no stream data; the posted runnable closes the progress
					// dialog and shows a toast, and no info dialog appears.
					if (info == null) {
						handler.post (new TrackInfoErrorRunnable (Audioplayer_1588470327_21209a1936.this));
					}
				}
			};
			trackInfoRequest = loader;
			loader.execute (item.uri);
		} else if (item.isAsset()) {
			try {
				// The asset path is resolved against the playlist folder; if it cannot be opened,
				// the dialog shows only the title and description.
				final AssetFileDescriptor fd = getAssets().openFd (item.assetPath (playlist.folder));
				final AssetInfoLoader loader = new AssetInfoLoader (new TrackMetadataListener (this, item));
				trackInfoRequest = loader;
				loader.execute (fd);
			} catch (final IOException e) {
				handler.post (new TrackDialogRunnable (this, item));
			}
		} else {
			final RemoteInfoLoader loader = new RemoteInfoLoader (new TrackMetadataListener (this, item));
			trackInfoRequest = loader;
			loader.execute (item.uri);
		}
	} //end onPrepareDialog
	/**
	 * Passes live-stream info from ArtworkLoader to onTrackInfoLoaded with the track it was
	 * requested for.
	 */
	static final class TrackInfoDownloadListener implements ArtworkLoader.DownloadListener {
		final Audioplayer_1588470327_21209a1936 owner;
		final AudioItem item;

		TrackInfoDownloadListener (Audioplayer_1588470327_21209a1936 owner, AudioItem item) {
			this.owner = owner;
			this.item = item;
		}


		@Override
		public final void onTrackInfo(TrackInfo trackInfo) {
			this.owner.onTrackInfoLoaded(this.item, trackInfo);
		}


		@Override
		public final void onError(String status, int errorCode) {
			// Only format and connection errors record their status in trackInfoError; other codes
			// are not stored here.
			if (errorCode == ArtworkLoader.ERROR_FORMAT || errorCode == ArtworkLoader.ERROR_CONNECTION)
				this.owner.trackInfoError = status;
		}
	}

	/**
	 * Handles metadata for asset and remote tracks. A null result clears artist, album and genre,
	 * and the comment is always emptied so the stream row stays hidden.
	 */
	static final class TrackMetadataListener implements MetadataListener {
		final Audioplayer_1588470327_21209a1936 owner;
		final AudioItem item;

		TrackMetadataListener (Audioplayer_1588470327_21209a1936 owner, AudioItem audioItem) {
			this.owner = owner;
			this.item = audioItem;
		}


		@Override
		public final void onMetadata(TrackMetadata meta) {
			this.owner.removeDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
			this.owner.cancelTrackInfoRequest();
			this.owner.infoTitle = this.item.title;
			if (meta != null) {
				this.owner.infoArtist = meta.artist;
				this.owner.infoAlbum = meta.album;
				this.owner.infoGenre = meta.genre;
			} else {
				this.owner.infoArtist = "";
				this.owner.infoAlbum = "";
				this.owner.infoGenre = "";
			}
			this.owner.infoComment = "";
			this.owner.infoDescription = this.item.description;
			this.owner.updateTrackInfo();
			this.owner.trackInfoAvailable = true;
			this.owner.prepareTrackInfoDialog();
			this.owner.showDialog(TRACK_INFO_DIALOG_ID);
		}
	}

	/**
	 * Fallback when an asset cannot be opened: it shows the dialog with only the track title and
	 * description.
	 */
	static final class TrackDialogRunnable implements Runnable {
		final Audioplayer_1588470327_21209a1936 owner;
		final AudioItem item;

		TrackDialogRunnable (Audioplayer_1588470327_21209a1936 owner, AudioItem audioItem) {
			this.owner = owner;
			this.item = audioItem;
		}


		@Override
		public final void run() {
			this.owner.removeDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
			this.owner.cancelTrackInfoRequest();
			// Inflates the view before the fields are set; the later updateTrackInfo call writes
			// them into it.
			this.owner.prepareTrackInfoDialog();
			this.owner.infoTitle = this.item.title;
			this.owner.infoArtist = "";
			this.owner.infoAlbum = "";
			this.owner.infoGenre = "";
			this.owner.infoComment = "";
			this.owner.infoDescription = this.item.description;
			this.owner.updateTrackInfo();
			this.owner.trackInfoAvailable = true;
			this.owner.showDialog(TRACK_INFO_DIALOG_ID);
		}
	}

	/**
	 * Runs when a live stream returns no info: it closes the progress dialog and reports the
	 * failure in a toast.
	 */
	static final class TrackInfoErrorRunnable implements Runnable {
		final Audioplayer_1588470327_21209a1936 owner;

		TrackInfoErrorRunnable (Audioplayer_1588470327_21209a1936 audioplayer) {
			this.owner = audioplayer;
		}


		@Override
		public final void run() {
			this.owner.removeDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
			Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
} //end Audioplayer_1588470327_21209a1936
