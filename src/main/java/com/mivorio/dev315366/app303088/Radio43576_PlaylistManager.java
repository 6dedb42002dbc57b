/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one at a time,
 * and reports each outcome by broadcast. A load reads a stored playlist through PlaylistStore and
 * rejects it when it is older than the requested age. An expand rebuilds the current playlist with
 * tracks taken from string-array resources through PlaylistBuilder, and can then save the result.
 * The loaded or expanded playlist goes into a static field, and every status change is committed
 * to private SharedPreferences so the static helpers can read progress from any context. A CANCEL
 * intent is caught in onStartCommand on the main thread, which flags work already running.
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

public class Radio43576_PlaylistManager extends IntentService {

	private static final String KEY_STATUS = "STATUS";

	/**
	 * Static, so the playlist outlives this service instance and is shared across the process; it
	 * is null until a load, an expand or setCurrentPlaylist supplies one.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Store and builder are replaced for each operation and are also read on the main thread by
	 * onStartCommand and onDestroy, hence volatile.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistBuilder playlistBuilder;
	/**
	 * broadcastError and the not-loaded broadcast copy this value's name into their STATUS extra.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Nothing here resets it, so once true every later load or expand handled by this instance
	 * ends as cancelled.
	 */
	private volatile boolean cancelled;

