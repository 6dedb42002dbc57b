/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a bound
 * AudioService by sending it start-service intents that name the service's own actions. onCreate
 * builds the playlist from resource arrays or, when those arrays make it expandable, asks
 * Radio43577_PlaylistManager to load a saved copy, whose result returns by broadcast. onStart
 * binds the service and registers the receivers, and onStop saves, unbinds and unregisters them. A
 * row's context menu puts the action in the group id and the row in the item id. Scroll position
 * and shuffle and repeat modes persist in shared preferences, while dialog text survives
 * recreation through the bundle.
 */
package com.mivorio.dev315366.app303088;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Also serves as the click listener for the play, pause and stop buttons wired in onCreate. Every
 * control path checks audioService for null first, because the service is bound asynchronously in
 * onStart and may not be connected yet.
 */
public class Radio43577 extends SherlockListActivity implements View.OnClickListener {

	private static boolean showWelcomeFlag = true;

	/**
	 * Shared by every instance of this activity; onCreate asks it, with the key "list", whether
	 * the action bar shows the home-as-up affordance.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. It is passed to loadPlaylist as
	 * the maximum age of a saved playlist copy on a normal start and in onRestart.
	 */
	private static final long playlistValidMillisecs = 24 * 60 * 60 * 1000;

	/**
	 * Records that a refresh spinner was requested before the refresh menu item existed.
	 * onCreateOptionsMenu replays the request, and the flag is saved in the bundle so it survives
	 * rotation.
	 */
	private boolean progressWanted;
	/**
	 * Whether the options menu keeps its refresh item; it is set only when the playlist is
	 * expandable, because only expandable playlists can be refreshed through expandPlaylist.
	 */
	private boolean needRefreshAction;
	/**
	 * Null until onCreateOptionsMenu runs, and null again when the refresh item is removed;
	 * showRefreshProgress and hideRefreshProgress fall back to progressWanted while it is null.
	 */
	private MenuItem refreshMenuItem;
	private Radio43577PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True when the resource arrays describe a playlist that Radio43577_PlaylistManager must load
	 * or expand. It controls saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Holds list scroll state between onRestoreInstanceState and onResume; onResume applies it
	 * once and then clears it so later resumes keep the user's current scroll.
	 */
	private Parcelable listState;
	/**
	 * Track-info dialog state. These fields are written to the bundle in onSaveInstanceState and
	 * read back in onCreate, so an open dialog can be refilled after recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * The item whose details are being looked up; onPrepareDialog for dialog 3 reads it to choose
	 * which lookup task to start.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running lookup. onDestroy cancels it and it is cleared on failure, so a finished or
	 * abandoned lookup leaves no reference behind.
	 */
	TrackInfoTask trackInfoLoader;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private boolean retainingConfig;
	/**
	 * When true, the next refreshList call starts track 0 if the service is idle or is active on
	 * another playlist, and then clears the flag; onCreate resets it to false.
	 */
	boolean pendingListSync;
	/**
	 * The last text passed to setTrackTitle. It is saved under "StatusText" and restored in
	 * onCreate so the title line keeps its text across rotation.
	 */
	String statusText;

	/**
	 * Display rotation read at the end of onCreate; -1 means it has not been read.
	 */
	private int rotation = -1;

	/**
	 * Created with the thread that builds the activity, so runnables posted from onPrepareDialog
	 * run on that same thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once from ThemeUtils.
	 */
	int themeIndex = -1;

	/**
	 * Re-read from PodcastPreferences in each onStart so preference changes made elsewhere take
	 * effect when the activity returns.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;

	/**
	 * A single toast is created lazily and reused, so repeated shuffle or repeat toggles replace
	 * its text instead of creating a new toast each time. Null or empty text shows nothing.
	 */
	private Toast statusToast = null;
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Cleared in onStop after unbinding. Together with serviceStarting it keeps onStart from
	 * calling bindService a second time while a binding exists or is pending.
	 */
	boolean serviceBound = false;
	/**
	 * Set just before bindService and cleared in onStop; onStop unbinds when either this flag or
	 * serviceBound is set, so a bind that has not connected yet is still released.
	 */
	private boolean serviceStarting = false;
	private ServiceConnection serviceConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

	/**
	 * Null until the player service connects and again after onDestroy; every method here checks
	 * it before use.
	 */
	AudioService audioService;
	boolean serviceReady;

	private Radio43577AudioServiceReceiver audioServiceReceiver;

	private Radio43577SetRingtoneReceiver ringtoneReceiver;

