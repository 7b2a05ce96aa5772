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
 * Service menguruskan fail-fail senarai main. Bekerja di latar belakang. Boleh dihentikan dengan memanggil {@link
 * android.content.Context#stopService(android.content.Intent)}. IntentService menghentikan sendiri bila ia tidak lagi
 * diperlukan.
 * <p/>
 */
public class Podcast_1588470327_3a8f86022c_PlaylistManager extends IntentService {

    // metadata fail senarai main
    private static Playlist currentPlaylist;
    // broadcast manager
    private LocalBroadcastManager localBroadcaster;
    // status semasa pengurus senarai main
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // pemuat fail senarai main
    private volatile Playlist.PlaylistLoader playlistFile;
    // nilai pilihan pengembangan senarai main & cancellation
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile. It
     * is never reset, so once a CANCEL arrives every later LOAD or EXPAND handled by this instance
     * is reported as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Constructor lalai
     */
    public Podcast_1588470327_3a8f86022c_PlaylistManager() {
        super("Podcast_1588470327_3a8f86022c_PlaylistManager");
    }

    // fungsi statik untuk bina niat fail senarai main

    /**
     * Membina niat untuk memuat naik fail senarai main. {@link android.support.v4.content.LocalBroadcastManager}
     * digunakan untuk menghantar permohonan memuat naik fail senarai main selesai
     *
     * @param context  • Context semasa.
     * @param filename • Nama fail senarai main.
     * @return • {@link android.content.Intent} = PlaylistManager.action.LOAD.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        // The action string must match the prefix-plus-"action.LOAD" check in onHandleIntent, or
        // the intent falls through every branch and does nothing.
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Podcast_1588470327_3a8f86022c_PlaylistManager.class);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", filename);
        // nilai lalai bagi maxAgeMillisecs bernilai 0 bermaksud playlist akan dimuat lagi walau umurnya sudah >= 1 x 24 jam
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    // fungsi untuk memuat senarai main

    /**
     * Memuat naik dan menyahjujuk senarai main.
     *
     * @param filename      • Nama fail senarai main.
     * @param maxAgeMillisecs • Umur maksimum fail senarai main, dalam milisaat.
     * @return • Objek {@link Playlist}. Nilai pulang null bermakna proses memuatnaik tidak berjaya.
     * @see Playlist.PlaylistLoader#load(Context, String)
     * @see Playlist.PlaylistLoader#parse(Context)
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The time is taken before load so that the age is measured against when the
                // request started, not after a slow read.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // if cancelled or failed while loading then return null
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    if (!playlistFile.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }
                // lulus fail senarai main yang tidak lebih lama daripada nilai maxAgeMillisecs
                long ageMillisecs = now - playlistFile.timestamp;
                // A maxAgeMillisecs of 0 or less turns the age check off, so buildLoadIntent's 0
                // always accepts the file whatever its age.
                if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                    // fail senarai main terlalu lama
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // Parsing happens only after the cancel, failure and age checks have passed; every
                // early return leaves the result null.
                playlist = playlistFile.parse(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                // A missing file gets its own NOT_FOUND status, separate from other IOExceptions,
                // so receivers can tell the two apart.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Baca status pengurus senarai main.
     *
     * @param context • Konteks semasa.
     * @return • Status senarai main.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences name and the "STATUS" key must match writeStatus, because readStatus is
        // static and reads from another component's context.
        SharedPreferences prefs = context.getSharedPreferences("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored name no longer matches an enum
            // constant, for example after a constant is renamed.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Gunakan prefix ini untuk menentukan jenis-jenis tindakan yang akan dihantar kepada pengurus senarai main.
     *
     * @return • Prefix tindakan.
     */
    public static String getActionPrefix() {
        return "com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager.";
    }

    /**
     * Menetapkan metadata senarai main.
     *
     * @param playlist • Senarai main.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Simpan metadata senarai main ke dalam fail. Pastikan Playlist.PlaylistExpander.expandPlaylist(...) telah
     * dipanggil dahulu.
     *
     * @param playlist • Senarai main.
     * @param filename • Nama fail senarai main.
     * @see Playlist.PlaylistExpander#expandPlaylist(String[], String[], String[], String[])
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Null or empty input is reported as ERROR_SAVING and broadcast at once, without touching
        // the file.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);

        playlistFile = new Playlist.PlaylistLoader(playlist);
        if (playlistFile == null) {
            return;
        }

        try {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Set status pengurus senarai main.
     *
     * @param status • Status senarai main.
     * @see #status
     * @see #writeStatus(String, PlaylistStatus)
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Every status change is persisted synchronously through commit, so the static is...
        // checks in other components see it on their next read.
        writeStatus("STATUS", this.status);
    }

    /**
     * Siarkan status fail senarai main yang sudah disimpan.
     *
     * @param filename • Nama fail senarai main.
     * @see android.support.v4.content.LocalBroadcastManager
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", filename);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Update status ke dalam shared preferences.
     *
     * @param key   • Kunci.
     * @param value • Status.
     * @see #setStatus(PlaylistStatus)
     */
    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences("com.quavafen.kh.zainuddin.mz.offline.lengkap.Podcast_1588470327_3a8f86022c.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Worker untuk menyiarkan status ralat kepada penerima broadcast.
     *
     * @param filename   • Nama fail senarai main yang disimpan. Nilai 'null' bermakna proses belum simpan fail senarai
     *                   main.
     * @param playlistId • ID senarai main. Nilai 'null' bermakna proses pengembangan belum dimulakan.
     * @see #onHandleIntent(Intent)
     * @see android.support.v4.content.LocalBroadcastManager
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The extra carries the status set just before this call, so setStatus must always come
        // before broadcastError.
        intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Mengembalikan metadata senarai main.
     *
     * @return • Senarai main.
     * @see #currentPlaylist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // status pengurus senarai main

    /**
     * Periksa jika status pengurus senarai main iaitu 'EXPANDING'.
     *
     * @param context • Konteks semasa.
     * @return • True jika ya. Sebaliknya False.
     * @see #readStatus(ContextWrapper)
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Periksa jika status pengurus senarai main iaitu 'LOADING' ataupun 'EXPANDING'.
     *
     * @param context • Konteks semasa.
     * @return • True jika ya. Sebaliknya False.
     * @see #readStatus(ContextWrapper)
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Periksa jika status pengurus senarai main iaitu 'SAVING' ataupun 'EXPANDING'.
     *
     * @param context • Konteks semasa.
     * @return • True jika ya. Sebaliknya False.
     * @see #readStatus(ContextWrapper)
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Fungsi ini dipanggil sebaik sahaja sistem mencipta PlaylistManager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Fungsi ini dipanggil oleh sistem apabila service tidak diperlukan lagi.
     */
    @Override
    public void onDestroy() {
        // The loader is not cancelled while SAVING, so destroying the service does not interrupt a
        // write in progress.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isLoading() || playlistFile.isParsing())) {
            // jika fail senarai main masih dalam proses dimuat, batalkan
            playlistFile.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
        }
        // cancel if still running
        if (expander != null && (expander.isExpanding() || expander.isBuilding())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dipanggil pada thread latar belakang; setiap permohonan diproses satu demi satu.
     *
     * @param intent • Niat.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        // muat naik senarai main
        if ((getActionPrefix() + "action.LOAD").equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME");
            // The fallback of one day applies only when the intent has no MAX_AGE extra.
            // buildLoadIntent always supplies 0, which disables the age check.
            final long maxAgeMillisecs = intent.getLongExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

            // Cancellation is checked after loading, so a cancelled load ends with
            // CANCELLED_LOADING and not with PLAYLIST_NOT_LOADED.
            if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist == null) {
                // siarkan status ke BroadcastReceiver
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // status here is whichever of STALE, NOT_FOUND or ERROR_LOADING loadPlaylist set,
                // or LOADING if the loader failed or was cancelled without an exception.
                broadcastIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.STATUS", status.name());
                broadcastIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", filename);
                localBroadcaster.sendBroadcast(broadcastIntent);
            } else {
                // save & broadcast playlist object
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The static current playlist is replaced only on a successful load, and before
                // the broadcast, so receivers calling getCurrentPlaylist see the new one.
                currentPlaylist = playlist;
                broadcastIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME", filename);
                broadcastIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                localBroadcaster.sendBroadcast(broadcastIntent);
            }
            // kembangkan senarai main
        } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND works on the playlist from the last successful LOAD, or one set through
            // setCurrentPlaylist. Without one it ends with ERROR_EXPANDING.
            Playlist playlist = getCurrentPlaylist();
            String playlistId = null;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            // jika tiada ralat, dapatkan nilai dari playlist
            playlistId = playlist.id;
            // dapatkan resid
            final int filesResId = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResId = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME");
            // An empty filename turns off saving after expansion. A null filename does not, and it
            // is then rejected inside savePlaylist.
            boolean saveAfterExpanding = "".equals(filename) ? false :
                    intent.getBooleanExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            Playlist expandedPlaylist = null;
            // expand playlist
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
            } else if (playlist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        expander.description = playlist.description;
                        expander.link = playlist.link;
                        expander.author = playlist.author;
                        expander.imageUrl = playlist.imageUrl;
                        expandedPlaylist = expander.expandPlaylist(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // The expander can be cancelled from the main thread while building, so this check
            // comes before the result is accepted.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            // siarkan senarai mana yang berjaya dikembangkan
            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // The listener, the static field and the broadcast all use the expanded playlist.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                // save & broadcast playlist object
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = expandedPlaylist;
                broadcastIntent.putExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                localBroadcaster.sendBroadcast(broadcastIntent);

                if (saveAfterExpanding) {
                    // Saving happens only after the EXPANDED broadcast, so the status moves on to
                    // SAVING or SAVED, or ERROR_SAVING.
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else
            // simpan metadata senarai main ke fail
            if ((getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra("com.quavafen.kh.zainuddin.mz.offline.lengkap.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else
                if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                    // pembatalan dikendalikan dalam onStartCommand()
                }
    }

    /**
     * Fungsi ini dipanggil dalam thread utama. Fungsi ini sesuai untuk menyiapkan arahan batal tugasan.
     *
     * @param intent  • Niat.
     * @param flags   • Additional data about this start request. Currently either 0, START_FLAG_REDELIVERY, or
     *                START_FLAG_RETRY.
     * @param startId • A unique integer representing this specific request to start. Use with stopSelfResult(int).
     * @return • Nilai daripada IntentService#onStartCommand(Intent, int, int).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here on the main thread, because onHandleIntent runs requests one
            // at a time and would not reach it until the current job had finished.
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.cancelReason = Playlist.PlaylistLoader.CancelReason.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which cancels any loader or expander that is still
                // running.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
