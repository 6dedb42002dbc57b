/*
 * Runs a list screen for one radio playlist: it shows the tracks, binds to AudioService to play
 * them, and mirrors the player's state, position and now-playing text in a small control bar. The
 * playlist either comes straight from resource arrays or, when Playlist.isExpandable says so, is
 * loaded, expanded and saved by Radio43589_PlaylistManager, which answers by broadcast and hands
 * playlists over through its static current-playlist slot. Service binding and three broadcast
 * receivers are set up in onStart and torn down in onStop, and many UI updates first check
 * isPlaylistPlaying so that playback of another playlist leaves this screen alone. Track details
 * come from background lookup tasks that drive a progress dialog and then a track info dialog,
 * whose contents and flags are carried across recreation in the instance state bundle. Long-press
 * menu selections cover track info, sound settings, sharing, playback and cache actions, keyed by
 * the row position.
 */
package com.mivorio.dev315366.app303088;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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
 * Acts as the View.OnClickListener for the play, pause and stop buttons found in onCreate; onClick
 * dispatches on the view id, so any other view given this listener is handled there as well.
 */
public class Radio43589 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabled = true;
	/**
	 * Static, so one checker is shared by every instance of this screen; onCreate asks it whether
	 * the action bar's home button should act as up for the "list" screen.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	/**
	 * -1 marks the theme as not yet resolved; onCreate fills it from ThemeUtils once, and it is
	 * then used for the action bar and as the fallback name in share text.
	 */
	int themeId = -1;

	/**
	 * Refreshed from PodcastPreferences in each onStart; STREAM until then.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	/**
	 * Created lazily by showToast and then reused, so later messages only change its text.
	 */
	private Toast toast = null;

	/**
	 * Set by PlayerConnection when the bind completes; serviceBound and binding together stop
	 * onStart and playTrack from issuing a second bindService call while one is pending or live.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set when bindService is called and cleared only in onStop, so onStop unbinds even if the
	 * connection has not arrived yet.
	 */
	private boolean binding = false;
	/**
	 * Filled by SecondaryConnection; while null, the cache actions in the context menu fall back
	 * to sending intents to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Feature switches for the context and options menus; with these starting values the context
	 * menu offers sharing but no ringtone, notification or alarm items, and onCreateOptionsMenu
	 * removes the share action.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareContextEnabled = true;
	private boolean shareActionEnabled = false;
	/**
	 * Serves as BlinkTick's on/off toggle for the current time view; each tick flips it.
	 */
	boolean scrolledToCurrent = false;
	/**
	 * Created with the activity on the main thread, so runnables posted from onPrepareDialog run
	 * on the UI thread after the current call returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Shared file name for the playlist manager's load, expand and save requests, so all three
	 * work on the same stored playlist.
	 */
	private static final String playlistFileName = "Radio43589_playlist.json";

	/**
	 * The list's data; it may be replaced by the manager's loaded or expanded playlist, or by the
	 * service's own instance when both are the same playlist.
	 */
	Playlist playlist;
	PlaylistLoader itemTask;
	/**
	 * Added to a list position to get a playlist index in the context menu and click handlers.
	 */
	private int indexOffset;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configurationChanging;
	/**
	 * List scroll state taken from the restored bundle and applied once in onResume, then dropped.
	 */
	private Parcelable listState;
	/**
	 * The inflated track info layout, kept so onPrepareDialog can fill it and onSaveInstanceState
	 * can read its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * These track info fields, through trackInfoItem, are all written to and read back from the
	 * instance state bundle, so the dialog's text and the pending lookup survive recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose details are being looked up; non-null while a lookup is pending, and cleared
	 * by the callbacks once the result dialog is shown.
	 */
	AudioItem trackInfoItem;
	private AsyncTask infoTask;
	/**
	 * The running lookup task, cancelled by the progress dialog's cancel listener and in
	 * onDestroy.
	 */
	TrackInfoTask trackInfoTask;

	// Makes the current time blink while playback is paused.
	ProgressTicker progressTicker = new ProgressTicker(new BlinkTick(this));
	/**
	 * Posted with a one-second delay by updatePlaybackUi and then by itself while the service is
	 * playing.
	 */
	Runnable updateTimeRunnable = new TimeUpdateRunnable(this);

	//
	// Methods related to app init.
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the control bar, action bar and background, restores dialog and progress flags
		// from the bundle, and then either asks the playlist manager for an expandable playlist or
		// builds a fixed one from resource arrays.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The stub is pointed at the radio controls layout before inflating; an inflated id of -1
		// (View.NO_ID) lets the inflated root keep the id from its own layout.
		ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
		if(viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(-1);
			View controls = viewStub.inflate();
			// If inflation yields nothing, the stub is hidden instead.
			if(controls == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
				if(trackTitle != null) {
					// A parse failure is swallowed, leaving the title in its layout color.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch(IllegalArgumentException ex) {}
				}
			}
		}

		// Each button is looked up only if its field is still empty and gets this activity as
		// click listener only when found, so a layout without one of them still works.
		if(playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if(stopButton == null) {
			stopButton = (ImageButton)this.findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.initTracking(this);

		if(themeId == -1) {
			themeId = ThemeUtils.getThemeId(this);
		}

		// Without an action bar, configuration and theming are skipped.
		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null) {
			ThemeUtils.configureActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
			ThemeUtils.applyTheme(this, actionBar, themeId);
		}

		ListView lv = this.getListView();
		// Registering the list makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(lv);

		backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if(backgroundImage != null) {
			// Loaded through BitmapLoader; onDestroy clears the view's drawables again.
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43589_background_image);
		}
		View frosting = this.findViewById(R.id.background_frosting);
		if(frosting != null) {
			// ARGB value with alpha 0x7f (127 of 255), a partly transparent gray laid over the
			// background image.
			frosting.setBackgroundColor(0x7f333333);
		}

		// True when the previous instance was showing the track info dialog or had a lookup in
		// progress; it shortens the playlist load's maximum age below.
		boolean showingOrGettingTrackInfo = false;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// A saved lookup item counts as in progress even when the dialog flag is false.
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if(trackInfoItem != null) {
				showingOrGettingTrackInfo = true;
			} else {
				showingOrGettingTrackInfo = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// The restored status text goes straight back into the title view.
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			// Restoring these keeps a pending refresh spinner and the refresh action across
			// recreation.
			startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Reset on each creation; it is not part of the saved state.
		pendingStart = false;

		// While the manager is neither loading nor expanding, this screen decides how to get its
		// playlist; otherwise it waits for the manager's broadcasts.
		if(!Radio43589_PlaylistManager.isLoadingOrExpanding(this)) {
			// Check whether the playlist has to be expanded.
			playlistExpandable = Playlist.isExpandable(
				this, R.array.Radio43589_track_types, R.array.Radio43589_track_files);
			if(playlistExpandable) {
				// Playlist must be filled with tracks first.
				needRefreshAction = true;
				// A restored track info dialog or lookup passes a maximum age of 0 ms; otherwise
				// 86,400,000 ms, that is 24 × 60 × 60 × 1000, one day.
				long maxAge = showingOrGettingTrackInfo ? 0L : 86400000L;
				this.requestPlaylistLoad(maxAge);
			} else {
				// Don't allow playlist to be refreshed.
				playlist = new PlaylistBuilder(this)
					.setId("Radio43589/radio_playlist_303088_315366_43589")
					.setTracks(
						this,
						R.array.Radio43589_track_files,
						R.array.Radio43589_track_titles,
						R.array.Radio43589_track_descriptions,
						R.array.Radio43589_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(this.getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();

				// No manager round trip is needed, so the adapter is set up at once.
				updatePlaylistView(lv);
			}
		} else {
			// On a fresh start during a running manager job the flags are recomputed; after
			// recreation the restored flags are kept.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
					this, R.array.Radio43589_track_types, R.array.Radio43589_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A spinner is shown only for an expansion in progress, not for a plain load.
			if(Radio43589_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}

		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.trackCreate(this);

		ServiceHelper.init(this);

		// The display's rotation is recorded in the rotation field.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			rotation = display.getRotation();
		}
	}

	//************************************************************************
	//
	// Receivers for broadcasts from services
	//
	//************************************************************************
	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * Turns AudioService broadcasts into updates of the title, play/pause buttons, seek bar and
	 * time text; every broadcast is ignored while the service is not on this screen's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio43589 radio;

		public AudioServiceReceiver(Radio43589 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!radio.isPlaylistPlaying()) {
				return;
			}
			if("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);
				// The state extra must name a PlayerState constant; a missing extra or any other
				// string makes valueOf throw.
				switch(PlayerState.valueOf(state)) {
					// Preparing: the title comes from the service, Pause is shown, blinking stops
					// with the time made visible, and the position resets to 0:00.
					case Preparing: {
						if(radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						if(radio.progressTicker != null) {
							if(radio.timeCurrent != null) {
								// Stopping the ticker can leave the time hidden in mid-blink,
								// hence the explicit VISIBLE.
								radio.progressTicker.stop();
								radio.timeCurrent.setVisibility(View.VISIBLE);
							}
						}
						if(radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					}
					case Stopped: {
						// The seek bar reference may have been dropped in onStop, so it is looked
						// up again here.
						if(radio.seekBar == null) {
							radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
						}
						if(radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");

						radio.updatePlayPauseButtons(false);
						if(radio.progressTicker != null) {
							if(radio.timeCurrent != null) {
								radio.progressTicker.stop();
								radio.timeCurrent.setVisibility(View.VISIBLE);
							}
						}

						// After a stop the title is cleared unless it already reads the no-track
						// text.
						if(radio.statusText != null) {
							if(!radio.statusText.equals(radio.getString(R.string.no_track))) {
								radio.setTrackTitle("");
							}
						}
						break;
					}
					case Playing: {
						radio.updatePlaybackUi();
						radio.updatePlayPauseButtons(true);
						if(radio.progressTicker != null) {
							if(radio.timeCurrent != null) {
								radio.progressTicker.stop();
								radio.timeCurrent.setVisibility(View.VISIBLE);
							}
						}
						break;
					}
					// Paused: Play is shown and the ticker starts blinking the time.
					case Paused: {
						radio.updatePlayPauseButtons(false);
						if(radio.progressTicker != null) {
							radio.progressTicker.start();
						}
						break;
					}
				}
				// The list is told to redraw after any state change.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek position extra defaults to 0 when absent; the time text updates even
				// without a seek bar.
				if(radio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");
				String text;
				// Example: an empty extra shows the no-track string; "Song" arriving while the
				// service is Stopped and the title reads "Radio" becomes an empty title, but stays
				// "Song" if the title already reads the no-track text.
				if(nowPlayingText == null || nowPlayingText.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else {
					text = nowPlayingText;
					if(radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
						if(radio.statusText != null) {
							if(!radio.statusText.equals(radio.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				radio.setTrackTitle(text);
			} else if("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			} else if("com.mivorio.dev315366.app303088.broadcast.ERROR".equals(action)) {
				// A missing error message leaves the current title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
				if(errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}

	//***********************************************************************
	//
	// AudioCacheServiceReceiver
	//
	//***********************************************************************
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio43589 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling on this screen.
		}
	}

	//************************************************************************
	//
	// SetRingtoneReceiver
	//
	//************************************************************************
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio43589 radio;

		public SetRingtoneReceiver(Radio43589 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!"com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals(action)) {
				if("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals(action)) {
				}
			}
		}
	}

	private SetRingtoneReceiver setRingtoneReceiver;

	//************************************************************************
	//
	// PlaylistManagerReceiver
	//
	//************************************************************************
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio43589 radio;

		public PlaylistManagerReceiver(Radio43589 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Loaded: the manager's playlist gets repeat OFF and the current mode, is synced into
			// the service, shown in the list and saved back through the manager.
			if("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before radio.playlist is replaced: true when the service is bound and
				// either has no playlist or holds the same playlist as the screen had before this
				// broadcast.
				boolean autoplay = this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = this.radio.getPlaylistMode();
				Playlist aPlaylist = Radio43589_PlaylistManager.getCurrentPlaylist();
				if(aPlaylist != null) {
					radio.playlist = aPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);

					// syncServicePlaylist carries the service's current index and player state
					// over before handing the playlist to the service.
					radio.syncServicePlaylist(radio.playlist);

					radio.updatePlaylistView(radio.getListView());
					// Saving goes through the manager again; its PLAYLIST_SAVED reply needs no
					// handling.
					radio.savePlaylist();

					if(autoplay) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}

					radio.updatePlaybackUi();

					// When the service is paused on this playlist the time starts blinking, as it
					// would after a Paused broadcast.
					if(radio.audioService != null && radio.isPlaylistPlaying()) {
						boolean paused = radio.audioService.getState() == PlayerState.Paused;
						if(paused) {
							if(radio.progressTicker != null) {
								radio.progressTicker.start();
							}
						}
					}
				}
			} else if("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Nothing stored to load, so the playlist is rebuilt by expanding it from
				// resources.
				radio.expandPlaylist();
			} else if("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Expanded: the same handover as a load, but without saving here, since
				// expandPlaylist asked the manager to save after expanding.
				boolean autoplay = this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = this.radio.getPlaylistMode();
				Playlist aPlaylist = Radio43589_PlaylistManager.getCurrentPlaylist();
				if(aPlaylist != null) {
					radio.playlist = aPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);

					radio.syncServicePlaylist(radio.playlist);

					radio.updatePlaylistView(radio.getListView());
					if(autoplay) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
				}
				// The spinner is hidden even when the manager has no playlist to hand over.
				radio.hideRefreshProgress();
			} else if("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do after saving.
			} else if("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only an expand error hides the spinner; other statuses are ignored. The status
				// string must name a PlaylistStatus constant or valueOf throws.
				String s = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");
				if(s != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(s);
					switch(status) {
						case ERROR_EXPANDING: {
							radio.hideRefreshProgress();
							break;
						}
						default: {
							break;
						}
					}
				}
			}
		}
	}

	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Whether the playlist is built by the manager; it gates reloading in onRestart and saving in
	 * onStop, and sets needRefreshAction when computed in onCreate.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the first track is played once both the playlist and the service are available,
	 * and the flag is then cleared.
	 */
	boolean pendingStart;

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private String buildListeningText(AudioItem audioItem) {
		// Builds the share text for one item. Example: title "Song", artist "A", no album, year
		// "1999" gives "Song (A, 1999)", plus a space and the URI if the item shows its URI; the
		// result fills the listening_to format string. Without a title the URI alone is used, or
		// an empty string; a null item also yields the format string around an empty text.
		String text = "";
		if(audioItem != null) {
			text = audioItem.getTitle();
			if(text != null && text.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if(haveArtist || haveAlbum || haveYear) {
					text += " (";
					if(haveArtist) {
						text += artist;
						if(haveAlbum) {
							text += ", " + album;
						}
						if(haveYear) {
							text += ", " + year;
						}
					} else if(haveAlbum) {
						text += album;
						if(haveYear) {
							text += ", " + year;
						}
					} else if(haveYear) {
						text += year;
					}
					text += ")";
				}
				// The URI is appended only for items that show it.
				if(audioItem.showsUri()) {
					if(text.length() > 0) {
						text += " ";
					}
					String uri = audioItem.getUri();
					text += uri;
				}
			} else {
				// We have no title. The next best thing is the file name.
				String fileOrUri = audioItem.getUri();
				if(fileOrUri == null || fileOrUri.length() <= 0) {
					text = "";
				} else {
					text = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private void setRingtone(int index, int ringtoneType) {
		// Checks run in order: external storage mounted, playlist present, index valid, item not a
		// live stream, and for TYPE_RINGTONE a phone radio; the first failing check shows a toast.
		// Otherwise SetRingtoneService receives the item, the playlist folder and the type.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(this.playlist != null) {
				AudioItem audioItem = null;
				if(this.playlist.isValidIndex(index)) {
					audioItem = this.playlist.getItem(index);
				}
				if(audioItem != null) {
					if(audioItem.getSource().isLiveStream()) {
						String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
						String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if(!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private void requestPlaylistLoad(long maxAge) {
		// Asks the manager to load the saved playlist file, with maxAge in milliseconds sent
		// along; PlaylistManagerReceiver handles the replies.
		Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.action.LOAD", null, this, Radio43589_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", playlistFileName);
		intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps its playlist, restores the scroll
	 * position stored by savePosition, then honors a pending start.
	 */
	private void updatePlaylistView(ListView lv) {
		if(lv == null) {
			return;
		}
		if(getListAdapter() == null) {
			PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43589);
			setListAdapter(listAdapter);
		} else {
			PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
			if(listAdapter != null) {
				listAdapter.setPlaylist(playlist);
			}
		}

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if(prefs != null) {
			// listIndex and listTop are the first visible row and its pixel offset, so
			// setSelectionFromTop puts the list back where savePosition left it; both default to
			// 0, the top.
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}

		// A pending start plays the first track when the service reports idle; once playlist and
		// service exist the flag is cleared either way.
		if(this.pendingStart && playlist != null && audioService != null) {
			boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
			if(audioService.isIdle() || (audioService.isIdle() && !samePlaylist)) {
				playTrack(0);
			}
			pendingStart = false;
		}
	}

	//************************************************************************
	//
	// Compare the audio service's core playlist with the browsable
	// playlist. If they differ, synchronize the current index and the
	// player state before handing the playlist to the service.
	//
	//************************************************************************
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Callers assign this.playlist to newPlaylist first, so isIdenticalTo compares the
		// service's playlist with the new one. If they differ and are not even the same playlist,
		// the service keeps its own. Otherwise the index is kept if the old playlist's item at it
		// is still the service's current item, else found in newPlaylist by item, then by URI.
		// Example: the old index is -1 and the current item sits at 6 in the new list, so the new
		// index becomes 6.
		if(this.audioService != null && newPlaylist != null) {
			Playlist oldCorePlaylist = this.audioService.getPlaylist();
			if(oldCorePlaylist != null) {
				Playlist.checkState();
				if(!oldCorePlaylist.isIdenticalTo(this.playlist)) {
					if(!oldCorePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = oldCorePlaylist.getCurrentIndex();
					if(index == -1 || !AudioItem.isSame(oldCorePlaylist.getItem(index), this.audioService.getCurrentItem())) {
						// Index has changed, so look for a match in the data itself.
						AudioItem currentItem = this.audioService.getCurrentItem();
						if(currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if(index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is not valid in the new list, such as -1 when nothing matched,
					// leaves its current index unchanged.
					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service already had a playlist,
				// identical or not.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			// A service without a playlist gets the new one with no syncing.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refreshPlaylist();
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		// Applies the mode to the screen's and the service's playlist objects, which may be one
		// object, and persists it under PLAYLIST_MODE in the shared AudioActivity preferences;
		// commit writes synchronously.
		if(this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
		}
		Playlist aPlaylist = null;
		if(this.audioService != null) {
			aPlaylist = this.audioService.getPlaylist();
		}
		if(aPlaylist != null) {
			aPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// Works like setPlaylistMode, but the service is told through setRepeatMode and the value
		// is stored under REPEAT_MODE.
		if(this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if(this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private void showToast(String toastMessage) {
		// A null or empty message shows nothing.
		if(toastMessage != null && toastMessage.length() > 0) {
			if(this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(this.toast != null) {
				this.toast.setText(toastMessage);
				this.toast.show();
			}
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	boolean seekBarGrabbed;

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private void updatePlayPauseButtons(boolean playing) {
		// Playing only counts for this screen's playlist, so another playlist's playback shows
		// Play. Afterwards exactly one of the two buttons is visible when both exist.
		playing = playing && isPlaylistPlaying();
		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if(this.playButton != null) {
			if(playing) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if(this.pauseButton != null) {
			if(playing) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private boolean isCached(String uri) {
		// True only with the cache service bound, a non-empty URI and an existing file at the
		// cache's path for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private void playTrack(int position) {
		// The index is set on the playlist before the service gets it, so the service starts from
		// that row. The item comes from the list adapter, which must already be set.
		if(this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		if(audioItem != null) {
			if(this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.refreshPlaylist();
				this.audioService.setAutoPlay(false);
				// The play action goes to the service's own class with the track index as an
				// extra.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", position);
				this.startService(intent);

				// Dropping the title view reference makes updatePlaybackUi reload the title from
				// the service's now-playing text.
				trackTitle = null;

				// If the service is not bound yet, binding with the same intent lets
				// onServiceConnected update the UI; otherwise it is updated at once.
				if(!this.serviceBound) {
					this.binding = true;
					this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Looks the time view up again when the field has been cleared.
	 */
	private void setTimeText(String timeText) {
		if(timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if(timeCurrent != null) {
			timeCurrent.setText(timeText);
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private String getRingtoneTypeName(int ringtoneType) {
		// Maps the three RingtoneManager types to display names; any other value throws
		// IllegalArgumentException, so callers must pass one of these three.
		String s;
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: {
				s = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				s = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				s = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}
		return s;
	}

	/**
	 * Last text given to setTrackTitle, kept even when no view exists; it is saved in the bundle
	 * and compared against the no-track text by the service receiver.
	 */
	String statusText;
	/**
	 * These view references are looked up lazily; onStop nulls trackTitle and seekBar so fresh
	 * lookups follow after a restart.
	 */
	private TextView trackTitle;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView timeCurrent;
	SeekBar seekBar;
	//************************************************************************
	//
	//
	//
	//************************************************************************
	private void setTrackTitle(String title) {
		// The text is recorded before the view is touched so it can be saved and restored.
		statusText = title;
		if(trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitle != null) {
			trackTitle.setText(title);
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	final void expandPlaylist() {
		// Registers a playlist built without setTracks as the manager's current one, then asks the
		// manager to fill it from the four resource arrays and save it to the shared file; the
		// spinner shows until PLAYLIST_EXPANDED or an expand error arrives.
		Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43589_PlaylistManager.class);

		Playlist aPlaylist = new PlaylistBuilder(this)
			.setId("Radio43589/radio_playlist_303088_315366_43589")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(this.getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		if(aPlaylist != null) {
			Radio43589_PlaylistManager.setCurrentPlaylist(aPlaylist);

			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43589_track_files);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43589_track_titles);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43589_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43589_track_types);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", playlistFileName);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			showRefreshProgress();
		} else {
			// If the builder returns null, a toast reports it and the list is redrawn with the
			// current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updatePlaylistView(getListView());
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	final PlaylistMode getPlaylistMode() {
		// Precedence: the screen's playlist, then the service's mode, then SEQUENTIAL when neither
		// exists.
		PlaylistMode mode = null;
		if(mode == null) {
			if(this.playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if(audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private void savePosition() {
		// Stores the first visible row and its top offset, read back by updatePlaylistView, plus
		// the player state name and current index; an empty list gives a top of 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if(this.playlist != null) {
					edit.putString("playerState", this.playlist.getPlayerState().name());
					edit.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	final boolean isPlaylistPlaying() {
		// Checks only that the service holds the same playlist, not that audio is playing; a
		// paused or stopped service on this playlist also gives true.
		boolean yes = true;
		if((audioService == null) || (playlist == null) || !playlist.isSamePlaylist(audioService.getPlaylist())) {
			yes = false;
		}
		return yes;
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private boolean isPhoneCapable() {
		// A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE, a device without a
		// phone radio, gives false.
		boolean capable = true;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if(manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			capable = false;
		}
		return capable;
	}

	/**
	 * needRefreshAction keeps the refresh menu item, refreshItem is that item once the menu
	 * exists, and startProgressWhenActionReady remembers a spinner request made before it did.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	private boolean startProgressWhenActionReady;

	//************************************************************************
	//
	// Show the progress indicator in place of the refresh action, or
	// remember to do so once the action exists.
	//
	//************************************************************************
	private void showRefreshProgress() {
		// A deferred request is picked up in onCreateOptionsMenu.
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
			startProgressWhenActionReady = true;
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	final void hideRefreshProgress() {
		// The pending request is cleared too, so a later menu creation does not show a stale
		// spinner.
		if(refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenActionReady = false;
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	final void updatePlaybackUi() {
		// Does nothing unless the service holds this playlist. While active it sets the seek bar
		// range to the duration, shows the position (-1 shows 0:00) and schedules the time updates
		// if playing; the buttons are updated in every case.
		if(audioService != null && isPlaylistPlaying()) {
			if(audioService.isActive()) {
				if(trackTitle == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				if(seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
				if(seekBar != null) seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if(position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if(audioService.isPlaying() && timeCurrent != null) {
					// The first update runs after 1000 ms; TimeUpdateRunnable then keeps itself
					// going.
					timeCurrent.postDelayed(updateTimeRunnable, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	final void savePlaylist() {
		// The intent carries only the file name; the playlist itself is handed over through the
		// manager's static current-playlist slot, set before the service is started.
		Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.action.SAVE", null, this, Radio43589_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", playlistFileName);
		Radio43589_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private Intent buildShareIntent() {
		// Text precedence: the service's now-playing text, unless it is the no-track text, plus
		// the current item's URI if it shows one; else the playlist's current item through
		// buildListeningText; else the theme name in the listening_to string.
		String text = "";
		if(audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if(title != null && title.length() > 0) {
				if(!title.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, title);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if(item != null && item.showsUri()) {
				if(text.length() > 0) {
					text += " ";
				}
				String uri = item.getUri();
				text += uri;
			}
		} else if(playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildListeningText(playlist.getCurrentItem());
		}
		if(text.length() == 0) {
			text = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Display rotation recorded at creation; -1 until then.
	 */
	private int rotation = -1;

	//************************************************************************
	//
	//
	//
	//************************************************************************
	@Override
	public void onBackPressed() {
		LifecycleTracker.trackBackPressed(this);
		super.onBackPressed();
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	@Override
	public void onClick(View view) {
		if(view == null) {
			return;
		}
		int id = view.getId();
		// Play hands the screen's playlist to the service and starts at its current index, or at 0
		// without a playlist.
		if(id == R.id.play) {
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
				startService(intent);
				Analytics.sendEvent("Radio", "Play", "Radio43589");
			}
		} else if(id == R.id.pause) {
			if(audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if(id == R.id.stop) {
			if(audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if(id == R.id.prev) {
			// Previous and next go to the service when it is on this playlist; otherwise only the
			// local cursor moves and the rows redraw, with no playback.
			if(isPlaylistPlaying()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if(playlist != null) {
				playlist.previous();
				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
				if(listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if(id == R.id.next) {
			if(isPlaylistPlaying()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if(playlist != null) {
				playlist.next(AdvanceMode.MANUAL);
				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
				if(listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if(id == R.id.indicator_shuffle_box) {
			// Shuffle toggles between SEQUENTIAL and SHUFFLE and reports the new state in a toast.
			if(playlist.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		} else if(id == R.id.indicator_repeat_box) {
			RepeatMode repeatMode = playlist.getRepeatMode();
			// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with a
			// toast.
			switch(repeatMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	@Override
	protected void onRestart() {
		// Only manager-built playlists are refreshed here: an EXPANDED status triggers a new
		// expansion, a SAVED one a load with a one-day maximum age; other statuses do nothing.
		super.onRestart();
		if(this.playlistExpandable) {
			LifecycleTracker.trackRestart();
			PlaylistStatus status = Radio43589_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				this.requestPlaylistLoad(86400000); // 24 hours
			}
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	@Override
	protected void onStart() {
		// Binding and the three receivers are set up here and undone in onStop; the null checks
		// keep a receiver from being registered twice.
		super.onStart();
		LifecycleTracker.trackStart(this);
		ThemeUtils.updateActionBar(getSupportActionBar(), themeId);

		playbackMode = PodcastPreferences.getPlaybackMode(this);

		boolean bindToService = false;
		// No new bind is started while one is live or pending.
		if(!this.serviceBound && !this.binding) {
			bindToService = true;
		}

		if(bindToService) {
			this.binding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
			this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if(this.audioServiceReceiver == null) {
			// Receive broadcasts from AudioService.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new AudioServiceReceiver(this);
			if(this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, intentFilter);
			}
		}

		if(this.setRingtoneReceiver == null) {
			// Receive non-persistent broadcasts from SetRingtoneService.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new SetRingtoneReceiver(this);
			if(this.setRingtoneReceiver != null) {
				registerReceiver(this.setRingtoneReceiver, intentFilter);
			}
		}

		if(this.playlistManagerReceiver == null) {
			// Receive non-persistent broadcasts from the playlist manager.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43589.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if(this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, intentFilter);
			}
		}

		// Shows the service's state at once if it is already bound; otherwise onServiceConnected
		// does it.
		updatePlaybackUi();

		Analytics.trackActivityStart(this, "Radio");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// The list position is saved on every pause so updatePlaylistView can restore it later.
		LifecycleTracker.trackPause(this);
		super.onPause();
		savePosition();
		configurationChanging = false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the user's current scroll.
		if(this.listState != null) {
			getListView().onRestoreInstanceState(listState);
			this.listState = null;
		}
		LifecycleTracker.trackResume(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Expandable playlists are saved on stop unless the manager is already saving or
		// expanding.
		if(this.playlistExpandable && !Radio43589_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if(infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		// Unbinding when only binding is set also covers a bind still in flight.
		if(serviceBound || binding) {
			this.unbindService(playerConnection);
			serviceBound = false;
			binding = false;
		}
		// Each receiver is unregistered and nulled so the next onStart registers a fresh one.
		if(this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if(this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}

		if(this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// These views are looked up again after a restart.
		this.trackTitle = null;
		this.seekBar = null;

		hideRefreshProgress();
		LifecycleTracker.trackStop(this);
		Analytics.trackActivityStop(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// A running lookup is cancelled and the service reference dropped; the background image's
		// drawables are cleared so the view no longer holds the bitmap.
		LifecycleTracker.trackDestroy(this);
		super.onDestroy();
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if(this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys match those read in onCreate, and the list state is also kept in listState. The
		// scroll offset is written only while the info dialog shows, so otherwise onCreate reads
		// 0.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if(trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume, which applies it once.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change.
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Dialog ids for showDialog; the literals 2 and 3 used elsewhere in this class are
	 * TRACK_INFO_DIALOG and GETTING_TRACK_INFO_DIALOG.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	//************************************************************************
	//
	// Implement this interface so that prepareDialog will be called.
	//
	//************************************************************************
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case ABOUT_DIALOG: {
				dialog = DialogFactory.createDialog(this);
				break;
			}
			case TRACK_INFO_DIALOG: {
				LayoutInflater factory = LayoutInflater.from(this);
				// The view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this))
					.create();
				break;
			}
			case GETTING_TRACK_INFO_DIALOG: {
				// Indeterminate progress while a lookup runs; cancelling it cancels the task
				// through TrackInfoProgressCancelListener.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	//************************************************************************
	//
	// Fill in the dialog with specific data just before it's shown.
	//
	//************************************************************************
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		if(dialogId == TRACK_INFO_DIALOG) {
			// Each section (artist, album, year, shoutcast, description) is shown with its text
			// when non-empty and has its heading, line and text hidden otherwise; an empty title
			// shows the track_has_no_title string.
			if(showingTrackInfo) {
				if(trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if(titleText != null) {
						if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if(artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if(artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if(albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if(albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if(trackInfoYear != null && trackInfoYear.length() > 0) {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if(yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if(yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if(shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if(shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if(descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if(scrollView != null) {
								// Posted so the saved offset is applied after the dialog has laid
								// out its content.
								scrollView.post(
									new ScrollRestoreRunnable(this, scrollView)
								);
							}
						}
					} else {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if(descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if(dialogId == GETTING_TRACK_INFO_DIALOG) {
			// Preparing the progress dialog starts the lookup: live streams use ArtworkTask with
			// StreamInfoCallback, assets AssetInfoTask on an opened file descriptor, other files
			// RemoteInfoTask; the callback later swaps dialog 3 for dialog 2.
			final AudioItem audioItem = this.trackInfoItem;
			if(audioItem != null) {
				if(audioItem.getSource().isLiveStream()) {
					trackInfoItem = audioItem;
					StreamInfoCallback callback = new StreamInfoCallback(this, audioItem);
					ArtworkTask task = new ArtworkTask(callback);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					FileInfoCallback callback = new FileInfoCallback(this, audioItem);
					if(audioItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String filename = audioItem.getUri();
							// Example: folder "music" and file "a.mp3" open "music/a.mp3"; a null
							// or empty folder opens "a.mp3" directly.
							String assetPath = playlist != null ? playlist.getFolder() : null;
							if(assetPath == null || "".equals(assetPath)) {
								assetPath = filename;
							} else {
								assetPath += "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetPath);
							task.execute(afd);
						} catch(IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							// The fallback dialog is posted rather than shown here, so it runs
							// after the current prepare call returns.
							if(handler != null) {
								handler.post(new ErrorRunnable(this, audioItem));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// Without an item, the progress dialog is removed on a later turn of the message
				// loop and a toast shows.
				Handler uiHandler = handler;
				if(uiHandler != null) {
					uiHandler.post(new NoItemRunnable(this));
				}
				Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if(dialogId == ABOUT_DIALOG) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider keeps its history in share_history.xml and starts with the intent
		// built now; with the action disabled the item is removed.
		if(shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				Intent intent = buildShareIntent();
				provider.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeUtils.addCommonMenuItems(inflater, menu);

		// The refresh item is kept only when needRefreshAction is set; a spinner requested earlier
		// is shown as soon as the item exists.
		if(needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if(startProgressWhenActionReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not marked handled in the switch, including the shuffle items after they set the
		// mode, are offered to ThemeUtils and then to the superclass.
		boolean handled = false;
		switch(item.getItemId()) {
			case R.id.stop: {
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved before the playlist is rebuilt.
				savePosition();
				expandPlaylist();
				Analytics.sendEvent("Radio", "Refresh", "Radio43589");
				Analytics.sendCustomEvent("Radio", "Refresh", null);
				handled = true;
				break;
			}
			case R.id.share: {
				Intent intent = buildShareIntent();
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			}
			case R.id.repeat_mode_off: {
				// Repeat items count as handled only when a playlist exists; otherwise they go on
				// to ThemeUtils and the superclass.
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
		}

		if(!handled) {
			if(!ThemeUtils.handleMenuItem(this, item)) {
				if(super.onOptionsItemSelected(item)) {
					handled = true;
				}
			} else {
				handled = true;
			}
		}

		return handled;
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Each added item uses the row position as its item id so onContextItemSelected can map it
		// back to a playlist index, while the group id picks the action. Nothing is added for an
		// index outside the playlist.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = indexOffset + adapterMenuInfo.position;
		if(this.playlist != null && this.playlist.isValidIndex(index)) {
			AudioItem audioItem = this.playlist.getItem(index);
			if(audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(GET_TRACK_INFO_CONTEXT_MENU_GROUP_ID, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item also needs telephony; notification, alarm and share items depend
			// only on their switches.
			if(this.ringtoneEnabled && isPhoneCapable()) {
				menu.add(RINGTONE_CONTEXT_MENU_GROUP_ID, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(this.notificationEnabled) {
				menu.add(NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(this.alarmEnabled) {
				menu.add(ALARM_SOUND_CONTEXT_MENU_GROUP_ID, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(this.shareContextEnabled) {
				menu.add(SHARE_CONTEXT_MENU_GROUP_ID, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	private static final int PLAY_CONTEXT_MENU_GROUP_ID = 14;
	private static final int PLAY_AS_PLAYLIST_CONTEXT_MENU_GROUP_ID = 15;
	private static final int PAUSE_CONTEXT_MENU_GROUP_ID = 16;
	private static final int STOP_CONTEXT_MENU_GROUP_ID = 17;
	private static final int REWIND_CONTEXT_MENU_GROUP_ID = 18;
	/**
	 * Group ids for context actions; onCreateContextMenu adds items from groups 6, 1, 2, 3 and 4,
	 * and onContextItemSelected dispatches on every group listed here.
	 */
	private static final int RINGTONE_CONTEXT_MENU_GROUP_ID = 1;
	private static final int NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID = 2;
	private static final int ALARM_SOUND_CONTEXT_MENU_GROUP_ID = 3;
	private static final int SHARE_CONTEXT_MENU_GROUP_ID = 4;
	private static final int GET_TRACK_INFO_CONTEXT_MENU_GROUP_ID = 6;
	private static final int DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP_ID = 11;
	private static final int DOWNLOAD_CONTEXT_MENU_GROUP_ID = 12;
	private static final int CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP_ID = 13;
	private static final int DELETE_FROM_CACHE_CONTEXT_MENU_GROUP_ID = 19;

	//************************************************************************
	//
	//
	//
	//************************************************************************
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list position set in onCreateContextMenu; -1 means the item is not
		// one of these and goes to the superclass.
		int index = item.getItemId();
		boolean handled = index != -1;
		if(index != -1) {
			index += this.indexOffset;
			switch(item.getGroupId()) {
				case GET_TRACK_INFO_CONTEXT_MENU_GROUP_ID: {
					if(this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if(audioItem != null) {
							if(audioItem.getSource().isLiveStream()) {

							}
							this.trackInfoItem = audioItem;
							// Opens the progress dialog, whose preparation starts the lookup for
							// trackInfoItem.
							this.showDialog(3);
						}
					}
					break;
				}
				case RINGTONE_CONTEXT_MENU_GROUP_ID: {
					// Each sound switch is checked again here before the ringtone service is
					// asked.
					if(ringtoneEnabled) {
						this.setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID: {
					if(notificationEnabled) {
						this.setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case ALARM_SOUND_CONTEXT_MENU_GROUP_ID: {
					if(alarmEnabled) {
						this.setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case SHARE_CONTEXT_MENU_GROUP_ID: {
					Intent intent = null;
					if(this.shareContextEnabled) {
						if(this.playlist != null) {
							AudioItem audioItem = this.playlist.getItem(index);
							if(audioItem != null) {
								// buildListeningText yields the formatted text; the theme name is
								// the fallback for an empty result.
								String s1 = buildListeningText(audioItem);
								if(s1.length() == 0) {
									s1 = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeId));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, s1);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if(intent != null) {
							this.startActivity(intent);
						}
					}
					break;
				}
				// Download-and-play and plain download both skip live streams and non-downloadable
				// items; with the cache service bound the request goes straight to it, else an
				// intent starts it. The last requestDownload argument and the AUTOPLAY extra are
				// true here and false for a plain download.
				case DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP_ID: {
					if(this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if(audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
							if(audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.sendEvent("Radio", "Play", "Radio43589");
						}
					}
					break;
				}
				case DOWNLOAD_CONTEXT_MENU_GROUP_ID: {
					if(this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if(audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
							if(audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				case CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP_ID: {
					// Cancelling needs the bound cache service; without it nothing happens.
					if(this.playlist != null && audioCacheService != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if(audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				// Both play groups start the track the same way.
				case PLAY_CONTEXT_MENU_GROUP_ID: {
					this.playTrack(index);
					Analytics.sendEvent("Radio", "Play", "Radio43589");
					break;
				}
				case PLAY_AS_PLAYLIST_CONTEXT_MENU_GROUP_ID: {
					this.playTrack(index);
					Analytics.sendEvent("Radio", "Play", "Radio43589");
					break;
				}
				case PAUSE_CONTEXT_MENU_GROUP_ID: {
					// Pause and stop act only on the row that is current in the service's
					// playlist.
					if(audioService != null && this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						this.startService(intent);
					}
					break;
				}
				case STOP_CONTEXT_MENU_GROUP_ID: {
					if(audioService != null && this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						this.startService(intent);
					}
					break;
				}
				// Rewind: for the current row the service rewinds and the cache's saved progress
				// resets to 0; for any other row only the cache progress resets, when the cache
				// service is bound. The rows redraw only if something changed.
				case REWIND_CONTEXT_MENU_GROUP_ID: {
					if(this.audioService != null && this.playlist != null) {
						boolean updated;
						if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
							this.audioService.refreshPlaylist();
							this.audioService.setAutoPlay(false);
							this.audioService.rewind();
							if(audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
							updated = true;
						} else if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							updated = true;
						} else {
							updated = false;
						}
						if(updated) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if(listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				// Deletes the item's cached copy directly or through an AudioCacheService intent.
				case DELETE_FROM_CACHE_CONTEXT_MENU_GROUP_ID: {
					if(this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if(audioItem != null) {
							if(audioCacheService != null) {
								audioCacheService.deleteCached(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default: {
					handled = super.onContextItemSelected(item);
					break;
				}
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		// A tap plays the row mapped to its playlist index; a negative index is ignored.
		int index = pos + this.indexOffset;
		if(index >= 0) {
			this.playTrack(index);
			Analytics.sendEvent("Radio", "Play", "Radio43589");
		}
		super.onListItemClick(l, v, pos, id);
	}

	//************************************************************************
	//
	//
	//
	//************************************************************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	//************************************************************************
	//
	// Service connections
	//
	//************************************************************************
	private ServiceConnection playerConnection = new PlayerConnection(this);
	private ServiceConnection secondaryConnection = new SecondaryConnection(this);

	//************************************************************************
	//
	// Helpers (the same roles as the Radio43587* classes)
	//
	//************************************************************************

	// Connection to the audio service. Keeps the screen's playlist and the service's playlist in
	// step once the service is bound.
	static final class PlayerConnection implements ServiceConnection {
		final Radio43589 radio;

		PlayerConnection(Radio43589 radio) {
			this.radio = radio;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder must be a ServiceBinder whose service is an AudioService; the cast fails
			// otherwise.
			radio.audioService = (AudioService)((ServiceBinder)binder).getService();
			radio.serviceBound = true;
			radio.updatePlaybackUi();
			// The time starts blinking when the service is already paused on this playlist.
			if(radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getState() == PlayerState.Paused) {
				radio.progressTicker.start();
			}
			if(radio.playlist != null && radio.audioService != null) {
				Playlist servicePlaylist = radio.audioService.getPlaylist();
				// An empty service takes this playlist; a service on the same playlist hands over
				// its instance, so screen, adapter and service share one object.
				if(servicePlaylist == null || servicePlaylist.size() == 0) {
					// In both handover cases the service's repeat mode is reset to OFF.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
					radio.audioService.setRepeatMode(RepeatMode.OFF);
				} else if(radio.playlist.isSamePlaylist(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.refreshPlaylist();
					radio.audioService.setRepeatMode(RepeatMode.OFF);
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				// A pending start plays the first row once the connection exists, then clears the
				// flag.
				if(radio.pendingStart) {
					radio.playTrack(0);
					radio.pendingStart = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService is left as it was.
			radio.serviceBound = false;
		}
	}

	// Connection to the audio cache service.
	static final class SecondaryConnection implements ServiceConnection {
		final Radio43589 radio;

		SecondaryConnection(Radio43589 radio) {
			this.radio = radio;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Each connection switches the cache service to this screen's own cache file.
			radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
			radio.seekBarGrabbed = true;
			radio.audioCacheService.switchCache("Radio43589_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			radio.seekBarGrabbed = false;
			// Disconnecting drops the service and the item task reference.
			radio.audioCacheService = null;
			radio.itemTask = null;
		}
	}

	// Blinks the current time: each run shows or hides it in turn.
	static final class BlinkTick implements Runnable {
		final Radio43589 radio;

		BlinkTick(Radio43589 radio) {
			this.radio = radio;
		}

		@Override
		public void run() {
			// With no time view nothing toggles, so the blink phase stays where it was.
			if(radio.timeCurrent != null) {
				if(radio.scrolledToCurrent) {
					radio.timeCurrent.setVisibility(View.VISIBLE);
				} else {
					radio.timeCurrent.setVisibility(View.INVISIBLE);
				}
				radio.scrolledToCurrent = !radio.scrolledToCurrent;
			}
		}
	}

	// Shows the service's position; reposts itself every second while audio is playing.
	static final class TimeUpdateRunnable implements Runnable {
		final Radio43589 radio;

		TimeUpdateRunnable(Radio43589 radio) {
			this.radio = radio;
		}

		@Override
		public void run() {
			if(radio.audioService != null) {
				// A position of -1 shows 0:00, while the seek bar still receives the raw value.
				int position = radio.audioService.getPosition();
				if(radio.seekBar != null) {
					radio.seekBar.setProgress(position);
				}
				if(position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}
				// It reposts itself on the seek bar if present, else on the time view, so updates
				// stop once the service stops playing.
				if(radio.audioService.isPlaying()) {
					if(radio.seekBar != null) {
						radio.seekBar.postDelayed(radio.updateTimeRunnable, 1000);
					} else {
						radio.timeCurrent.postDelayed(radio.updateTimeRunnable, 1000);
					}
				}
			}
		}
	}

	// OK on the track info dialog.
	static final class TrackInfoOkListener implements DialogInterface.OnClickListener {
		final Radio43589 radio;

		TrackInfoOkListener(Radio43589 radio) {
			this.radio = radio;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closing the dialog clears the flag, so it is saved as false.
			radio.showingTrackInfo = false;
		}
	}

	// Back or an outside touch on the track info dialog.
	static final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
		final Radio43589 radio;

		TrackInfoCancelListener(Radio43589 radio) {
			this.radio = radio;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			radio.showingTrackInfo = false;
		}
	}

	// Cancelling the "getting track info" dialog cancels the running lookup.
	static final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
		final Radio43589 radio;

		TrackInfoProgressCancelListener(Radio43589 radio) {
			this.radio = radio;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Without a running task the progress dialog stays; removeDialog drops the cached
			// dialog so the next showDialog builds a fresh one.
			if(radio.trackInfoTask != null) {
				radio.trackInfoTask.cancel(true);
				radio.trackInfoItem = null;
				radio.trackInfoTask = null;
				radio.removeDialog(3);
			}
		}
	}

	// Restores the saved scroll offset of the track info view after layout.
	static final class ScrollRestoreRunnable implements Runnable {
		final Radio43589 radio;
		final ScrollView view;

		ScrollRestoreRunnable(Radio43589 radio, ScrollView view) {
			this.radio = radio;
			this.view = view;
		}

		@Override
		public void run() {
			// Uses the offset restored from the bundle, or 0 as set by the callbacks for a new
			// lookup.
			view.scrollTo(0, radio.trackInfoScrollY);
		}
	}

	// Shows the stream host's statistics (7.html) of a live stream in the track info dialog.
	static final class StreamInfoCallback implements StreamInfoListener {
		final Radio43589 radio;
		final AudioItem item;

		StreamInfoCallback(Radio43589 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void onStreamInfo(StreamMetadata streamMetadata) {
			// Removes the progress dialog first, fills every info field and then opens dialog 2,
			// the track info dialog.
			radio.removeDialog(3);
			radio.trackInfoTask = null;
			// Only the shared empty() instance counts as no info.
			if(streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
				final String newLine = System.getProperty("line.separator");
				if(streamMetadata.getSongTitle().length() > 0) {
					// Example: item "Station" and song "Tune" give "Station", two line separators,
					// then "Tune"; an empty song title leaves just "Station".
					radio.trackInfoTitle = item.getTitle() + newLine + newLine + streamMetadata.getSongTitle();
				} else {
					radio.trackInfoTitle = item.getTitle();
				}
				// Status 0 reads offline and any other value online; the listener counts and the
				// bitrate follow on separate lines, each from its own format string.
				radio.trackInfoShoutcast = (streamMetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + newLine +
					radio.getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners()) + newLine +
					radio.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners()) + newLine +
					radio.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners()) + newLine +
					radio.getString(R.string.metadata_bitrate, streamMetadata.getBitrate());
			} else {
				radio.trackInfoTitle = item.getTitle();
				radio.trackInfoShoutcast = "";
			}
			// Blank artist, album and year make onPrepareDialog hide those sections.
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
			radio.trackInfoDescription = item.getDescription();
			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			// Clearing the item marks the lookup as finished for the saved state.
			radio.trackInfoItem = null;
			radio.showDialog(2);
			Analytics.sendCustomEvent("Radio", "Show Track Info", "7.html");
		}
	}

	// Shows the tags of an asset or remote file in the track info dialog.
	static final class FileInfoCallback implements TrackInfoListener {
		final Radio43589 radio;
		final AudioItem item;

		FileInfoCallback(Radio43589 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void onTrackInfo(TrackMetadata trackMetadata) {
			// Same flow as the stream callback, with tag fields from the metadata and an empty
			// stream section.
			radio.removeDialog(3);
			radio.trackInfoTask = null;
			radio.trackInfoTitle = item.getTitle();
			// A null result leaves only the title; the tag fields are blanked.
			if(trackMetadata != null) {
				radio.trackInfoArtist = trackMetadata.getArtist();
				radio.trackInfoAlbum = trackMetadata.getAlbum();
				radio.trackInfoYear = trackMetadata.getYear();
			} else {
				radio.trackInfoArtist = "";
				radio.trackInfoAlbum = "";
				radio.trackInfoYear = "";
			}
			radio.trackInfoShoutcast = "";
			radio.trackInfoDescription = item.getDescription();
			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			radio.trackInfoItem = null;
			radio.showDialog(2);
			Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
		}
	}

	// An asset that cannot be opened: the dialog shows the title only.
	static final class ErrorRunnable implements Runnable {
		final Radio43589 radio;
		final AudioItem item;

		ErrorRunnable(Radio43589 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void run() {
			// Shows the info dialog with title and description only, after the asset could not be
			// opened.
			radio.removeDialog(3);
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
			radio.trackInfoShoutcast = "";
			radio.trackInfoDescription = item.getDescription();
			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			radio.showDialog(2);
			Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
		}
	}

	// No item to look up: the progress dialog goes and a toast tells the user.
	static final class NoItemRunnable implements Runnable {
		final Radio43589 radio;

		NoItemRunnable(Radio43589 radio) {
			this.radio = radio;
		}

		@Override
		public void run() {
			// Removing dialog 3 closes the progress dialog that was opened for the lookup.
			radio.removeDialog(3);
			Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
}
