/*
 * An activity that lists a radio station's tracks and drives playback through a bound audio
 * service, with play, pause, stop, previous and next controls and a long-press menu for each
 * track. The playlist is built at once from resource arrays, unless those arrays mark it as
 * expandable; in that case a playlist-manager service loads, expands and saves it, and reports
 * back through broadcasts caught by receivers registered in onStart. onStart binds the audio
 * service and registers three receivers, and onStop reverses each of these steps. Track details
 * are fetched by a background task that onPrepareDialog starts while a progress dialog shows. The
 * details, the refresh-spinner state and the status text are kept in the saved-instance bundle, so
 * a recreated activity can rebuild the dialog and controls.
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
import android.text.format.DateUtils;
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
 * One onClick handler serves the transport buttons and the shuffle and repeat indicators,
 * dispatching on the clicked view's id.
 */
public class Radio43583 extends SherlockListActivity implements View.OnClickListener  {
	/**
	 * Ids passed to showDialog; onCreateDialog builds the matching dialog once, onPrepareDialog
	 * refills it on each showing, and any other id goes to the superclass.
	 */
	static final int DIALOG_MINIMUM_VOLUME = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private static boolean autoExpandEnabled = true;

	/**
	 * Shared by every instance; onCreate asks it whether the action bar should show home-as-up for
	 * the "list" screen.
	 */
	private static HomeAsUpChecker themeManager = new HomeAsUpChecker();
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeUtils only while it is still -1, and
	 * it then drives action-bar theming and the fallback share text.
	 */
	int themeId = -1;

	PlaylistLoader playlistLoader;
	/**
	 * Null while an expandable playlist is still being loaded, so handlers check it before use;
	 * playTrack, setPlaylistMode and setRepeatMode change its current index and modes.
	 */
	Playlist playlist;
	/**
	 * Reread from PodcastPreferences on every onStart.
	 */
	private PlaybackMode playerSource = PlaybackMode.STREAM;
	/**
	 * Cancelled with interruption and cleared in onStop when set.
	 */
	private MetadataCacheStateTask loadTask;
	/**
	 * Created lazily by showToast and then reused, so each new message replaces the text of one
	 * toast instead of queueing another.
	 */
	private Toast statusToast = null;

	/**
	 * Null until the service connection supplies it and again after onDestroy; the uses in this
	 * class check it for null first, either directly or through isPlayingThisPlaylist.
	 */
	AudioService audioService = null;
	/**
	 * serviceBound marks a live connection, and serviceBindRequested marks a bindService call that
	 * is still pending; together they keep onStart from binding twice and tell onStop whether
	 * unbindService is due.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;

	/**
	 * Each receiver is created and registered in onStart only while its field is null, and it is
	 * unregistered and nulled in onStop, so it is registered at most once per start/stop cycle.
	 */
	private Radio43583AudioServiceReceiver audioServiceReceiver;
	private Radio43583PlaylistManagerReceiver playlistManagerReceiver;
	private Radio43583SetRingtoneReceiver ringtoneReceiver;

	/** The service that interfaces with the cache. */
	AudioCacheService audioCacheService = null;
	boolean cacheBound = false;

	/**
	 * Switches read by onCreateContextMenu when it adds entries and checked again in
	 * onContextItemSelected; with these values, share is the only one of the four optional entries
	 * that appears.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action item.
	 */
	private boolean shareActionEnabled = false;
	boolean playbackStarted = false;

	/**
	 * Read by onPrepareDialog to fill the track-info dialog; the flag and the strings round-trip
	 * through the saved-instance bundle, so the dialog can be refilled after recreation.
	 */
	boolean showingTrackInfo = false;
	String trackInfoTitle;
	String trackInfoDescription;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	/**
	 * The item whose details are being fetched. The context menu sets it, onSaveInstanceState
	 * stores it under "GettingTrackInfo", and a failed asset open or onDestroy clears it. A
	 * non-null value on restore makes onCreate load the playlist with a maximum age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The lookup in flight; onPrepareDialog assigns it and onDestroy cancels it with interruption.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Scroll offset of the dialog's scroll view, captured on save and restored with a default of
	 * 0.
	 */
	int trackInfoScrollY;

	/**
	 * True when the track-type and track-file arrays describe a playlist that needs expansion; it
	 * controls the refresh action, the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Records that a spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu shows it once the item exists, and the flag is saved under
	 * "StartProgressWhenActionReady".
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * When true, the next refreshList that finds both a playlist and a service starts track 0 if
	 * the service is idle, then clears the flag.
	 */
	boolean pendingSync;

