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
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio43582_PlaylistManager extends IntentService {
	/**
	 * Requests run one at a time on the IntentService worker thread, but onStartCommand runs on
	 * the main thread. These fields are volatile so that a CANCEL seen there is visible to the
	 * worker.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistBuilder expander;
	/**
	 * This is static, so it outlives this service instance. EXPAND and SAVE work on it, and it is
	 * replaced only after a successful load or expansion.
	 */
	static private Playlist currentPlaylist = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled = false;

	public Radio43582_PlaylistManager() {
		super("Radio43582_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null if the file is missing, unreadable or stale, or if the store reports cancelled
	 * or failed. For cancel or fail, status keeps the caller's LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist p = null;
		
		try {
			// get the loading started ...
			long t1 = System.currentTimeMillis();
			store = new PlaylistStore();
			if (store != null) {
				store.load(Radio43582_PlaylistManager.this, fileName);
				
				// load the playlist ... if it didn't get cancelled or fail
				if (!store.isCancelled() && !store.isFailed()) {
					// see if we need to check the age on the file
					long age = t1 - store.timestamp;
					// A max age of zero or less turns the age check off. With the default of
					// 86,400,000 ms, a file stamped 25 hours earlier has age 90,000,000 and is
					// STALE. A file stamped in the future has a negative age and is STALE too.
					if (maxAgeMillis > 0) {
						// if the age is negative or it is greater than what we expect, we won't use it
						if ((age < 0) || (age > maxAgeMillis)) setStatus(PlaylistStatus.STALE);
					}
					
					// we're good, read it in
					if (status != PlaylistStatus.STALE) {
						// The STALE test depends on setStatus having updated status. A stale file
						// is never read, so p stays null.
						p = store.readPlaylist(Radio43582_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					}
				}			
			}
		}
		catch (FileNotFoundException e) {
			// This catch must stay ahead of the IOException catch, because FileNotFoundException
			// is its subclass and gets its own NOT_FOUND status.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return p;
	}

	static PlaylistStatus loadStatus(ContextWrapper obj) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		// Mode 0 is MODE_PRIVATE. This file name must match the one in setStatus, or the status
		// always reads UNKNOWN.
		SharedPreferences prefs = obj.getSharedPreferences("com.mivorio.dev315366.app303088.Radio43582.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
			// constant name.
			s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return s;
	}

	static void setCurrentPlaylist(Playlist list) {
		currentPlaylist = list;
	}
	
	private void savePlaylist(Playlist p, String fileName) {
		// A null playlist, or a null or empty name, ends with ERROR_SAVING. When the name is null,
		// the error broadcast leaves out FILENAME.
		if ((p == null) || (fileName == null) || "".equals(fileName)) {
			// nothing to save, so complain
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
		else {
			// save the plist to the file
			try {
				setStatus(PlaylistStatus.SAVING);
				// This replaces any store left from a load. While status is SAVING, onDestroy
				// leaves this store running.
				store = new PlaylistStore(p);
				
				// bail out if we couldn't get a store
				if (store == null) return;

				// write out what we have
				store.save(Radio43582_PlaylistManager.this, fileName);

				// update our status
				setStatus(PlaylistStatus.SAVED);

				// send a notification if we actually saved the plist
				Intent loadedIntent = new Intent();

				loadedIntent.setAction(
						"com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.PLAYLIST_SAVED");
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				loadedIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME",
						fileName);

				sendBroadcast(loadedIntent);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}

	/**
	 * The in-memory status is set first, then commit writes it synchronously. A receiver that
	 * calls loadStatus after a broadcast from here sees the new value.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.Radio43582.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", s.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is the status at call time, so callers set the status before calling.
	 */
	private void broadcastError(String fileName, String playlistId) {
		// tell listeners that something went wrong
		Intent loadedIntent = new Intent();

		loadedIntent.setAction(
				"com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.ERROR");
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS",
				status.name());
		if (fileName != null) {
			loadedIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME",
					fileName);
		}
		if (playlistId != null) {
			loadedIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}

		sendBroadcast(loadedIntent);
	}

	static boolean isExpanding(ContextWrapper obj) {
		return (loadStatus(obj) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper obj) {
		PlaylistStatus s = loadStatus(obj);
		return ((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper obj) {
		PlaylistStatus s = loadStatus(obj);
		return ((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// make sure that we got everything shut down
		if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning()))
			store.state = TaskState.CANCELLED;
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// get the intent that was passed into us
		if (intent != null) {
			Playlist p = null;
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
				// The default is 24*60*60*1000 = 86,400,000 ms, one day, and the product fits in
				// an int.
				final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS",
						24 * 60 * 60 * 1000);
				
				// load a playlist if we are okay, and it is okay
				if ((fileName != null) && !"".equals(fileName)) {
					// A cancel, whether from the flag or a task state, takes precedence over a
					// loaded playlist, which is then dropped.
					p = loadPlaylist(fileName, maxAgeMillis);
					
					// did we get cancelled while we were reading in the list?
					if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (p != null) {
						// tell them that we got it, if we did
						if (p != null) {
							Intent loadedIntent = new Intent();
		
							loadedIntent.setAction(
									"com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist changes only on a successful load that was not
							// cancelled.
							currentPlaylist = p;
							loadedIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME",
									fileName);
		
							sendBroadcast(loadedIntent);
						}
					}
					else {
						// we didn't get one (but we didn't get cancelled either
						// so complain
						Intent loadedIntent = new Intent();
		
						loadedIntent.setAction(
								"com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This carries STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the
						// store failed.
						loadedIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS",
								status.name());
						loadedIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME",
								fileName);
		
						sendBroadcast(loadedIntent);
					}
				}
				else {
					// the filename was bogus, complain
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if ("com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist plist = currentPlaylist;
				String pid = null;
				if (plist != null) {
					pid = plist.getId();
					// A missing id defaults to 0, which Resources.getStringArray rejects with
					// Resources.NotFoundException. Callers must supply all four ids.
					final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String nextFileName = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
					// An empty name turns saving off, but a null name does not. In that case
					// savePlaylist reports ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(nextFileName) ? false : intent.getBooleanExtra(
							"com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							false);
					
					// see if we need to get out of here or not
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pid);
						return;
					}
					else if (plist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistBuilder(plist.getId(), plist.getName());
							if (expander != null) {
								// read in all of the URIs and stuff from the given resources
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								// generate the new playlist
								p = expander.setDescription(plist.getDescription())
										.setImage(plist.getImage())
											.setType(plist.getType())
												.setOptions(plist.getOptions())
													.addTracks(files, titles, descriptions, trackTypes)
														.build();
							}
						}
					}
					
					// did we get cancelled?
					if (cancelled || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pid);
					}
					else if (p != null) {
						// we're ready to rock, but maybe not saved
						setStatus(PlaylistStatus.EXPANDED);
						
						// tell them that we got it
						if (p != null) {
							Intent loadedIntent = new Intent();
		
							loadedIntent.setAction(
									"com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the source, so a later SAVE writes
							// the expanded one.
							currentPlaylist = p;
							loadedIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID",
									p.getId());
		
							sendBroadcast(loadedIntent);
						}

						// now, write out the stuff we generated (if asked to do so)
						if (saveAfterExpanding) {
							// This runs after PLAYLIST_EXPANDED is sent. Listeners may see
							// EXPANDED before the status reaches SAVED or ERROR_SAVING.
							savePlaylist(p, nextFileName);
						}
					}
					else {
						// the expansion failed, complain
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, pid);
					}
				}
				else {
					// there is no playlist to expand, complain
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, pid);
				}
			}
			else if ("com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// currentPlaylist may be null here, and savePlaylist then reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread as soon as an intent arrives, ahead of the queue, so CANCEL
		// reaches work already running in onHandleIntent.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.action.CANCEL".equals(action)) {
				// mark ourselves cancelled to pull out of whatever we're doing
				cancelled = true;

				// halt a load operation
				if (store != null) store.state = TaskState.CANCELLED;
				
				// halt an expansion (if possible)
				if (expander != null) expander.cancel();

				// but just in case, actually stop this service
				stopSelf();
			}
		}

		// super still queues the CANCEL intent, and onHandleIntent takes no action for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
