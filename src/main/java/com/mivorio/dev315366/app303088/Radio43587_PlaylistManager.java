/*
 * Runs playlist requests on a background intent service: LOAD reads a saved playlist and keeps it
 * only if it is recent enough, EXPAND adds tracks from string-array resources to the shared
 * playlist, and SAVE writes the shared playlist to a file. The single current playlist lives in a
 * static field that successful loads and expansions replace and that EXPAND and SAVE take as
 * input. After each step the PlaylistStatus is written to private SharedPreferences, which the
 * static status helpers read from any ContextWrapper. Each outcome is announced with a broadcast
 * carrying the filename, the playlist id or the status, and a CANCEL intent stops work from the
 * main thread through onStartCommand.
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

public class Radio43587_PlaylistManager extends IntentService {
	/**
	 * One playlist is shared across instances and static callers. It changes after a successful
	 * load or expansion, or when setCurrentPlaylist is called.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile, since the worker thread writes these fields while onStartCommand and onDestroy use
	 * them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once a CANCEL arrives this stays true for the life of the instance, so later LOAD and EXPAND
	 * requests in it end as cancelled.
	 */
	private volatile boolean cancelRequested = false;
	/**
	 * The last EXPAND's builder stays here after the request, so its cancelled flag also affects a
	 * later LOAD in this instance.
	 */
	private volatile PlaylistBuilder playlistExpander = null;
	/**
	 * The last load or save store stays reachable here so cancellation can flag it.
	 */
	private volatile PlaylistStore playlistStore = null; 
	
	public Radio43587_PlaylistManager() {
		// The IntentService uses this name for its worker thread.
		super("Radio43587_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	 
	/**
	 * Gives back the file's playlist only when the store neither was cancelled nor failed and the
	 * file's age passes the limit. Otherwise it returns null and leaves the reason in the status:
	 * STALE, NOT_FOUND or ERROR_LOADING, or no change when the store just reports cancelled or
	 * failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Taking the time before the load keeps read time out of the measured age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// Only use the file if it's fresh enough
					long ageMillis = now - playlistStore.timestamp;
					// A limit of 0 or below disables the check, and a timestamp in the future
					// gives a negative age, which is treated as stale. Example: with limit
					// 86,400,000 ms, a file saved 30 minutes earlier has an age of 1,800,000 ms
					// and is read, while a limit of 3,600,000 ms with a 2-hour-old file marks it
					// STALE.
					if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
						result = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// A missing file gets its own status and no stack trace.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Any component can call this to poll progress. It returns UNKNOWN when no status has been
	 * written, and valueOf throws IllegalArgumentException on text that is not a PlaylistStatus
	 * name.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The same preferences name and STATUS key must be used as in setStatus.
		SharedPreferences sharedPreferences = cw.getSharedPreferences("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * Sets or clears the playlist that EXPAND and SAVE work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * On success the playlist is written and PLAYLIST_SAVED is sent. A null playlist, a null or
	 * empty filename, or an IOException leads to ERROR_SAVING and an error broadcast with the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {	
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				// SAVED is stored before broadcasting, so a receiver that checks the status sees
				// it.
				setStatus(PlaylistStatus.SAVED);
				// Notify the caller playlist is saved
				Intent broadcastIntent = new Intent();
		        broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.PLAYLIST_SAVED");
		        broadcastIntent.addCategory("android.intent.category.DEFAULT");
				broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				// Leaves before the error handling that follows.
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);	
		broadcastError(filename, null);
	}

	/**
	 * Updates the field and the persisted value together. commit blocks until the write is done,
	 * so readStatus afterwards returns this value.
	 */
	private void setStatus(PlaylistStatus statusCode) {
		status = statusCode;
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", statusCode.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Uses the current status as the error reason, so the status must already be set. The filename
	 * and id extras are added only when present.
	 */
	private void broadcastError(String filename, String musicServerId) {
		// Notify the caller that there was an error
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
		}
		if (musicServerId != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID", musicServerId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * This helper and the two that follow depend only on the last persisted status, which stays
	 * set after a request ends.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// If we're being destroyed but our subtasks are still active then
		// cancel them. Don't cancel serialisation though! 
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null) {
				if (playlistStore.isPending() || playlistStore.isRunning()) {
					playlistStore.state = TaskState.CANCELLED;
				}
			}
		}
		// The builder is flagged regardless of status and is checked through isCancelled once
		// build returns.
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents reach onHandleIntent one at a time on the worker thread, so requests run in
		// arrival order without overlapping.
		if (intent != null) {
			final String action = intent.getAction();
			// Load a playlist from the filesystem
			if ("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.action.LOAD".equals(action)) {
				// Recording LOADING up front makes isLoadingOrExpanding true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
				// One day is 24 × 3600 × 1000 = 86,400,000 ms, which is within int range before it
				// becomes a long.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 3600 * 1000); // 1 day
				// Try & load the playlist from the filesystem
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Check if we're being destroyed or forcibly stopped
					if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
				    // If we get a valid playlist store it in a static variable & tell the caller we're done.
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
					        broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.PLAYLIST_LOADED");
					        broadcastIntent.addCategory("android.intent.category.DEFAULT");
							// The shared playlist is set before broadcasting, so receivers calling
							// getCurrentPlaylist see it. The status remains FRESH.
							currentPlaylist = playlist;
					        broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
				        broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				        broadcastIntent.addCategory("android.intent.category.DEFAULT");
						// The status extra carries the cause set in loadPlaylist, or LOADING when
						// the store failed without throwing.
						broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// A null or empty filename is refused before any store is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Working on a local copy shields the expansion from setCurrentPlaylist calls made
				// meanwhile.
				final Playlist playlist = currentPlaylist;
				String musicServerId = null; 
				Playlist expandedPlaylist = null;
				if (playlist != null) {
					musicServerId = playlist.getId();
					// The ids name four parallel string arrays, and missing extras become 0.
					final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
					// A null filename is not caught here, so savePlaylist later refuses it and
					// sets ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename) &&
							intent.getBooleanExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					// Check if we were destroyed
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
							if (playlistExpander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The expanded playlist copies the current one's id, name,
								// description, image and date, with its old tracks first and the
								// resource tracks after them.
								expandedPlaylist = playlistExpander.setDescription(playlist.getDescription())
										.setImage(playlist.getImage())
										.setDate(playlist.getDate())
										.addTracks(playlist.getTracks())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Check if we've been destroyed or forcibly stopped
					if (cancelRequested || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, musicServerId);
					// If we get a valid file then notify the caller we're done 
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
				            broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				            broadcastIntent.addCategory("android.intent.category.DEFAULT");
							// The new playlist becomes current before the broadcast, which holds
							// its id.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// If the expanded playlist is valid and we're supposed to save it then save it
						if (saveAfterExpanding) {
							// Runs after the EXPANDED broadcast, so the status goes on to SAVING
							// and then SAVED or ERROR_SAVING, each save outcome sending its own
							// broadcast.
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, musicServerId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no current playlist, neither a filename nor an id is sent.
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is recorded before savePlaylist validates its inputs, so a null playlist
				// shows SAVING until ERROR_SAVING replaces it.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (playlistStore != null) {
					// TODO: is this really safe to call?
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf leads to onDestroy, which also flags the running store and builder
				// depending on the status.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued through the superclass, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
