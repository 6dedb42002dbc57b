/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a bound
 * AudioService through start intents. The playlist is either built at once from resource arrays
 * or, when it needs expanding, requested from Radio43580_PlaylistManager, whose LOADED or EXPANDED
 * broadcast makes PlaylistManagerReceiver swap it in, sync it with the service and redraw the
 * list. AudioServiceReceiver turns player broadcasts into title, time, seek bar and button
 * updates, but only while the service is playing this activity's playlist. onStart binds the
 * service and registers the receivers, and onStop undoes both and saves the playlist. A track-info
 * lookup runs in two steps: a context item stores pendingTrackItem and shows dialog 3, whose
 * prepare step starts the matching info task, and dialog 2 later renders the fetched fields.
 */
package com.mivorio.dev315366.app303088;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The activity is also the click listener for the inflated control buttons, and onClick dispatches
 * on the clicked view's id.
 */
public class Radio43580 extends SherlockListActivity implements View.OnClickListener {
	private static boolean useDefaults = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up
	 * affordance for the "list" screen.
	 */
	private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();
	/**
	 * Created and registered in onStart only while null, then unregistered and nulled in onStop,
	 * so each start and stop pair registers it once.
	 */
	private PlaylistManagerReceiver playlistReceiver;
	private Radio43580CacheStatusTask loadTask;
	/**
	 * Inflated when dialog 2 is first created and kept so onPrepareDialog can fill its children
	 * and onSaveInstanceState can read its scroll offset; null until then.
	 */
	private View trackInfoView;
	/**
	 * Carried across recreation under the bundle key TrackInfoScrollY; it is written only while
	 * the info dialog is showing, so otherwise onCreate restores the default 0.
	 */
	int trackInfoScrollY;
	/**
	 * Fields rendered by dialog 2; for each of artist, album, year, shoutcast and description, a
	 * null or empty value hides its heading, divider and text, and an empty title shows the
	 * track_has_no_title string instead.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * The item whose info is being fetched. It is saved as "GettingTrackInfo", so a recreated
	 * activity knows a lookup was under way, and it is cleared when opening an asset fails and in
	 * onDestroy.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running lookup task; onDestroy cancels it with interruption and drops the reference.
	 */
	TrackInfoTask infoTask;
	/**
	 * True when the resource arrays describe a playlist the manager service must expand; it gates
	 * loading in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	// Whether the player should start the first track once the playlist is shown
	boolean pendingSelection;
	/**
	 * Set when the platform asks for a non-configuration instance and reset on every pause.
	 */
	private boolean retainingConfig;
	/**
	 * ListView state handed over by onRestoreInstanceState; onResume applies it once and clears it
	 * so later resumes keep the user's scroll position.
	 */
	private Parcelable listState;
	/**
	 * Non-null only between an options-menu creation that kept the refresh action and the next
	 * creation that removes it.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request that arrived before refreshItem existed; onCreateOptionsMenu
	 * applies it when the item appears.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps or removes the refresh item; it is true for
	 * expandable playlists.
	 */
	private boolean needRefreshAction;
	// Keep track of whether track info dialog needs to be restored on configuration change
	boolean showingTrackInfo;
	/**
	 * Added to adapter row positions to turn them into playlist indexes in the click and
	 * context-menu handlers.
	 */
	private int listOffset;
	/**
	 * The playlist the list shows; the playlist receiver replaces it wholesale when the manager
	 * delivers a loaded or expanded one.
	 */
	Playlist playlist;
	PlaylistLoader pendingLoad;

	// UI Elements
	SeekBar seekBar;
	/**
	 * Looked up lazily by setTimeText, and also the view on which updateNowPlaying posts
	 * progressRunnable.
	 */
	TextView currentTimeView;
	/**
	 * Cached lazily. updateNowPlaying writes the now-playing text only while this is null, so
	 * playTrack and onStop null it to force a fresh title.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * The last title text set, kept even when the view is missing, saved in the bundle, and
	 * compared with the no_track string by the player receiver.
	 */
	String statusText;

	// Services
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean playerActive;
	/**
	 * When null, download and delete requests are sent to AudioCacheService as start intents
	 * instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Registered in onStart and unregistered in onStop, following the same null-guarded pattern as
	 * the other receivers.
	 */
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 means not yet resolved; onCreate reads the theme id once and uses it for the action bar
	 * and for share-text fallbacks.
	 */
	private int themeIndex = -1;
	/**
	 * Re-read from PodcastPreferences at every onStart.
	 */
	private PlaybackMode playbackType = PlaybackMode.STREAM;
	/**
	 * A single Toast reused by showToast, so rapid mode changes replace the text instead of
	 * queueing new toasts.
	 */
	private Toast toast = null;

	// Service connections
	boolean serviceBound = false;
	private boolean bindPending = false;

	// Context menu options
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action provider item from the menu.
	 */
	private boolean shareActionEnabled = false;
	boolean stopRequested = false;

	// The three track-info resets around the dialog switch: the lookup task, the dialog's scroll
	// offset and the pending item.
	void removeContentView() {
		infoTask = null;
	}

	void inflateViewStub() {
		trackInfoScrollY = 0;
	}

	void dismissInGameOverlay() {
		pendingTrackItem = null;
	}

	/**
	 * Constructed while the activity is created on the main thread, so runnables posted to it run
	 * on the UI thread after the current callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured at creation; it stays -1 if no default display was returned.
	 */
	private int rotation = -1;
	/**
	 * Bound in onStart and in playTrack, and unbound in onStop while bound or pending.
	 */
	private ServiceConnection playerConnection = new Radio43580AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio43580CacheServiceConnection(this);

	// Manage progress indication using a blinking time display
	ProgressTicker progressTicker = new ProgressTicker(new Radio43580BlinkRunnable(this));

	// Update time
	Runnable progressRunnable = new Radio43580ProgressRunnable(this);

	/** Called when the activity is first created. */
	@Override public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Now set content view
	    setContentView(R.layout.audio_list);

	    // Swaps the controls stub for the radio_controls layout; an inflated id of -1 lets the
	    // inflated root keep its own id, so the buttons below are found by their ids.
	    ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
	    if (controls != null) {
	        controls.setLayoutResource(R.layout.radio_controls);
	        controls.setInflatedId(-1);
	        View inflated = controls.inflate();
	        // If inflation returns nothing, the stub is set to GONE so it takes no layout space.
	        if (inflated == null) {
	            controls.setVisibility(View.GONE);
	        } else {
	        	TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
	        	if (titleView != null) {
		        	try {
		        		// A parse failure is ignored, leaving the color defined by the layout.
		        		titleView.setTextColor(ColorParser.parseColor("#bebebe"));
		    		} catch (IllegalArgumentException e) {
		    			// Ignore color parsing errors
		    		}
	        	}
	        }
	    }

	    // Each button is looked up only when not already cached, and only play, pause and stop get
	    // this activity as click listener here.
	    if (playButton == null) {
	    	playButton = (ImageButton) findViewById(R.id.play); //$NON-NLS-1$
	    }
	    if (playButton != null) {
	    	playButton.setOnClickListener(this);
	    }
	    
	    if (pauseButton == null) {
	    	pauseButton = (ImageButton) findViewById(R.id.pause); //$NON-NLS-1$
	    }
	    if (pauseButton != null) {
	    	pauseButton.setOnClickListener(this);
	    }
	    
	    if (stopButton == null) {
	    	stopButton = (ImageButton) findViewById(R.id.stop); //$NON-NLS-1$
	    }
	    if (stopButton != null) {
	    	stopButton.setOnClickListener(this);
	    }

