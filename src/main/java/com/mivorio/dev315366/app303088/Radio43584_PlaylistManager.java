/*
 * Runs playlist jobs on an IntentService worker thread. LOAD reads a saved playlist file and keeps
 * it only if it is young enough. EXPAND rebuilds the current shared playlist with tracks from four
 * string-array resources, and SAVE writes the shared playlist to a file. Results go out as
 * broadcasts carrying the filename or playlist id, and a loaded or expanded playlist goes into a
 * static field read through getSharedPlaylist. Each status is stored in a field and in a private
 * SharedPreferences file, so the static is* helpers can query it from any context, while CANCEL is
 * acted on in onStartCommand on the main thread.
 */
package com.mivorio.dev315366.app303088;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

import static com.mivorio.dev315366.app303088.PlaylistStatus.*;

public class Radio43584_PlaylistManager extends IntentService {
    /**
     * Intent actions dispatched in onHandleIntent; CANCEL is also intercepted in onStartCommand
     * before it is queued.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303088.Radio43584.PlaylistManager.action.CANCEL";
    public static final String ACTION_LOAD = "com.mivorio.dev315366.app303088.Radio43584.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev315366.app303088.Radio43584.PlaylistManager.action.SAVE";

    /**
     * Broadcast actions sent with CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED carry
     * EXTRA_STATUS with the PlaylistStatus name current at the time of sending.
     */
    public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303088.Radio43584.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303088.Radio43584.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303088.Radio43584.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303088.Radio43584.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303088.Radio43584.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Extra keys have no class-specific segment, unlike the action and broadcast names; the four
     * *_RES_ID extras hold string-array resource ids used by EXPAND.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS";

    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app303088.Radio43584.PlaylistManager.action.EXPAND";
    /**
     * Default for EXTRA_MAX_AGE_MILLISECS: 86400000 ms = 24 × 60 × 60 × 1000, one day.
     */
    public static final int PL_MAX_AGE_MILLISECS = 86400000;


