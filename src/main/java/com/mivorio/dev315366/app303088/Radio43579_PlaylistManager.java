/*
 * An IntentService that loads, saves and expands a playlist on its single worker thread, choosing
 * the work by intent action and reporting each outcome by broadcast. The playlist it loads or
 * builds sits in a static field shared by every instance, so a save or expand request works on
 * whatever the last load, expand or setCurrentPlaylist left there. Each status change is committed
 * to private shared preferences under "STATUS", which lets other components poll progress through
 * the static query helpers. A cancel intent is caught in onStartCommand on the main thread, so it
 * can flag and stop the store or builder while onHandleIntent is still busy.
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

public class Radio43579_PlaylistManager extends IntentService {

	// Playlist shared across calls to playlist manager objects
	private static Playlist currentPlaylist;

	// Current status, also stored in shared preferences; unknown until a status is set
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Builder for the expand action, kept in a field so onStartCommand and onDestroy, which run on
	 * the main thread, can cancel it mid-build; volatile makes the worker's assignment visible to
	 * them.
	 */
	private volatile PlaylistBuilder expander;

	/**
	 * Only a cancel intent sets this and nothing in this class clears it, so it stays true for the
	 * rest of this instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * Store of the latest load or save, replaced on each call so that cancellation reaches the one
	 * currently in use.
	 */
	private volatile PlaylistStore playlistStore;

	public Radio43579_PlaylistManager() {
		// The name given to super names the worker thread that runs onHandleIntent.
		super("Radio43579_PlaylistManager");
	}

	/**
	 * Null until a load or expand succeeds or a caller sets it; being static, it outlives any one
	 * service instance.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	/**
	 * Seeds the playlist that ACTION_SAVE and ACTION_EXPAND will read.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio43579_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; setStatus always writes an enum name(), so
	 * valueOf maps the stored text back to the same constant.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper cw) {
		PlaylistStatus playlistManagerStatus = PlaylistStatus.UNKNOWN;
		// Retrieve stored status
		SharedPreferences playlistManagerState = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (playlistManagerState != null && playlistManagerState.contains("STATUS")) {
			String pmStatus = playlistManagerState.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			playlistManagerStatus = PlaylistStatus.valueOf(pmStatus);
		}
		return playlistManagerStatus;
	}

	/**
	 * Reads the committed status rather than an instance field, so it works from any component
	 * without a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus playlistManagerStatus = getStoredStatus(cw);
		return (playlistManagerStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * True while a load or expand is in progress by the stored status; LOADING is stored before
	 * the file is read.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus playlistManagerStatus = getStoredStatus(cw);
		return (playlistManagerStatus == PlaylistStatus.LOADING
				|| playlistManagerStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * SAVING also covers a save that follows an expand.
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus playlistManagerStatus = getStoredStatus(cw);
		return (playlistManagerStatus == PlaylistStatus.SAVING || playlistManagerStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is left alone while status is SAVING, so destroying the service does not mark a
		// write in progress as cancelled; a pending or running load is marked CANCELLED.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect even while
		// onHandleIntent is working on an earlier request.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Every intent, cancel included, is still handed to super and queued; the cancel branch of
		// onHandleIntent then does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored first so isLoadingOrExpanding reports true while the file is
				// read.
				setStatus(PlaylistStatus.LOADING);
				final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day; a value of zero or less turns the age check in loadPlaylist
				// off.
				long maxPlaylistAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);
				if (playlistFileName != null && !"".equals(playlistFileName)) {
					Playlist playlist = loadPlaylist(playlistFileName, maxPlaylistAgeMillisecs);
					// Cancellation is checked after the read returns, so a cancel arriving
					// mid-load yields CANCELLED_LOADING and leaves currentPlaylist unchanged even
					// if a playlist was read.
					if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFileName, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist changes only on an uncancelled load that
								// returned a playlist; status stays FRESH as loadPlaylist set it.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// Report that the playlist could not be loaded
							Intent broadcastIntent = new Intent();
							// EXTRA_STATUS carries the reason set by loadPlaylist, such as STALE,
							// NOT_FOUND or ERROR_LOADING, or still LOADING when the store reports
							// failure without throwing.
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
							sendBroadcast(broadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the shared playlist; savePlaylist sets SAVED or ERROR_SAVING and
				// broadcasts the result.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Gather parameters from intent and use current playlist to reconstruct expanded version
				Playlist unexpanded = currentPlaylist;
				String playlistId = null;
				// Each resource id stays 0 when its extra is absent; all four must name string
				// arrays for getStringArray to succeed.
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int typesResId = 0;
				String saveToFileName = "";
				boolean save = false;
				if (unexpanded != null) {
					playlistId = unexpanded.getId();
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					saveToFileName = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a non-empty name; a null name passes this test and
					// is then turned down by savePlaylist with ERROR_SAVING.
					save = !"".equals(saveToFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel already received skips building entirely and ends the request here.
					if (cancelled) {
						// Don't attempt to expand
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpanded.getId());
						return;
					} else if (unexpanded != null) {
						Resources res = getResources();
						if (res != null) {
							String[] files;
							String[] titles;
							String[] descriptions;
							String[] trackTypes;
							// Stored in the field before building so a cancel can reach it during
							// addTracks and build.
							expander = new PlaylistBuilder(unexpanded.getId(), unexpanded.getName());
							if (expander != null) {
								files = res.getStringArray(filesResId);
								titles = res.getStringArray(titlesResId);
								descriptions = res.getStringArray(descriptionsResId);
								trackTypes = res.getStringArray(typesResId);
								// Copies description, date, image and type from the current
								// playlist and adds tracks from the four resource arrays.
								playlist = expander.setDescription(unexpanded.getDescription()).setDate(unexpanded.getDate()).setImage(unexpanded.getImage()).setType(unexpanded.getType()).addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Re-checked after the build, so a cancel during it discards the result and
					// reports CANCELLED_EXPANDING.
					if (cancelled || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers calling
							// getCurrentPlaylist get the expanded playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Runs after the broadcast, so status moves EXPANDED, then SAVING, then
						// SAVED or ERROR_SAVING.
						if (save) savePlaylist(playlist, saveToFileName);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Without a current playlist there is nothing to expand; the error broadcast
					// carries no file name or id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_CANCEL.equals(action)) {;
			}
		}
	}

	/**
	 * Returns a playlist only when the file loads and is fresh enough; otherwise returns null with
	 * the reason in status.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxPlaylistAgeMillisecs) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		long now;
		long loadedAt;
		long ageMillisecs;
		try {
			if(playlistStore != null) {
				// Age is measured from the moment before loading, e.g. timestamp 1,800,000 ms
				// before now gives age 1,800,000, within the default 86,400,000, so the playlist
				// is read and FRESH.
				now = System.currentTimeMillis();
				playlistStore.load(this, playlistFileName);
				// A store that is cancelled or failed without throwing leaves status at LOADING
				// and the result null.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					loadedAt = playlistStore.timestamp;
					ageMillisecs = now - loadedAt;
					// An age of 90,000,000 ms against the one-day default is STALE, as is a
					// negative age from a timestamp later than now.
					if (maxPlaylistAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxPlaylistAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Load playlist
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
		} catch (FileNotFoundException fnfe) {
			// Playlist file isn't available
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			// FileNotFoundException is caught first because it is a subclass of IOException; only
			// other I/O errors reach here.
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty file name with ERROR_SAVING before touching
	 * storage.
	 */
	private void savePlaylist(Playlist playlist, final String toFileName) {
		if(playlist == null || toFileName == null || "".equals(toFileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(toFileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Assigned to the field so onStartCommand can cancel it; onDestroy skips it while
			// status is SAVING.
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(Radio43579_PlaylistManager.this, toFileName);
					// SAVED is set only after save returns without throwing.
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, toFileName);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(toFileName, null);
				}
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError reads it for EXTRA_STATUS.
		this.status = status;
		// Store status in shared preferences
		SharedPreferences playlistManagerState = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (playlistManagerState != null) {
			SharedPreferences.Editor playlistManagerStateEditor = playlistManagerState.edit();
			if (playlistManagerStateEditor != null) {
				playlistManagerStateEditor.putString("STATUS", status.name());
				// commit writes synchronously, so getStoredStatus sees the new value as soon as
				// this returns.
				playlistManagerStateEditor.commit();
			}
		}
	}

	// Broadcast error status
	private void broadcastError(final String playlistFileName, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status most recently set, so callers must call setStatus before this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (playlistFileName != null) broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
		if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Distinct per manager class, so each keeps its own stored status.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev315366.app303088.Radio43579.PlaylistManager";

	public static final String ACTION_LOAD = "com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.action.LOAD";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String ACTION_SAVE = "com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.action.SAVE";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String ACTION_EXPAND = "com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.action.EXPAND";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.action.CANCEL";
	public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys have no class-specific segment, so both manager classes share them.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS";

	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * 86,400,000 ms, the default maximum age for a loaded playlist.
	 */
	private static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
}
