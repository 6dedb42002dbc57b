/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, driven by LOAD,
 * EXPAND, SAVE and CANCEL intents. Each step records a PlaylistStatus in a volatile field and also
 * in private shared preferences under "STATUS", so the static helpers can report progress from any
 * ContextWrapper without binding to the service. Outcomes go out as broadcasts (loaded, expanded,
 * saved, not loaded, error) carrying filename, status or playlist id extras. A loaded or expanded
 * playlist is kept in a static field that EXPAND and SAVE read, so those actions depend on an
 * earlier LOAD or setCurrentPlaylist. CANCEL is acted on in onStartCommand, which runs on the main
 * thread, by flagging the service and the current store and builder tasks.
 */
package com.mivorio.dev315366.app303088;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio43590_PlaylistManager extends IntentService
{
	/**
	 * Static, so it outlives each service instance and stays reachable through the static
	 * accessors; LOAD and EXPAND replace it, and EXPAND and SAVE read it.
	 */
	private    static Playlist                        currentPlaylist;
	
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile; nothing in this class resets it once set.
	 */
	private    volatile boolean                       cancelled;	
	/**
	 * Replaced by every load or save, so onStartCommand and onDestroy always reach the store of
	 * the most recent operation.
	 */
	private    volatile PlaylistStore                 playlistStore;
	private    volatile PlaylistBuilder               playlistExpander;
	/**
	 * In-memory copy of the persisted status; broadcasts read their STATUS extra from here, so the
	 * status must be set before broadcasting.
	 */
	private    volatile PlaylistStatus                loadStatus = PlaylistStatus.UNKNOWN;
	
	public Radio43590_PlaylistManager() 
	{
		super("Radio43590_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() 
	{
		return currentPlaylist;
	}
	
	/**
	 * Returns a playlist only when the stored one is fresh, otherwise null with status STALE,
	 * NOT_FOUND or ERROR_LOADING; if the store reports cancelled or failed without throwing, the
	 * status is left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) 
	{
		Playlist playlist   = null;
		playlistStore  = new PlaylistStore();
		
		if ( playlistStore != null )
		{	
			try 
			{
				// Taken before the load, so time spent reading the file does not count towards the
				// playlist's age.
				final long currMillisecs = System.currentTimeMillis();
				
				playlistStore.load(this, filename);
				
				if ( ! playlistStore.isCancelled() && ! playlistStore.isFailed() ) 
				{
					// If timestamp lies after the current time, the age is negative and the
					// playlist counts as stale.
					long ageMillisecs = currMillisecs - playlistStore.timestamp;
					
					// A maxAgeMillisecs of zero or less turns off the age check; with the default
					// one day (86400000) and a timestamp one hour old, ageMillisecs is 3600000 and
					// the playlist counts as FRESH.
					if ( maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs) )
					{
						playlist = playlistStore.readPlaylist(this);
						setLoadStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setLoadStatus(PlaylistStatus.STALE);
					}	
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to yield NOT_FOUND instead of ERROR_LOADING.
				setLoadStatus(PlaylistStatus.NOT_FOUND);
			}	
			catch (IOException e) 
			{
				e.printStackTrace();
				setLoadStatus(PlaylistStatus.ERROR_LOADING);
			}	
		}
		
		return playlist;
	}
	
	/**
	 * Reads the persisted status so callers outside the service can query it; UNKNOWN when no
	 * status has been stored yet. setLoadStatus, the writer shown here, stores enum names, which
	 * valueOf maps back.
	 */
	static PlaylistStatus getLoadStatus(ContextWrapper ctx) 
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = ctx.getSharedPreferences("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager", MODE_PRIVATE);
        if ( settings != null )
        {
        	if ( settings.contains("STATUS") )
        	{
        		status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        	}
        }
        
		return status;
	}
	
	static void setCurrentPlaylist(Playlist  playlist) 
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING; a successful
	 * save broadcasts PLAYLIST_SAVED with the filename, and an IOException falls through to the
	 * error tail.
	 */
	private void savePlaylist(Playlist playlist, String filename) 
	{	
		if ( playlist != null && filename != null && ! "".equals(filename) )
		{	
			setLoadStatus(PlaylistStatus.SAVING);
			
			playlistStore = new PlaylistStore(playlist);
			
			if ( playlistStore != null )
			{
				try 
				{
					playlistStore.save(this, filename);
					
					setLoadStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
					
					broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
					
					sendBroadcast(broadcastIntent);
					
					// Returning here keeps a successful save from reaching the ERROR_SAVING tail
					// below.
					return;
				}	
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}	
		}
			
		setLoadStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}	
	
	/**
	 * Updates the field and the shared preference together; commit writes synchronously, so the
	 * stored value is already persisted when this method returns.
	 */
	private void setLoadStatus(PlaylistStatus status) 
	{
	    loadStatus = status;	

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager", MODE_PRIVATE);
        if ( settings != null )
        {
	        SharedPreferences.Editor editor = settings.edit();
	        if ( editor != null )
	        {
	           editor.putString("STATUS", loadStatus.name());
	           editor.commit();
	        }
        }
	}

	/**
	 * Sends the current loadStatus as the reason, so callers set the error status first; filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) 
	{
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.ERROR");
 		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
 		broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS", loadStatus.name());
 		
 		if ( filename != null )
 		{	
 			broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
 		}	
 		
 		if ( playlistId != null )
 		{	
 			broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID", playlistId);
 		}	
 		
 		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper ctx) 
	{
		return ( getLoadStatus(ctx) == PlaylistStatus.EXPANDING );
	}

	/**
	 * LOADING or EXPANDING counts as busy, for example to hold off another request while one is in
	 * progress.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) 
	{
		final PlaylistStatus status = getLoadStatus(ctx);
		
		return ( status == PlaylistStatus.LOADING  || 
				 status == PlaylistStatus.EXPANDING );
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) 
	{
		final PlaylistStatus status = getLoadStatus(ctx);
		
		return ( status == PlaylistStatus.SAVING  || 
				 status == PlaylistStatus.EXPANDING );
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// The store is left running while a save is in progress, so destroying the service does
		// not cut a save short; any other pending or running store is flagged cancelled.
		if ( loadStatus != PlaylistStatus.SAVING && playlistStore != null )
		{
			if ( playlistStore.isPending() || playlistStore.isRunning() )
			{	
				playlistStore.state = TaskState.CANCELLED;
			}	
		}
		
		// Cancel expander task if running
		if ( playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()) )
		{
			playlistExpander.cancel();
	    }
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the IntentService worker thread, one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if ( intent != null )
		{
	        final String        action = intent.getAction();
	        
	        if ( "com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.action.LOAD".equals(action) ) 
	        {
	        	// Set before the read so isLoadingOrExpanding reports true for the whole read.
	        	setLoadStatus(PlaylistStatus.LOADING);
	        	
	        	String filename = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
	        	
	        	// The default maximum age of 86400000 ms is 24 hours.
	        	long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	        	
	        	if ( filename != null && ! "".equals(filename) )
	        	{
	        		Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				
	        		// Don't try anything if have been cancelled
	        		if ( cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()) )
	        		{
	        			setLoadStatus(PlaylistStatus.CANCELLED_LOADING);
	        			broadcastError(filename, null);
	        		}
	        		else if ( playlist != null )
	        		{
	        			Intent broadcastIntent = new Intent();

	        			if ( playlist != null )
	        			{
	        				broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

	        				// Set before broadcasting, so receivers can fetch the new playlist
	        				// through getCurrentPlaylist.
	        				currentPlaylist = playlist;

	        				broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);

	        				sendBroadcast(broadcastIntent);
	        			}
	        		}
	        		else
	        		{
	        			Intent broadcastIntent = new Intent();

	        			broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        			// The STATUS extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING, or
	        			// still LOADING when the store failed without throwing.
	        			broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS", loadStatus.name());
	        			broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", filename);
	        			sendBroadcast(broadcastIntent);
	        		}
	        	}
	        	else
	        	{
	        		setLoadStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(filename, null);
	        	}	
	        }
	        else if ( "com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.action.EXPAND".equals(action) ) 
	        {
	        	setLoadStatus(PlaylistStatus.EXPANDING);

	        	Playlist expanded          = null;
	        	
	        	boolean saveAfterExpanding = false;

	        	Playlist playlist = currentPlaylist;
	        	if ( playlist != null )
	        	{
	        		String playlistId = playlist.getId();

	        		// The four resource ids default to 0 and name string arrays holding the track
	        		// files, titles, descriptions and types that are passed to addTracks.
	        		int    filesResId  = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", 0);
	        		int    titlesResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", 0);
	        		int    descssResId = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	        		int    typesResId  = intent.getIntExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

	        		String filename = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME");
	        		// A null filename passes this test; savePlaylist later rejects it and reports
	        		// ERROR_SAVING.
	        		if ( ! "".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) )
	        		{
	        			saveAfterExpanding = true;
	        		}

	        		// Don't try anything if have been cancelled
	        		if ( cancelled )
	        		{ 	
	        			setLoadStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, playlist.getId());
	        			return;
	        		}
	        		else if ( playlist != null )
	        		{
	        			Resources res = getResources();

	        			if ( res != null )
	        			{	
	        				playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());

	        				if ( playlistExpander != null )
	        				{
	        					String filenames[]    = res.getStringArray(filesResId);
	        					String titles[]       = res.getStringArray(titlesResId);
	        					String descriptions[] = res.getStringArray(descssResId);
	        					String trackTypes[]   = res.getStringArray(typesResId);

	        					expanded = playlistExpander.setDescription(playlist.getDescription())
	        							                   .setImage(playlist.getImage()) 
	        											   .setCategory(playlist.getCategory())
	        											   .setCreator(playlist.getCreator())
	        							                   .addTracks(filenames, titles, descriptions, trackTypes)
	        							                   .build();
	        				}
	        			}
	        		}

	        		// Checked again after the build, so a cancel that arrives during expansion is
	        		// still reported, as CANCELLED_EXPANDING.
	        		if ( cancelled || ( playlistExpander != null && playlistExpander.isCancelled() ) )
	        		{
	        			setLoadStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, playlistId);
	        		}
	        		else if ( expanded != null )
	        		{
	        			setLoadStatus(PlaylistStatus.EXPANDED);

	        			if ( expanded != null )
	        			{
	        				Intent broadcastIntent = new Intent();

	        				broadcastIntent.setAction("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

	        				// The expanded playlist replaces the current one before the broadcast,
	        				// so receivers see the expanded version.
	        				currentPlaylist = expanded;

	        				broadcastIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());

	        				sendBroadcast(broadcastIntent);
	        			}

	        			if ( saveAfterExpanding )
	        			{
	        				// Runs on the same intent, so the final persisted status becomes SAVED
	        				// or ERROR_SAVING, not EXPANDED.
	        				savePlaylist(expanded, filename);
	        			}
	        		}
	        		else
	        		{
	        			setLoadStatus(PlaylistStatus.ERROR_EXPANDING);
	        			broadcastError(null, playlistId);
	        		}	
	        	}
	        	else
	        	{	
	        		setLoadStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
	        	}	
	        }
	        else if ( "com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.action.SAVE".equals(action) ) 
	        {	
	        	// Set here so a rejected save still passes through SAVING before savePlaylist
	        	// records ERROR_SAVING.
	        	setLoadStatus(PlaylistStatus.SAVING);
	        	
	        	savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME"));
	        }
	        else if ( "com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.action.CANCEL".equals(action) ) 
	        {	
	        	// Cancellation is handled in onStartCommand
	    	}
		}
    }

	/**
	 * CANCEL is handled here because onHandleIntent would only see it after the current work item
	 * ends; the intent is still passed to super, which queues it, and onHandleIntent then ignores
	 * it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if ( intent != null )
		{
	        final String action = intent.getAction();
	        if ( "com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.action.CANCEL".equals(action) )
	        {
	        	cancelled = true;
	        	
	        	// Cancel store task
	        	if ( playlistStore != null )
	        	{
	        		playlistStore.state = TaskState.CANCELLED;
	        	}
	        	
	        	// Cancel expander task
	        	if ( playlistExpander != null )
	        	{
	        		playlistExpander.cancel();
	        	}
	        	
	        	// Asks the service to stop once the flags are set, so the running tasks can see
	        	// them and wind down.
	        	stopSelf();
	        }
		}
	    
        return super.onStartCommand(intent, flags, startId);
    }
}