	/**
	 * When this is null, the cache actions in onContextItemSelected fall back to starting
	 * AudioCacheService with an intent instead of calling it directly.
	 */
	AudioCacheService audioCacheService;

	PlaylistLoader pendingTask;

	/**
	 * Feature switches for the context menu. Each switch gates both adding an entry in
	 * onCreateContextMenu and acting on it in onContextItemSelected; with these values only the
	 * share entry is added.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider to it.
	 */
	private boolean showShareAction = false;

	boolean pendingFlag = false;

	/**
	 * May be null while Radio43577_PlaylistManager is still loading or expanding, so callers check
	 * it before use.
	 */
	Playlist playlist;

	/**
	 * Layout and controls are set up first, because refreshList and the restored title both look
	 * up views from the layout. Then the playlist is built or loaded, depending on whether the
	 * manager is already busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The stub is swapped for the radio controls layout. Setting the inflated id to -1, which
		// is View.NO_ID, makes the inflated view keep the id from its own layout.
		ViewStub playerControlsStub = (ViewStub)findViewById(R.id.music_controls);

		if (playerControlsStub != null) {

			playerControlsStub.setLayoutResource(R.layout.radio_controls);

			playerControlsStub.setInflatedId(-1);

			View playerControlsView = playerControlsStub.inflate();

			// If inflation yields nothing, the stub is hidden so it takes no space.
			if (playerControlsView == null) {
				playerControlsStub.setVisibility(View.GONE);
			}
			else {
				TextView nowPlaying = (TextView)playerControlsView.findViewById(R.id.track_title);
				if (nowPlaying != null) {
					try {
						nowPlaying.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex) {
						// Invalid color string; ignore error and use color from style
					}
				}
			}
		}

		// Buttons are looked up only when not already cached; updatePlaybackButtons uses the same
		// pattern, so whichever runs first fills these fields.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.initTracking(this);

		// The theme is resolved only on the first call; -1 marks it as not yet set.
		if (themeIndex == -1) {
			themeIndex = ThemeUtils.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeUtils.configureActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
			ThemeUtils.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();

		// Registering the list makes a long press call onCreateContextMenu with an
		// AdapterContextMenuInfo for the pressed row.
		registerForContextMenu(listView);

		// The bitmap loaded here is released in onDestroy, where the view's drawables are cleared.
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43577_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// The OR combines an alpha byte with an RGB value into one ARGB int, 0x7F333333: alpha
			// 0x7F is 127 of 255, so the grey is drawn at about half opacity over the background
			// image.
			backgroundFrosting.setBackgroundColor(0x7F000000 | 0x00333333);
		}

		// True when the bundle held an item whose info was still being fetched; it later forces a
		// maximum age of 0 for the playlist load.
		boolean gettingTrackInfo = false;

		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			// Present only if onSaveInstanceState found a non-null trackInfoItem, so a missing key
			// leaves the item null and gettingTrackInfo false.
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

			if (trackInfoItem != null) {
				gettingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// setTrackTitle also writes statusText back and pushes the text into the title view,
			// so the restored text is shown at once.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

		}

		// Cleared here and set elsewhere, so a fresh instance does not auto-start track 0 from a
		// stale request.
		pendingListSync = false;

		// When the manager is idle, the resource arrays decide between an asynchronous load and a
		// synchronous build. While it is still loading or expanding, no new request is made, and
		// the reply arrives through the receiver registered in onStart.
		if (!Radio43577_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio43577_track_types, R.array.Radio43577_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Maximum age is one day on a normal start and 0 when a track-info dialog was
				// showing or being fetched. On a fresh launch with no bundle both flags are false,
				// so 86,400,000 ms is passed.
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? playlistValidMillisecs : 0);
			}
			else {
				// Here playlist and audioService are still null in a new instance, so
				// currentPlaylistMode() returns SEQUENTIAL. The list adapter is created right
				// after by refreshList.
				playlist = new PlaylistBuilder(this)
						.setId("Radio43577/radio_playlist_303088_315366_43577")
						.setTracks(this, R.array.Radio43577_track_files, R.array.Radio43577_track_titles, R.array.Radio43577_track_descriptions, R.array.Radio43577_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(currentPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();

				refreshList(listView);
			}
		}
		else {

			// With no bundle this is a fresh instance, so expandability is computed now. On
			// recreation the restored value from the bundle is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio43577_track_types, R.array.Radio43577_track_files);

				needRefreshAction = playlistExpandable;
			}

			// Before the options menu exists this only records progressWanted; onCreateOptionsMenu
			// then shows the spinner.
			if (Radio43577_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream (AudioManager.STREAM_MUSIC);

		LifecycleTracker.trackCreate(this);

		ServiceHelper.init(this);

		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);

		Display d = wm.getDefaultDisplay();
		if (d != null) {
			rotation = d.getRotation();
		}

	}

	@Override
	public void onBackPressed() {

		LifecycleTracker.trackBackPressed(this);

		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The running track-info lookup is cancelled and the service and image references are dropped
	 * after the superclass finishes, so nothing keeps the destroyed activity or its bitmap
	 * reachable through these fields.
	 */
	@Override
	protected void onDestroy() {

		LifecycleTracker.trackDestroy(this);

		super.onDestroy();

		AudioService service = audioService;

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		trackInfoItem = null;

		audioService = null;

		// Clearing both the image and the background drawable lets the view release the background
		// bitmap loaded in onCreate.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Only expandable playlists are refreshed here. An EXPANDED status triggers a new expansion, a
	 * SAVED status reloads with the one-day maximum age, and any other status leaves the playlist
	 * as it is.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();

		if (playlistExpandable) {
			LifecycleTracker.trackRestart();

			PlaylistStatus status = Radio43577_PlaylistManager.loadStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {

				loadPlaylist(playlistValidMillisecs);

			}
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// positionOffset is private and never assigned in this class, so it stays 0 and the
		// playlist index equals the list position; a negative index is ignored.
		int index = positionOffset + position;
		if (index >= 0) {
			playTrack(index);
			Analytics.sendEvent("Radio", "Play", "Radio43577");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Each button is matched by view id. Play, pause and stop need the bound service, while
	 * previous and next fall back to moving the local playlist selection when the service is
	 * playing something else.
	 */
	@Override
	public void onClick(View v) {

		if (v != null) {

			int id = v.getId();

			if (id == R.id.play) {

				if (audioService != null) {

					// The service gets this activity's playlist before the play intent, so the
					// track index in the extra refers to this list; with no playlist the index
					// defaults to 0.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent playerIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					playerIntent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playerIntent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);

					startService(playerIntent);

					Analytics.sendEvent("Radio", "Play", "Radio43577");

				}
			}
			else if (id == R.id.pause) {

				if (audioService != null) {

					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);

				}
			}
			else if (id == R.id.stop) {

				if (audioService != null) {

					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);

				}
			}
			else if (id == R.id.prev) {

				// If the service is playing this playlist, the step goes through the service so
				// playback follows. Otherwise only the local current index moves and the adapter
				// redraws the rows.
				if (isPlayingThisPlaylist()) {

					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);

				}
				else if (playlist != null) {

					playlist.previous();

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {

				if (isPlayingThisPlaylist()) {

					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);

				}
				else if (playlist != null) {

					playlist.next(AdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {

				// Any mode other than SEQUENTIAL counts as shuffled, so the toggle switches it
				// back to SEQUENTIAL.
				PlaylistMode playlistMode = currentPlaylistMode();

				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {

				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
				// mode is treated as OFF, so the first tap selects ONE_TRACK.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF)
				{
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

	/**
	 * Builds the row's menu only for an index the playlist accepts. Every entry uses the row
	 * position as its item id and an action number as its group id, and onContextItemSelected
	 * decodes both.
	 */
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because the menu comes only from the list registered in onCreate, which
		// supplies AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = contextMenuInfo.position + positionOffset;

		if (playlist != null && playlist.isValidIndex(index)) {

			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Group 6 opens the track-info dialog and is offered only when the item exists;
				// groups 1 to 4 below are ringtone, notification, alarm and share.
				menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs telephony, because setting a phone ringtone is refused
			// without it in setAsRingtone.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}

		}
	}

	/**
	 * The item id is the list position stored when the menu was built, and the group id picks the
	 * action. Matched cases return true even when their feature flag is off, so the selection is
	 * consumed either way.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int position = item.getItemId();
		if (position != -1) {

			position += positionOffset;

			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				return true;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				return true;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				return true;
			case 4:
			{
				if (shareEnabled) {

					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {

							String shareText = describeTrack(audioItem);

							// describeTrack yields the track text; if it comes back empty, the
							// share text falls back to the theme name.
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeIndex));
							}

							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}


					if (shareIntent != null) {
						startActivity(shareIntent);
					}

				}
				return true;
			}
			case 13:
			{
				if (playlist != null && audioCacheService != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						audioCacheService.cancelDownload(item1.getUri());
					}
				}
				return true;
			}
			case 11:
			{
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Downloads are requested only for downloadable items that are not live
					// streams. Group 11 asks the cache to autoplay when done and group 12 does
					// not, which is the only difference between the two cases.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {

						if (audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(), false, true);
						}
						else {
							// With no bound cache service, the same request goes as an intent
							// aimed at AudioCacheService on the application context, carrying the
							// URI and the autoplay choice as extras.
							Intent cacheServiceIntent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							cacheServiceIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri());
							cacheServiceIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", true);
							startService(cacheServiceIntent);
						}

						Analytics.sendEvent("Radio", "Play", "Radio43577");

					}
				}
				return true;
			}
			case 12:
			{
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {

						if (audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(), false, false);
						}
						else {
							Intent cacheServiceIntent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							cacheServiceIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri());
							cacheServiceIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
							startService(cacheServiceIntent);
						}

					}
				}
				return true;
			}
			case 19:
			{
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {

						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						}
						else {
							Intent cacheServiceIntent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							cacheServiceIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri());
							startService(cacheServiceIntent);
						}

					}
				}
				return true;
			}
			case 6:
			{
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						trackItem.getSource().isLiveStream();

						// The item is stored before showDialog(3) because onPrepareDialog for that
						// id reads trackInfoItem to start the lookup.
						trackInfoItem = trackItem;

						showDialog(3);

					}
				}
				return true;
			}
			case 14:
			{
				playTrack(position);
				Analytics.sendEvent("Radio", "Play", "Radio43577");
				return true;
			}
			case 15:
			{
				playTrack(position);
				Analytics.sendEvent("Radio", "Play", "Radio43577");
				return true;
			}
			case 16:
			{

				// Pause and stop act only when the service's playlist is this one and the chosen
				// row is its current track; autoplay is turned off first so the service does not
				// move on to another track.
				if (audioService != null && playlist != null) {

					boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

					if (currentPlaylist) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);

							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}

				}
				return true;
			}
			case 17:
			{

				if (audioService != null && playlist != null) {

					boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

					if (currentPlaylist) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);

							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}

				}
				return true;
			}
			case 18:
			{
				// Rewinding resets the cached progress of the row to 0 and, for the track now
				// playing, also rewinds the service. The adapter redraws only when one of these
				// happened; with no cache service and another track selected nothing changes.
				if (audioService != null && playlist != null) {

					boolean removed;

					boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

					if (currentPlaylist && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);

						audioService.rewind();

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}

						removed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);

						removed = true;
					}
					else {
						removed = false;
					}

					if (removed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}

				}
				return true;
			}
			}

		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Inflates the menu, then strips what this state does not support: the share item when
	 * showShareAction is false and the refresh item when no refresh is needed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();

				// The provider keeps its own share history in the named file, and its intent is
				// built now from the current playback state.
				shareActionProvider.setShareHistoryFileName("share_history.xml");

				Intent shareIntent = createShareIntent();

				shareActionProvider.setShareIntent(shareIntent);

			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		ThemeUtils.addCommonMenuItems(inflater, menu);

		// refreshMenuItem is captured so later spinner calls can reach it, and a spinner requested
		// before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressWanted) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		boolean result = super.onPrepareOptionsMenu(menu);

		return result;

	}

	/**
	 * Items this method leaves unhandled are offered first to ThemeUtils.handleMenuItem and then
	 * to the superclass. The shuffle items set a mode but stay unhandled, so they take that path
	 * too.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		boolean handled = false;

		if (itemId == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(),  null, this, audioService.getClass());

				startService(stopIntent);
			}

			handled = true;
		}
		else if (itemId == R.id.refresh) {
			// The scroll position is saved before expanding, so refreshList can restore it once
			// the manager delivers the new playlist.
			saveListState();

			expandPlaylist();

			Analytics.sendEvent("Radio", "Refresh", "Radio43577");
			Analytics.sendCustomEvent("Radio", "Refresh", null);

			handled = true;
		}
		else if (itemId == R.id.share) {

			Intent shareIntent = createShareIntent();

			startActivity(shareIntent);

			handled = true;
		}
		else if (itemId == R.id.shuffle_mode_on) {

			setPlaylistMode(PlaylistMode.SHUFFLE, null);

		}
		else if (itemId == R.id.shuffle_mode_off) {

			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);

		}
		else if (itemId == R.id.repeat_mode_off) {

			// Repeat items count as handled only when a playlist exists; otherwise they fall
			// through to ThemeUtils and the superclass.
			if (playlist != null) {

				setRepeatMode(RepeatMode.OFF, null);

				handled = true;
			}
		}
		else if (itemId == R.id.repeat_mode_single) {

			if (playlist != null) {

				setRepeatMode(RepeatMode.ONE_TRACK, null);

				handled = true;
			}
		}
		else if (itemId == R.id.repeat_mode_all) {

			if (playlist != null) {

				setRepeatMode(RepeatMode.ALL_TRACKS, null);

				handled = true;
			}
		}
		else if (itemId == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

			handled = true;
		}

		if (!handled) {
			if (ThemeUtils.handleMenuItem(this, item)) {
				return true;
			}
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Dialog ids used here: 0 comes from DialogFactory, 2 shows track details and 3 is the
	 * progress dialog shown while details are looked up.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		LayoutInflater dialogInflater;

		AlertDialog.Builder dialogBuilder;

		Dialog dialog;

		switch (id) {

		case 0:
			dialog = DialogFactory.createDialog(this);
			break;

		case 2:
			dialogInflater = LayoutInflater.from(this);
			// The inflated view is kept in a field because onPrepareDialog fills its children and
			// onSaveInstanceState reads its scroll offset.
			trackInfoView = dialogInflater.inflate(R.layout.audio_track_info, null);

			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Radio43577StopFlagOnClick(this))
			.setOnCancelListener(new Radio43577StopFlagOnCancel(this));

			dialog = dialogBuilder.create();

			break;

		// Indeterminate because the lookup has no measurable progress; the cancel handler lets the
		// user abandon it.
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio43577TrackInfoCancelHandler(this));

			dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled only when showingTrackInfo is set and the view exists; otherwise
		// whatever the view last showed stays in place.
		if (id == 2) {

			if (showingTrackInfo && trackInfoView != null) {

				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty or null title shows the track_has_no_title text instead of a blank
					// line.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each optional section shows its heading, rule line and text together when the
				// value is non-empty, and hides all three with GONE otherwise, so no empty space
				// is left. The same pattern repeats for album, year, shoutcast and description.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run directly, so the scroll happens after this
							// method returns and the view has had a chance to lay out the new
							// description text.
							scrollView.post(new Radio43577ScrollToPositionTask(this, scrollView));
						}

					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}

			}

		}
		else if (id == 3) {
			// The lookup depends on the source. Live streams use ArtworkTask with a stream-stats
			// listener, bundled assets use AssetInfoTask on an opened file descriptor, and
			// everything else uses RemoteInfoTask on the item's URI.
			AudioItem trackItem = trackInfoItem;
			if (trackItem != null) {
				if (trackItem.getSource().isLiveStream()) {
					ArtworkTask streamInfoTask = new ArtworkTask(
							new StreamStatsInfoListener(this, trackItem));
					trackInfoLoader = streamInfoTask;

					streamInfoTask.execute(trackItem.getUri());
				}
				else {
					Radio43577TrackInfoListener trackInfoListener = new Radio43577TrackInfoListener(this, trackItem);
					if (trackItem.isAsset()) {

						AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
						trackInfoLoader = assetInfoTask;

						try {

							// A playlist folder is prefixed to the asset path. For example, folder
							// "music" and URI "a.mp3" open "music/a.mp3", while an empty or null
							// folder leaves the URI unchanged.
							String path = trackItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}

							assetInfoTask.execute(getAssets().openFd(path));
						}
						catch (IOException ex) {
							// If the asset cannot be opened, the pending state is cleared and the
							// error task is posted instead of run inline, so it executes after the
							// dialog has finished preparing.
							ex.printStackTrace();

							trackInfoLoader = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new TrackInfoErrorTask(this, trackItem));
							}

						}

					}
					else {
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoListener);
						trackInfoLoader = remoteInfoTask;

						remoteInfoTask.execute(trackItem.getUri());
					}
				}
			}
			else {

				// No item to look up, for example after state was lost; an error toast is posted
				// and the case is reported to analytics.
				if (handler != null) {
					handler.post(new Radio43577TrackInfoErrorToast(this));
				}

				Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");

			}
		}
		else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Each start binds the service if needed, registers the three broadcast receivers and
	 * refreshes the controls. onStop undoes the binding and the receivers, so each start and stop
	 * pair registers and unregisters them once.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.trackStart(this);

		ThemeUtils.updateActionBar(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlaybackMode(this);

		// serviceStarting is set before bindService so a later onStart, or playTrack, sees a bind
		// in progress and does not bind again. BIND_AUTO_CREATE creates the service if it is not
		// running.
		if (!serviceBound && !serviceStarting) {
			serviceStarting = true;

			Intent serviceIntent = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);

			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Broadcasts for player state, now-playing text, position, track change and errors. The
		// null check keeps a second registration from happening while one is active.
		if (audioServiceReceiver == null) {

			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio43577AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}

		}

		if (ringtoneReceiver == null) {

			// Result broadcasts for requests sent by setAsRingtone.
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio43577SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {

			// Replies from Radio43577_PlaylistManager to the load, save and expand requests sent
			// by loadPlaylist, savePlaylist and expandPlaylist.
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio43577PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// If the service has not connected yet, updateNowPlaying does nothing.
		updateNowPlaying();

		Analytics.trackActivityStart(this, "Radio");

	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on each stop unless the manager is already saving or
		// expanding, which avoids sending it a second request in the middle of one.
		if (playlistExpandable && !Radio43577_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinds when the service is bound or a bind is pending, then clears both flags so the
		// next onStart binds afresh.
		if (serviceBound || serviceStarting) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceStarting = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping the cached title view makes updateNowPlaying set the now-playing title again on
		// the next start; the seek bar is looked up again when needed.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleTracker.trackStop(this);

		Analytics.trackActivityStop(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and cleared, so later resumes do not jump the list back to an old position.
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.trackResume(this);
	}

	@Override
	protected void onPause() {

		LifecycleTracker.trackPause(this);

		super.onPause();

		// Writes the scroll position and current track to preferences on every pause, so
		// refreshList can restore them even after the process is gone.
		saveListState();

		retainingConfig = false;

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Keys written here must match those read in onCreate. listState is also kept in the field and
	 * sent in the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is captured only while it is shown; otherwise the previous
		// trackInfoScrollY is left out of the bundle.
		if (showingTrackInfo && trackInfoView != null) {

			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWanted);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Only stored here; onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");

	}

	/**
	 * True only when the service is connected, a playlist exists and the service's playlist is the
	 * same one as this activity's.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having phone service, and only PHONE_TYPE_NONE, meaning
	 * no voice radio, returns false.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * With an active service, the text is the listening_to string around the now-playing title,
	 * skipped when it is empty or equals no_track, followed by the item's URI if the item shows
	 * it. Otherwise the playlist's current item is described, and an empty result falls back to
	 * the theme name.
	 */
	private Intent createShareIntent() {

		String shareText = "";

		if (audioService != null && audioService.isActive()) {

			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.showsUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += audioItem.getUri();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = describeTrack(playlist.getCurrentItem());
		}

		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeIndex));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

		return shareIntent;
	}

	/**
	 * Before the menu exists the request is only remembered in progressWanted, and
	 * onCreateOptionsMenu calls back here once refreshMenuItem is set.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWanted = false;
		}
		else {
			progressWanted = true;
		}
	}

	/**
	 * Also clears progressWanted, so a spinner requested earlier is not replayed by the next
	 * onCreateOptionsMenu.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWanted = false;
	}

	/**
	 * Requires mounted external storage and a valid, non-live item. A phone ringtone also needs
	 * telephony, while notification and alarm sounds do not. The request goes to
	 * SetRingtoneService with the item, playlist folder and type, and its reply reaches the
	 * receiver registered in onStart.
	 */
	private void setAsRingtone(int index, int type) {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			if (playlist != null) {

				AudioItem audioItem = null;

				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}

				if (audioItem != null) {

					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {

						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtoneIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", type);

						startService(setRingtoneIntent);

					}
					else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}

				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}

			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
		}

	}


	/**
	 * Maps the three RingtoneManager types used by the context menu to their labels; any other
	 * type throws IllegalArgumentException.
	 */
	private String ringtoneTypeLabel(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Builds an empty shell playlist with the same id and mode and hands it to the manager as its
	 * current playlist. Then it asks the manager to expand it from the resource arrays and save
	 * the result to the JSON file. A null build leaves the old playlist and only refreshes the
	 * list.
	 */
	final void expandPlaylist() {

		Intent playlistManagerIntent = new Intent("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43577_PlaylistManager.class);


		Playlist newPlaylist = new PlaylistBuilder(this)
				.setId("Radio43577/radio_playlist_303088_315366_43577")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(currentPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

		if (newPlaylist != null) {

			Radio43577_PlaylistManager.setCurrentPlaylist(newPlaylist);


			playlistManagerIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43577_track_files);
			playlistManagerIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43577_track_titles);
			playlistManagerIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43577_track_descriptions);
			playlistManagerIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43577_track_types);
			playlistManagerIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43577_playlist.json");

			playlistManagerIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(playlistManagerIntent);

			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}

	}

	/**
	 * The manager reads the named file and accepts it only within maxAgeMillisecs; onCreate and
	 * onRestart pass either one day or 0.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent playlistManagerIntent = new Intent(
				"com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.action.LOAD", null, this, Radio43577_PlaylistManager.class);

		playlistManagerIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43577_playlist.json");
		playlistManagerIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);

		startService(playlistManagerIntent);
	}

	final void savePlaylist() {

		Intent playlistManagerIntent = new Intent(
				"com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.action.SAVE", null, this, Radio43577_PlaylistManager.class);

		playlistManagerIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43577_playlist.json");

		// The playlist is handed over before the intent starts, so the manager saves this
		// activity's current list.
		Radio43577_PlaylistManager.setCurrentPlaylist(playlist);

		startService(playlistManagerIntent);
	}

	/**
	 * Expects the list adapter to be set, since the item is read from it by position. The service
	 * gets this playlist with autoplay off before the play intent. If it is not bound yet, the
	 * same intent binds it; otherwise the controls refresh at once.
	 */
	void playTrack(int position) {

		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem trackItem = (AudioItem)getListAdapter().getItem(position);

		if (trackItem != null) {

			if (audioService != null) {

				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);

				Intent playerIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playerIntent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", position);

				startService(playerIntent);

				// Clearing the cached title view makes updateNowPlaying set the new track's title.
				trackTitleView = null;

				if (!serviceBound) {
					serviceStarting = true;
					bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
	}

	private int positionOffset;


	/**
	 * The adapter is created on the first call and is given the new playlist on later calls.
	 * Scroll is restored from listIndex and listTop, written by saveListState, and a pending sync
	 * may start track 0.
	 */
	void refreshList(ListView listView) {

		if (listView != null) {

			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43577));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int selectionTop = preferences.getInt("listIndex", 0);
				int selectionHeight = preferences.getInt("listTop", 0);
				ListView ourListView = getListView();
				ourListView.setSelectionFromTop(selectionTop, selectionHeight);
			}

			if (pendingListSync && playlist != null && audioService != null) {

				boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist());

				// Track 0 starts when the service is idle, or when it is active on a different
				// playlist; a service already playing this playlist is left alone.
				if (audioService.isIdle()) {
					playTrack(0);
				}
				else if (audioService.isActive() && !sameTrack) {
					playTrack(0);
				}

				pendingListSync = false;
			}

		}
	}

	/**
	 * Stores the first visible row and its pixel offset. For example, row 12 scrolled 30 px off
	 * the top gives listIndex 12 and listTop -30, and an empty list stores 0 and 0. The playlist's
	 * state and current index are saved when it exists.
	 */
	private void saveListState() {
		ListView listView = getListView();
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(0);
		int top = (view == null ? 0 : view.getTop());

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The mode is set on both the local and the service playlist so they stay in step. It is then
	 * saved as PLAYLIST_MODE in the shared AudioActivity preferences, and a toast is shown only
	 * for a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {

		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);

		if (preferences != null) {

			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {

				editor.putString("PLAYLIST_MODE", playlistMode.name());

				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}

	}
	/**
	 * Takes the mode from the local playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode currentPlaylistMode() {

		PlaylistMode playlistMode = null;

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Like setPlaylistMode, it updates the service and the local playlist and persists the mode as
	 * REPEAT_MODE in the same preferences file.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {

		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}


		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);

		if (preferences != null) {

			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {

				editor.putString("REPEAT_MODE", repeatMode.name());

				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}

	}

	/**
	 * A titled item gets its album, artist and year in parentheses, skipping empty parts. For
	 * example, title "Song", album "A" and year "1999" give "Song (A, 1999)". An untitled item
	 * falls back to its URI or an empty string, and the result is always wrapped in the
	 * listening_to string.
	 */
	private String describeTrack(AudioItem item) {

		String result = null;

		if (item != null) {

			result = item.getTitle();

			if (result == null || result.length() == 0) {

				String streamUrl = item.getUri();

				if (streamUrl != null && streamUrl.length() > 0) {
					result = item.getUri();
				}
				else {
					result = "";
				}

			}
			else {

				String albumText = item.getAlbum();
				String artistText = item.getArtist();
				String yearText = item.getYear();

				boolean hasAlbum = albumText != null && albumText.length() > 0;
				boolean hasArtist = artistText != null && artistText.length() > 0;
				boolean hasYear = yearText != null && yearText.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					result += " (";

					if (hasAlbum) {
						result += albumText;

						if (hasArtist) {
							result += ", " + artistText;
						}

						if (hasYear) {
							result += ", " + yearText;
						}
					}
					else if (hasArtist) {
						result += artistText;

						if (hasYear) {
							result += ", " + yearText;
						}

					}
					else if (hasYear) {
						result += yearText;
					}

					result += ")";
				}

				// The URI is appended only on the titled path; the untitled path already uses the
				// URI itself.
				if (item.showsUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}

			}
		}
		else {
			result = "";
		}

		return getString(R.string.listening_to, result);
	}

	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageView backgroundImage;
	/**
	 * The ticker runs CursorBlinkTask between startProgressTicker and stopProgressTicker.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new CursorBlinkTask(this));

	/**
	 * Posted by updateNowPlaying one second after each refresh while playback runs.
	 */
	Runnable progressUpdater = new ProgressUpdateTask(this);

	private TextView trackTitleView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	private View trackInfoView;

	/**
	 * Refreshes the controls only when the service is playing this playlist. The title is set only
	 * while the cached title view is null, and the seek bar maximum follows the service's
	 * duration.
	 */
	final void updateNowPlaying() {

		if (audioService != null) {

			if (isPlayingThisPlaylist()) {

				if (audioService.isActive()) {

					if (trackTitleView == null) {

						setTrackTitle(audioService.getNowPlayingText());
					}

					if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
					if (seekBar != null) seekBar.setMax(audioService.getDuration());
					int seekPosition = audioService.getPosition();

					// A position of -1 means none is known, so the time shows 0:00.
					if (seekPosition != -1) {
						setTimeText(TimeFormatter.format(seekPosition));
					}
					else {
						setTimeText("0:00");
					}

					if (audioService.isPlaying() && timeCurrentView != null) {
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}

				}
				else {
					setTimeText("0:00");
				}

				updatePlaybackButtons(audioService.isPlaying());

			}
		}
	}

	/**
	 * The play button is hidden and pause shown only when playback is running on this playlist;
	 * the stop button is not changed here.
	 */
	void updatePlaybackButtons(boolean playing) {

		boolean playingThisPlaylist = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void setTimeText(String timeText) {

		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Records the text in statusText before showing it, so onSaveInstanceState saves what is
	 * displayed, even when the view cannot be found.
	 */
	void setTrackTitle(String trackTitle) {

		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * After stopping the ticker, the time view is set visible again whatever state the ticker left
	 * it in.
	 */
	void stopProgressTicker() {
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Looks up the seek bar lazily, as updateNowPlaying does, and resets both the bar and the time
	 * text to zero.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache
	 * service's path for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Hands the reloaded playlist to the service, keeping the service's current track selected in it.
	void replaceServicePlaylist(Playlist replacementPlaylist) {
		// If the service's playlist is not identical to this activity's and is not the same
		// playlist as the replacement, the method returns without changes. Otherwise the service's
		// index is kept when it still points at the service's current item; if not, the item is
		// found in the replacement by item, then by URI.
		if (audioService != null && replacementPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {

				Playlist.checkState();

				if (!audioPlaylist.isIdenticalTo(playlist)) {

					if (!audioPlaylist.isSamePlaylist(replacementPlaylist)) {
						return;
					}

					int currentTrackIndex = audioPlaylist.getCurrentIndex();

					if (currentTrackIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {

						AudioItem audioItem = audioService.getCurrentItem();

						if (audioItem != null) {
							currentTrackIndex = replacementPlaylist.indexOf(audioItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = replacementPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else {
							currentTrackIndex = -1;
						}
					}

					if (replacementPlaylist.isValidIndex(currentTrackIndex)) {
						replacementPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}

				// The service's player state is copied into the replacement even when the index
				// search is skipped, so the handover keeps the state the service is in.
				replacementPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(replacementPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private CacheSyncTask cacheSyncTask;

	// Track-info state resets used by the track-info helpers: the lookup task, the dialog's
	// scroll offset and the pending item.
	static void resetTrackInfo(Radio43577 radio) {
		// Only drops the reference to the lookup task; it does not cancel it.
		radio.trackInfoLoader = null;
	}

	/**
	 * Only resets the saved dialog scroll offset to 0.
	 */
	static void refreshTrackInfoView(Radio43577 radio) {
		radio.trackInfoScrollY = 0;
	}

	/**
	 * Only clears the pending track-info item.
	 */
	static void updateTrackInfoDialog(Radio43577 radio) {
		radio.trackInfoItem = null;
	}

}