    /**
     * Private preferences file holding the last status under PREF_KEY_STATUS as a PlaylistStatus
     * name.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303088.Radio43584.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * Result of the last successful load or expand, or whatever setSharedPlaylist installed;
     * EXPAND and SAVE take their input from it.
     */
    private static Playlist sharedPlaylist;

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile; it is never reset, so load and expand intents handled later by this
     * same instance are reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * The store and builder currently in use, kept in fields so onStartCommand and onDestroy can
     * cancel them from another thread.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistBuilder expander;
    /**
     * Last status passed to setStatus; broadcastError reads it, so callers set the status before
     * broadcasting.
     */
    private volatile PlaylistStatus status = UNKNOWN;

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;

    }

    /**
     * These helpers read the persisted status rather than a service instance, so they work while
     * no service runs; they return the last status written, which stays as it was if the service
     * is destroyed mid-job.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return (readStatus(cw) == EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        // EXPANDING counts as loading, and in isSavingOrExpanding as saving too, since an expand
        // may end with a save.
        return ((status == LOADING)
                || (status == EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == SAVING)
                || (status == EXPANDING));
    }

    /**
     * Lets callers install the playlist that a later EXPAND or SAVE works on.
     */
    static void setSharedPlaylist(Playlist sharedPlaylist) {
        Radio43584_PlaylistManager.sharedPlaylist = sharedPlaylist;
    }

    public Radio43584_PlaylistManager() {
        // The name passed to IntentService names its worker thread.
        super("Radio43584_PlaylistManager");
    }

    /**
     * Loads a playlist from a file. Returns null if the file is missing,
     * stale, unreadable or loading was stopped.
     */
    private Playlist loadPlaylist(String filename,
                                  long maxAgeMillis) {
        Playlist playlist = null;

        // Replaces any earlier store so that a CANCEL arriving during this load reaches this one.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // Taken before loading, so age counts from when the load began; e.g. a timestamp
                // 5000 ms before now gives age 5000, FRESH under the one-day default.
                long now = System.currentTimeMillis();
                storage.load(this, filename);

                // When the store was cancelled or stopped, status stays LOADING and null is
                // returned; onHandleIntent then reports either a cancel through its own check or
                // PLAYLIST_NOT_LOADED.
                if ((storage.isCancelled())
                        || (storage.isStopped())) {
                    // Cancelled or stopped while loading the file.
                } else {
                    long age;
                    age = now - storage.timestamp;
                    // A maxAgeMillis of zero or less accepts any age; otherwise age must lie in
                    // 0..maxAgeMillis, so a timestamp later than now gives a negative age and
                    // counts as STALE.
                    if (maxAgeMillis <= 0
                            || (age >= 0
                            && age <= maxAgeMillis)) {
                        playlist = storage.toPlaylist(this);
                        setStatus(FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException f) {
                // FileNotFoundException is a subclass of IOException, so it is caught first to
                // tell a missing file apart from other read errors.
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Falls back to UNKNOWN when nothing was ever stored; a stored string that names no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = UNKNOWN;

        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (prefs != null
                && prefs.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS,
                    UNKNOWN.name()));
        }

        return status;
    }

    private void savePlaylist(Playlist playlist,
                              String filename) {
        // No playlist (such as SAVE before any load) or a null or empty filename ends with
        // ERROR_SAVING and an error broadcast carrying whatever filename was given.
        if (playlist == null
                || filename == null
                || "".equals(filename)) {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(SAVING);

            // Kept in the field so onStartCommand can mark it cancelled; onDestroy leaves it alone
            // while status is SAVING.
            storage = new PlaylistStore(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    // SAVED is set only after save returns without an IOException, and before
                    // PLAYLIST_SAVED goes out.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME,
                            filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the field and the preference together; commit blocks until written, so a readStatus
     * call made right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends BROADCAST_ERROR with the current status; filename and playlist id are added only when
     * non-null, so receivers must allow for either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running store is marked cancelled unless status is SAVING, so a save in
        // progress is left to finish; a pending or running builder is cancelled in every case.
        if (this.status != SAVING
                && storage != null
                && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }

        if (expander != null
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns,
     * IntentService stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService hands intents over one at a time in arrival order on its worker thread, so
        // a LOAD, EXPAND and SAVE never overlap within this service.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the age limit is one day; a caller passes 0 or less to accept
                // a file of any age.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PL_MAX_AGE_MILLISECS);
                if (filename != null
                        && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked after loadPlaylist returns, so a CANCEL during the
                    // load turns any result, even a loaded playlist, into CANCELLED_LOADING.
                    if (cancelled
                            || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Broadcast that a new Playlist has been loaded into the shared playlist.
                        if (playlist != null) {
                            Intent intentOut = new Intent();
                            intentOut.setAction(BROADCAST_PLAYLIST_LOADED);
                            intentOut.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so receivers
                            // calling getSharedPlaylist get the new one.
                            sharedPlaylist = playlist;
                            intentOut.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(intentOut);
                        }
                    } else {
                        // Broadcast that the previous shared playlist still remains to display.
                        Intent intentOut = new Intent();
                        intentOut.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentOut.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status explains the miss: STALE, NOT_FOUND or ERROR_LOADING, or still
                        // LOADING when the store stopped without being cancelled.
                        intentOut.putExtra(EXTRA_STATUS, status.name());
                        intentOut.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(intentOut);
                    }
                } else {
                    // A null or empty filename reads nothing.
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist expandedPlaylist = null;
                // EXPANDING is written first so isLoadingOrExpanding and isSavingOrExpanding
                // report true while the build runs.
                setStatus(EXPANDING);

                Playlist playlist;
                // Expansion starts from the current shared playlist, so a LOAD or
                // setSharedPlaylist must come first; with none, the outer else reports
                // ERROR_EXPANDING with neither filename nor id.
                playlist = sharedPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // Missing resource-id extras default to 0, which is not a valid resource id,
                    // so all four are needed for getStringArray to succeed.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saves only when the flag is set and the filename is not empty; a null
                    // filename still passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean save = (!"".equals(filename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Only a flag set before this point is seen here; a CANCEL arriving during the
                    // build reaches the builder through expander.cancel() and is caught after it.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The builder starts from the shared playlist's id and title,
                                // copies its description, image, creator and info, then adds
                                // tracks from the four resource arrays.
                                expandedPlaylist = expander.setDescription(playlist.getDescription())
                                        .setImage(playlist.getImage())
                                        .setCreator(playlist.getCreator())
                                        .setInfo(playlist.getInfo())
                                        .addTracks(files,
                                                titles,
                                                descriptions,
                                                trackTypes)
                                        .build();
                            }
                        }
                    }

                    if (status == CANCELLED_EXPANDING) {
                        // Cancelled before the build, and already reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        // The id was read before building, so the error names the playlist that
                        // was being expanded.
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        // Reached when build returned null without a cancel, or when getResources
                        // gave null and no build ran.
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // Broadcast that the shared playlist has been expanded.
                            Intent intentOut = new Intent();
                            intentOut.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentOut.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, as after a load.
                            sharedPlaylist = expandedPlaylist;
                            intentOut.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(intentOut);
                        }

                        // The save follows the EXPANDED broadcast, so receivers see
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error, while
                        // status moves on to SAVING and SAVED.
                        if (save) {
                            savePlaylist(expandedPlaylist,
                                    filename);
                        }
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before savePlaylist validates its input, so isSavingOrExpanding is
                // true from the start; savePlaylist may replace it with ERROR_SAVING.
                setStatus(SAVING);

                savePlaylist(sharedPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent arrives, before it waits in the queue, so a
        // cancel reaches the job already running on the worker thread.
        if (intent != null
                && ACTION_CANCEL.equals(intent.getAction())) {
            // Force cancellation.
            this.cancelled = true;
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // stopSelf() without a start id stops the service even if other intents are still
            // queued; onDestroy then cancels whatever store or builder is still pending or
            // running.
            this.stopSelf();
        }
        // The CANCEL intent is still passed on and queued, where onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
