/*
 * Loads, expands and saves playlists one request at a time on the IntentService worker thread,
 * driven by the LOAD, EXPAND and SAVE intent actions. The playlist that was loaded or expanded is
 * kept in a static field, which callers read and replace through static accessors. EXPAND builds
 * on whatever that field holds, so a playlist must be loaded or set before expanding. Each step
 * records a PlaylistStatus in a field and in private SharedPreferences, which static helpers read
 * back from any context. Outcomes go out as broadcasts. A CANCEL intent is caught in
 * onStartCommand on the main thread and raises flags that the worker checks after its long steps.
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

/**
 * An {@link IntentService} subclass for managing playlists etc. in a background thread.
 * <p/>
 */
public class Radio43580_PlaylistManager extends IntentService {
    /**
     * IntentService uses this name for its worker thread.
     */
    public Radio43580_PlaylistManager() {
        super("Radio43580_PlaylistManager");
    }

    /**
     * Volatile because the worker thread assigns these tasks while onStartCommand and onDestroy
     * cancel them from the main thread.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Holds the builder from the latest EXPAND on this instance, and LOAD also checks it for
     * cancellation.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Only a CANCEL in onStartCommand sets this, and nothing here clears it, so later LOAD or
     * EXPAND requests on the same instance that reach their cancellation checks end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; onDestroy and the broadcasts read this field,
     * while other components read the persisted copy through getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives a single service instance and is shared with callers through the
     * accessors below; a successful LOAD or EXPAND replaces it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever written; the stored text must be a PlaylistStatus
     * constant name, as setStatus writes it, or Enum.valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper caller) {
        PlaylistStatus returnedStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = caller.getSharedPreferences("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                returnedStatus = Enum.valueOf(PlaylistStatus.class, sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return returnedStatus;
    }

    /**
     * Because the status is persisted, this and the checks below report the value last written,
     * whether or not the service is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper caller) {
        PlaylistStatus status = getStatus(caller);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper caller) {
        PlaylistStatus status = getStatus(caller);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper caller) {
        PlaylistStatus status = getStatus(caller);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store in the middle of a save is left alone so the save is not marked cancelled, but
        // an unfinished load and an unfinished expander are cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is recorded before the file name is checked, so a missing name moves
                // straight on to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
                // The age limit defaults to 86400000 ms, i.e. 24 hours, when the extra is absent,
                // and a value of 0 or less turns off the age check in loadPlaylist.
                final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (!((fileName == null) || ("".equals(fileName)))) {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Cancellation is checked after the load returns because onStartCommand can
                    // raise the flag or cancel the store while loadPlaylist runs; a cancelled load
                    // reports an error even if a playlist was read.
                    if ((cancelled) || (playlistStore != null && (playlistStore.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if ((cancelled) || ((playlistExpander != null && (playlistExpander.isCancelled())))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // A successful load replaces the shared current playlist here, and the
                            // status stays FRESH as loadPlaylist set it.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Without a playlist and without cancellation, the status extra gives the
                        // reason: STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist, or still
                        // LOADING when the store ended failed without throwing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is written first, so isExpanding and the related checks report it
                // while the builder runs.
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the shared current playlist, so LOAD or setCurrentPlaylist
                // must run first; without one the request ends as ERROR_EXPANDING with neither a
                // file name nor an id.
                Playlist basePlaylist = currentPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                if (basePlaylist != null) {
                    playlistId = basePlaylist.getId();
                    // Each extra is a string-array resource id, and an absent extra gives 0, so
                    // the caller must supply all four for getStringArray to find them.
                    final int filesRes = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesRes = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsRes = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesRes = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // Only an empty name turns saving off; a null name still reads the flag, and
                    // savePlaylist then rejects it as ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // A cancel that arrived before this point stops the request before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        return;
                    } else if (basePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new builder replaces any earlier one, so onStartCommand and
                            // onDestroy can cancel this run.
                            playlistExpander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getName());
                            if (playlistExpander != null) {
                                String[] musicFiles = resources.getStringArray(filesRes);
                                String[] titles = resources.getStringArray(titlesRes);
                                String[] descriptions = resources.getStringArray(descriptionsRes);
                                String[] trackTypes = resources.getStringArray(trackTypesRes);
                                // Keeps the base id and name, adds the base tracks, copies the
                                // base description, image and type, then adds tracks from the four
                                // parallel resource arrays.
                                expandedPlaylist = playlistExpander.addTracks(basePlaylist.getTracks()).setDescription(basePlaylist.getDescription()).setImage(basePlaylist.getImage()).setType(basePlaylist.getType()).addTracks(musicFiles, titles, descriptions, trackTypes).build();

                            }
                        }
                    }
                    // Checked after building because a CANCEL that arrives during the build
                    // cancels the expander from the main thread.
                    if ((cancelled) || (playlistExpander != null && (playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so a receiver that calls getCurrentPlaylist gets
                            // the expanded list.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the broadcast, so receivers hear of EXPANDED first
                        // and then get PLAYLIST_SAVED or an error for the file.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        // Reached when resources were unavailable or build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is written before any validation, so a missing playlist or name still
                // ends as ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, fileName);
            } else if ("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes
        // effect at once even while onHandleIntent is busy with an earlier request.
        if ((intent != null) && ("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still handed on and queued, where onHandleIntent reaches its empty
        // CANCEL branch.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the stored playlist only when the load was neither cancelled nor failed and the file
     * is young enough; otherwise it returns null and leaves the reason in the status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMilliseconds) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The time is taken before the load, so time spent reading the file does not count
                // toward its age.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                if (!(playlistStore.isCancelled() || playlistStore.isFailed())) {
                    // A stored playlist older than the allowed age (or dated in the future) is stale.
                    long difference = now - playlistStore.timestamp;
                    // For example, with a limit of 86400000, a file stamped 90000000 ms before now
                    // gives a difference of 90000000 and is STALE, one stamped 1000 ms in the
                    // future gives -1000 and is also STALE, and a limit of 0 accepts any age.
                    if ((maxAgeInMilliseconds > 0) && ((difference < 0) || (difference > maxAgeInMilliseconds))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // for a missing file to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return (playlist);
    }

    /**
     * Any failure, whether a null playlist, a null or empty name, or an IOException from save,
     * ends in ERROR_SAVING and an error broadcast carrying the file name.
     */
    private void savePlaylist(Playlist playlist, final String fileName) {
        boolean savedSuccessfully = false;
        if ((playlist != null) && (fileName != null) && (!"".equals(fileName))) {
            // Written again here because the EXPAND path arrives with EXPANDED, and SAVING stops
            // onDestroy from cancelling the store mid-save.
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces the field, so onStartCommand and onDestroy act on this save.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, fileName);
                    // Set only after save returns without throwing.
                    savedSuccessfully = true;
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!savedSuccessfully) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * commit writes synchronously, so the status is stored before any broadcast that follows, and
     * getStatus in another component sees it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is the field's current value, so callers set the final status before
     * calling this; a null file name or id is left out of the intent.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
}
