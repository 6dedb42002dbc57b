/*
 * Runs playlist loading, expansion and saving as queued intents on the IntentService worker
 * thread. A loaded or expanded playlist is shared through a static field and its accessors.
 * Progress goes to a private preferences file that the static queries read, and each outcome goes
 * out as a broadcast. CANCEL bypasses the queue: onStartCommand raises a flag and cancels the
 * active store and builder, and the worker checks these after each blocking call.
 */
package com.mivorio.dev315366.app303088;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio43589_PlaylistManager extends IntentService {
    /**
     * LOAD, EXPAND and SAVE run in onHandleIntent; CANCEL takes effect in onStartCommand.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.action.CANCEL";

    /**
     * Only EXPAND reads the four resource-id extras; STATUS appears only in broadcasts this
     * service sends.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Outcome broadcasts: one per LOAD, EXPAND or SAVE run, except that an expansion followed by a
     * save also sends the save result.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Holds the last status under KEY_STATUS for the static queries.
     */
    private final static String PREFERENCES_FILENAME =
            "com.mivorio.dev315366.app303088.Radio43589.PlaylistManager";
    private final static String KEY_STATUS = "STATUS";

    /**
     * Shared by every instance and kept after the service stops, until a later load, expansion or
     * setCurrentPlaylist replaces it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because the main thread (onStartCommand, onDestroy) and the worker thread both read
     * and write these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistBuilder expander;
    /**
     * Only ever set to true here, so once cancelled this instance stays cancelled.
     */
    private volatile boolean cancelled;

    public Radio43589_PlaylistManager() {
        super("Radio43589_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Skips cancelling a save in progress; pending or running load work is marked cancelled by
        // writing its state.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null &&
                    (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Acted on immediately on the main thread, since queued intents wait for earlier ones
            // to finish on the worker.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        } // end if

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86,400,000 ms; a value of 0 or less disables the freshness check.
                long maxAgeMillisecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        86400000L); // one day
                if (filename != null && !"".equals(filename)) {
                    Playlist freshlyLoadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Evaluated after the load returns, so a cancel during the load wins over a
                    // successful read.
                    boolean waitingForIo = (playlistFile != null &&
                            playlistFile.isCancelled());
                    boolean waitingForExpand = (expander != null &&
                            expander.isCancelled());

                    if (cancelled || waitingForIo || waitingForExpand) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (freshlyLoadedPlaylist != null) {
                        if (freshlyLoadedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers find the new playlist through
                            // getCurrentPlaylist.
                            currentPlaylist = freshlyLoadedPlaylist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        } // end if
                    } else {
                        // loadPlaylist returned null without cancellation. The status extra
                        // explains why: NOT_FOUND, STALE, ERROR_LOADING, or LOADING when the store
                        // failed.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } // end if
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the shared field used for the whole expansion.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    Playlist playlistJustExpanded;
                    String playlistUnexpandedId = playlist.getId();
                    // Each id defaults to 0, which names no resource, so callers must supply all
                    // four.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still yields true here, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean shouldSaveAfterUpdating = (!"".equals(filename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel before building stops here without touching the current playlist.
                    if (cancelled) {
                        playlistJustExpanded = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Stored in the field first so the main thread can cancel it during
                            // the build.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());

                            if (expander != null) {
                                String[] fileNames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypeNames = resources.getStringArray(trackTypesResId);
                                // Everything except the tracks is copied from the current
                                // playlist; the tracks come from the four resource arrays.
                                playlistJustExpanded = expander.setDescription(playlist.getDescription()).setType(playlist.getType()).setOptions(playlist.getOptions()).setSettings(playlist.getSettings()).addTracks(fileNames, titles, descriptions, trackTypeNames).build();
                            } else {
                                playlistJustExpanded = null;
                            }
                        } else {
                            playlistJustExpanded = null;
                        }
                    } else {
                        playlistJustExpanded = null;
                    } // end if

                    // A cancel during the build discards its result.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistUnexpandedId);
                    } else if (playlistJustExpanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlistJustExpanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, as in LOAD, so receivers can read the
                            // expanded playlist.
                            currentPlaylist = playlistJustExpanded;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                    playlistJustExpanded.getId());
                            sendBroadcast(broadcast);
                        } // end if

                        // The save comes after EXPANDED is broadcast, so the final stored status
                        // is SAVED or ERROR_SAVING.
                        if (shouldSaveAfterUpdating) {
                            savePlaylist(playlistJustExpanded,
                                    filename);
                        } // end if
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistUnexpandedId);
                    } // end if
                } else {
                    // No current playlist exists; the error has no filename or id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } // end if
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the current playlist; with none, or no usable filename, the result is
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            } // end if
        } // end if
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Any ContextWrapper can read the status; without a stored key the result is UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = wrapper.getSharedPreferences(
                PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        if (sp != null) {
            if (sp.contains(KEY_STATUS)) {
                String statusAsString = sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusAsString);
            } // end if
        } // end if

        return status;
    } // end method definition

    /**
     * Both combined checks include EXPANDING, because an expansion may go on to save.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * commit is synchronous, so the persisted status matches before the next broadcast goes out.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences(
                PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();

            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            } // end if
        } // end if
    } // end method definition

    private Playlist loadPlaylist(String filename,
                                  long maxAgeMillisecs) {
        Playlist resultPlaylist = null;
        // Reachable from the main thread through the field, so a cancel can mark it during the
        // load.
        playlistFile = new PlaylistStore();

        if (playlistFile != null) {
            try {
                // Captured before loading so load time does not add to the age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);

                // Cancelled or failed loads return null and leave the status at LOADING for
                // onHandleIntent to interpret.
                if (!(playlistFile.isCancelled() || playlistFile.isFailed())) {
                    boolean freshnessExpired = false;
                    // With a 3,600,000 ms limit, a file stamped 5,000,000 ms ago is STALE, one
                    // stamped 1,000,000 ms ago is read as FRESH, and a future stamp is STALE.
                    long ageMillisecs = now - playlistFile.timestamp;
                    if (maxAgeMillisecs > 0) {
                        if (ageMillisecs < 0
                                || ageMillisecs > maxAgeMillisecs) {
                            freshnessExpired = true;
                        } // end if
                    } // end if

                    if (freshnessExpired) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        resultPlaylist = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } // end if
            } catch (FileNotFoundException e) {
                // Caught before IOException, its superclass, so a missing file is NOT_FOUND rather
                // than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            } // end try
        } // end if

        return resultPlaylist;
    } // end method definition

    private void savePlaylist(Playlist playlist, String filename) {
        boolean savedSuccessfully = false;
        // Without a playlist and a non-empty filename, nothing is written and ERROR_SAVING
        // follows.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The SAVING status set just before keeps onDestroy from cancelling this store.
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    // True only when save completes without an IOException.
                    savedSuccessfully = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            } // end if
        } // end if

        if (savedSuccessfully) {
            setStatus(PlaylistStatus.SAVED);
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcast);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } // end if
    } // end method definition

    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers read the failed or cancelled step from this status extra.
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        } // end if

        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        } // end if

        sendBroadcast(broadcast);
    } // end method definition
}
