/*
 * Handles playlist requests on the IntentService worker thread, one at a time, and announces each
 * result by broadcast. LOAD reads a stored playlist through PlaylistStore and refuses it when its
 * timestamp is older than the allowed age. EXPAND rebuilds the current playlist from string-array
 * resources through PlaylistBuilder and can save the result afterwards, while SAVE writes the
 * current playlist to a file. The current playlist lives in a static field, and each status is
 * committed to private SharedPreferences so the static query helpers can read it from any context.
 * A CANCEL intent is caught on the main thread in onStartCommand and flags whatever is running.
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

public class Radio43577_PlaylistManager extends IntentService {

	private static final String KEY_STATUS = "STATUS";

	/**
	 * Shared by the whole process and kept after this service is destroyed; null until a load, an
	 * expand or setCurrentPlaylist sets it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
	 * hence volatile.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistBuilder playlistBuilder;
	/**
	 * Its name is copied into the STATUS extra of error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Never reset here, so after a cancel every later load or expand on this instance ends as
	 * cancelled.
	 */
	private volatile boolean cancelled;

	public Radio43577_PlaylistManager() {
		super("Radio43577_PlaylistManager");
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
		// A null intent or an unknown action is ignored.
		if(intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.action.LOAD".equals(action)) {
				// Recorded first so isLoadingOrExpanding reports LOADING during the read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
				// The default 86400000 ms is one day; zero or less disables the age check in
				// loadPlaylist.
				final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// A null or empty filename skips loading and sends an ERROR_LOADING error.
				if(filename != null && !"".equals(filename)) {
					Playlist oldPlaylist = loadPlaylist(filename, maxAge);
					// Cancellation overrides any loaded result; the builder test can also match a
					// builder left by an earlier expand.
					if(cancelled
							|| (playlistStore != null && playlistStore.isCancelled()) 
							|| (playlistBuilder != null && playlistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);		
					} else if(oldPlaylist != null) {
						if (oldPlaylist != null) {
							// --------- Broadcast success ---------
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Update the current playlist
							setCurrentPlaylist(oldPlaylist);
							// Send filename back to broadcast receiver
							broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
							// The playlist is stored before notifying, so receivers calling
							// getCurrentPlaylist get the new one.
							sendBroadcast(broadcastIntent);
						}
					} else {
						// --------- Broadcast error ---------
						Intent broadcastIntent = new Intent();
						// STATUS tells receivers why the load failed, for example STALE for a file
						// two days old against the one-day default, or NOT_FOUND when it is
						// missing.
						broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
			} else if ("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the current playlist from the resources passed in.
				// The settings determine which files to use
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;				
				// Captured once so the whole expand uses one source playlist.
				final Playlist oldPlaylist = currentPlaylist;
				// Only proceed if there is a current playlist
				if(oldPlaylist != null) {
					// ----- Get settings from the intent
					final String oldPlaylistFilename = oldPlaylist.getId();
					// An absent id becomes 0, which makes getStringArray throw
					// Resources.NotFoundException, and that exception is not caught here.
					final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypeResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					// The FILENAME extra also serves as the save target.
					final String filenameForSave = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
					// A null filename passes because "".equals(null) is false, and savePlaylist
					// later answers it with ERROR_SAVING.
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

							// Stored in the field before building so onStartCommand can cancel it;
							// tracks come only from the resource arrays.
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
					// Checked after build, so a cancel that arrives during building still discards
					// the result.
					if(cancelled || (playlistBuilder != null && playlistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistFilename);				
					} else if (newPlaylist != null) {
						// --------- Broadcast success ---------
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							// Create an intent for the broadcast
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Update the current playlist
							setCurrentPlaylist(newPlaylist);
							// Send playlist id back to broadcast receiver
							broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							// Carries the playlist id, not a filename.
							sendBroadcast(broadcastIntent);
						}
						// Saving follows the EXPANDED broadcast and moves the status through
						// SAVING to SAVED or ERROR_SAVING.
						if(saveAfterExpanding) {
							savePlaylist(newPlaylist, filenameForSave);
						}
					} else {
						// --------- Broadcast error ---------
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// Reached when getResources or build yielded null.
						broadcastError(null, oldPlaylistFilename);											
					}
				} else {
					// Without a current playlist, the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				}
			} else if("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME"));
			} else if("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches work already
	 * running on the worker.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			// Cancel the request
			if("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// Set the cancelled flag so that the processes that we have spawned terminate.
				cancelled = true;
				if(playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if(playlistBuilder != null) {
					playlistBuilder.cancel();
				}		
				// Stopping quits the IntentService worker looper, so intents still queued are
				// never handled.
				this.stopSelf();
			} 
		}
		// CANCEL is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	// =========================================================================
	// Helper methods
	// =========================================================================

	static PlaylistStatus loadStatus(ContextWrapper context) {
		// Returns UNKNOWN when nothing was committed; an unknown stored name makes valueOf throw
		// IllegalArgumentException.
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev315366.app303088.Radio43577.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			ret = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return ret;
	}

	/**
	 * Replaces the shared playlist without any broadcast.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;		
	}
	
	/**
	 * Only an uncancelled, unfailed, fresh-enough load returns a playlist; null paths leave the
	 * reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist ret = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Taken before load, so the age is measured from the start of the request.
				final long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled or failed load without an exception keeps status at LOADING.
				if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long age = now - playlistStore.timestamp;
					// A timestamp after now also counts as stale; with a limit of 86400000 and age
					// 90000000, the result is STALE and null.
					if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						// Playlist is too old, so return null.
						setStatus(PlaylistStatus.STALE);
					} else {
						ret = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Listed before IOException so a missing file reports NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {				
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// --------- Broadcast success ---------
					// Create an intent for the broadcast
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Send filename back to broadcast receiver
					broadcastIntent.putExtra(
							"com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					// Skips the error tail below.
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
	 * commit writes synchronously, so loadStatus sees the value once a broadcast arrives.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app303088.Radio43577.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Uses this.status, so callers set the status before calling; null filename or id extras are
	 * omitted.
	 */
	private void broadcastError(String filename, String playlistId) {
		// --------- Broadcast error ---------
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.ERROR");	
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
		// The value persists until the next setStatus and reflects the last operation by any
		// instance.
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
	 * A SAVING store is left to finish; a pending or running builder is always cancelled.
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