	/**
	 * Created during construction, so it is bound to the main looper; onPrepareDialog posts error
	 * toasts through it so they run after the dialog callback returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Added to list positions to get playlist indices in the click and context-menu handlers; it
	 * is private and never assigned, so it stays 0 and positions equal indices.
	 */
	private int listOffset;

	/**
	 * Rotation of the default display at creation, or -1 if no display was returned.
	 */
	private int displayRotation = -1;

	/**
	 * The last text passed to setTrackTitle; it is saved so the title survives recreation even
	 * when the title view was absent.
	 */
	String statusText;

	private ImageView backgroundImage;

	/**
	 * Inflated once, when the track-info dialog is created; onPrepareDialog and
	 * onSaveInstanceState look up its children, so it stays null until that dialog has been built.
	 */
	private View trackInfoView;
	/**
	 * Null before the menu is created or when the refresh item was removed; showRefreshProgress
	 * then only records refreshInProgress.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Looked up lazily and may stay null if the inflated controls lack a button.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Also serves as the view on which updateNowPlaying posts progressUpdater.
	 */
	TextView currentTimeView;
	/**
	 * onStop and playTrack set this to null, which makes the next updateNowPlaying fetch the
	 * now-playing text again, because that method only sets the title while this reference is
	 * null.
	 */
	private TextView trackTitleView;
	/**
	 * updateNowPlaying sets its maximum to the track duration and resetProgress sets it back to 0;
	 * onStop drops the reference.
	 */
	SeekBar seekBar;

	/**
	 * Carries the list scroll state from onRestoreInstanceState to onResume, which applies it once
	 * and clears it.
	 */
	private Parcelable listState;

	private ServiceConnection audioConnection = new Radio43583RadioServiceConnection(this);

	private ServiceConnection playlistConnection = new Radio43583CacheServiceConnection(this);

	/**
	 * Wraps a PlayIndicatorBlinkTask; startTimeBlink and stopTimeBlink start and stop it.
	 */
	ProgressTicker timeBlinker = new ProgressTicker(new PlayIndicatorBlinkTask(this));

	/**
	 * Posted on the elapsed-time view one second ahead by updateNowPlaying while the service is
	 * playing.
	 */
	Runnable progressUpdater = new Radio43583ProgressUpdateTask(this);

