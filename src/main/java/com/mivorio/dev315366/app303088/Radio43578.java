/*
 * Shows a list of radio tracks, drives playback through a bound AudioService, and keeps the list,
 * the track-info dialogs and the playback controls in step with that service. In onCreate the
 * playlist is either built at once from resource arrays or, when those arrays mark it as
 * expandable, requested from Radio43578_PlaylistManager by a started-service intent. onStart binds
 * the audio service and registers receivers for audio, ringtone and playlist-manager broadcasts,
 * and onStop unbinds and unregisters them, so all of these live only between the two calls.
 * Transport commands go to the service as intents built from the action strings the bound service
 * reports. Shuffle and repeat changes are written to the playlist objects and to shared
 * preferences. The static helpers at the end expose private state and methods of a given instance
 * to other code in the package.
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

public class Radio43578
extends SherlockListActivity
implements View.OnClickListener
{
  /**
   * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
   * the "list" screen.
   */
  private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();

  private static boolean ready = true;

  /**
   * -1 means the theme has not been resolved yet, so onCreate looks it up once per instance and
   * later calls reuse the value.
   */
  int themeResId = -1;

  /**
   * Added to adapter positions in the click and context-menu handlers to turn them into playlist
   * indexes.
   */
  private int listOffset;

  Playlist playlist;

  /**
   * Cached title view. playTrack and onStop set it to null, and updatePlaybackUi only writes the
   * service's now-playing text when it is null, so clearing it forces a title refresh on the next
   * UI update.
   */
  private TextView trackTitleView;

  private Radio43578AudioServiceReceiver audioServiceReceiver;

  private ImageButton playButton;

  private ImageButton pauseButton;

  private ImageButton stopButton;

  TextView currentTimeView;

  String statusText;

  /**
   * List scroll state captured in onSaveInstanceState or onRestoreInstanceState. onResume applies
   * it once and then clears it.
   */
  private Parcelable listState;

  /**
   * Set while the activity is bound to the audio service. With bindRequested it keeps onStart and
   * playTrack from calling bindService twice, and onStop unbinds when either flag is set.
   */
  boolean serviceBound = false;

  private boolean bindRequested = false;

  /**
   * The four capability flags gate which context-menu items are offered and which sound commands
   * are carried out. The ringtone, notification and alarm flags start false, and sharing starts
   * true.
   */
  private boolean canSetRingtone = false;

  private boolean canSetNotificationSound = false;

  private boolean canSetAlarmSound = false;

  private boolean canShare = true;

  /**
   * While false, onCreateOptionsMenu removes the share item, so no ShareActionProvider is set up.
   */
  private boolean shareEnabled = false;

  boolean pendingStart;

  boolean sleepAfterCurrentTrack = false;

  private final Handler handler = new Handler();

  private View trackInfoView;

  /**
   * The six trackInfo strings fill the sections of the track-info dialog (id 2). They are saved in
   * and restored from the instance-state bundle, so the dialog survives recreation.
   */
  String trackInfoTitle;

  String trackInfoAlbum;

  String trackInfoArtist;

  String trackInfoYear;

  String trackInfoShoutcast;

  String trackInfoDescription;

  AudioService audioService;

  private Radio43578CacheSyncTask infoTask;

  private Radio43578PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * True while the track-info dialog should show its data. onPrepareDialog fills the view only
   * when this is set.
   */
  boolean showingTrackInfo;

  PlaylistLoader infoListener;

  /**
   * Item whose details the progress dialog (id 3) is fetching. It is saved as a Parcelable so a
   * fetch that was in progress can be detected after recreation.
   */
  AudioItem gettingTrackInfo;

  /**
   * Running track-info task. onDestroy cancels it so it cannot report back to a destroyed
   * activity.
   */
  TrackInfoTask infoLoader;

  /**
   * Vertical scroll of the description area. It is captured in onSaveInstanceState and read back
   * in onCreate.
   */
  int trackInfoScrollY;

  private Radio43578SetRingtoneReceiver ringtoneReceiver;

  /**
   * When true and the service is connected, updateList starts track 0 if the service is idle or
   * busy with another playlist, then clears the flag.
   */
  boolean refreshPending;

  private int lastRotation = -1;

  /**
   * True from onRetainNonConfigurationInstance until the next onPause resets it.
   */
  private boolean retainingInstance;

  private ServiceConnection serviceConnection = new RadioServiceConnection(this);

  private ServiceConnection cacheServiceConnection = new Radio43578CacheServiceConnection(this);

  ProgressTicker progressTicker = new ProgressTicker(new ToggleVisibilityTask(this));

  SeekBar seekBar;

  AudioCacheService cacheService;

  boolean cacheBound;

  /**
   * Posted on the time view one second after updatePlaybackUi finds the service playing.
   */
  Runnable progressUpdater = new Radio43578ProgressUpdateTask(this);

  /**
   * Records a progress-indicator request made before the refresh menu item existed.
   * onCreateOptionsMenu replays it once the item is found.
   */
  private boolean startProgressWhenReady;

  /**
   * Set when the resource arrays say the playlist must be expanded by the playlist manager rather
   * than built directly. Decides whether onRestart reloads and onStop saves.
   */
  private boolean playlistIsExpandable;

  /**
   * Refresh action item, or null when the menu has none. showProgress and hideProgress swap its
   * action view.
   */
  private MenuItem refreshMenuItem;

  /**
   * Whether the options menu keeps the refresh item. It is true for expandable playlists.
   */
  private boolean needRefreshAction;

  /**
   * One Toast reused by showToast, so a new message replaces the visible one instead of queuing
   * behind it.
   */
  private Toast toast = null;

  /**
   * Read from PodcastPreferences each time onStart runs.
   */
  private PlaybackMode playbackSource = PlaybackMode.STREAM;

  private ImageView backgroundImage;

  /**
   * Makes index the current track of the local playlist. Then, only when the adapter has an item
   * there and the service is connected, it hands that playlist to the service and starts playback
   * at index through a play intent. Otherwise only the local cursor moves. If the activity is not
   * bound yet, the same intent is used to bind and bindRequested is set so onStart does not bind
   * again. If it is already bound, the UI is refreshed at once.
   */
  private void playTrack(int index)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(index);
    }
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if ((item != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.refreshPlaylist();
      this.audioService.setAutoPlay(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing the cached view makes the next updatePlaybackUi load the service's now-playing
      // text.
      this.trackTitleView = null;
      if (this.serviceBound) {
        updatePlaybackUi();
      } else {
        this.bindRequested = true;
        bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
      }
    }
  }

  /**
   * Inflates the controls stub, wires the transport buttons, applies the theme and background,
   * restores dialog and menu state from the bundle, and then obtains the playlist. If the playlist
   * manager already reports work in progress, no new request is started and the playlist field
   * stays null.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(com.mivorio.dev315366.app303088.R.layout.audio_list);
    ViewStub controlsStub = (ViewStub)findViewById(com.mivorio.dev315366.app303088.R.id.music_controls);
    if (controlsStub != null)
    {
      controlsStub.setLayoutResource(com.mivorio.dev315366.app303088.R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated controls layout keeps its own root id instead of taking
      // a new one.
      controlsStub.setInflatedId(-1);
      View vgControls = controlsStub.inflate();
      if (vgControls == null) {
        controlsStub.setVisibility(View.GONE);
      } else {
        TextView trackTitle = (TextView)vgControls.findViewById(com.mivorio.dev315366.app303088.R.id.track_title);
        if (trackTitle != null) {
          try
          {
            trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException e)
          {
            // an unparsable color leaves the default text color
          }
        }
      }
    }
    // Each button is looked up only if not already cached, and its listener is attached only when
    // the layout contains it. A missing button is left unwired rather than failing.
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(com.mivorio.dev315366.app303088.R.id.play));
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(com.mivorio.dev315366.app303088.R.id.pause));
    }
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }
    if (this.stopButton == null) {
      this.stopButton = ((ImageButton)findViewById(com.mivorio.dev315366.app303088.R.id.stop));
    }
    if (this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }
    Analytics.initTracking(this);

    if (themeResId == -1) {
      themeResId = ThemeUtils.getThemeId(this);
    }
    ActionBar ab = getSupportActionBar();
    if (ab != null)
    {
      ThemeUtils.configureActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this, "list"));
      ThemeUtils.applyTheme(this, ab, themeResId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);

    this.backgroundImage = ((ImageView)findViewById(com.mivorio.dev315366.app303088.R.id.background_image));
    if (this.backgroundImage != null) {
      BitmapLoader.loadScaledBitmap(this.backgroundImage, getResources(), com.mivorio.dev315366.app303088.R.drawable.radio43578_background_image);
    }
    View backgroundFrosting = findViewById(com.mivorio.dev315366.app303088.R.id.background_frosting);
    if (backgroundFrosting != null) {
      backgroundFrosting.setBackgroundColor(2134061875);
    }
    boolean trackInfoPending;
    // Track-info state, status text and menu flags come back only on recreation. A fresh start
    // leaves them at their defaults and treats no track info as pending.
    if (savedInstanceState != null)
    {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.gettingTrackInfo = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      // Pending when a fetch was under way or the info dialog was showing at save time. It is used
      // below to choose the allowed age of the stored playlist.
      trackInfoPending = (this.gettingTrackInfo != null) || (this.showingTrackInfo);
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      // Restores the last status line into the title view before any service data arrives.
      if (this.statusText != null) {
        setTrackTitle(this.statusText);
      }
      this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      trackInfoPending = false;
    }
    this.refreshPending = false;
    // Skipped while the manager is already loading or expanding, so recreating the activity
    // mid-operation does not start a second request.
    if (!Radio43578_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistIsExpandable = Playlist.isExpandable(this, com.mivorio.dev315366.app303088.R.array.Radio43578_track_types, com.mivorio.dev315366.app303088.R.array.Radio43578_track_files);
      if (this.playlistIsExpandable)
      {
        this.needRefreshAction = true;
        // a stored playlist up to one day old is reused unless track info is being restored
        long allowableAgeMSecs = (!this.showingTrackInfo) && (!trackInfoPending) ? 86400000L : 0L;

        refreshPlaylist(allowableAgeMSecs);
      }
      else
      {
        // Fixed playlist built directly from the four resource arrays. At this point neither
        // playlist nor audioService is set, so getPlaylistMode() falls through to SEQUENTIAL.
        this.playlist = new PlaylistBuilder(this).setId("Radio43578/radio_playlist_303088_315366_43578").setTracks(this, com.mivorio.dev315366.app303088.R.array.Radio43578_track_files, com.mivorio.dev315366.app303088.R.array.Radio43578_track_titles, com.mivorio.dev315366.app303088.R.array.Radio43578_track_descriptions, com.mivorio.dev315366.app303088.R.array.Radio43578_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

        updateList(listView);
      }
    }
    else
    {
      // On a fresh start the expandability flags are computed here. On recreation they were
      // already read from the bundle.
      if (savedInstanceState == null) {
        this.needRefreshAction = (this.playlistIsExpandable = Playlist.isExpandable(this, com.mivorio.dev315366.app303088.R.array.Radio43578_track_types, com.mivorio.dev315366.app303088.R.array.Radio43578_track_files));
      }
      // Only an expansion shows the progress indicator. A plain load in progress does not.
      if (Radio43578_PlaylistManager.isExpanding(this)) {
        showProgress();
      }
    }
    setVolumeControlStream(3);

    LifecycleTracker.trackCreate(this);

    ServiceHelper.init(this);
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null) {
      this.lastRotation = display.getRotation();
    }
  }

  /**
   * Dispatches the control buttons by view id. Every service command is dropped while audioService
   * is null. Previous and next go through the service only when it holds this playlist; otherwise
   * they move the local cursor and redraw the list.
   */
  public void onClick(View v)
  {
    if (v != null)
    {
      int id = v.getId();
      if (id == com.mivorio.dev315366.app303088.R.id.play)
      {
        if (this.audioService != null)
        {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refreshPlaylist();
          Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          // Starts from the playlist's current index, or 0 when there is no playlist. PLAYER_TYPE
          // 3 matches the value onStart binds with.
          int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
          intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
          startService(intent);
          Analytics.sendEvent("Radio", "Play", "Radio43578");
        }
      } else if (id == com.mivorio.dev315366.app303088.R.id.pause)
      {
        if (this.audioService != null)
        {
          Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());

          startService(intent);
        }
      }
      else if (id == com.mivorio.dev315366.app303088.R.id.stop)
      {
        if (this.audioService != null)
        {
          Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

          startService(intent);
        }
      }
      else if (id == com.mivorio.dev315366.app303088.R.id.prev)
      {
        // isPlaylistPlaying is true only with a non-null audioService, so the service can be
        // dereferenced here.
        if (isPlaylistPlaying())
        {
          Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
          startService(intent);
        }
        else if (this.playlist != null)
        {
          this.playlist.previous();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } 
        else
        {
          Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

      }
      else if (id == com.mivorio.dev315366.app303088.R.id.next)
      {
        if (isPlaylistPlaying())
        {
          Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
          startService(intent);
        }
        else if (this.playlist != null)
        {
          this.playlist.next(AdvanceMode.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

      }
      else if (id == com.mivorio.dev315366.app303088.R.id.indicator_shuffle_box)
      {
        // Toggles between the two modes. Any mode other than SEQUENTIAL is treated as on, so the
        // next tap turns shuffle off.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        }

      }
      else if (id == com.mivorio.dev315366.app303088.R.id.indicator_repeat_box)
      {
        // Cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF. With no playlist the mode counts as OFF,
        // so the first tap asks for ONE_TRACK.
        RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
        switch (repeatMode)
        {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK, getString(com.mivorio.dev315366.app303088.R.string.repeating_current_song));

          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.mivorio.dev315366.app303088.R.string.repeating_all_songs));

          break;
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF, getString(com.mivorio.dev315366.app303088.R.string.repeat_is_off));

          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Builds the managed dialogs. Id 0 comes from DialogFactory, id 2 shows track details, and id 3
   * is an indeterminate progress dialog shown while details are fetched. Other ids go to the
   * superclass.
   */
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 0:
      dialog = DialogFactory.createDialog(this);
      break;
    case 2:
      // The inflated view is kept in a field so onPrepareDialog can refill it each time the dialog
      // is shown, and onSaveInstanceState can read its scroll position.
      this.trackInfoView = LayoutInflater.from(this).inflate(com.mivorio.dev315366.app303088.R.layout.audio_track_info, null);

      dialog = new AlertDialog.Builder(this).setTitle(com.mivorio.dev315366.app303088.R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(17039370, new ProgressDialogOkListener(this)).setOnCancelListener(new ProgressDialogCancelListener(this)).create();

      break;
    case 3:
    {
    	ProgressDialog trackInfoDialog = new ProgressDialog(this);
    	dialog = trackInfoDialog;
    	trackInfoDialog.setMessage(getString(com.mivorio.dev315366.app303088.R.string.getting_track_info));
    	trackInfoDialog.setIndeterminate(true);
    	trackInfoDialog.setOnCancelListener(new TrackInfoCancelListener(this));
    	break;
    }
    default:
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  /**
   * Runs before each showing of a managed dialog. For id 2 it fills every detail section. Artist,
   * album, year, shoutcast and description each show heading, divider and text only when their
   * string is non-empty, and otherwise all three are hidden. For id 3 it starts the task that
   * fetches details for gettingTrackInfo.
   */
  protected void onPrepareDialog(int id, Dialog dialog)
  {
	    super.onPrepareDialog(id, dialog);
	    if (id == 2)
	    {
	      // Without showingTrackInfo the view is left as it was last filled.
	      if ((showingTrackInfo) && (this.trackInfoView != null))
	      {
	        TextView tvTitle = (TextView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.title_text);
	        if (tvTitle != null) {
	          // A null or empty title falls back to the "no title" string instead of an empty
	          // line.
	          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
	            tvTitle.setText(this.trackInfoTitle);
	          else {
	            tvTitle.setText(getString(com.mivorio.dev315366.app303088.R.string.track_has_no_title));
	          }
	        }
	        View vHeading = this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.artist_heading);
	        View vLine = this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.artist_line);
	        TextView tvContent = (TextView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.artist_text);
	        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
	          if (vHeading != null) {
	            vHeading.setVisibility(View.VISIBLE);
	          }
	          if (vLine != null) {
	            vLine.setVisibility(View.VISIBLE);
	          }
	          if (tvContent != null) {
	            tvContent.setText(this.trackInfoArtist);

	            tvContent.setVisibility(View.VISIBLE);
	          }
	        }
	        else {
	          if (vHeading != null) {
	            vHeading.setVisibility(View.GONE);
	          }
	          if (vLine != null) {
	            vLine.setVisibility(View.GONE);
	          }
	          if (tvContent != null) {
	            tvContent.setVisibility(View.GONE);
	          }
	        }
	        vHeading = this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.album_heading);
	        vLine = this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.album_line);
	        tvContent = (TextView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.album_text);
	        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
	          if (vHeading != null) {
	            vHeading.setVisibility(View.VISIBLE);
	          }
	          if (vLine != null) {
	            vLine.setVisibility(View.VISIBLE);
	          }
	          if (tvContent != null) {
	            tvContent.setText(this.trackInfoAlbum);

	            tvContent.setVisibility(View.VISIBLE);
	          }
	        }
	        else {
	          if (vHeading != null) {
	            vHeading.setVisibility(View.GONE);
	          }
	          if (vLine != null) {
	            vLine.setVisibility(View.GONE);
	          }
	          if (tvContent != null) {
	            tvContent.setVisibility(View.GONE);
	          }
	        }
	        vHeading = this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.year_heading);
	        vLine = this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.year_line);
	        tvContent = (TextView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.year_text);
	        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
	          if (vHeading != null) {
	            vHeading.setVisibility(View.VISIBLE);
	          }
	          if (vLine != null) {
	            vLine.setVisibility(View.VISIBLE);
	          }
	          if (tvContent != null) {
	            tvContent.setText(this.trackInfoYear);

	            tvContent.setVisibility(View.VISIBLE);
	          }
	        }
	        else {
	          if (vHeading != null) {
	            vHeading.setVisibility(View.GONE);
	          }
	          if (vLine != null) {
	            vLine.setVisibility(View.GONE);
	          }
	          if (tvContent != null) {
	            tvContent.setVisibility(View.GONE);
	          }
	        }
	        vHeading = this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.shoutcast_heading);
	        vLine = this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.shoutcast_line);
	        tvContent = (TextView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.shoutcast_text);
	        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
	          if (vHeading != null) {
	            vHeading.setVisibility(View.VISIBLE);
	          }
	          if (vLine != null) {
	            vLine.setVisibility(View.VISIBLE);
	          }
	          if (tvContent != null) {
	            tvContent.setText(this.trackInfoShoutcast);

	            tvContent.setVisibility(View.VISIBLE);
	          }
	        }
	        else {
	          if (vHeading != null) {
	            vHeading.setVisibility(View.GONE);
	          }
	          if (vLine != null) {
	            vLine.setVisibility(View.GONE);
	          }
	          if (tvContent != null) {
	            tvContent.setVisibility(View.GONE);
	          }
	        }
	        vHeading = this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.description_heading);
	        vLine = this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.description_line);
	        tvContent = (TextView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.description_text);
	        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
	          if (vHeading != null) {
	            vHeading.setVisibility(View.VISIBLE);
	          }
	          if (vLine != null) {
	            vLine.setVisibility(View.VISIBLE);
	          }
	          if (tvContent != null) {
	            tvContent.setText(this.trackInfoDescription);

	            tvContent.setVisibility(View.VISIBLE);

	            ScrollView scroller = (ScrollView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.scrollview);
	            if (scroller != null) {
	              // Posted to the scroll view's queue, so it runs after this prepare call returns
	              // and the new description text is in place.
	              scroller.post(new Radio43578ScrollToPositionTask(this, scroller));
	            }
	          }
	        }
	        else
	        {
	          if (vHeading != null) {
	            vHeading.setVisibility(View.GONE);
	          }
	          if (vLine != null) {
	            vLine.setVisibility(View.GONE);
	          }
	          if (tvContent != null) {
	            tvContent.setVisibility(View.GONE);
	          }
	        }
	      }
	    }
	    else if (id == 3)
	    {
	      AudioItem audioItem = this.gettingTrackInfo;
	      if (audioItem != null)
	      {
	        // Live streams get an ArtworkTask keyed by the stream URI. Other items get a metadata
	        // callback and are read from the app's assets or from their URI.
	        if (audioItem.getSource().isLiveStream())
	        {
	          this.gettingTrackInfo = audioItem;
	          ArtworkTask artworktask = new ArtworkTask(new TrackInfoCallback(this, audioItem));
	          this.infoLoader = artworktask;
	          artworktask.execute(new String[] { audioItem.getUri() });
	        }
	        else
	        {
	          this.gettingTrackInfo = audioItem;
	          MediaMetadataCallback callback = new MediaMetadataCallback(this, audioItem);
	          if (audioItem.isAsset())
	          {
	            AssetInfoTask infotask = new AssetInfoTask(callback);
	            this.infoLoader = infotask;
	            try
	            {
	              String fileName = audioItem.getUri();
	              String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
	              // Joins folder and file when a folder is set. For example, folder "music" and
	              // file "a.mp3" give "music/a.mp3", while a null or empty folder leaves "a.mp3".
	              String assetPath = (folder != null) && (!"".equals(folder)) ? folder + "/" + fileName : fileName;
	              infotask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
	            } catch (IOException e) {
	              e.printStackTrace();

	              // When the asset cannot be opened, the loader and pending item are cleared and
	              // the error task is posted to the handler, so it runs after dialog preparation
	              // finishes.
	              this.infoLoader = null;
	              this.gettingTrackInfo = null;
	              if (this.handler != null) {
	                this.handler.post(new Radio43578TrackInfoErrorTask(this, audioItem));
	              }
	            }
	          }
	          else
	          {
	            RemoteInfoTask infotask = new RemoteInfoTask(callback);
	            this.infoLoader = infotask;
	            infotask.execute(new String[] { audioItem.getUri() });
	          }
	        }
	      }
	      else
	      {
	        // No item to look up: a message task is posted and the failure is reported to
	        // analytics.
	        if (this.handler != null) {
	          this.handler.post(new TrackInfoToastTask(this));
	        }
	        Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
	      }
	    }
	    else if (id == 0) {
	      DialogFactory.prepareDialog(dialog);
	    }
  }

  /**
   * Inflates the options menu. Share is kept only when shareEnabled is set, and refresh only when
   * needRefreshAction is set. The refresh item is remembered for the progress indicator.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater mi = getSupportMenuInflater();
    mi.inflate(com.mivorio.dev315366.app303088.R.menu.radio_list_options_menu, menu);
    if (this.shareEnabled)
    {
      MenuItem itemShare = menu.findItem(com.mivorio.dev315366.app303088.R.id.share);
      if (itemShare != null)
      {
        ShareActionProvider provider = (ShareActionProvider)itemShare.getActionProvider();
        provider.setShareHistoryFileName("share_history.xml");
        Intent shareIntent = buildShareIntent();
        provider.setShareIntent(shareIntent);
      }
    }
    else
    {
      menu.removeItem(com.mivorio.dev315366.app303088.R.id.share);
    }
    ThemeUtils.addCommonMenuItems(mi, menu);
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = menu.findItem(com.mivorio.dev315366.app303088.R.id.refresh);
      // Replays a progress request that showProgress recorded while refreshMenuItem was still
      // null.
      if (this.startProgressWhenReady) {
        showProgress();
      }
    }
    else
    {
      this.refreshMenuItem = null;
      menu.removeItem(com.mivorio.dev315366.app303088.R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Handles menu commands. Anything left unhandled goes to ThemeUtils and then the superclass. The
   * shuffle items change the mode but return false, so they still pass through. The repeat items
   * do the same when there is no playlist, in which case the mode is not changed.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    switch (item.getItemId())
    {
    case com.mivorio.dev315366.app303088.R.id.stop:
      if (this.audioService != null)
      {
        Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

        startService(i);
      }
      handled = true;

      break;
    case com.mivorio.dev315366.app303088.R.id.refresh:
      // The scroll position and player state are saved first, because updateList reads listIndex
      // and listTop back when the expanded playlist is shown.
      savePlaybackState();
      expandPlaylist();
      Analytics.sendEvent("Radio", "Refresh", "Radio43578");
      Analytics.sendCustomEvent("Radio", "Refresh", null);
      handled = true;

      break;
    case com.mivorio.dev315366.app303088.R.id.share:
      startActivity(buildShareIntent());
      handled = true;

      break;
    case com.mivorio.dev315366.app303088.R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      handled = false;

      break;
    case com.mivorio.dev315366.app303088.R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      handled = false;

      break;
    case com.mivorio.dev315366.app303088.R.id.repeat_mode_off:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      else
      {
        handled = false;
      }

      break;
    case com.mivorio.dev315366.app303088.R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      else
      {
        handled = false;
      }

      break;
    case com.mivorio.dev315366.app303088.R.id.repeat_mode_all:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      else
      {
        handled = false;
      }

      break;
    case com.mivorio.dev315366.app303088.R.id.goto_current_track:
      if (this.playlist != null)
      {
        AudioService currentService = this.audioService;
      }
      Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;

      break;
    default:
      handled = false;
    }

    return handled || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
  }

  /**
   * Cancels any running track-info task, clears the pending item and the service reference, and
   * detaches the background drawables so the view no longer refers to the loaded bitmap.
   */
  public void onDestroy()
  {
    LifecycleTracker.trackDestroy(this);

    super.onDestroy();
    AudioService oldAudioService = this.audioService;
    if (this.infoLoader != null)
    {
      this.infoLoader.cancel(true);
      this.infoLoader = null;
    }
    this.gettingTrackInfo = null;


    this.audioService = null;
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Builds the per-row menu only for rows that map to a valid playlist index. Each item's group id
   * is the command code and its item id is the raw adapter position. onContextItemSelected adds
   * listOffset again, so both handlers must keep using the same offset.
   */
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    // The cast relies on the menu coming from the list view registered in onCreate.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

    int listPosition = info.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(listPosition)))
    {
      AudioItem audioItem = this.playlist.getItem(listPosition);
      if (audioItem != null)
      {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(6, info.position, 0, com.mivorio.dev315366.app303088.R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(com.mivorio.dev315366.app303088.R.string.audio_context_menu_title);
      }
      // The ringtone item needs canSetRingtone and isWifiOnly() to be true, which is the case on
      // devices that report a phone radio.
      if ((this.canSetRingtone) && (isWifiOnly())) {
        menu.add(1, info.position, 0, com.mivorio.dev315366.app303088.R.string.audio_context_menu_ringtone);
      }
      if (this.canSetNotificationSound) {
        menu.add(2, info.position, 0, com.mivorio.dev315366.app303088.R.string.audio_context_menu_notification_sound);
      }
      if (this.canSetAlarmSound) {
        menu.add(3, info.position, 0, com.mivorio.dev315366.app303088.R.string.audio_context_menu_alarm_sound);
      }
      if (this.canShare) {
        menu.add(4, info.position, 0, com.mivorio.dev315366.app303088.R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Carries out a context-menu command. The item id is the adapter position, with -1 meaning the
   * item did not come from that menu, and the group id selects the command. Once the id is valid
   * the result is true for every known group, even when a capability flag stops the action.
   */
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled = false;
    int listPosition = item.getItemId();
    if (listPosition != -1)
    {
      handled = true;
      listPosition += this.listOffset;
      switch (item.getGroupId())
      {
      default:
        handled = super.onContextItemSelected(item);

        break;
      case 1:
        if (this.canSetRingtone) {
          setAsSound(listPosition, RingtoneManager.TYPE_RINGTONE);
        }

        break;
      case 2:
        if (this.canSetNotificationSound) {
          setAsSound(listPosition, RingtoneManager.TYPE_NOTIFICATION);
        }

        break;
      case 3:
        if (this.canSetAlarmSound) {
          setAsSound(listPosition, RingtoneManager.TYPE_ALARM);
        }

        break;
      case 4:
        if (this.canShare)
        {
          Intent shareIntent = null;

          if (this.playlist != null)
          {
            AudioItem audioItem = this.playlist.getItem(listPosition);
            if (audioItem != null)
            {
              // Builds the text from the item's title, album, year, artist and, when shown, its
              // URI.
              String sharePrefix = buildNowPlayingText(audioItem);
              if (sharePrefix.length() == 0) {
                sharePrefix = getString(com.mivorio.dev315366.app303088.R.string.listening_to,
                				ThemeUtils.getThemeName(this, this.themeResId));
              }

              shareIntent = new Intent("android.intent.action.SEND");
              shareIntent.setType("text/plain");
              shareIntent.putExtra("android.intent.extra.TEXT", sharePrefix);
            }
            else
            {
              Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                  .show();
            }
          }
          else {
        	  Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }

        break;
      case 14:
        playTrack(listPosition);
        Analytics.sendEvent("Radio", "Play", "Radio43578");

        break;
      case 15:
        playTrack(listPosition);
        Analytics.sendEvent("Radio", "Play", "Radio43578");

        break;
      case 16:
        if (this.audioService != null)
        {
          // Pause (16) and stop (17) act only when this playlist is the service's and the chosen
          // row is its current track. Otherwise the selection does nothing.
          if ((this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(listPosition)))
          {
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            Intent playIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());

            startService(playIntent);
          }
        }
        break;
      case 17:
        if (this.audioService != null)
        {
          if ((this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(listPosition)))
          {
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

            startService(stopIntent);
          }
        }
        break;
      case 12:
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(listPosition);
          // Downloads are offered only for downloadable items that are not live streams. A bound
          // cache service takes the request directly. Otherwise AudioCacheService is started with
          // a DOWNLOAD intent. The last requestDownload argument matches the AUTOPLAY extra of the
          // fallback intent: false here, and true in group 11.
          if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.getSource().isLiveStream())) {
            if (this.cacheService != null)
            {
              this.cacheService.requestDownload(audioItem.getUri(), false, false);
            }
            else
            {
              Intent i = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

              i.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri());
              i.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
              startService(i);
            }
          }
        }
        break;
      case 11:
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(listPosition);
          if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.getSource().isLiveStream())) {
            if (this.cacheService != null)
            {
              this.cacheService.requestDownload(audioItem.getUri(), false, true);
            }
            else
            {
              Intent i = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

              i.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri());
              i.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", true);
              startService(i);
            }
            Analytics.sendEvent("Radio", "Play", "Radio43578");
          }
        }
        break;
      case 13:
        // Cancelling needs a bound cache service. Unlike download and delete, there is no intent
        // fallback.
        if ((this.playlist != null) && (this.cacheService != null))
        {
          AudioItem audioItem = this.playlist.getItem(listPosition);
          if (audioItem != null) {
            this.cacheService.cancelDownload(audioItem.getUri());
          }
        }

        break;
      case 18:
        // Rewind: for the service's current track, playback rewinds and any cached progress is set
        // to 0. For another row only the cached progress is reset, which needs the cache service.
        // The list is redrawn only when something changed.
        boolean updateAdapter = false;
        if ((this.audioService != null) && (this.playlist != null))
        {
          if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(listPosition)))
          {
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            this.audioService.rewind();
            if (this.cacheService != null)
            {
              this.cacheService.setProgress(this.playlist.getItemUri(listPosition), 0);
            }
            updateAdapter = true; } else {
              if (this.cacheService != null)
              {
                this.cacheService.setProgress(this.playlist.getItemUri(listPosition), 0);
                updateAdapter = true;
              }
            }
            if (updateAdapter)
            {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
        break;
      case 19:
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(listPosition);
          if (audioItem != null) {
            if (this.cacheService != null)
            {
              // Delete goes to the bound cache service, or to AudioCacheService through a DELETE
              // intent when none is bound.
              this.cacheService.deleteCached(audioItem.getUri());
            }
            else
            {
              Intent i = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

              i.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri());
              startService(i);
            }
          }
        }

        break;
      case 6:
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(listPosition);
          if (audioItem != null)
          {
            audioItem.getSource().isLiveStream();
            // Records the item and shows the progress dialog. onPrepareDialog for id 3 then starts
            // the fetch.
            this.gettingTrackInfo = audioItem;
            showDialog(3);
          }
        }
      }
    }
    else
    {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * Maps the tapped row to a playlist index by adding listOffset. Negative results are ignored,
   * and any other value starts that track.
   */
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    int trackIndex = this.listOffset + position;
    if (trackIndex >= 0)
    {
      playTrack(trackIndex);
      Analytics.sendEvent("Radio", "Play", "Radio43578");
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Saves list position and player state every time the activity leaves the foreground.
   */
  protected void onPause()
  {
    LifecycleTracker.trackPause(this);

    super.onPause();
    savePlaybackState();
    this.retainingInstance = false;
  }

  /**
   * For expandable playlists, resynchronises with the manager's stored status. EXPANDED triggers a
   * new expansion from resources, and SAVED reloads the stored file if it is at most a day old.
   * Any other status does nothing.
   */
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistIsExpandable)
    {
      LifecycleTracker.trackRestart();

      PlaylistStatus status = Radio43578_PlaylistManager.getStoredStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        refreshPlaylist(86400000L);
      }
    }
  }

  /**
   * Applies list state captured on save or restore once, then drops it so a later resume does not
   * jump back.
   */
  protected void onResume()
  {
    super.onResume();
    if (this.listState != null)
    {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    LifecycleTracker.trackResume(this);
  }

  /**
   * Saves list state, the pending fetch item, dialog flags and strings, menu and progress flags,
   * and status text. Apart from listState, which onRestoreInstanceState reads, the keys must match
   * those onCreate reads.
   */
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Also kept in the field, so a later onResume of this same instance restores the scroll
    // position as well.
    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);

    if (this.gettingTrackInfo != null) {
      outState.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
    }
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

    // Scroll position is stored only while the info dialog's view exists and is showing.
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View scrollView = this.trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.scrollview);
      if (scrollView != null)
      {
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);

    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);

    outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);

    outState.putString("StatusText", this.statusText);
  }

  public Object onRetainNonConfigurationInstance()
  {
    this.retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  protected void onRestoreInstanceState(Bundle state)
  {
    super.onRestoreInstanceState(state);
    this.listState = state.getParcelable("listState");
  }

  /**
   * Binds the audio service unless a bind is already done or pending. Registers each receiver only
   * when its field is null, and onStop nulls them, so every start registers a fresh set. The
   * controls are then brought in line with the service.
   */
  protected void onStart()
  {
    super.onStart();
    LifecycleTracker.trackStart(this);

    ThemeUtils.updateActionBar(getSupportActionBar(), this.themeResId);
    this.playbackSource = PodcastPreferences.getPlaybackMode(this);
    if ((!this.serviceBound) && (!this.bindRequested))
    {
      this.bindRequested = true;
      // PLAYER_TYPE 3 matches the value the play button sends.
      Intent intent = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);

      bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    if (this.audioServiceReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");

      intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");

      intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");

      intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");

      intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");

      // Broadcasts that carry the DEFAULT category, or no category at all, still match this
      // filter.
      intentFilter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Radio43578AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null) {
        registerReceiver(this.audioServiceReceiver, intentFilter);
      }
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter 	intentFilter =
				  new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");

      intentFilter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");

      intentFilter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Radio43578SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null) {
        registerReceiver(this.ringtoneReceiver, intentFilter);
      }
    }
    if (this.playlistManagerReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.broadcast.PLAYLIST_LOADED");

      intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

      intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.broadcast.PLAYLIST_SAVED");

      intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

      intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.broadcast.ERROR");

      intentFilter.addCategory("android.intent.category.DEFAULT");

      this.playlistManagerReceiver = new Radio43578PlaylistManagerReceiver(this);
      if (this.playlistManagerReceiver != null) {
        registerReceiver(this.playlistManagerReceiver, intentFilter);
      }
    }
    updatePlaybackUi();
    Analytics.trackActivityStart(this, "Radio");
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
   * infoTask, unbinds, unregisters the receivers and drops the cached title view and seek bar so
   * they are looked up again after the next start.
   */
  protected void onStop()
  {
    super.onStop();
    if ((this.playlistIsExpandable) && (!Radio43578_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (this.infoTask != null)
    {
      this.infoTask.cancel(true);
      this.infoTask = null;
    }
    // A bind that was requested but not yet connected still holds the connection, so it is
    // released here as well.
    if ((this.serviceBound) || (this.bindRequested))
    {
      unbindService(this.serviceConnection);
      this.serviceBound = false;
      this.bindRequested = false;
    }
    if (this.audioServiceReceiver != null)
    {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }

    if (this.ringtoneReceiver != null)
    {
      unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistManagerReceiver != null)
    {
      unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }
    this.trackTitleView = null;
    this.seekBar = null;

    hideProgress();
    LifecycleTracker.trackStop(this);
    Analytics.trackActivityStop(this);
  }

  protected void onUserLeaveHint()
  {
    AudioService audioService = this.audioService;
  }

  /**
   * True when the service holds the same playlist as this activity, whether or not audio is
   * currently playing.
   */
  final boolean isPlaylistPlaying()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
  }

  /**
   * Writes the first visible row and its top offset to this activity's private preferences, using
   * 0 when the list has no children. When a playlist exists it also writes the player state name
   * and current index. commit writes synchronously, so the values are on disk before the call
   * returns.
   */
  private void savePlaybackState()
  {
    int listIndex = getListView().getFirstVisiblePosition();
    View hFirstView = getListView().getChildAt(0);
    int hFirstViewTop = hFirstView == null ? 0 : hFirstView.getTop();
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", listIndex);

        editor.putInt("listTop", hFirstViewTop);

        if (this.playlist != null)
        {
          editor.putString("playerState", this.playlist.getPlayerState().name());

          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * Builds the "listening to" line for an item. For title "Song", album "A", year "1999" and
   * artist "B" the inner text is "Song (A, 1999, B)". With only year and artist it is "Song (1999,
   * B)". With no title it falls back to the URI. When the item shows its URI, the URI is appended
   * after a space. A null item yields the format applied to "".
   */
  private String buildNowPlayingText(AudioItem audioItem)
  {
    String nowPlaying = "";
    if (audioItem != null)
    {
      nowPlaying = audioItem.getTitle();
      if ((nowPlaying != null) && (nowPlaying.length() > 0))
      {
        String album = audioItem.getAlbum();
        String year = audioItem.getYear();
        String artist = audioItem.getArtist();
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        if ((hasAlbum) || (hasYear) || (hasArtist))
        {
          nowPlaying = nowPlaying + " (";
          String sep = "";
          if (hasAlbum)
          {
            nowPlaying = nowPlaying + album;
            sep = ", ";
            if (hasYear)
            {
              nowPlaying = nowPlaying + ", " + year;
              sep = ", ";
            }
            if (hasArtist) {
              nowPlaying = nowPlaying + sep + artist;
            }
          }
          else if (hasYear)
          {
            nowPlaying = nowPlaying + year;
            sep = ", ";
            if (hasArtist) {
              nowPlaying = nowPlaying + sep + artist;
            }
          }
          else if (hasArtist)
          {
            nowPlaying = nowPlaying + artist;
          }
          nowPlaying = nowPlaying + ")";
        }
        if (audioItem.showsUri())
        {
          String episodeTitle = audioItem.getUri();
          if (nowPlaying.length() > 0) {
            nowPlaying = nowPlaying + " ";
          }
          nowPlaying = nowPlaying + episodeTitle;
        }
      }
      else
      {
        nowPlaying = audioItem.getUri();
        if ((nowPlaying == null) || (nowPlaying.length() <= 0)) {
          nowPlaying = "";
        } else {
          nowPlaying = audioItem.getUri();
        }

      }

    }

    return getString(com.mivorio.dev315366.app303088.R.string.listening_to, new Object[] { nowPlaying });
  }

  /**
   * Also stores the text in statusText, so onSaveInstanceState can bring it back after recreation.
   */
  private void setTrackTitle(String title)
  {
    this.statusText = title;
    if (this.trackTitleView == null) {
      this.trackTitleView = ((TextView)findViewById(com.mivorio.dev315366.app303088.R.id.track_title));
    }
    if (this.trackTitleView != null) {
      this.trackTitleView.setText(title);
    }
  }

  private void setCurrentTime(String msg)
  {
    if (this.currentTimeView == null)
    {
      this.currentTimeView = ((TextView)findViewById(com.mivorio.dev315366.app303088.R.id.time_current));
    }

    if (this.currentTimeView != null) {
      this.currentTimeView.setText(msg);
    }
  }

  /**
   * Uses the local playlist's mode first, then the service's, and finally SEQUENTIAL.
   */
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode playlistMode = null;
    if (playlistMode == null) {
      if (this.playlist != null)
        playlistMode = this.playlist.getPlaylistMode();
      else if (this.audioService != null)
        playlistMode = this.audioService.getPlaylistMode();
      else {
        playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }
    return playlistMode;
  }

  /**
   * Applies the mode to the local playlist and to the service's playlist, which may be a separate
   * object. It stores the mode name under PLAYLIST_MODE in the shared AudioActivity preferences.
   * Callers passing a null message, like the menu items, get no toast.
   */
  private void setPlaylistMode(PlaylistMode playlistMode, String msg)
  {
    if (this.playlist != null) {
      this.playlist.setPlaylistMode(playlistMode);
    }
    Playlist audioPlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
    if (audioPlaylist != null) {
      audioPlaylist.setPlaylistMode(playlistMode);
    }
    SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", Context.MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        editor.commit();
      }
    }

    if ((msg != null) && (msg.length() > 0)) {
      showToast(msg);
    }
  }

  /**
   * Mirrors setPlaylistMode for repeat. It sets the mode on the service and the local playlist,
   * stores REPEAT_MODE in the same preferences file, and shows a toast only for a non-empty
   * message.
   */
  private void setRepeatMode(RepeatMode repeatMode, String msg)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(repeatMode);
    }

    if (this.playlist != null) {
      this.playlist.setRepeatMode(repeatMode);
    }

    SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", Context.MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if ((msg != null) && (msg.length() > 0)) {
      showToast(msg);
    }
  }

  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null)
      {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }

  /**
   * The intent carries only the file name, so the playlist itself is handed to the manager through
   * setCurrentPlaylist before the service is started.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.action.SAVE", null, this, Radio43578_PlaylistManager.class);

    intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43578_playlist.json");

    Radio43578_PlaylistManager.setCurrentPlaylist(this.playlist);

    startService(intent);
  }

  /**
   * Asks the manager to load the stored playlist file, passing the age limit through unchanged.
   * onCreate passes a day or 0, and onRestart a day.
   */
  private void refreshPlaylist(long allowableAgeMilliseconds)
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.action.LOAD", null, this, Radio43578_PlaylistManager.class);

    intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43578_playlist.json");

    intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", allowableAgeMilliseconds);

    startService(intent);
  }

  /**
   * Registers a playlist with the same id, source, mode, repeat and owner as the fixed one but no
   * tracks. It then passes the four resource array ids so the manager can fill it, asks for a save
   * afterwards and shows progress. If the builder returns null, the user is told and the list is
   * redrawn with the current playlist.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43578_PlaylistManager.class);

    Playlist incomplete = new PlaylistBuilder(this).setId("Radio43578/radio_playlist_303088_315366_43578").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

    if (incomplete != null)
    {
      Radio43578_PlaylistManager.setCurrentPlaylist(incomplete);

      intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev315366.app303088.R.array.Radio43578_track_files);

      intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev315366.app303088.R.array.Radio43578_track_titles);

      intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev315366.app303088.R.array.Radio43578_track_descriptions);

      intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev315366.app303088.R.array.Radio43578_track_types);

      intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43578_playlist.json");

      intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(intent);

      showProgress();
    }
    else
    {
      Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

      updateList(getListView());
    }
  }

  /**
   * Creates the adapter the first time and otherwise points the existing one at the current
   * playlist. It then restores the saved scroll position, which defaults to the top. A refresh
   * that is pending stays pending until the service is connected.
   */
  private void updateList(ListView list)
  {
    if (list != null)
    {
      if (getListAdapter() == null)
      {
        PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, com.mivorio.dev315366.app303088.R.layout.audio_list_row_radio43578);

        setListAdapter(adapter);
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(this.playlist);
        }
      }
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null)
      {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      if ((this.refreshPending) && (this.playlist != null) && (this.audioService != null))
      {
        boolean isCurrentList = this.playlist.isSamePlaylist(this.audioService.getPlaylist());

        // Auto-starts only when nothing is playing or the service is busy with a different
        // playlist, so an ongoing track of this playlist is not restarted.
        if ((this.audioService.isIdle()) || ((this.audioService.isActive()) && (!isCurrentList)))
        {
          playTrack(0);
        }

        this.refreshPending = false;
      }
    }
  }

  /**
   * Shows pause only when startPlaying is true and the service holds this playlist, and shows play
   * in every other case. For example, while the service plays another list, play stays visible.
   */
  private void updatePlayPauseButtons(boolean startPlaying)
  {
    boolean normalPlayPause = (startPlaying) && (isPlaylistPlaying());
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(com.mivorio.dev315366.app303088.R.id.play));
    }
    if (this.playButton != null) {
      if (normalPlayPause) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(com.mivorio.dev315366.app303088.R.id.pause));
    }
    if (this.pauseButton != null)
      if (normalPlayPause) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
  }

  /**
   * Updates title, seek bar and elapsed time only while the service holds this playlist. An
   * inactive service shows "0:00", and a position of -1 is shown as "0:00" too. While playing,
   * progressUpdater is posted to run one second later.
   */
  final void updatePlaybackUi()
  {
    if ((this.audioService != null) && (isPlaylistPlaying()))
    {
      if (this.audioService.isActive())
      {
        if (this.trackTitleView == null) {
          setTrackTitle(this.audioService.getNowPlayingText());
        }
        if (this.seekBar == null) this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) this.seekBar.setMax(this.audioService.getDuration());
        int seekPos = this.audioService.getPosition();
        if (seekPos != -1) {
          setCurrentTime(TimeFormatter.format(seekPos));
        }
        else
        {
          setCurrentTime("0:00");
        }
        if ((this.audioService.isPlaying()) && (this.currentTimeView != null))
        {
          this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
        }
      }
      else
      {
        setCurrentTime("0:00");
      }

      updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  // True unless the device reports that it has no phone radio.
  private boolean isWifiOnly()
  {
    TelephonyManager tm = (TelephonyManager)getSystemService("phone");

    return (tm == null) || (tm.getPhoneType() != 0);
  }

  /**
   * Accepts only the ringtone, notification and alarm types, and any other value throws
   * IllegalArgumentException. The name fills the error messages in setAsSound.
   */
  private String getSoundTypeName(int type)
  {
    String name = "";
    switch (type)
    {
    case RingtoneManager.TYPE_RINGTONE/*1*/:
      name = getString(com.mivorio.dev315366.app303088.R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION/*2*/:
      name = getString(com.mivorio.dev315366.app303088.R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM/*4*/:
      name = getString(com.mivorio.dev315366.app303088.R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    return name;
  }

  /**
   * Checks in order: external storage mounted, playlist present, valid index, not a live stream. A
   * ringtone is then allowed only when isWifiOnly() is true, while notification and alarm sounds
   * always proceed. The work goes to SetRingtoneService with the item, folder and type, and its
   * result broadcasts reach ringtoneReceiver.
   */
  private void setAsSound(int position, int type)
  {
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      if (this.playlist != null)
      {
        AudioItem audioItem = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;

        if (audioItem != null)
        {
          if (audioItem.getSource().isLiveStream())
          {
            Toast.makeText(this,
            		getString(com.mivorio.dev315366.app303088.R.string.unable_to_set_live_stream,
                new Object[] { getSoundTypeName(type) }),
                Toast.LENGTH_LONG).show();
          }
          else if ((isWifiOnly()) || (type != RingtoneManager.TYPE_RINGTONE))
          {
            Intent intent = new Intent(this, SetRingtoneService.class);

            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", audioItem);

            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());

            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", type);

            startService(intent);
          }
          else
          {
            Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                .show();
          }
        }
        else Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
            .show();

      }
      else
      {
        Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Toast.makeText(this,
    		  getString(com.mivorio.dev315366.app303088.R.string.unable_to_set_no_external_storage, new Object[] {
          getSoundTypeName(type) }), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Picks share text in order of preference. First comes the active service's now-playing text,
   * unless empty or equal to the "no track" string, followed by the current item's URI when it
   * shows one. Next comes the local current item. The last fallback is the theme name.
   */
  private Intent buildShareIntent()
  {
    String sharePrefix = "";
    if ((this.audioService != null) && (this.audioService.isActive()))
    {
      String title = this.audioService.getNowPlayingText();

      if ((title != null) && (title.length() > 0) && (!title.equals(getString(com.mivorio.dev315366.app303088.R.string.no_track))))
      {
        sharePrefix = getString(com.mivorio.dev315366.app303088.R.string.listening_to, new Object[] { title });
      }
      AudioItem audioItem = this.audioService.getCurrentItem();
      if ((audioItem != null) && (audioItem.showsUri()))
      {
        String episodeTitle = audioItem.getUri();
        if (sharePrefix.length() > 0) {
          sharePrefix = sharePrefix + " ";
        }
        sharePrefix = sharePrefix + episodeTitle;
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
      sharePrefix = buildNowPlayingText(this.playlist.getCurrentItem());
    }
    if (sharePrefix.length() == 0) {
      sharePrefix = getString(com.mivorio.dev315366.app303088.R.string.listening_to, new Object[] { ThemeUtils.getThemeName(this, this.themeResId) });
    }

    Intent shareIntent = new Intent("android.intent.action.SEND");
    shareIntent.setType("text/plain");
    shareIntent.putExtra("android.intent.extra.TEXT", sharePrefix);
    return shareIntent;
  }

  /**
   * Shows the spinner in the refresh item when it exists. Otherwise it records the request so
   * onCreateOptionsMenu can show it later.
   */
  private void showProgress()
  {
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(com.mivorio.dev315366.app303088.R.layout.actionbar_indeterminate_progress);
      this.startProgressWhenReady = false;
    }
    else
    {
      this.startProgressWhenReady = true;
    }
  }

  /**
   * Clears both the spinner and any request still waiting for the menu.
   */
  final void hideProgress()
  {
    if (this.refreshMenuItem != null) {
      this.refreshMenuItem.setActionView(null);
    }
    this.startProgressWhenReady = false;
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onBackPressed()
  {
    LifecycleTracker.trackBackPressed(this);

    super.onBackPressed();
  }

  static String formatTime(int position)
  {
    return TimeFormatter.format(position);
  }

  static void updateListOf(Radio43578 radio, ListView list)
  {
    radio.updateList(list);
  }

  static boolean showsPlaybackStarted()
  {
    return false;
  }

  /**
   * True only when a cache service is bound, the URI is non-empty and a file exists at the path
   * the cache service gives for that URI.
   */
  static boolean isCached(Radio43578 radio, String uri)
  {
    return (radio.cacheService != null) && (uri != null) && (uri.length() > 0) && (new File(radio.cacheService.getFilePath(uri)).exists());
  }

  // Hands a newly loaded playlist to the service, keeping the service's current track and state.
  static void syncServicePlaylist(Radio43578 radio, Playlist newPlaylist)
  {
    if ((radio.audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.checkState();
        // If the service's playlist is the activity's own object, only the player state is copied
        // below. A different playlist with another identity leaves the service untouched.
        if (!servicePlaylist.isIdenticalTo(radio.playlist))
        {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          int currentIndex = servicePlaylist.getCurrentIndex();
          // Keeps the service's index when it still points at the item being played. Otherwise the
          // item is looked up in the new playlist, first as an object and then by URI. For
          // example, an index of 3 whose item no longer matches leads to a search, and a miss
          // leaves the new playlist's index unchanged.
          if ((currentIndex == -1) || (!AudioItem.isSame(servicePlaylist.getItem(currentIndex), radio.audioService.getCurrentItem())))
          {
            AudioItem audioItem = radio.audioService.getCurrentItem();
            if (audioItem != null)
            {
              currentIndex = newPlaylist.indexOf(audioItem);
              if (currentIndex == -1) {
                currentIndex = newPlaylist.indexOfUri(audioItem.getUri());
              }
            }
            else
            {
              currentIndex = -1;
            }
          }
          if (newPlaylist.isValidIndex(currentIndex)) {
            newPlaylist.setCurrentIndex(currentIndex);
          }
        }
        newPlaylist.setPlayerState(radio.audioService.getState());
      }
      radio.audioService.setPlaylist(newPlaylist);
      radio.audioService.refreshPlaylist();
    }
  }

  static void setPlayPauseButtons(Radio43578 radio, boolean playing)
  {
    radio.updatePlayPauseButtons(playing);
  }

  static boolean showsPosition()
  {
    return true;
  }

  static boolean showsNowPlayingText()
  {
    return true;
  }

  static AudioItem clearGettingTrackInfo(Radio43578 radio)
  {
    radio.gettingTrackInfo = null;
    return null;
  }

  static boolean usesAudioCache()
  {
    return false;
  }

  static int resetTrackInfoScrollY(Radio43578 radio)
  {
    radio.trackInfoScrollY = 0;
    return 0;
  }

  static RepeatMode getDefaultRepeatMode()
  {
    return RepeatMode.OFF;
  }

  static TrackInfoTask clearInfoLoader(Radio43578 radio)
  {
    radio.infoLoader = null;
    return null;
  }

  static void showTrackTitle(Radio43578 radio, String title)
  {
    radio.setTrackTitle(title);
  }

  static void showCurrentTime(Radio43578 radio, String time)
  {
    radio.setCurrentTime(time);
  }

  // Stops the ticker and leaves the elapsed time visible.
  static void stopProgressTicker(Radio43578 radio)
  {
    // Requires both the ticker and the time view. If either is missing, nothing happens.
    if ((radio.progressTicker != null) && (radio.currentTimeView != null))
    {
      radio.progressTicker.stop();
      radio.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sets the seek bar, looking it up if needed, and the elapsed time back to zero.
   */
  static void resetSeekBar(Radio43578 radio)
  {
    if (radio.seekBar == null) {
      radio.seekBar = ((SeekBar)radio.findViewById(com.mivorio.dev315366.app303088.R.id.seekbar));
    }
    if (radio.seekBar != null) {
      radio.seekBar.setProgress(0);
    }
    radio.setCurrentTime("0:00");
  }

  static void startProgressTicker(Radio43578 radio)
  {
    if (radio.progressTicker != null) {
      radio.progressTicker.start();
    }
  }

  static void playFirstTrack(Radio43578 radio)
  {
    radio.playTrack(0);
  }

  static boolean clearRefreshPending(Radio43578 radio)
  {
    radio.refreshPending = false;
    return false;
  }

  static PlaylistLoader clearInfoListener(Radio43578 radio)
  {
    radio.infoListener = null;
    return null;
  }
}