	    Analytics.initTracking(this);

	    // Set title bar properties
	    if (themeIndex == -1) {
	        // Resolved once per instance; later theme calls reuse it.
	        themeIndex = ThemeUtils.getThemeId(this);
	    }
	    ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
	    	ThemeUtils.configureActionBar(actionBar, false, Radio43580.themeHelper.shouldUseHomeAsUp(this, "list")); //$NON-NLS-1$
	    	ThemeUtils.applyTheme(this, actionBar, themeIndex);
	    }

	    // Get list view
	    ListView listView = getListView();
	    // Long-pressing a row builds the menu in onCreateContextMenu; the list view is the only
	    // view registered here.
	    registerForContextMenu(listView);

	    this.backgroundImage = (ImageView) findViewById(R.id.background_image);
	    if (backgroundImage != null) {
		    // Load the background image
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43580_background_image);
	    }

	    View backgroundFrostingLayout = findViewById(R.id.background_frosting);

	    // Tint the frosting layer over the background
	    if (backgroundFrostingLayout != null) {
	    	backgroundFrostingLayout.setBackgroundColor(0x7F333333);
	    }

	    // Track our more complicated fragment state
	    boolean gettingTrackInfo;
	    // Reads the same keys onSaveInstanceState writes; on a fresh start none of this runs and
	    // gettingTrackInfo stays false.
	    if (savedInstanceState != null) {
	        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); //$NON-NLS-1$
	        pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo"); //$NON-NLS-1$
	        gettingTrackInfo = pendingTrackItem != null || showingTrackInfo;
	        trackTitle = savedInstanceState.getString("TrackInfoTitle"); //$NON-NLS-1$
	        trackAlbum = savedInstanceState.getString("TrackInfoAlbum"); //$NON-NLS-1$
	        trackArtist = savedInstanceState.getString("TrackInfoArtist"); //$NON-NLS-1$
	        trackYear = savedInstanceState.getString("TrackInfoYear"); //$NON-NLS-1$
	        trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast"); //$NON-NLS-1$
	        trackDescription = savedInstanceState.getString("TrackInfoDescription"); //$NON-NLS-1$
	        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); //$NON-NLS-1$

	        // Set the status text back if we have one
	        statusText = savedInstanceState.getString("StatusText"); //$NON-NLS-1$
	        if (statusText != null) {
	        	// Restores the title view and statusText together, since setTrackTitle sets both.
	        	setTrackTitle(statusText);
	        }

	        // Whether the refresh progress should show once the action is ready
	        refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady"); //$NON-NLS-1$

	        // Restore whether refresh action is present
	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction"); //$NON-NLS-1$

	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); //$NON-NLS-1$
	    } else {
	    	gettingTrackInfo = false;
	    }
	    // Cleared on every creation; nothing in this method asks for automatic playback.
	    pendingSelection = false;

    	// Starts a load only when the manager is not already loading or expanding, so duplicate
    	// requests are avoided; a busy manager reports later through its broadcast.
    	if (!Radio43580_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio43580_track_types, R.array.Radio43580_track_files);

        	if (playlistExpandable) {
        		// Start loading this playlist and fire off the activity when ready
        		needRefreshAction = true;
        		// Maximum playlist age passed to the manager, in milliseconds: 24 × 3,600,000 =
        		// 86,400,000, one day.
        		long maxAge = 24 * 3600000;	//86400000
        		if (showingTrackInfo || gettingTrackInfo) {
        			// With the info dialog open or a lookup pending, an age of 0 is sent instead
        			// of one day.
        			maxAge = 0;
        		}
        		// Nothing is shown yet; the list fills when PlaylistManagerReceiver handles the
        		// resulting broadcast.
        		loadPlaylist(maxAge); 
        	} else {
	        	// A non-expandable playlist is built straight from the resource arrays and shown
	        	// at once; it uses the same id string as expandPlaylist.
	        	playlist = new PlaylistBuilder(this)
	        		.setId("Radio43580/radio_playlist_303088_315366_43580") //$NON-NLS-1$
	        		.setTracks(this, R.array.Radio43580_track_files,
	        				R.array.Radio43580_track_titles, R.array.Radio43580_track_descriptions, R.array.Radio43580_track_types)
	        		// Always set playlist source as automatic for the radio app
	        		.setSource(PlaylistSource.AUTOMATIC)
	        		.setPlaylistMode(getPlaylistMode())
	        		// Always set to OFF for the radio app
	        		.setRepeatMode(RepeatMode.OFF)
	        		.setOwner(getClass().getName())
	        		.build();

	        	// Creates the adapter and restores the list position saved in preferences.
	        	refreshList(listView);
            }
		} else {
        	// While the manager is busy, expandability is recomputed only on a fresh start,
        	// because a restored bundle already carries it.
        	if (savedInstanceState == null) {
	        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio43580_track_types, R.array.Radio43580_track_files);
	        	needRefreshAction = playlistExpandable;
	        }
        	// Shows the refresh spinner, or records the request until the menu item exists.
        	if (Radio43580_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
		}

	    // Volume keys control the music stream
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.trackCreate(this);
  
	    ServiceHelper.init(this);

	    // Reads the rotation of the default display, if there is one.
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    if (display != null) {
	    	rotation = display.getRotation();
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the view id; ids with no branch are ignored.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Hands this playlist to the service and starts the play action at the playlist's
				// current index, or at 0 without a playlist; nothing happens before the service is
				// connected.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.sendEvent("Radio", "Play", "Radio43580"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist the service moves to the previous
				// track; otherwise only the local selection moves and the list redraws, and with
				// no playlist a toast is shown.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Mirrors the previous-track branch, advancing with AdvanceMode.MANUAL when only
				// the local playlist moves.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the button
				// toggles between the two.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, from the playlist's
				// current mode.
				RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeat) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // The cast relies on the list view being the only view registered for context menus.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // Row position plus listOffset gives the playlist index; with an offset of 0, row 3 maps
	    // to index 3. Items store the raw row position as their id, and onContextItemSelected adds
	    // the offset again.
	    int position = info.position + listOffset;
	    // With no playlist or an out-of-range index, nothing is added to the menu.
	    if (playlist != null && playlist.isValidIndex(position)) {
	    	AudioItem audioItem = playlist.getItem(position);
	    	if (audioItem != null) {
	    		menu.setHeaderTitle(audioItem.getTitle());
	    		// The group id selects the action in onContextItemSelected: 6 track info, 1
	    		// ringtone, 2 notification, 3 alarm and 4 share.
	    		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	    	} else {
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
	    	
			// Ringtones need a phone
	    	if (ringtoneMenuEnabled && hasPhone()) {
	    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	    	}
	    	// Notification and alarm items need no phone check, unlike ringtones.
	    	if (notificationMenuEnabled)
	    		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	    	if (alarmMenuEnabled)
	    		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	    	if (shareMenuEnabled) {
	    		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	    	}
	    }
	}

	@Override protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    // Dialog 2 shows the track info view with an OK button, dialog 3 is an indeterminate
	    // progress dialog shown while info is fetched, and dialog 0 comes from DialogFactory;
	    // other ids go to the superclass.
	    switch(id) {
	    case 2:
	    	LayoutInflater factory = LayoutInflater.from(this);
	        // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
	        // child views.
	        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	        AlertDialog.Builder builder = new AlertDialog.Builder(this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new Radio43580DialogClickListener(this))
	                .setOnCancelListener(new Radio43580DialogCancelListener(this));
	        // As a managed dialog it is created once per id; onPrepareDialog runs on each showing
	        // and refreshes the content.
	        dialog = builder.create();
	        break;
	    case 3:
	    	dialog = new ProgressDialog(this);
	    	((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
	    	((ProgressDialog) dialog).setIndeterminate(true);
	    	((ProgressDialog) dialog).setOnCancelListener(new Radio43580DialogTaskCancelListener(this));
	    	break;
	    case 0:
	    	dialog = DialogFactory.createDialog(this);
	    	break;
	    default:
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.radio_list_options_menu, menu);
	    
	    // If a share action is on the menu, populate it
	    if (shareActionEnabled) {
	    	MenuItem shareItem = menu.findItem(R.id.share);
	    	if (shareItem != null) {
	    		ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                // Share choices are ranked by history kept in this file name.
                shareProvider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$
    	    	Intent shareIntent = createShareIntent();
    	    	shareProvider.setShareIntent(shareIntent);
	    	}
	    } else {
	    	menu.removeItem(R.id.share);
	    }
	    
	    // Common items are appended after the refresh and share decisions, whatever their outcome.
	    ThemeUtils.addCommonMenuItems(inflater, menu);

	    // refreshItem is captured so showRefreshProgress can swap in the spinner, and a spinner
	    // request made before the menu existed is applied now.
	    if (needRefreshAction) {
		    this.refreshItem = menu.findItem(R.id.refresh);
		    if (refreshInProgress) {
		    	showRefreshProgress();
		    }
	    } else {
	    	// Clearing the field makes later spinner requests only set the pending flag.
	    	this.refreshItem = null;
	    	menu.removeItem(R.id.refresh);
	    }
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.trackBackPressed(this);
		super.onBackPressed();
	}
  
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean handled;
	    int itemId = item.getItemId();
	    // Ids of -1 go straight to the superclass; items added by this class carry row positions
	    // as ids.
	    if (itemId != -1) {
		    int groupId = item.getGroupId();
		    // The id holds the row position, so adding listOffset gives the playlist index, as
		    // onCreateContextMenu did.
		    int position = itemId + listOffset;
		    switch (groupId) {
		    case 1:
		    	// Each sound action checks its enabling flag again, then runs setAsRingtone with
		    	// the matching RingtoneManager type.
		    	if (ringtoneMenuEnabled) setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
		    	break;
		    case 2:
		    	if (notificationMenuEnabled) setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
		    	break;
		    case 3:
		    	if (alarmMenuEnabled) setAsRingtone(position, RingtoneManager.TYPE_ALARM);
		    	break;
		    case 4:
		    	if (shareMenuEnabled) {
			    	Intent intent = null;
			     	if (playlist != null) {
			        	AudioItem audioItem = playlist.getItem(position);
			        	if (audioItem != null) {
					    	// formatTrackLabel returns the track label wrapped in the listening_to
					    	// string; an empty result falls back to the theme name.
					    	String subject = formatTrackLabel(audioItem);
					    	if (subject.length() == 0) {
					    		subject = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeIndex));
					    	}
					    	intent = new Intent(Intent.ACTION_SEND);
					        intent.setType("text/plain"); //$NON-NLS-1$
					        intent.putExtra(Intent.EXTRA_TEXT, subject);
			        	} else {
					    	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			        	}
			        } else {
			        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			        }

		    		if (intent != null) {
		    			startActivity(intent);
		            }
		    	}
		    	break;

		    // Records the item and shows dialog 3; that dialog's prepare step starts the lookup
		    // for pendingTrackItem.
		    case 6:
		    	if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(position);
                	if (audioItem != null) {
		    			if (!audioItem.getSource().isLiveStream()) {
		            		pendingTrackItem = audioItem;
		                	showDialog(3);
		        	    } else {
							pendingTrackItem = audioItem;
		                	showDialog(3);
		        	    }
                	}
		        }
		        break;
		        
		    // Groups 11 and 12 request a download only for a downloadable item that is not a live
		    // stream; 11 sets the AUTOPLAY extra to true and sends an analytics play event, 12
		    // sets it to false.
		    case 11:
		        if (playlist != null) {
	            	AudioItem audioItem = playlist.getItem(position);
        			if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
        	        	if (audioCacheService != null) {
        	        		audioCacheService.requestDownload(audioItem.getUri(), false, true);
        	        	} else {
    	        			// Without a connected cache service the request goes through a start
    	        			// intent carrying the item URI as FROM_URI.
    	        			Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, //$NON-NLS-1$
    	        					getApplicationContext(), AudioCacheService.class);
    	        			intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
    	        			intent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", true);
    	        			startService(intent);
    		        	}
	        			Analytics.sendEvent("Radio", "Play", "Radio43580"); //$NON-NLS-1$ //$NON-NLS-2$
        			}
		        }
		        break;
		        
		    case 12:
		        if (playlist != null) {
	            	AudioItem audioItem = playlist.getItem(position);
        			if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
        	        	if (audioCacheService != null) {
        	        		audioCacheService.requestDownload(audioItem.getUri(), false, false);
        	        	} else {
    	        			Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, //$NON-NLS-1$
    	        					getApplicationContext(), AudioCacheService.class);
    	        			intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
    	        			intent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
    	        			startService(intent);
    		        	}
        			}
		        }
		        break;
		        
		    case 13:
		    	// Cancelling needs the connected cache service; there is no intent fallback.
		    	if (playlist != null && audioCacheService != null) {
	            	AudioItem audioItem = playlist.getItem(position);
	            	if (audioItem != null) {
			        	audioCacheService.cancelDownload(audioItem.getUri());
	            	}
		        }
		        break;

		    // Groups 14 and 15 both play the chosen row.
		    case 14:
		    case 15:
		    	playTrack(position);
	        	Analytics.sendEvent("Radio", "Play", "Radio43580"); //$NON-NLS-1$ //$NON-NLS-2$
	            break;

		    // Pause is sent only when the row is the service's current track in this same
		    // playlist, after turning autoplay off.
		    case 16:
		    	if (audioService != null && playlist != null
		    			&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	        		audioService.refreshPlaylist();
	        		audioService.setAutoPlay(false);
	        		// Send a Pause intent to service
	        		Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    			startService(serviceIntent);
	            }
		    	break;
		    case 17:
		    	if (audioService != null && playlist != null
		    			&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	        		audioService.refreshPlaylist();
	        		audioService.setAutoPlay(false);
	        		// Send a Stop intent to service
	        		Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    			startService(serviceIntent);
	            }
		    	break;
		    // If the row is the playing track, the service rewinds it and any cached progress is
		    // reset to 0; otherwise only cached progress is reset, and the list redraws only when
		    // one of these happened.
		    case 18:
		    	if (audioService != null && playlist != null) {
		    		boolean updated;
			        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
		        		audioService.refreshPlaylist();
		        		audioService.setAutoPlay(false);
		        		audioService.rewind();
	                	if (audioCacheService != null) {
	                		audioCacheService.setProgress(playlist.getItemUri(position), 0);
	                	}
	                	updated = true;
		            } else if (audioCacheService != null) {
	               		// Otherwise reset progress if the track is cached locally
	                	audioCacheService.setProgress(playlist.getItemUri(position), 0);
	        			updated = true;
		            } else {
		            	updated = false;
		            }
		    		if (updated) {
		    			BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    			if (adapter != null) {
		    				adapter.notifyDataSetChanged();
		    			}
		    		}
	            }
		    	break;
		    // Deletes the cached file directly or through a DELETE start intent with FROM_URI.
		    case 19:
		    	if (playlist != null) {
	            	AudioItem audioItem = playlist.getItem(position);
	            	if (audioItem != null) {
	    	        	if (audioCacheService != null) {
	    	        		audioCacheService.deleteCached(audioItem.getUri());
	    	        	} else {
	    		        	Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null, //$NON-NLS-1$
		    	        			getApplicationContext(), AudioCacheService.class);
			        		intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
			        		startService(intent);
	    	        	}
	            	}
		        }
		        break;
		    
		    default:
		    	// Unknown groups go to the superclass, returning before handled is set.
		    	return super.onContextItemSelected(item);
		    }
		    handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
	    return handled;
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.trackDestroy(this);
		super.onDestroy();
		// The running lookup is cancelled with interruption and the references to it and to its
		// item are dropped.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		// Drawables are detached so the destroyed activity no longer references the background
		// bitmap.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are skipped; the superclass is still notified of every click.
		int index = listOffset + position;
		if (index >= 0) { 
			playTrack(index);
	    	Analytics.sendEvent("Radio", "Play", "Radio43580"); //$NON-NLS-1$ //$NON-NLS-2$
	    }
		super.onListItemClick(l, v, position, id);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // handled becomes true only in cases that set it; the shuffle cases leave it false, so
        // those items also reach ThemeUtils.handleMenuItem and the superclass.
        switch (item.getItemId()) {
        case R.id.stop:
        	if (audioService != null) {
	    		// Send a Stop intent to service
	    		Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
        	}

        	handled = true;
        	break;

        case R.id.refresh:
    		// Save out ListView state; will be restored after playlist loads and refreshes view.
        	savePlaybackState();

        	// Refresh playlist
	    	expandPlaylist();

	    	Analytics.sendEvent("Radio", "Refresh", "Radio43580"); //$NON-NLS-1$ //$NON-NLS-2$

	        // Send custom refresh event
	    	Analytics.sendCustomEvent("Radio", "Refresh", null);

	        handled = true;
        	break;
        	
        case R.id.share:
	    	Intent intent = createShareIntent();
    		startActivity(intent);
    		
	    	handled = true;
	        break;

        case R.id.shuffle_mode_on:
    		setPlaylistMode(PlaylistMode.SHUFFLE, null);
    		break;
    		
        case R.id.shuffle_mode_off:
    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    		break;

        case R.id.repeat_mode_off:
        	if (playlist != null) {
	        	setRepeatMode(RepeatMode.OFF, null);
					handled = true;
			}
        	break;

        case R.id.repeat_mode_single:
        	if (playlist != null) {
	        	setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
			}
        	break;

        case R.id.repeat_mode_all:
        	if (playlist != null) {
	        	setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
			}
        	break;

        // Only a toast is shown; the list is not scrolled.
        case R.id.goto_current_track:
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
	    		.show();
        	handled = true;
        	break;

        }
        // Items not handled here go to ThemeUtils first, then to the superclass.
        return handled || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override protected void onPrepareDialog(int id, Dialog dialog) {
	    super.onPrepareDialog(id, dialog);
	    // Dialog 2 is filled only while showingTrackInfo is set and the view exists.
	    if (id == 2) {
    	    if (showingTrackInfo && trackInfoView != null) {
    			TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
    			if (titleTextView != null) {
    				if (trackTitle == null || trackTitle.length() <= 0) {
    					titleTextView.setText(getString(R.string.track_has_no_title));
	    			} else {
	    				titleTextView.setText(trackTitle);
	    			}
	    		}

    			// Artist, album, year, shoutcast and description follow one pattern: null or empty
    			// hides heading, divider and text, otherwise the text is set and all three are
    			// shown.
    			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    			View artistLine = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			if (trackArtist == null || trackArtist.length() <= 0) {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.GONE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.GONE);
    				}
    				if (artistTextView != null) {
    					artistTextView.setVisibility(View.GONE);
	    			}
    			} else {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.VISIBLE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.VISIBLE);
    				}
    				if (artistTextView != null) {
    					artistTextView.setText(trackArtist);
    					artistTextView.setVisibility(View.VISIBLE);
	    			}
    			}

    			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    			View albumLine = trackInfoView.findViewById(R.id.album_line);
    			TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
    			if (trackAlbum == null || trackAlbum.length() <= 0) {
    				if (albumHeading != null) {
    					albumHeading.setVisibility(View.GONE);
    				}
    				if (albumLine != null) {
    					albumLine.setVisibility(View.GONE);
    				}
    				if (albumTextView != null) {
    					albumTextView.setVisibility(View.GONE);
	    			}
    			} else {
    				if (albumHeading != null) {
    					albumHeading.setVisibility(View.VISIBLE);
    				}
    				if (albumLine != null) {
    					albumLine.setVisibility(View.VISIBLE);
    				}
    				if (albumTextView != null) {
    					albumTextView.setText(trackAlbum);
    					albumTextView.setVisibility(View.VISIBLE);
	    			}
    			}

    			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    			View yearLine = trackInfoView.findViewById(R.id.year_line);
    			TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
    			if (trackYear == null || trackYear.length() <= 0) {
    				if (yearHeading != null) {
    					yearHeading.setVisibility(View.GONE);
    				}
    				if (yearLine != null) {
    					yearLine.setVisibility(View.GONE);
    				}
    				if (yearTextView != null) {
    					yearTextView.setVisibility(View.GONE);
	    			}
    			} else {
    				if (yearHeading != null) {
    					yearHeading.setVisibility(View.VISIBLE);
    				}
    				if (yearLine != null) {
    					yearLine.setVisibility(View.VISIBLE);
    				}
    				if (yearTextView != null) {
    					yearTextView.setText(trackYear);
    					yearTextView.setVisibility(View.VISIBLE);
	    			}
    			}

    			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    			TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    			if (trackShoutcast == null || trackShoutcast.length() <= 0) {
    				if (shoutcastHeading != null) {
    					shoutcastHeading.setVisibility(View.GONE);
    				}
    				if (shoutcastLine != null) {
    					shoutcastLine.setVisibility(View.GONE);
    				}
    				if (shoutcastTextView != null) {
    					shoutcastTextView.setVisibility(View.GONE);
	    			}
    			} else {
    				if (shoutcastHeading != null) {
    					shoutcastHeading.setVisibility(View.VISIBLE);
    				}
    				if (shoutcastLine != null) {
    					shoutcastLine.setVisibility(View.VISIBLE);
    				}
    				if (shoutcastTextView != null) {
    					shoutcastTextView.setText(trackShoutcast);
    					shoutcastTextView.setVisibility(View.VISIBLE);
	    			}
    			}

    			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
    			if (trackDescription == null || trackDescription.length() <= 0) {
    				if (descriptionHeading != null) {
    					descriptionHeading.setVisibility(View.GONE);
    				}
    				if (descriptionLine != null) {
    					descriptionLine.setVisibility(View.GONE);
    				}
    				if (descriptionTextView != null) {
    					descriptionTextView.setVisibility(View.GONE);
	    			}
    			} else {
    				if (descriptionHeading != null) {
    					descriptionHeading.setVisibility(View.VISIBLE);
    				}
    				if (descriptionLine != null) {
    					descriptionLine.setVisibility(View.VISIBLE);
    				}
    				if (descriptionTextView != null) {
    					descriptionTextView.setText(trackDescription);
    					descriptionTextView.setVisibility(View.VISIBLE);

    					// Fix the scroll location last
    					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
    			        if (scrollView != null) {
    			        	scrollView.post(new Radio43580ScrollRunnable(this, scrollView));
    			        }
	    			}
    			}
    	    }
	    } else if (id == 3) {
	    	// Dialog 3 starts the lookup suited to the item: ArtworkTask on the URI for live
	    	// streams, AssetInfoTask on an asset file descriptor for bundled tracks, and
	    	// RemoteInfoTask on the URI for the rest.
	    	AudioItem item = pendingTrackItem;
	    	if (item != null) {
	    		if (item.getSource().isLiveStream()) {
	                pendingTrackItem = item;
	                Radio43580MetadataCallback callback = new Radio43580MetadataCallback(this, item);
		            ArtworkTask task = new ArtworkTask(callback);
		            infoTask = task;
		            task.execute(item.getUri());
	    		} else {
	    			pendingTrackItem = item;
	                Radio43580TrackInfoCallback callback = new Radio43580TrackInfoCallback(this, item);
	                if (item.isAsset()) {
	    	        	AssetInfoTask task = new AssetInfoTask(callback);
	                    infoTask = task;
	    	        	try {
	    	        		String assetPath = item.getUri();
	    	        		String folder = playlist != null ? playlist.getFolder() : null;
	    	        		// A non-empty folder is prefixed: folder "music" and URI "a.mp3" open
	    	        		// "music/a.mp3"; a null or empty folder opens the URI as given.
	    	        		if (folder != null && !"".equals(folder)) {
	    	        			assetPath = folder + "/" + assetPath;
	    	        		}
							task.execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							e.printStackTrace();
	                    	infoTask = null;
                			pendingTrackItem = null;
                			if (handler != null) {
                				handler.post(new Radio43580TrackInfoErrorRunnable(this, item));
                			}
						}
	    	        } else {
	                	RemoteInfoTask task = new RemoteInfoTask(callback);
	                    infoTask = task;
			        	task.execute(item.getUri());
	    	        }
	    		}
	    	} else {
                // With no pending item, a runnable reporting the failure is posted and an
                // analytics error event is sent.
                if (handler != null) {
                    handler.post(new Radio43580UnableTrackInfoRunnable(this));
                }
	        	Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
	    	}
	    } else if (id == 0) {
	    	DialogFactory.prepareDialog(dialog);
	    }
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override protected void onPause() {
	    LifecycleTracker.trackPause(this);
	    super.onPause();
		// List position and player state are written on every pause, so refreshList can restore
		// them on a later creation.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Expandable playlists re-sync with the manager: EXPANDED triggers a new expansion, SAVED
		// a load with a one-day age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleTracker.trackRestart();
			PlaylistStatus status = Radio43580_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 24 * 3600000;	//86400000
				loadPlaylist(maxAge); 
			}
		}
	}

	@Override protected void onRestoreInstanceState(Bundle state) {
	    super.onRestoreInstanceState(state);
	    // Kept for onResume, which the platform calls after onRestoreInstanceState.
	    listState = state.getParcelable("listState"); //$NON-NLS-1$
	}

	@Override protected void onResume() {
	    super.onResume();
	    // Restore ListView state
	    if (listState != null) {
            // Cleared after use so only the resume right after restoration applies it.
            getListView().onRestoreInstanceState(listState);
            listState = null;
	    }
	    LifecycleTracker.trackResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/*
	 * Save ListView state
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save ListView state
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
	    // Written only when a lookup is pending; onCreate then reads null, which counts as no
	    // lookup.
	    if (pendingTrackItem != null) {
	    	outState.putParcelable("GettingTrackInfo", pendingTrackItem);
	    }
	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo); //$NON-NLS-1$

	    // Save the dialog scroll position
	    if (showingTrackInfo && trackInfoView != null) {
	    	View scrollView = trackInfoView.findViewById(R.id.scrollview);
	    	if (scrollView != null) {
	    		trackInfoScrollY = scrollView.getScrollY();
	    	    outState.putInt("TrackInfoScrollY", trackInfoScrollY); //$NON-NLS-1$
	    	}
	    }

	    outState.putString("TrackInfoTitle", trackTitle); //$NON-NLS-1$
	    outState.putString("TrackInfoAlbum", trackAlbum); //$NON-NLS-1$
	    outState.putString("TrackInfoArtist", trackArtist); //$NON-NLS-1$
	    outState.putString("TrackInfoYear", trackYear); //$NON-NLS-1$
	    outState.putString("TrackInfoShoutcast", trackShoutcast); //$NON-NLS-1$
	    outState.putString("TrackInfoDescription", trackDescription); //$NON-NLS-1$

	    // Save whether the progress spinner is pending
	    outState.putBoolean("StartProgressWhenActionReady", refreshInProgress); //$NON-NLS-1$

	    // Save whether the refresh menu item is visible
	    outState.putBoolean("NeedRefreshAction", needRefreshAction); //$NON-NLS-1$

	    // Save refresh state
	    outState.putBoolean("PlaylistIsExpandable", playlistExpandable); //$NON-NLS-1$

	    // Save the current state text
	    outState.putString("StatusText", statusText);
	}

	// Save the list position and the current playlist state
	private void savePlaybackState() {
	    // First visible row and its top pixel offset, so setSelectionFromTop restores the exact
	    // scroll; row 5 scrolled up 20 pixels saves 5 and -20.
	    int pos = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();

	    // getPreferences gives a file private to this activity, separate from the shared file
	    // setPlaylistMode writes.
	    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	    if (preferences != null) {
	    	SharedPreferences.Editor editor = preferences.edit();
	    	if (editor != null) {
	    		// Save ListView state
			    editor.putInt("listIndex", pos); //$NON-NLS-1$
	    	    editor.putInt("listTop", top); //$NON-NLS-1$
	
	    	    // Save the current playlist state, if we have one
	    	    if (playlist != null) {
	    	    	// The player state is stored by enum name and the current index with it, only
	    	    	// when a playlist exists.
	    	    	editor.putString("playerState", playlist.getPlayerState().name()); //$NON-NLS-1$
	    	    	editor.putInt("currentTrack", playlist.getCurrentIndex()); //$NON-NLS-1$
	    	    }
				// commit writes synchronously and blocks until done.
				editor.commit();
	    	}
	    }
	}

	@Override protected void onStart() {
	    super.onStart();
	    LifecycleTracker.trackStart(this);
	    
	    ThemeUtils.updateActionBar(getSupportActionBar(), themeIndex);

	    // Get the latest media playback type to use
	    playbackType = PodcastPreferences.getPlaybackMode(this);
	    
	    // Bind to service and pull up UI
	    if (!serviceBound && !bindPending) {
		    // bindPending blocks a second bind while one is outstanding. onStop unbinds a bound or
		    // pending connection and resets both flags.
		    bindPending = true;
			// Binding carries the START action with the player type extra; BIND_AUTO_CREATE
			// creates the service if it is not running.
			Intent serviceIntent = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null, this, AudioService.class);
			// Set the player type
			serviceIntent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
	    }

	    // Subscribes to state, now-playing text, position, track and error broadcasts; the null
	    // check keeps a repeated onStart from registering twice.
	    if (audioServiceReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
		    intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
		    intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
		    intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        // Register initial player receiver
		    audioServiceReceiver = new AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, intentFilter);
	        }
	    }

	    // Ringtone results arrive here, though SetRingtoneReceiver takes no action on them.
	    if (ringtoneReceiver == null) {
		   	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET"); //$NON-NLS-1$
		    intentFilter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR"); //$NON-NLS-1$
	    	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        // Register ringtone receiver
	    	ringtoneReceiver = new SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	        	registerReceiver(ringtoneReceiver, intentFilter);
	        }
	    }

	    // Subscribes to loaded, not-loaded, saved, expanded and error broadcasts from the playlist
	    // manager.
	    if (playlistReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
		    intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
		    intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.PLAYLIST_SAVED"); //$NON-NLS-1$
		    intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
		    intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.ERROR"); //$NON-NLS-1$
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    
			// Register playlist receiver
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
	    }

	    // Update the time indicator - if the service is still active
	    updateNowPlaying();

		Analytics.trackActivityStart(this, "Radio"); //$NON-NLS-1$
	}

	@Override protected void onStop() {
	    super.onStop();
	    // Expandable playlists are saved unless the manager is already saving or expanding.
	    if (playlistExpandable && !Radio43580_PlaylistManager.isSavingOrExpanding(this)) {
	    	// Save the playlist to disk so that it loads quickly next time
	    	savePlaylist();
	    }

	    if (loadTask != null) {
	    	loadTask.cancel(true);
	    	loadTask = null;
	    }

	    // Unbinding only while bound or pending matters, because unbindService on a connection
	    // that is not bound throws IllegalArgumentException.
	    if (serviceBound || bindPending) {
	    	unbindService(playerConnection);
	    	serviceBound = false;
	    	bindPending = false;
	    }

	    // Remove the player receiver
	    if (audioServiceReceiver != null) {
	    	unregisterReceiver(audioServiceReceiver);
	    	audioServiceReceiver = null;
	    }

	    // Remove the ringtone receiver
	    if (ringtoneReceiver != null) {
	    	unregisterReceiver(ringtoneReceiver);
	    	ringtoneReceiver = null;
	    }
	    
	    // Remove the playlist receiver
	    if (playlistReceiver != null) {
	    	unregisterReceiver(playlistReceiver);
	    	playlistReceiver = null;
	    }
	    
	    // Get rid of references to UI elements
	    trackTitleView = null;
	    seekBar = null;

		// Clears the spinner and any pending spinner request, since the menu item may not survive.
		hideRefreshProgress();

	    LifecycleTracker.trackStop(this);
	    
		Analytics.trackActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// No action needed when the user leaves
	}

	/**
	 * Builds the share text: the title with a parenthesised, comma-joined album, artist and year,
	 * then the URI if the item shows it. Title "Song" with album "A" and artist "B" gives "Song
	 * (A, B)"; without a title the URI or "" is used, and the result is wrapped in listening_to.
	 */
	private String formatTrackLabel(AudioItem item) {
		String displayName = ""; //$NON-NLS-1$
		if (item != null) {
	    	displayName = item.getTitle();
	    	if (displayName == null || displayName.length() <= 0) {
	    		// Without a title the URI stands in alone; the parenthesised details and the
	    		// showsUri suffix are added only when a title exists.
	    		displayName = item.getUri();
	    		if (displayName == null || displayName.length() <= 0) {
	    			displayName = ""; //$NON-NLS-1$
	    		} else {
	    			displayName = item.getUri();
	    		}
	    	} else {
	    		String album = item.getAlbum();
	    		String artist = item.getArtist();
	    		String year = item.getYear();
	    		boolean addAlbum = album != null && album.length() > 0;
	    		boolean addArtist = artist != null && artist.length() > 0;
	    		boolean addYear = year != null && year.length() > 0;
	    		if (addAlbum || addArtist || addYear) {
	    			displayName += " ("; //$NON-NLS-1$
	    			if (addAlbum) {
	    				displayName += album;
		    			if (addArtist) {
		    				displayName += ", " + artist; //$NON-NLS-1$
		    			}
		    			if (addYear) {
		    				displayName += ", " + year; //$NON-NLS-1$
		    			}
	    			} else if (addArtist) {
	    				displayName += artist;
		    			if (addYear) {
		    				displayName += ", " + year; //$NON-NLS-1$
		    			}
	    			} else if (addYear) {
	    				displayName += year;
	    			}
	    			displayName += ")"; //$NON-NLS-1$
	    		}
	    		if (item.showsUri()) {
					if (displayName.length() > 0) {
						displayName += " "; //$NON-NLS-1$
					}
					displayName += item.getUri();
				}
	    	}
		}
		return getString(R.string.listening_to, displayName);
	}

	private boolean hasPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Only PHONE_TYPE_NONE counts as no phone; a missing telephony service counts as having
		// one.
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		} else {
			return true;
		}
	}

	private Intent createShareIntent() {
	    String subject = ""; //$NON-NLS-1$
    	// Prefers the service's now-playing text while it is active, skipping empty text and the
    	// no_track string, and appends the item URI when it shows one.
    	if (audioService != null && audioService.isActive()) {
    		String trackName = audioService.getNowPlayingText();
    		if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
    			subject = getString(R.string.listening_to, trackName);
    		}
    		AudioItem item = audioService.getCurrentItem();
    		if (item != null && item.showsUri()) {
				if (subject.length() > 0) {
					subject += " "; //$NON-NLS-1$
				}
				subject += item.getUri();
    		}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		subject = formatTrackLabel(playlist.getCurrentItem());
    	}

    	// When all else is empty, the theme name fills the listening_to text.
    	if (subject.length() == 0) {
    		subject = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeIndex));
    	}

    	Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain"); //$NON-NLS-1$
        intent.putExtra(Intent.EXTRA_TEXT, subject);
        return intent;
	}

	private void loadPlaylist(long maxAgeMillis) {
    	// Asks the manager to load the saved JSON playlist no older than the given age;
    	// PlaylistManagerReceiver handles the LOADED and NOT_LOADED results.
    	Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.action.LOAD", null, this, Radio43580_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43580_playlist.json"); //$NON-NLS-1$
    	intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis); //$NON-NLS-1$
    	startService(intent);
	}
	
	/**
	 * Shows the current playlist in the list and restores the list position.
	 * @param listView
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls swap the new playlist into the
			// existing one.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43580);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Restore ListView state
			    int listIndex = preferences.getInt("listIndex", 0); //$NON-NLS-1$
			    int listTop = preferences.getInt("listTop", 0); //$NON-NLS-1$
			    getListView().setSelectionFromTop(listIndex, listTop);
			}

			// If we need to start playback, do it now
			if (pendingSelection && playlist != null && audioService != null) { 
				boolean sameAsAudioServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			    // Either the audioService is active, or it's idle and this playlist isn't the same
				// as the one in the audioService
				if (audioService.isActive() || (audioService.isIdle() && !sameAsAudioServicePlaylist)) {
					playTrack(0);
				}
				pendingSelection = false;
			}
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// Update the play-pause buttons
		boolean playing = isPlaying && isPlayingThisPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play); //$NON-NLS-1$
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause); //$NON-NLS-1$
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void playTrack(int index) {
		if (playlist != null) {
			// The index is set locally first so the adapter and the service agree on the track.
			playlist.setCurrentIndex(index);			
		}
    	// Assumes the adapter exists; the item is read from the adapter, not the playlist.
    	AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
    		if (audioService != null) {
    			audioService.setPlaylist(playlist);
    			audioService.refreshPlaylist();
    			// Autoplay is switched off before the explicit play intent is sent.
    			audioService.setAutoPlay(false);
	    		// Set up an intent with the track index
	    		Intent intent = new Intent(audioService.getPlayAction(),
	    			null, this, audioService.getClass());
	    		intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", index);

	    		// Start the service
    			startService(intent);

    			// Clear the title text view field to force a refresh
	        	trackTitleView = null;

	        	// Bind to the service if we need to
	        	if (!serviceBound) {
	        	    bindPending = true;
	        	    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
	        	} else {
	        		updateNowPlaying();
	        	}
    		}
		}
    }

	final void updateNowPlaying() {
		// Updates the display only while the service plays this playlist; an inactive service just
		// resets the time to 0:00.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.isActive()) {
    			// Update the display, if service is connected and active
    			if (trackTitleView == null) {
    				setTrackTitle(audioService.getNowPlayingText());
    			}

    			if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
    			// The seek bar's range is the track duration, so position broadcasts can be set as
    			// progress directly.
    			if (seekBar != null) seekBar.setMax(audioService.getDuration());
    			int position = audioService.getPosition();
    			// A position of -1 shows 0:00; any other value is formatted by TimeFormatter.
    			if (position != -1) {
    				setTimeText(TimeFormatter.format(position));
    			} else {
	                setTimeText("0:00");
    			}

    			// Schedules the next tick one second later, only while playing and once the time
    			// view exists.
    			if (audioService.isPlaying() && currentTimeView != null) {
    				currentTimeView.postDelayed(progressRunnable, 1000);
    			}
    		} else {
                setTimeText("0:00");
            }

			boolean isPlaying = audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);
	    }
	}

	private void setTrackTitle(String statusText) {
    	// statusText is stored even if the view is missing, so onSaveInstanceState keeps the
    	// latest title.
    	this.statusText = statusText;
		if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(statusText);
    	}
	}

	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
	    }
	}

	/**
	 * Builds an empty playlist with the same id and modes, hands it to the manager, then asks the
	 * manager to fill it from the four resource arrays and save it to the JSON file after
	 * expanding.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43580_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
    		.setId("Radio43580/radio_playlist_303088_315366_43580") //$NON-NLS-1$
    		// Always set playlist source as automatic for the radio app
    		.setSource(PlaylistSource.AUTOMATIC)
    		.setPlaylistMode(getPlaylistMode())
    		// Always set to OFF for the radio app
    		.setRepeatMode(RepeatMode.OFF)
    		.setOwner(getClass().getName())
    		.build();
		
        if (playlist != null) {
        	Radio43580_PlaylistManager.setCurrentPlaylist(playlist);
        	intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43580_track_files); //$NON-NLS-1$
        	intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43580_track_titles); //$NON-NLS-1$
        	intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43580_track_descriptions); //$NON-NLS-1$
        	intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43580_track_types); //$NON-NLS-1$
	    	intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43580_playlist.json"); //$NON-NLS-1$
	    	intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); //$NON-NLS-1$
	    	startService(intent);
	    	// The spinner stays until an EXPANDED or ERROR_EXPANDING broadcast hides it.
	    	showRefreshProgress();
		} else {
        	// If building yields nothing, a toast is shown and the list redraws with the existing
        	// playlist.
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
        		.show();
        	refreshList(getListView());
        }	
	}
	
	/**
	 * Takes the mode from the local playlist, then from the service, and falls back to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	// Repeat is always off for the radio
	private static RepeatMode getPlaylistRepeat() {
		return RepeatMode.OFF;
	}

	final void savePlaylist() {
    	Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.action.SAVE", null, this, Radio43580_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43580_playlist.json"); //$NON-NLS-1$
    	// The playlist goes to the manager through its static setter, since the intent carries
    	// only the file name.
    	Radio43580_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
	}

	/**
	 * Applies the mode to the local and service playlists, stores its name under PLAYLIST_MODE in
	 * a shared preferences file, and toasts only a non-empty message, so menu choices that pass
	 * null stay silent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    	}
    	
    	Playlist manageablePlaylist = audioService == null ? null : audioService.getPlaylist();
    	if (manageablePlaylist != null) {
    		manageablePlaylist.setPlaylistMode(mode);
    	}
    	
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Save the playlist shuffle mode
				editor.putString("PLAYLIST_MODE", mode.name()); //$NON-NLS-1$
	    		editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
	    	showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode for repeat, storing the name under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeat, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Save the playlist repeat mode
				editor.putString("REPEAT_MODE", repeat.name()); //$NON-NLS-1$
	    		editor.commit();
			}
		}
	    
		if (message != null && message.length() > 0) {
	    	showToast(message);
		}
	}

	final boolean isPlayingThisPlaylist() {
		// Most player-related guards depend on this: a connected service holding a playlist the
		// local one reports as the same.
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// Whether the given track has been downloaded to the cache
	boolean isCached(String url) {
		// A track counts as cached only when the cache service is connected, the URL is non-empty
		// and the mapped file exists.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	// Hands a freshly loaded playlist to the audio service, keeping the current track selected
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Returns early, leaving the service untouched, when it holds a different playlist;
		// otherwise the service's current track is carried into the new playlist before handing it
		// over.
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// For an identical playlist only the player state is copied; otherwise the current
				// index is kept only if its item matches the service's current item.
				if (!current.isIdenticalTo(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// Otherwise the item is searched by identity, then by URI: if the service
					// plays Y, which the new list holds at index 4, index 4 is selected; a missing
					// item gives -1 and no selection.
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied so the list can show the track as playing
				// or paused.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void setAsRingtone(int position, int type) {
		String message = null;
		// Checks in order: external storage mounted, a playlist, a valid item, not a live stream,
		// and a phone for the ringtone type; the first failure becomes a toast.
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        if (playlist != null) {
	        	AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
	        	if (item != null) {
	        		if (item.getSource().isLiveStream()) {
	        			message = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
	        		} else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
	        			message = getString(R.string.unable_to_set_ringtone_on_wifi);
	        		} else {
	        			// Create a new intent to perform copy if necessary and set ringtone
	    		        Intent intent = new Intent(this, SetRingtoneService.class);
	    		        intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", item);
	    		        intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	    		        intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", type);
	    		        startService(intent);
	        		}
	        	} else {
	        		message = getString(R.string.error_could_not_get_selected_item);
	        	}
	        } else {
	        	message = getString(R.string.error_no_playlist);
	        }
		} else {
			message = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
		}
		if (message != null && message.length() > 0) {
			Toast.makeText(this, message, Toast.LENGTH_LONG)
			.show();
		}
	}

	/**
	 * Callers here pass only the three RingtoneManager types; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String label = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
            throw new IllegalArgumentException("Invalid type: " + type); //$NON-NLS-1$
		}
		return label;
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
	    	// The Toast is created once and reused, so a new message replaces the one showing.
	    	if (toast == null) {
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); //$NON-NLS-1$
	    	}
	    	if (toast != null) {
	    		toast.setText(message);
	    		toast.show();
	    	}
		}
	}

	private void showRefreshProgress() {
		// With a menu item the spinner layout replaces its view and the pending flag clears;
		// without one the flag asks onCreateOptionsMenu to show it later.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	} else {
    		// Show it once the menu item exists
    		refreshInProgress = true;
    	}
	}

	final void hideRefreshProgress() {
    	// Reset the menu item if there is one
		if (refreshItem != null) {
			refreshItem.setActionView(null);
	    }
		// The flag is cleared even without a menu item, so a spinner requested earlier is not
		// shown later.
		refreshInProgress = false;
	}

	/**
	 * Receives audio-cache broadcasts without acting on them.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio43580 radio;

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Cache broadcasts need no handling in this activity
	    }
	}

	/**
	 * Runs on the activity's behalf through the held reference, since it is a static nested class.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		
		final Radio43580 radio;
		
		public AudioServiceReceiver(Radio43580 outerClass) {
			this.radio = outerClass;
		}
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();

	        // Every broadcast is ignored unless the service is playing this activity's playlist.
	        if (!radio.isPlayingThisPlaylist()) {
	        	return;
	        } else if ("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(action)) {
	        	// valueOf throws if the state extra is missing or is not a PlayerState name.
	        	String stateName = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");
	        	intent.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);
	        	switch (PlayerState.valueOf(stateName)) {
		    		// Preparing shows the service's now-playing text, switches to the pause
		    		// button, stops the blinking and resets the time to 0:00.
		    		case Preparing:
		    			if (radio.audioService != null) {
		    				radio.setTrackTitle(radio.audioService.getNowPlayingText());
		    			}
		    			radio.updatePlayPauseButtons(true);
		                if (radio.progressTicker != null && radio.currentTimeView != null) {
			                 radio.progressTicker.stop();
			                 radio.currentTimeView.setVisibility(View.VISIBLE);
		                }
		    			if (radio.seekBar != null) {
			                radio.seekBar.setProgress(0);
			    		}
			            radio.setTimeText("0:00"); //$NON-NLS-1$
		                break;
		    		// Stopped resets progress and time, shows play, stops blinking, and blanks the
		    		// title unless it already shows the no_track text.
		    		case Stopped:
		    			if (radio.seekBar == null) {
							radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						}
		    			if (radio.seekBar != null) {
			                radio.seekBar.setProgress(0);
			    		}
			            radio.setTimeText("0:00"); //$NON-NLS-1$

		            	radio.updatePlayPauseButtons(false);
		                if (radio.progressTicker != null && radio.currentTimeView != null) {
			                 radio.progressTicker.stop();
			                 radio.currentTimeView.setVisibility(View.VISIBLE);
				        }
		                
		                // Clear the player view's title unless it shows the "no track" text
						if (radio.statusText != null && !radio.statusText.equals(radio
								.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					// Paused shows play and starts the ticker, so the time display blinks.
					case Paused:
						radio.updatePlayPauseButtons(false);
						if (radio.progressTicker != null) {
							radio.progressTicker.start();
						}
						break;
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						if (radio.progressTicker != null
								&& radio.currentTimeView != null) {
							radio.progressTicker.stop();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
		    	}
	    		// After any state change the rows redraw so they reflect the new state.
	    		BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
	    		if (adapter != null) {
	    			adapter.notifyDataSetChanged();
	    		}
	        } else if ("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(action)) {
	        	// The seek bar moves only if its view is cached; the time text updates either way.
	        	if (radio.seekBar != null) {
	        		int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
	                radio.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
	                radio.setTimeText(TimeFormatter.format(position));
		    	}
			} else if ("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	            String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");
	            if (trackTitle == null || trackTitle.length() == 0) {
	            	trackTitle = radio.getString(R.string.no_track);
	    		}
				else if(radio.audioService!=null&& radio.audioService.getState() == PlayerState.Stopped &&
						radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))){
					//Don't show stop message over track name
					trackTitle = "";
				}
		    	radio.setTrackTitle(trackTitle);
	        } else if ("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(action)) {
	    		// Nothing to do here for now
	        } else if ("com.mivorio.dev315366.app303088.broadcast.ERROR".equals(action)) {
	        	// A broadcast error message replaces the title; a missing message leaves it
	        	// unchanged.
	        	String error = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
	        	if (error != null) {
	        		radio.setTrackTitle(error);
	        	}
	        }
	   }
	}

	/**
	 * Installs playlists delivered by the manager and drives the refresh spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		
		final Radio43580 radio;
		
		public PlaylistManagerReceiver(Radio43580 outerClass) {
			this.radio = outerClass;
		}
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if ("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) { //$NON-NLS-1$
	        	// Computed before the local playlist is replaced, so it compares the service's
	        	// playlist with the old local one; a service without a playlist also gets the new
	        	// one.
	        	boolean updateService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
	        	RepeatMode repeat = getPlaylistRepeat();
	        	PlaylistMode mode = radio.getPlaylistMode();
	        	Playlist loaded = Radio43580_PlaylistManager.getCurrentPlaylist();
	        	// The manager's current playlist replaces the local one with repeat forced off and
	        	// the local mode kept, is synced into the service, shown, and saved to the JSON
	        	// file.
	        	if (loaded != null) {
	        		radio.playlist = loaded;
	        		radio.playlist.setRepeatMode(repeat);
	        		radio.playlist.setPlaylistMode(mode);
	        		radio.syncServicePlaylist(radio.playlist);
	        		radio.refreshList(radio.getListView());
	        		radio.savePlaylist();
	        		if (updateService) {
	        			radio.audioService.setPlaylist(radio.playlist);
	        			radio.audioService.refreshPlaylist();
	        		}
	        		radio.updateNowPlaying();
	        		// updateNowPlaying never starts the blinking ticker. A paused player needs it
	        		// started here, so the time display blinks while paused.
	        		if (radio.audioService != null && radio.isPlayingThisPlaylist()
	        				&& radio.audioService.getState() == PlayerState.Paused) {
	        			if (radio.progressTicker != null) {
	        				radio.progressTicker.start();
	        			}
	        		}
	        	}
			} else if ("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) { //$NON-NLS-1$
	    		// When no saved playlist could be loaded, it is expanded from the resource arrays
	    		// instead.
	    		radio.expandPlaylist();
	        } else if ("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) { //$NON-NLS-1$
	        	// Same installation as for a loaded playlist, without saving, since expandPlaylist
	        	// already asked the manager to save after expanding.
	        	boolean updateService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
	        	RepeatMode repeat = getPlaylistRepeat();
	        	PlaylistMode mode = radio.getPlaylistMode();
	        	Playlist loaded = Radio43580_PlaylistManager.getCurrentPlaylist();
	        	if (loaded != null) {
	        		radio.playlist = loaded;
	        		radio.playlist.setRepeatMode(repeat);
	        		radio.playlist.setPlaylistMode(mode);
	        		radio.syncServicePlaylist(radio.playlist);
	        		radio.refreshList(radio.getListView());
	        		if (updateService) {
	        			radio.audioService.setPlaylist(radio.playlist);
	        			radio.audioService.refreshPlaylist();
	        		}
	        	}

	       	   // Turn off refresh animation
	        	radio.hideRefreshProgress();
	        } else if ("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) { //$NON-NLS-1$
	        	// Nothing to do once saved
	        } else if ("com.mivorio.dev315366.app303088.Radio43580.PlaylistManager.broadcast.ERROR".equals(action)) { //$NON-NLS-1$
	        	String status = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS"); //$NON-NLS-1$
	        	if (status != null) {
	        		// valueOf throws for a status name that is not a PlaylistStatus; only
	        		// ERROR_EXPANDING hides the spinner.
	        		PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
	        		switch (playlistStatus) {
	            	case ERROR_EXPANDING:
	               		radio.hideRefreshProgress();
	                    break;
	            	default:
	            		break;
	        		}
	        	}
	        }
	    }
	}

	/**
	 * Subscribed to ringtone results, but neither action changes anything in the activity.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio43580 radio;
		
		public SetRingtoneReceiver(Radio43580 outerClass) {
			this.radio = outerClass;
		}
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if ("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals(action)) { //$NON-NLS-1$
	        	// Nothing to do
	        } else if ("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals(action)) { //$NON-NLS-1$
	        	// Nothing to do
	        }
	    }
	}
}