	/**
	 * Sets up the view in this order: controls, theme and action bar, background, restored state,
	 * playlist, volume stream and display rotation. The playlist step runs after restore because
	 * the restored flags decide the load age and the refresh-action state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Replaces the stub with the radio controls layout; NO_ID keeps the inflated root's own id
		// instead of overriding it.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view != null) {
				TextView title = (TextView) view.findViewById(R.id.track_title);
				if (title != null) {
					// If parsing fails, the exception is swallowed and the title keeps its layout
					// color.
					try { title.setTextColor(ColorParser.parseColor("#bebebe")); }
					catch (IllegalArgumentException e) { }
				}
			} else {
				// If inflation returned no view, the stub is hidden so that it takes no space.
				stub.setVisibility(View.GONE);
			}
		}

		// Buttons found here are wired to onClick; updatePlayPauseButtons reuses the same fields
		// and only looks them up again while they are null.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.initTracking(this);
		if (themeId == -1) {
			themeId = ThemeUtils.getThemeId(this);
		}

		final com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The boolean comes from the shared checker for the "list" screen; the theme is then
			// applied with the resolved themeId.
			ThemeUtils.configureActionBar(actionBar, false, themeManager.shouldUseHomeAsUp(this, "list"));
			ThemeUtils.applyTheme(this, actionBar, themeId);
		}

		final ListView trackList = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(trackList);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			// Loaded scaled to the view; onDestroy clears both drawables to release the bitmap.
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43583_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value: alpha 0x7f, about half opacity, over dark gray 0x333333, which dims the
			// background image.
			frosting.setBackgroundColor(0x7f333333);
		}

		// Set when a track-info fetch was in progress; it forces a fresh load (maximum age 0)
		// below.
		boolean restoringTrackInfo = false;

		// Keys here match those written in onSaveInstanceState; strings missing from the bundle
		// come back null, and the scroll offset defaults to 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				restoringTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Puts the restored status text back into the title view; setTrackTitle assigns
				// statusText to the same value again.
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingSync = false;

		// Only starts a load or builds a playlist when the manager is not already loading or
		// expanding; otherwise the running job's broadcast will deliver the playlist.
		if (!Radio43583_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio43583_track_types, R.array.Radio43583_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// When track info is showing or being fetched, the maximum age is 0; otherwise it
				// is one day (86,400,000 ms). The value travels to the manager in the load intent.
				loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				// A playlist that is not expandable is built at once from the four resource arrays
				// and shown without any service round trip.
				playlist = new PlaylistBuilder(this).setId("Radio43583/radio_playlist_303088_315366_43583")
						.setTracks(this, R.array.Radio43583_track_files, R.array.Radio43583_track_titles, R.array.Radio43583_track_descriptions, R.array.Radio43583_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName())
						.build();
				refreshList(trackList);
			}
		} else {
			// On a fresh start the flags are recomputed from resources; on recreation the restored
			// values are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio43583_track_types, R.array.Radio43583_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio43583_PlaylistManager.isExpanding(this)) {
				// The menu does not exist yet at this point, so this only sets refreshInProgress,
				// and onCreateOptionsMenu later shows the spinner.
				showRefreshProgress();
			}
		}

		// Hardware volume keys then adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.trackCreate(this);

		ServiceHelper.init(this);

		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each action uses its own group id, and each item id carries the list position;
	 * onContextItemSelected dispatches on the group and adds listOffset back to get the playlist
	 * index. If the index is invalid, no entries are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Group 6 is the track-info entry and is offered only when the item exists.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				// The ringtone entry needs both the feature switch and a phone service.
				if (hasPhoneService()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are built here once per id and cached by the activity; content that changes
	 * on each showing is set in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case DIALOG_MINIMUM_VOLUME:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// Inflated without a parent because the builder adopts it as the dialog's content; the
			// reference is kept so onPrepareDialog can fill the fields.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogOkClickListener(this))
			.setOnCancelListener(new DismissDialogListener(this))
			.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Indeterminate because the lookup reports no progress; cancelling it hands off to the
			// CancelMetadataLoadListener.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelMetadataLoadListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Builds the menu from the current flags: the share provider gets a history file and an intent
	 * built from the now-playing state at this moment, and the refresh item is kept only when
	 * needRefreshAction is set. A spinner deferred by showRefreshProgress is shown once the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareMenu.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeUtils.addCommonMenuItems(inflater, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track-info lookup with interruption, drops the pending item and the service
	 * reference, and clears the background drawables so the bitmap can be released.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.trackDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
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

	@Override
	protected void onListItemClick(ListView l, View v, int listIndex, long id) {
		// With listOffset at 0, any tapped row index is at least 0 and starts playback at that
		// index.
		final int index = listIndex + listOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.sendEvent("Radio", "Play", "Radio43583");
		}

		super.onListItemClick(l, v, listIndex, id);
	}

	/**
	 * Shuffle and repeat changes return unhandled after applying the mode, so ThemeUtils and the
	 * superclass still see those items; the final expression stops at the first handler that
	 * returns true. Repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemHandled = true;
		switch (item.getItemId()) {
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			Analytics.sendEvent("Radio", "Refresh", "Radio43583");
			Analytics.sendCustomEvent("Radio", "Refresh", null);
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			itemHandled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			itemHandled = false;
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				itemHandled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				itemHandled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				itemHandled = false;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;

		case R.id.stop:
			if (audioService != null) {
				// Sends the service's stop action as a start request to the same service class.
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;

		default:
			itemHandled = false;
			break;
		}

		return itemHandled || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position to the activity's preferences so refreshList can restore it later.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.trackPause(this);
		super.onPause();

		saveListPosition();

		retainingInstance = false;
	}

	/**
	 * For track info, fills the inflated view from the trackInfo fields; for the progress dialog,
	 * starts the lookup that fills them; for the volume dialog, defers to DialogFactory.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Skipped until a lookup has produced details and the dialog view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					// An empty title is treated like a missing one and replaced by the no-title
					// string.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}

				// Each optional field below follows one pattern: if the value is non-empty, the
				// heading, divider and text are shown and the text is set; otherwise all three are
				// hidden. Artist, album, year, shoutcast and description are handled this way.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);

						// Posted so the scroll-to-top runs after the new description text has been
						// laid out.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToTopTask(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The source picks the task: a live stream gets an ArtworkTask on its URI, an asset
			// gets an AssetInfoTask on a file descriptor, and anything else gets a RemoteInfoTask
			// on the URI. Each stores itself in trackInfoTask so onDestroy can cancel it.
			if (pendingTrackInfoItem != null) {
				AudioItem item = pendingTrackInfoItem;
				if (item.getSource().isLiveStream()) {
					pendingTrackInfoItem = item;
					ArtworkTask artworkTask = new ArtworkTask(new TrackMetadataCallback(this, item));
					trackInfoTask = artworkTask;
					artworkTask.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					TrackMetadataResultCallback callback = new TrackMetadataResultCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						trackInfoTask = assetInfoTask;
						try {
							String path = item.getUri();
							// The asset path is prefixed with the playlist folder when there is
							// one; for example, folder "audio" and URI "a.mp3" give "audio/a.mp3".
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder)) {
								path = audioFolder + '/' + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							assetInfoTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ErrorMetadataTask(this, item));
							}
						}
					} else {
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, a toast is posted and an error event is sent to analytics.
				if (handler != null) {
					handler.post(new UnableToGetInfoToastTask(this));
				}
				Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_MINIMUM_VOLUME) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Runs only for expandable playlists: an EXPANDED status triggers another expansion, a SAVED
	 * status reloads with a one-day maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleTracker.trackRestart();
			final PlaylistStatus status = Radio43583_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.trackResume(this);
	}

	/**
	 * Set when the framework asks for a retained instance and cleared in onPause.
	 */
	private boolean retainingInstance = false;

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read. GettingTrackInfo is written
	 * only when a lookup is pending, and the scroll offset only while the track-info dialog is
	 * showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Read from the live scroll view, so the saved offset is where the user left the
				// dialog.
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

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service and registers the receivers for service state, ringtone results and
	 * playlist-manager broadcasts, then refreshes the controls. Until the connection supplies the
	 * service, updateNowPlaying does nothing.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.trackStart(this);