	public Radio43576_PlaylistManager() {
		super("Radio43576_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	// =========================================================================
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// =========================================================================
	// Background thread
	// =========================================================================
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent or an unrecognised action does nothing.
		if(intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.action.LOAD".equals(action)) {
				// Set first so isLoadingOrExpanding reports LOADING while the file is read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, which is one day; zero or a negative value turns the
				// age check off in loadPlaylist.
				final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename != null && !"".equals(filename)) {
					Playlist oldPlaylist = loadPlaylist(filename, maxAge);
					// Cancellation takes precedence over any result, so a playlist that was
					// already read is dropped; the builder test can also match a builder left by
					// an earlier expand on this instance.
					if(cancelled
							|| (playlistStore != null && playlistStore.isCancelled()) 
							|| (playlistBuilder != null && playlistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);		
					} else if(oldPlaylist != null) {
						if (oldPlaylist != null) {
							// --------- Broadcast success ---------
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Update the current playlist
							setCurrentPlaylist(oldPlaylist);
							// Send filename back to broadcast receiver
							broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
							// The shared playlist is replaced before the broadcast, so a receiver
							// that calls getCurrentPlaylist sees the new one.
							sendBroadcast(broadcastIntent);
						}
					} else {
						// --------- Broadcast error ---------
						Intent broadcastIntent = new Intent();
						// The STATUS extra carries whatever loadPlaylist left, for example STALE
						// for a timestamp two days old against the one-day default, or NOT_FOUND
						// for a missing file.
						broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Send status back to broadcast receiver
						broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);					
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the current playlist from the resources passed in.
				// The settings determine which files to use
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;				
				// Read once, so the rest of the expand works from one playlist even if
				// setCurrentPlaylist runs meanwhile.
				final Playlist oldPlaylist = currentPlaylist;
				// Only proceed if there is a current playlist
				if(oldPlaylist != null) {
					// ----- Get settings from the intent
					final String oldPlaylistFilename = oldPlaylist.getId();
					// A missing id falls back to 0, and getStringArray then throws
					// Resources.NotFoundException, which is not caught in this method.
					final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypeResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filenameForSave = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
					// A null filename passes this test because "".equals(null) is false;
					// savePlaylist then rejects it and sends ERROR_SAVING after the EXPANDED
					// broadcast.
					boolean saveAfterExpanding = !"".equals(filenameForSave)
							&& intent.getBooleanExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());					
						return;
					} else if(oldPlaylist != null) {
						// Expand the playlist
						Resources res = getResources();
						if(res != null) {							

							// The builder goes into the field before it is used so a cancel can
							// reach it; only the resource arrays become tracks, and the old
							// playlist's tracks are not passed in.
							playlistBuilder = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getName());
							if(playlistBuilder != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypeResId);
								newPlaylist = playlistBuilder
										.setDescription(oldPlaylist.getDescription())
										.setPlaybackOptions(oldPlaylist.getPlaybackOptions())
										.setDisplayOptions(oldPlaylist.getDisplayOptions())
										.setSortOrder(oldPlaylist.getSortOrder())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Checked after build, so a cancel that arrives while the builder runs still
					// discards its result.
					if(cancelled || (playlistBuilder != null && playlistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistFilename);				
					} else if (newPlaylist != null) {
						// --------- Broadcast success ---------
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							// Create an intent for the broadcast
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Update the current playlist
							setCurrentPlaylist(newPlaylist);
							// Send playlist id back to broadcast receiver
							broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							// The broadcast carries the playlist id rather than a filename.
							sendBroadcast(broadcastIntent);
						}
						// Runs after the EXPANDED broadcast and moves the status on to SAVING,
						// then to SAVED or ERROR_SAVING.
						if(saveAfterExpanding) {
							savePlaylist(newPlaylist, filenameForSave);
						}
					} else {
						// --------- Broadcast error ---------
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// Reached when getResources or build returned null.
						broadcastError(null, oldPlaylistFilename);											
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				}
			} else if("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME"));
			} else if("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
	 * effect while the worker is still busy with earlier work.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			// Cancel the request
			if("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// Set the cancelled flag so that the processes that we have spawned terminate.
				cancelled = true;
				if(playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if(playlistBuilder != null) {
					playlistBuilder.cancel();
				}		
				// Stopping makes IntentService quit its worker looper, so intents still waiting in
				// the queue are not handled.
				this.stopSelf();
			} 
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	// =========================================================================
	// Helper methods
	// =========================================================================

	static PlaylistStatus loadStatus(ContextWrapper context) {
		// Returns UNKNOWN when no status was ever committed; a stored name that matches no
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev315366.app303088.Radio43576.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			ret = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return ret;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;		
	}
	
	/**
	 * Returns the stored playlist only when the store was neither cancelled nor failed and the
	 * file is fresh enough; every other path returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist ret = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				final long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled or failed store without an exception leaves status at LOADING.
				if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long age = now - playlistStore.timestamp;
					// A negative age means the timestamp is after now and is also treated as
					// stale; with maxAgeMillis 86400000 and a timestamp 90000000 ms old, age
					// exceeds the limit, giving STALE and null.
					if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						// Playlist is too old, so return null.
						setStatus(PlaylistStatus.STALE);
					} else {
						ret = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before its parent IOException so a missing file reports NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING and the error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// While status is SAVING, onDestroy leaves this store alone so the write can finish.
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {				
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// --------- Broadcast success ---------
					// Create an intent for the broadcast
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Send filename back to broadcast receiver
					broadcastIntent.putExtra(
							"com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					return;
				} catch (IOException e) {
					// --------- Broadcast error -----------------------------
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously, so a receiver that calls loadStatus right after a broadcast
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app303088.Radio43576.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads this.status for the STATUS extra, so every caller sets the status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		// --------- Broadcast error ---------
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.ERROR");	
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);		
	}

	static boolean isExpanding(ContextWrapper context) {
		// The persisted value stays until the next setStatus, so it reflects the last operation by
		// any instance.
		return loadStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = loadStatus(context);		
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING; 
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = loadStatus(context);		
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING; 
	}

	// =========================================================================
	// Life-cycle management
	// =========================================================================
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * While SAVING, the store is left running; the builder is cancelled in every state if pending
	 * or running.
	 */
	@Override
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING) {
			if(playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				// Cancel loading/expanding
				playlistStore.state = TaskState.CANCELLED;
			}
		}	
		if(playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}

}
