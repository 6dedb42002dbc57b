/*
 * Shows a list of audio tracks, drives playback through a bound audio service, and offers
 * per-track actions: download, share, track info, and setting a track as ringtone, notification or
 * alarm sound. onCreate either builds the playlist at once from resource arrays or, when those
 * arrays mark it expandable, asks a playlist manager service to load a saved file. Results from
 * the playlist manager, the audio service and the ringtone service come back as broadcasts,
 * handled by receivers that are registered in onStart and removed in onStop. The audio service is
 * also bound in onStart and unbound in onStop, so audioService can be null at any point and its
 * uses check it first. Shuffle and repeat choices go to both the local playlist and the service's
 * playlist and are stored in shared preferences, while list position and track-info dialog state
 * are kept through preferences and the instance bundle.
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
import android.content.res.AssetFileDescriptor;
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
 * Implements View.OnClickListener so that onClick can handle the transport buttons wired up in
 * onCreate as well as the shuffle and repeat indicator boxes.
 */
public class Radio43579 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * File name the playlist manager uses in the load, expand-and-save and save intents; all three
	 * must pass the same name so that a saved playlist can be reloaded.
	 */
	private static final String PLAYLIST_FILENAME = "Radio43579_playlist.json";
	
	private static boolean ADS_ENABLED = true;

	/**
	 * Null until the audio service connection supplies it, and set back to null in onDestroy; the
	 * code below tests it before each use.
	 */
	AudioService audioService;
	/**
	 * When this is null, the download and delete context actions fall back to starting
	 * AudioCacheService with an intent instead of calling it directly.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Either built synchronously in onCreate or supplied later by the playlist manager;
	 * refreshList hands whatever is here to the list adapter.
	 */
	Playlist playlist;
	private Radio43579AudioServiceReceiver audioServiceReceiver;
	private Radio43579SetRingtoneReceiver setRingtoneReceiver;
	private Radio43579PlaylistManagerReceiver playlistManagerReceiver;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private TextView trackTitleView;

	TextView currentTimeView;

	private ImageView backgroundImage;

	/**
	 * One Toast is created lazily and reused, so repeated shuffle or repeat taps replace its text
	 * instead of queuing a series of toasts.
	 */
	private Toast statusToast = null;
	String statusText;
	SeekBar seekBar;
	/**
	 * -1 means no theme has been read yet; onCreate fills it once from ThemeUtils.getThemeId.
	 */
	int themeColor = -1;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private ServiceConnection audioServiceConnection = new Radio43579RadioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio43579CacheServiceConnection(this);
	boolean fromSavedState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when refresh progress is requested before the refresh menu item exists;
	 * onCreateOptionsMenu checks it and shows the spinner once the item is available.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only for an
	 * expandable playlist.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private boolean retainingConfiguration;
	private int lastRotation = -1;

	private Parcelable savedListState;
	private View trackInfoView;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	TrackInfoTask trackInfoTask;
	PlaylistLoader pendingPlaylistRequest;
	boolean needsListRefresh;
	AudioItem pendingTrackInfoItem;
	/**
	 * Ticker built around a visibility-toggling task; stopProgressTicker stops it and sets the
	 * elapsed-time view back to VISIBLE, because the toggling can leave it hidden.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new Radio43579ToggleVisibilityTask(this));
	/**
	 * Posted on the elapsed-time view one second later by updateNowPlaying whenever the service is
	 * playing.
	 */
	Runnable progressUpdater = new Radio43579ProgressUpdateTask(this);
	/**
	 * Added to adapter positions to turn them into playlist indexes in the click and context-menu
	 * handlers.
	 */
	private int listOffset;
	private Radio43579CacheStatusTask trackInfoLoadTask;

	/**
	 * Inflates the layout and controls, applies the theme, then chooses how to get the playlist;
	 * saved-state flags are restored before that choice because they change the load request.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The stub is filled with the radio controls layout; NO_ID lets the inflated root keep the
		// id declared in that layout instead of taking the stub's id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View root = stub.inflate();
			if (root == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitle = (TextView) root.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// parseColor can throw IllegalArgumentException; it is caught so the title
					// simply keeps its default colour.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// The buttons are looked up only after the stub has been inflated, so that views added by
		// the stub can be found; each lookup is skipped if the field is already set.
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		Analytics.initTracking(this);

		if (themeColor == -1) themeColor = ThemeUtils.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeUtils.configureActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
			ThemeUtils.applyTheme(this, actionBar, themeColor);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43579_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7f333333);
		}

		// True when the saved bundle holds an item whose info was still being fetched, or a
		// track-info dialog that was open; either case forces a max age of 0 on the load below.
		boolean trackInfoPending;
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = pendingTrackInfoItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

		} else {
			trackInfoPending = false;
		}

		needsListRefresh = false;

		// When the manager is already loading or expanding, no second request is started; the
		// result will arrive through the playlist manager receiver.
		if (!Radio43579_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio43579_track_types, R.array.Radio43579_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;

				// 1000 × 60 × 60 × 24 = 86,400,000 ms, so a fresh start accepts a saved playlist
				// up to one day old; when track info was showing or pending, 0 is passed instead.
				long maxAgeMillis = (!showingTrackInfo && !trackInfoPending) ? 1000L * 60L * 60L * 24L : 0L;

				loadPlaylist(maxAgeMillis);
			}
			else
			{
				// A playlist that is not expandable is built directly from the title, description,
				// file and type arrays, and the list is filled at once without a service round
				// trip.
				playlist = new PlaylistBuilder(this)
						.setId("Radio43579/radio_playlist_303088_315366_43579")
						.setTracks(this, R.array.Radio43579_track_files, R.array.Radio43579_track_titles,  R.array.Radio43579_track_descriptions, R.array.Radio43579_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				refreshList(listView);
			}
		}
		else
		{
			// On a restore, playlistExpandable and needRefreshAction have already been read from
			// the bundle, so they are recomputed only on a fresh start.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio43579_track_types, R.array.Radio43579_track_files);
				needRefreshAction = playlistExpandable;
			}

			// The menu may not exist yet at this point; showRefreshProgress then only records
			// refreshInProgress, and onCreateOptionsMenu shows the spinner later.
			if (Radio43579_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.trackCreate(this);
		ServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Runs its checks in order: external storage mounted, playlist present, valid index, not a
	 * live stream, and a phone radio for ringtones. The first check that fails shows a toast and
	 * returns. If all pass, SetRingtoneService is started with the item, the playlist folder and
	 * the ringtone type, and its RINGTONE_SET or ERROR broadcast reaches setRingtoneReceiver.
	 */
	private void setTrackAsSound(int position, int ringtoneType)
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// getSoundTypeName throws for any type other than ringtone, notification or alarm; the
			// callers here pass only those three RingtoneManager constants.
			String detail = getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(ringtoneType));
			Toast.makeText(this, detail, Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		// An out-of-range position gives null and shows the same toast as a missing item.
		AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
		if (audioItem == null)
		{
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		// Live streams have no file that could be saved as a sound, so they are refused for all
		// three sound types.
		if (audioItem.getSource().isLiveStream())
		{
			String detail = getString(R.string.unable_to_set_live_stream,
					getSoundTypeName(ringtoneType));
			Toast.makeText(this, detail, Toast.LENGTH_LONG).show();
			return;
		}

		// Only the ringtone type needs a phone radio; notification and alarm sounds are allowed on
		// devices without one.
		if (!hasCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
		setRingtoneIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", audioItem);
		setRingtoneIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		setRingtoneIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(setRingtoneIntent);
	}

	/**
	 * Asynchronous: the manager service reads PLAYLIST_FILENAME and reports back with a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. maxAgeMillis is passed through unchanged.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadPlaylistIntent = new Intent("com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.action.LOAD", null, this, Radio43579_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadPlaylistIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadPlaylistIntent);
	}

	/**
	 * The first call creates the adapter and later calls only swap its playlist. It then restores
	 * the scroll position that savePlaybackState wrote, defaulting to index 0 and top offset 0,
	 * which is the top of the list.
	 */
	void refreshList(ListView list) {
		if (list == null) return;
		if (getListAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43579);
			setListAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) adapter.setPlaylist(playlist);
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}

		// When a refresh has been flagged and the service is idle, playback starts at track 0. The
		// flag is cleared whenever the playlist and service are both present, even if nothing was
		// played.
		if (needsListRefresh && playlist != null && audioService != null) {
			boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());

			if (audioService.isIdle() ||
				(audioService.isIdle() && !playlistMatch)) {
				playTrack(0);
			}

			needsListRefresh = false;
		}
	}
	
	/**
	 * The mode is applied to both this playlist and the service's playlist, because they can be
	 * different objects. It is then stored by enum name under PLAYLIST_MODE, and commit writes it
	 * synchronously.
	 */
	private void setPlaylistMode(PlaylistMode mode, String status)
	{
		if (playlist != null) playlist.setPlaylistMode(mode);
		
		Playlist activePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (activePlaylist != null) activePlaylist.setPlaylistMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Menu selections pass null here, so only the indicator-box taps show a toast.
		if (status != null && status.length() > 0) {
			showToast(status);
		}
	}
	
	/**
	 * Follows the same pattern as setPlaylistMode, but here the service itself receives the repeat
	 * mode rather than its playlist, and the value is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String status) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (status != null && status.length() > 0) showToast(status);
	}

	/**
	 * Returns without doing anything for a null or empty status. Otherwise it reuses the single
	 * statusToast.
	 */
	private void showToast(String status) {
		if (status == null || status.length() <= 0) return;
		if (statusToast == null) statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (statusToast == null) return;
		statusToast.setText(status);
		statusToast.show();
	}

	/**
	 * The pause button shows only when playback has started and the service is holding this
	 * playlist. For example, if another playlist is playing, the play button stays visible here.
	 */
	void updatePlayPauseButtons(boolean startedPlaying) {
		boolean showingPause = startedPlaying && isPlayingThisPlaylist();
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showingPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showingPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * A URI counts as cached only when the cache service is bound and the file at its cache path
	 * exists; an unbound service or an empty URI gives false.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Expects refreshList to have set the list adapter already, since the item is read from it.
	 * The index is sent both as the playlist's current index and as the TRACK_INDEX extra of the
	 * play action.
	 */
	void playTrack(int index) {
		if (playlist != null) playlist.setCurrentIndex(index);
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);

			Intent selectIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			selectIntent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", index);

			startService(selectIntent);

			// Clearing the cached title view makes the next updateNowPlaying call setTrackTitle
			// again, so the title follows the newly selected track.
			trackTitleView = null;

			// If the service is not bound yet, the same intent is used to bind it and binding is
			// marked so onStart does not bind a second time. If it is already bound, the UI is
			// updated at once.
			if (!bound) {
				binding = true;
				bindService(selectIntent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	// Hands a newly loaded playlist to the audio service, keeping the track it is on.
	void applyPlaylistToService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// The shared playlist lock keeps the index lookup and state copy consistent while
				// other code may change the playlists.
				synchronized (Playlist.getLock()) {
					// When the service already holds this activity's playlist object, no index
					// remapping is needed and only the player state is copied.
					if (!currentPlaylist.isIdenticalTo(playlist)) {
						// A different playlist altogether makes the method return here, so the
						// service keeps its own playlist and does not switch to the new one.
						if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
							return;
						}
						int currentIndex = currentPlaylist.getCurrentIndex();
						// When the service's current index does not point at the item actually
						// playing, that item is searched for in the new list, first by equality
						// and then by URI. For example, if the item plays at index 4 with current
						// index -1 and appears at index 2 in the new list, the new current index
						// becomes 2.
						if (currentIndex == -1 || !AudioItem.isSame(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
							AudioItem currentItem = audioService.getCurrentItem();
							if (currentItem != null) {
								currentIndex = newPlaylist.indexOf(currentItem);
								if (currentIndex == -1) {
									currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
								}
							} else {
								currentIndex = -1;
							}
						}
						// An index of -1, or any other invalid index, leaves the new playlist's
						// own current index untouched.
						if (newPlaylist.isValidIndex(currentIndex)) {
							newPlaylist.setCurrentIndex(currentIndex);
						}
					}
					// The new playlist takes the service's current state, so list rows can show
					// the correct playing or paused state straight away.
					newPlaylist.setPlayerState(audioService.getState());
				}
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * bound and binding together stop onStart from binding twice while a bind is pending; onStop
	 * unbinds when either one is set.
	 */
	boolean bound = false;
	private boolean binding = false;
	// The cache-service binding flag; bound is the audio service's.
	boolean serviceBound;

	/**
	 * These three flags decide whether the ringtone, notification and alarm context entries are
	 * added, and they are checked again when an entry is chosen.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	/**
	 * shareEnabled controls the per-track share context entry.
	 */
	private boolean shareEnabled = true;
	/**
	 * When false, the share action-bar item is removed from the options menu; the share menu
	 * handler is then reachable only if the item is present.
	 */
	private boolean shareInMenu = false;

	/**
	 * Static, so every instance of this activity uses the same checker to decide whether to show
	 * home-as-up.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	void setElapsedTime(String text) {
		if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display strings and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getSoundTypeName(int ringtoneType)
	{
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);

			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);

			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);

			default:
				break;
		}
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}

	/**
	 * Also stores the text in statusText, which onSaveInstanceState saves and onCreate restores,
	 * so the title survives a restart.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	// Stops the paused-time ticker and makes the elapsed time visible again.
	void stopProgressTicker() {
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// The three track-info resets around the dialog switch: the lookup task, the dialog's scroll
	// offset and the pending item.
	void removeContentView() {
		trackInfoTask = null;
	}

	void inflateViewStub() {
		trackInfoScrollY = 0;
	}

	void dismissInGameOverlay() {
		pendingTrackInfoItem = null;
	}

	/**
	 * Sets the seek bar to 0 and the elapsed time to "0:00", looking the seek bar up first if it
	 * has not been cached.
	 */
	void resetProgress() {
		if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);
		setElapsedTime("0:00");
	}

	void startProgressTicker() {
		if (progressTimer != null) progressTimer.start();
	}

	/**
	 * Play hands the playlist to the service and starts it at the playlist's current index, or at
	 * 0 when there is no playlist. Pause and stop only send their actions. Previous and next go to
	 * the service only when it is playing this playlist; otherwise they move the local current
	 * index.
	 */
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.play:
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
						Intent startIntent = new Intent(audioService.getPlayAction(),
								null, this, audioService.getClass());
						startIntent.putExtra(
								"com.mivorio.dev315366.app303088.extra.TRACK_INDEX",
								playlist != null ? playlist.getCurrentIndex() : 0);
						startIntent.putExtra(
								"com.mivorio.dev315366.app303088.extra.PLAYER_TYPE",
								3);
						startService(startIntent);

						Analytics.sendEvent("Radio", "Play", "Radio43579");
					}
					break;

				case R.id.pause:
					if (audioService != null) {
						startService(new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass()));
					}
					break;

				case R.id.stop:
					if (audioService != null) {
						startService(new Intent(audioService.getStopAction(),
								null, this, audioService.getClass()));
					}
					break;

				case R.id.prev:
					// isPlayingThisPlaylist checks that audioService is non-null, so the calls on
					// audioService in this branch cannot meet a null service.
					if (isPlayingThisPlaylist()) {
						startService(new Intent(audioService.getPreviousAction(),
								null, this, audioService.getClass()));
					} else {
						// Without active playback, only the local current index moves, and the
						// adapter is told to redraw so the highlighted row follows.
						if (playlist != null) {
							playlist.previous();
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.next:
					if (isPlayingThisPlaylist()) {
						startService(new Intent(audioService.getNextAction(),
								null, this, audioService.getClass()));
					} else {
						if (playlist != null) {
							playlist.next(AdvanceMode.MANUAL);
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
					}
					break;

				// Any mode other than SEQUENTIAL counts as shuffled, so a tap from any such mode
				// switches to SEQUENTIAL.
				case R.id.indicator_shuffle_box: {
					PlaylistMode playMode = getPlaylistMode();
					if (playMode == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
					} else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
					}

					break;
				}

				// Each tap moves the repeat mode one step through the cycle OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF. With no playlist the mode counts as OFF, so the
				// first tap sets ONE_TRACK, and that reaches only the service.
				case R.id.indicator_repeat_box: {
					RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
					switch (repeatMode) {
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

					break;
				}
			}
		}
	}

	/**
	 * The share item gets an action provider only when shareInMenu is set; otherwise it is
	 * removed. The refresh item is kept only when needRefreshAction is set, and a refresh that
	 * started before the menu existed gets its spinner here.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareInMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeUtils.addCommonMenuItems(inflater, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds the share text in this order of preference. First comes the service's now-playing
	 * text, unless it equals the no-track string, with the item URI appended when the item allows
	 * it. Next comes the local playlist's current item. Last is "listening to" followed by the
	 * theme name.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
					!trackTitle.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText = nowPlayingText + " ";
				}

				nowPlayingText = nowPlayingText + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			nowPlayingText = buildNowPlayingText(item);
		}

		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeColor));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return shareIntent;
	}

	/**
	 * Builds the text as the title, then an optional bracketed list of artist, album and year,
	 * then the URI when the item allows it. For example, title "Song", artist "A", no album and
	 * year "1999" give "Song (A, 1999)". When the title is empty, the URI alone is used. The
	 * result is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";

		if (item != null) {
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				nowPlayingText = item.getTitle();

				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					nowPlayingText = nowPlayingText + " (";
					if (hasArtist) {
						nowPlayingText = nowPlayingText + artist;
						if (hasAlbum) {
							nowPlayingText = nowPlayingText + ", " + album;
						}

						if (hasYear) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					} else if (hasAlbum) {
						nowPlayingText = nowPlayingText + album;

						if (hasYear) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText = nowPlayingText + year;
					}

					nowPlayingText = nowPlayingText + ")";
				}

				if (item.showsUri()) {
					if (nowPlayingText.length() > 0) nowPlayingText = nowPlayingText + " ";
					nowPlayingText = nowPlayingText + item.getUri();
				}
			} else {
				String displayTitle = item.getUri();
				if (displayTitle != null && displayTitle.length() > 0) {
					nowPlayingText = item.getUri();
				}
			}
		}

		// A null item, or one with neither a title nor a URI, still produces the listening_to
		// string, with an empty argument.
		nowPlayingText = getString(R.string.listening_to, nowPlayingText);

		return nowPlayingText;
	}

	/**
	 * The two shuffle entries leave handled false, so they also reach ThemeUtils.handleMenuItem
	 * and super. The repeat entries count as handled only when a playlist exists.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				handled = true;
				break;

			case R.id.refresh:
				// The scroll position is saved before the expand request so that refreshList can
				// restore it when the expanded list arrives.
				savePlaybackState();
				expandPlaylist();
				Analytics.sendEvent("Radio", "Refresh", "Radio43579");
				Analytics.sendCustomEvent("Radio", "Refresh", null);
				handled = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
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

			// Always shows the no_current_track toast here, whatever the playlist state.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		// Items not handled above go first to the shared theme menu handler and then to the
		// superclass.
		if (!handled) handled = ThemeUtils.handleMenuItem(this, item);
		if (!handled) handled = super.onOptionsItemSelected(item);

		return handled;
	}

	/**
	 * Returns true when TelephonyManager is unavailable, so the phone check is treated as passed
	 * in that case.
	 */
	private boolean hasCellularPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Each entry's group id selects the action and its item id carries the adapter position;
	 * onContextItemSelected adds listOffset to that position again. No entries are added when the
	 * offset position is not a valid playlist index.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int offsetPosition = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(offsetPosition)) {
			AudioItem item = playlist.getItem(offsetPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The track-info entry is offered only when the row has an item; otherwise the
				// header falls back to the generic title.
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasCellularPhone())
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);

			if (notificationSoundEnabled)
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);

			if (alarmSoundEnabled)
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);

			if (shareEnabled)
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
		}
	}

	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;
		// The item id is the adapter position stored by onCreateContextMenu, not a resource id.
		int position = menuItem.getItemId();
		if (position != AdapterView.INVALID_POSITION) {
			position = position + listOffset;
			switch (menuItem.getGroupId()) {
				case 6: // track info
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							item.getSource().isLiveStream();
							// onPrepareDialog reads pendingTrackInfoItem when showing the
							// get-track-info dialog in order to start the lookup, so it must be
							// set before showDialog.
							pendingTrackInfoItem = item;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					handled = true;
					break;

				case 14: // play
					playTrack(position);
					Analytics.sendEvent("Radio", "Play", "Radio43579");
					handled = true;
					break;

				case 15: // select
					playTrack(position);
					Analytics.sendEvent("Radio", "Play", "Radio43579");
					handled = true;
					break;

				case 16: // pause
					// Pause and stop act only when the chosen row is the current track of the
					// playlist the service holds; a tap on any other row is consumed and does
					// nothing.
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass()));
					}
					handled = true;
					break;

				case 17: // stop
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(),
								null, this, audioService.getClass()));
					}
					handled = true;
					break;

				case 18: // mark as played
					// For the current track, the service is rewound and the cached progress reset.
					// For any other row, only the cached progress is reset, and that needs a bound
					// cache service. The list is redrawn only if something changed.
					if (audioService != null && playlist != null) {
						boolean changed = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.rewind();

							if (audioCacheService != null) audioCacheService.setProgress(playlist.getItemUri(position), 0);
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
							changed = true;
						}

						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
					handled = true;
					break;

				case 13: // cancel download
					if (playlist != null && audioCacheService != null)
					{
						AudioItem item = playlist.getItem(position);
						if (item != null)
						{
							audioCacheService.cancelDownload(item.getUri());
						}
					}
					handled = true;
					break;

				// Downloads, and the second true requests autoplay. When the cache service is not
				// bound, the DOWNLOAD intent carries the same autoplay flag. Live streams and
				// items that are not downloadable are ignored.
				case 11: // download and play
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null && item.isDownloadable() && !item.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(item.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent(
										"com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", item.getUri());
								downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}

							Analytics.sendEvent("Radio", "Play", "Radio43579");
						}
					}
					handled = true;
					break;

				case 12: // download
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null && item.isDownloadable() && !item.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(item.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent(
										"com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", item.getUri());
								downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					handled = true;
					break;

				case 19: // delete download
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCached(item.getUri());
							} else {
								Intent deleteIntent = new Intent(
										"com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", item.getUri());
								startService(deleteIntent);
							}
						}
					}
					handled = true;
					break;

				case 4: // share
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem item = playlist.getItem(position);
							if (item != null) {
								String nowPlayingText = buildNowPlayingText(item);

								if (nowPlayingText.length() == 0) {
									nowPlayingText = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeColor));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null)
							startActivity(shareIntent);
					}
					handled = true;
					break;

				// The enable flag is checked again here, so a disabled sound type does nothing
				// even if its entry is somehow chosen.
				case 2: // notification sound
					if (notificationSoundEnabled) {
						setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;

				case 3: // alarm sound
					if (alarmSoundEnabled) {
						setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;

				case 1: // ringtone
					if (ringtoneEnabled) {
						setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
			}
		}

		if (!handled)
			handled = super.onContextItemSelected(menuItem);

		return handled;
	}

	/**
	 * Any non-negative offset position is passed to playTrack. The superclass is still called
	 * afterwards.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int offsetPosition = position + listOffset;

		if (offsetPosition >= 0) {
			playTrack(offsetPosition);
			Analytics.sendEvent("Radio", "Play", "Radio43579");
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * These ids are passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_GET_TRACK_INFO = 3;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_ABOUT = 0;

	/**
	 * With managed dialogs, the framework calls this once per id and reuses the result, while
	 * onPrepareDialog runs before every showing. Per-showing content therefore belongs there and
	 * not here.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		AlertDialog alertDialog;

		switch (id) {
			case DIALOG_ABOUT:
				dialog = DialogFactory.createDialog(this);
				break;

			case DIALOG_GET_TRACK_INFO:
				// An indeterminate spinner is shown while the track info is fetched; its cancel
				// listener is given this activity.
				ProgressDialog getTrackInfoDialog = new ProgressDialog(this);
				dialog = getTrackInfoDialog;
				getTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
				getTrackInfoDialog.setIndeterminate(true);
				getTrackInfoDialog.setOnCancelListener(new Radio43579DialogTaskCancelListener(this));
				break;

			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept in a field because onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				builder = new AlertDialog.Builder(this);

				alertDialog = builder
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio43579DialogClickListener(this))
						.setOnCancelListener(new Radio43579DialogCancelListener(this)).create();

				dialog = alertDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Track info fills the reused dialog view only while showingTrackInfo is set. Get-track-info
	 * starts the background lookup for pendingTrackInfoItem. About is handed to DialogFactory.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_TRACK_INFO: {
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Artist, album, year, shoutcast and description each follow the same pattern:
					// a non-empty value shows its heading, divider and text, and an empty or null
					// value hides all three so that no empty section is left.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (artistTextView != null) artistTextView.setVisibility(View.GONE);
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (albumTextView != null) albumTextView.setVisibility(View.GONE);
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (yearTextView != null) yearTextView.setVisibility(View.GONE);
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							// Posting the scroll runnable makes it run after the dialog has been
							// laid out, when a scroll position can take effect.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								Runnable task = new Radio43579ScrollRunnable(this, scrollView);
								scrollView.post(task);
							}
						}
					} else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
			break;

			case DIALOG_GET_TRACK_INFO: {
				AudioItem item = pendingTrackInfoItem;
				if (item != null)
				{
					// Chooses the lookup by source. Live streams use ArtworkTask on the URI,
					// assets use AssetInfoTask on an asset file descriptor, and everything else
					// uses RemoteInfoTask on the URI. The task is kept in trackInfoTask so that
					// onDestroy can cancel it.
					if (item.getSource().isLiveStream())
					{
						pendingTrackInfoItem = item;
						Radio43579StreamInfoCallback callback = new Radio43579StreamInfoCallback(this, item);
						ArtworkTask getTrackInfoTask = new ArtworkTask(callback);
						trackInfoTask = getTrackInfoTask;
						getTrackInfoTask.execute(item.getUri());
					}
					else
					{
						pendingTrackInfoItem = item;
						Radio43579TrackInfoCallback callback = new Radio43579TrackInfoCallback(this, item);
						if (item.isAsset())
						{
							AssetInfoTask getTrackInfoTask = new AssetInfoTask(callback);
							trackInfoTask = getTrackInfoTask;

							try
							{
								String fileNameOnly = item.getUri();
								String audioSubfolder = playlist != null ? playlist.getFolder() : null;
								// Joins the playlist folder and the item URI. For example, folder
								// "audio" and URI "a.mp3" give "audio/a.mp3"; a null or empty
								// folder leaves "a.mp3".
								String pathname = audioSubfolder != null && !"".equals(audioSubfolder)
										? audioSubfolder + "/" + fileNameOnly
										: fileNameOnly;

								AssetFileDescriptor fd = getAssets().openFd(pathname);
								getTrackInfoTask.execute(fd);
							}
							catch (IOException e)
							{
								// When the asset cannot be opened, the pending state is cleared
								// and the error runnable is posted, so it runs after dialog
								// preparation has finished instead of inside it.
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfoItem = null;
								if (mainHandler != null) mainHandler.post(new Radio43579TrackInfoErrorRunnable(this, item));
							}
						}
						else
						{
							RemoteInfoTask getTrackInfoTask = new RemoteInfoTask(callback);
							trackInfoTask = getTrackInfoTask;
							getTrackInfoTask.execute(item.getUri());
						}
					}
				}
				else
				{
					// A missing item is reported the same way, through a posted runnable, and is
					// also logged as an analytics event.
					if (mainHandler != null) mainHandler.post(new Radio43579UnableTrackInfoRunnable(this));
					Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
				}

				break;
			}

			case DIALOG_ABOUT:
				DialogFactory.prepareDialog(dialog);
				break;
		}
	}

	/**
	 * Does nothing unless the service is playing this playlist. It sets the seek bar maximum to
	 * the duration and shows the position, using "0:00" when the position is -1, and while playing
	 * it schedules progressUpdater one second later.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			boolean hasCurrentTrack = audioService.isActive();
			if (hasCurrentTrack) {
				// The title is reloaded only when the cached title view has been cleared, as
				// playTrack and onStop do.
				if (trackTitleView == null) setTrackTitle(audioService
						.getNowPlayingText());

				if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
				if (seekBar != null) seekBar.setMax(audioService.getDuration());
				int progress = audioService.getPosition();
				if (progress != -1) {
					setElapsedTime(TimeFormatter.format(progress));
				} else {
					setElapsedTime("0:00");
				}

				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setElapsedTime("0:00");
			}

			boolean isPlaying = audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);
		}
	}

	/**
	 * Created with the activity, so the runnables posted from onPrepareDialog run on the thread
	 * that created it.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * True only when both the service and the playlist exist and the service holds the same
	 * playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Binds with the START action unless a bind is done or pending. It registers each receiver
	 * only if its field is null; onStop clears those fields, so each start registers them once.
	 */
	protected void onStart() {
		super.onStart();

		LifecycleTracker.trackStart(this);
		ThemeUtils.updateActionBar(getSupportActionBar(), themeColor);

		playerType = PodcastPreferences.getPlaybackMode(this);

		if (!bound && !binding) {
			binding = true;

			Intent startIntent = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null,
					this, AudioService.class);
			startIntent.putExtra(
					"com.mivorio.dev315366.app303088.extra.PLAYER_TYPE",
					3);
			bindService(startIntent, audioServiceConnection,
					BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio43579AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio43579SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio43579PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

		updateNowPlaying();

		Analytics.trackActivityStart(this, "Radio");
	}

	/**
	 * Only for an expandable playlist: a stored EXPANDED status triggers a new expansion, and
	 * SAVED reloads the file with a one-day limit. Any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleTracker.trackRestart();

			PlaylistStatus status = Radio43579_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// 1000 × 60 × 60 × 24 = 86,400,000, which still fits in an int before it is
				// widened to long.
				long maxAgeMillis = 1000 * 60 * 60 * 24;
				loadPlaylist(maxAgeMillis);
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the load task, unbinds, unregisters the receivers, and drops cached views so they
	 * are looked up again after the restart.
	 */
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio43579_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}

		// The binding flag is included so that a bind still pending at stop is also undone.
		if (bound || binding) {
			unbindService(audioServiceConnection);
			bound = false;
			binding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cleared so that setTrackTitle and updateNowPlaying look the views up again on the next
		// start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleTracker.trackStop(this);
		Analytics.trackActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.trackDestroy(this);
		super.onDestroy();

		// A lookup still running is cancelled so its callback does not act on a destroyed
		// activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	protected void onUserLeaveHint() {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.trackBackPressed(this);
		super.onBackPressed();
	}

	boolean restartedUnexpectedly = false;

	/**
	 * When the refresh item exists, the spinner is shown and the pending flag cleared. Otherwise
	 * only the flag is set, and onCreateOptionsMenu applies it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears the flag even when no menu item exists, so a pending spinner is never shown after
	 * onStop.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * The manager receives a track-less defaults playlist through the static setCurrentPlaylist
	 * call, plus the resource ids it needs to build the tracks. SAVE_AFTER_EXPANDING asks it to
	 * save the result to PLAYLIST_FILENAME.
	 */
	final void expandPlaylist() {
		Intent expandPlaylistIntent = new Intent("com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43579_PlaylistManager.class);

		Playlist defaultsPlaylist = new PlaylistBuilder(this)
				.setId("Radio43579/radio_playlist_303088_315366_43579")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

		if (defaultsPlaylist != null) {
			// The playlist has to be handed over before startService, because only the resource
			// ids travel in the intent.
			Radio43579_PlaylistManager.setCurrentPlaylist(defaultsPlaylist);
			expandPlaylistIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio43579_track_files);
			expandPlaylistIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio43579_track_titles);
			expandPlaylistIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio43579_track_descriptions);
			expandPlaylistIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio43579_track_types);
			expandPlaylistIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandPlaylistIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandPlaylistIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Takes the mode from the local playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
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

	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent("com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.action.SAVE", null, this, Radio43579_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The manager takes the playlist from this static setter rather than from the intent, so
		// it must be set before the service starts.
		Radio43579_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	/**
	 * Stores the first visible row and the top offset of that row. For example, row 5 scrolled up
	 * by 20 px saves listIndex 5 and listTop -20, which refreshList replays with
	 * setSelectionFromTop. It also stores the player state name and the current track index.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		int top = firstRow == null ? 0 : firstRow.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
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
	 * Marks that a configuration change is retaining this instance; onPause resets the flag.
	 */
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onPause() {
		LifecycleTracker.trackPause(this);
		super.onPause();

		savePlaybackState();

		retainingConfiguration = false;
	}

	/**
	 * The list state is held until onResume applies it, once the list has been set up.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleTracker.trackResume(this);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Writes the same keys that onCreate reads back. The dialog's scroll offset is captured only
	 * while track info is showing; otherwise the last stored trackInfoScrollY is not saved.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoScrollViewport = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollViewport != null) {
				trackInfoScrollY = trackInfoScrollViewport.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}
}