		ThemeUtils.updateActionBar(getSupportActionBar(), themeId);

		playerSource = PodcastPreferences.getPlaybackMode(this);

		// Bind to AudioService if not yet bound.

		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;

			// BIND_AUTO_CREATE creates the service if needed; the player-type extra matches the
			// one on the play intent sent from onClick.
			Intent intent = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver =
					new Radio43583AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver =
					new Radio43583SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver =
					new Radio43583PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// If the service is not yet connected, this returns without changes, and the controls keep
		// their restored text.
		updateNowPlaying();

		// Send analytics.

		Analytics.trackActivityStart(this, "Radio");
	}

	/**
	 * Undoes onStart in reverse: it saves an expandable playlist unless the manager is already
	 * saving or expanding, cancels the load task, unbinds, unregisters each receiver, and drops
	 * view references.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio43583_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// A connection is unbound even when only requested, because bindService registers it
		// before onServiceConnected runs, and the connection would otherwise stay registered.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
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

		trackTitleView = null;
		seekBar = null;
		// Clears the spinner and the deferred flag so a later menu does not show a stale refresh.
		hideRefreshProgress();

		LifecycleTracker.trackStop(this);
		Analytics.trackActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Asks the manager to load the saved playlist file if it is no older than maxAgeMillis; the
	 * receiver registered in onStart listens for the LOADED and NOT_LOADED broadcasts.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent(
				"com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.action.LOAD",
				null,
				this,
				Radio43583_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43583_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Builds a track-less template with this page's id and modes, and passes it to the manager
	 * through a static setter before starting the expansion. The intent carries the resource ids
	 * of the four arrays and asks for a save afterwards.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent(
				"com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio43583_PlaylistManager.class);

		// The playlist mode comes from getPlaylistMode, so an expansion keeps the current shuffle
		// setting.
		final Playlist template = new PlaylistBuilder(this)
				.setId("Radio43583/radio_playlist_303088_315366_43583")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
		if (template != null) {
			Radio43583_PlaylistManager.setCurrentPlaylist(template);

			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43583_track_files);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43583_track_titles);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43583_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43583_track_types);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43583_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			// If no template can be built, a toast is shown and the list is redrawn with the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Hands playlist to the service while keeping the service's position. When the service holds a
	 * different list, the new one is attached only if it is the same playlist by isSamePlaylist.
	 * The old current index is reused if it still points at the service's current item; otherwise
	 * the item is searched for, first by identity and then by URI. Example: the old index is 3,
	 * but the service plays an item found at 5 in the new list, so the new current index becomes
	 * 5.
	 */
	static void attachPlaylist(Radio43583 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist oldPlaylist = activity.audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.checkState();
				if (!oldPlaylist.isIdenticalTo(activity.playlist)) {
					if (!oldPlaylist.isSamePlaylist(playlist)) {
						return;
					}

					int foundTrack = oldPlaylist.getCurrentIndex();
					if (foundTrack == -1 || !AudioItem.isSame(oldPlaylist.getItem(foundTrack), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							foundTrack = playlist.indexOf(currentItem);
							if (foundTrack == -1) {
								foundTrack = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							foundTrack = -1;
						}
					}
					final int requestedTrack = foundTrack;
					if (playlist.isValidIndex(requestedTrack)) {
						playlist.setCurrentIndex(requestedTrack);
					}
				}

				// The player state is copied whenever the service had a playlist, including when
				// it is identical to the activity's.
				playlist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refreshPlaylist();
		}
	}

	/**
	 * True only when both objects exist and the service's playlist matches this page's by
	 * isSamePlaylist.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Stores the first visible row and the pixel offset of its top, so refreshList's
	 * setSelectionFromTop puts the same row at the same height. The player state and current index
	 * are stored alongside, and commit writes synchronously.
	 */
	private void saveListPosition() {
		final int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int top = v == null ? 0 : v.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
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
	 * Returns true if a phone service is available; false otherwise.
	 *
	 * @return true if a phone service is available; false otherwise
	 */
	private boolean hasPhoneService() {
		final TelephonyManager telephony =
				(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service; only an explicit
		// PHONE_TYPE_NONE returns false.
		return telephony == null ||
				telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text precedence: while the service is active, the now-playing text, unless empty or equal to
	 * the no-track string, followed by the item's URI when it shows one. Otherwise the playlist's
	 * current item is formatted. If the text is still empty, the theme name is used. Example: text
	 * "Song A" with URI "u" gives listening_to("Song A") + " u".
	 */
	private Intent createShareIntent() {
		String title = "";
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
					!trackTitle.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, trackTitle);
			}
			AudioItem playingItem = audioService.getCurrentItem();
			if (playingItem != null && playingItem.showsUri()) {
				if (title.length() > 0) {
					title += ' ';
				}
				title += playingItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = formatTrackText(playlist.getCurrentItem());
		}
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;
	}

	/**
	 * If the refresh item exists, the spinner replaces it now; otherwise the request is recorded
	 * in refreshInProgress for onCreateOptionsMenu to apply.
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
	 * Also clears any deferred request, so a menu created later shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	// Updates the now-playing title, the elapsed time and the play/pause buttons.
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.isActive()) {
				// The title is rewritten only after the view reference was dropped by onStop or
				// playTrack.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
				if (seekBar != null) seekBar.setMax(audioService.getDuration());
				int current = audioService.getPosition();
				// A position of -1 is shown as "0:00", the same text shown while the service is
				// inactive.
				if (current != -1) {
					setCurrentTimeText(TimeFormatter.format(current));
				} else {
					setCurrentTimeText("0:00");
				}
				// The progress updater is scheduled one second ahead only while playing and only
				// if the time view exists.
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Pause is shown only when requested and when the service is playing this page's playlist;
	 * play and pause visibility are always opposite.
	 */
	void updatePlayPauseButtons(boolean showPause) {
		showPause &= isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			int newVisibility = showPause ? View.GONE : View.VISIBLE;
			playButton.setVisibility(newVisibility);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			int newVisibility = showPause ? View.VISIBLE : View.GONE;
			pauseButton.setVisibility(newVisibility);
		}
	}

	/**
	 * The view is looked up on first use and cached; if it is absent, the text is silently
	 * dropped.
	 */
	void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	// Stops blinking the elapsed time and leaves it visible.
	void stopTimeBlink() {
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Resets the seek bar and elapsed time to zero, looking the seek bar up again if onStop
	 * dropped it.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * statusText is stored even when no title view exists, so onSaveInstanceState can keep it.
	 */
	void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The manager reads the playlist from a static setter rather than from the intent, so the
	 * setter must run before the SAVE request starts.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent(
				"com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.action.SAVE",
				null,
				this,
				Radio43583_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43583_playlist.json");
		Radio43583_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Gives the localized name of a RingtoneManager type for messages; any other type throws
	 * IllegalArgumentException, and the callers here pass only the ringtone, notification and
	 * alarm types.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.trackBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Applies the mode to the service and to this page's playlist, then stores its enum name under
	 * REPEAT_MODE in the shared audio preferences. Menu callers pass null, so only indicator taps
	 * show a toast.
	 */
	private void setRepeatMode(RepeatMode mode, String successMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		final SharedPreferences prefs =
				getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (successMessage != null && successMessage.length() > 0) {
			showToast(successMessage);
		}
	}

	/**
	 * Empty or null messages are ignored; otherwise the single reused toast is updated and shown.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Updates this page's playlist and the service's playlist separately, because the service may
	 * hold a different instance; it then stores the enum name under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(PlaylistMode mode, String successMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
		}

		final SharedPreferences prefs =
				getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (successMessage != null && successMessage.length() > 0) {
			showToast(successMessage);
		}
	}

	/**
	 * Gets the playlist mode (shuffle/sequential) used by this page.
	 *
	 * @return the playlist mode
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			// Falls back from this page's playlist to the service's mode, and to sequential when
			// neither exists.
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

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		// Play attaches this page's playlist to the service before sending the play action with
		// the current index, or 0 without a playlist; nothing happens until the service is
		// connected.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();

				Intent playIntent = new Intent(audioService.getPlayAction(), null, Radio43583.this, audioService.getClass());
				int index = 0;
				if (playlist != null) {
					index = playlist.getCurrentIndex();
				}
				playIntent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", index);
				playIntent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
				startService(playIntent);

				Analytics.sendEvent("Radio", "Play", "Radio43583");
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio43583.this, audioService.getClass());
				startService(pauseIntent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio43583.this, audioService.getClass());
				startService(stopIntent);
			}
		} else if (id == R.id.prev) {
			// Previous and next go through the service when it plays this playlist; otherwise they
			// only move the local current index and redraw the rows.
			if (isPlayingThisPlaylist()) {
				Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Radio43583.this, audioService.getClass());
				startService(prevIntent);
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
			if (isPlayingThisPlaylist()) {
				Intent nextIntent = new Intent(audioService.getNextAction(), null, Radio43583.this, audioService.getClass());
				startService(nextIntent);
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
			// With no playlist, the mode counts as sequential, so the first tap turns shuffle on.
			if (playlist == null || playlist.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist
			// it starts from OFF, so the first tap repeats one track.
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
		}
	}

	/**
	 * Wraps a track summary in the listening_to string. When the title is non-empty, the present
	 * artist, album and year follow in parentheses, separated by commas; for example title "T",
	 * artist "A" and year "1999" give "T (A, 1999)", and album "B" alone gives "T (B)". The URI is
	 * appended after a space when the item shows it. With no title, the URI alone is used, or an
	 * empty string.
	 */
	private String formatTrackText(AudioItem item) {
		String trackText = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					trackText = title + " (";
					if (hasArtist) {
						trackText += artist;
						if (hasAlbum) {
							trackText += ", " + album;
						}
						if (hasYear) {
							trackText += ", " + year;
						}
					} else if (hasAlbum) {
						trackText += album;
						if (hasYear) {
							trackText += ", " + year;
						}
					} else if (hasYear) {
						trackText += year;
					}
					trackText += ')';
				} else {
					trackText = title;
				}
				if (item.showsUri()) {
					if (trackText.length() > 0) {
						trackText += ' ';
					}
					trackText += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackText = item.getUri();
				} else {
					trackText = "";
				}
			}
		}
		return getString(R.string.listening_to, trackText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The group id selects the action, and the item id is the list position plus listOffset. An id
	 * of -1 and unknown groups go to the superclass. Groups 1 to 4 and 6 match the entries added
	 * in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		// Each feature switch is checked again here, so a disabled action does nothing even if its
		// entry was somehow shown.
		if (id != -1) {
			id += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationSoundEnabled) {
					setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmSoundEnabled) {
					setAsRingtone(id, RingtoneManager.TYPE_ALARM);
				}
				break;

			// Shares the formatted text of the long-pressed item, falling back to the theme name;
			// a missing item or playlist shows an error toast instead.
			case 4:
				if (shareEnabled) {
					String title = "";

					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem listItem = playlist.getItem(id);
						if (listItem != null) {
							title = formatTrackText(listItem);
							if (title.length() == 0) {
								title = getString(R.string.listening_to, ThemeUtils.getThemeName(this, this.themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			// Stores the item and shows the progress dialog, whose onPrepareDialog starts the
			// lookup.
			case 6:
				if (playlist != null) {
					AudioItem itemInfo = playlist.getItem(id);
					if (itemInfo != null) {
						itemInfo.getSource().isLiveStream();
						pendingTrackInfoItem = itemInfo;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			// Groups 11 and 12 download a non-live, downloadable item, with and without autoplay.
			// They call the bound cache service directly when it is present and otherwise send a
			// DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					final AudioItem cacheItem = playlist.getItem(id);
					if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(cacheItem.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent(
									"com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", cacheItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
						Analytics.sendEvent("Radio", "Play", "Radio43583");
					}
				}
				break;

			case 12:
				if (playlist != null) {
					final AudioItem cacheItem = playlist.getItem(id);
					if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(cacheItem.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent(
									"com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", cacheItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;

			// Cancelling needs the bound cache service; without it, nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem metadataItem = playlist.getItem(id);
					if (metadataItem != null) {
						audioCacheService.cancelDownload(metadataItem.getUri());
					}
				}
				break;

			case 14:
				playTrack(id);
				Analytics.sendEvent("Radio", "Play", "Radio43583");
				break;

			case 15:
				playTrack(id);
				Analytics.sendEvent("Radio", "Play", "Radio43583");
				break;

			// Pause, stop and rewind act only when the item is the service's current track in this
			// playlist; auto-play is turned off first so the service does not advance on its own.
			case 16:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(id)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio43583.this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(id)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio43583.this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;

			// Rewinding the current track also resets its cached progress to 0; for any other
			// item, only the cached progress is reset. The rows are redrawn when something
			// changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean refreshed = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(id)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);

						audioService.rewind();
						refreshed = true;
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(id), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(id), 0);
						refreshed = true;
					}
					if (refreshed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Deletes the item's cached copy, through the bound cache service when present or
			// through a DELETE intent otherwise.
			case 19:
				if (playlist != null) {
					AudioItem deleteItem = playlist.getItem(id);
					if (deleteItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(deleteItem.getUri());
						} else {
							Intent cacheIntent = new Intent(
									"com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", deleteItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Checks run in this order: external storage is mounted, a playlist exists, the index is
	 * valid, and the item is not a live stream. A phone service is required only for the ringtone
	 * type. Each failure shows a toast; on success, the item, folder and type go to
	 * SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts are caught by the receiver
	 * registered in onStart.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem checkItem = null;
				if (playlist.isValidIndex(index)) {
					checkItem = playlist.getItem(index);
				}
				if (checkItem != null) {
					if (checkItem.getSource().isLiveStream()) {
						String message =
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							final Intent intent =
									new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", checkItem);
							intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							String message =
									getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message =
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist; it then restores
	 * the position saved by saveListPosition, or the top when none was saved.
	 */
	void refreshList(ListView list) {
		if (list == null) {
			return;
		}

		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43583));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final int lastIndex = prefs.getInt("listIndex", 0);
			final int lastOffset = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(lastIndex, lastOffset);
		}

		// When a sync is pending and the service reports idle, playback starts at track 0; the
		// flag is cleared once this check runs.
		if (pendingSync && playlist != null && audioService != null) {
			boolean inRange = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isIdle() ||
					(audioService.isIdle() && !inRange)) {
				playTrack(0);
			}
			pendingSync = false;
		}
	}

	/**
	 * Needs the list adapter to be set, because the item is read from it. It attaches the
	 * playlist, disables auto-play and sends the play action with the index. Without a live
	 * connection it binds with the same intent; otherwise it refreshes the controls at once.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);

				Intent playIntent = new Intent(audioService.getPlayAction(), null, Radio43583.this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX",
						index);
				startService(playIntent);

				// Dropping the view reference makes updateNowPlaying rewrite the title for the new
				// track.
				trackTitleView = null;
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	// Returns true if the given URI has a downloaded copy in the audio cache.
	boolean isDownloaded(String uri) {
		// Null or empty URIs and a missing cache service all count as not downloaded.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
}
