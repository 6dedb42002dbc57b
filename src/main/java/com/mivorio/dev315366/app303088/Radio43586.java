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

public class Radio43586 extends SherlockListActivity
  implements View.OnClickListener
{
  private Radio43586$PlaylistManagerReceiver playlistManagerReceiver;
  private Radio43586CacheRefreshTask loadTask;
  private View trackInfoView;

  /**
   * Builds the "listening to" text for one item. With a title, any present artist, album and year
   * go in parentheses, separated by commas: title "Blue", artist "Ann", year "1999" gives "Blue
   * (Ann, 1999)". An item with a subtitle gets its URL appended after a space. Without a title,
   * the URL alone is used. A null item, or one with neither title nor URL, formats an empty
   * string.
   */
  private String formatTrackLabel(AudioItem paramAudioItem)
  {
    String str;
    if (paramAudioItem != null)
    {
      str = paramAudioItem.getTitle();
      if ((str != null) && (str.length() > 0))
      {
        String artist = paramAudioItem.getArtist();
        String album = paramAudioItem.getAlbum();
        String year = paramAudioItem.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          String details = str + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum)
              details = details + ", " + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (hasAlbum)
          {
            details = details + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (hasYear)
          {
            details = details + year;
          }
          str = details + ")";
        }
        if (paramAudioItem.showsUri())
        {
          if (str.length() > 0)
            str = str + " ";
          str = str + paramAudioItem.getUri();
        }
      }
      else
      {
        String url = paramAudioItem.getUri();
        if ((url != null) && (url.length() > 0))
          str = paramAudioItem.getUri();
        else
          str = "";
      }
    }
    else
    {
      str = "";
    }
    return getString(R.string.listening_to, new Object[] { str });
  }

  /**
   * Starts playback of the entry at the given index through the service. The local cursor is moved
   * first, but nothing is played if the adapter has no item there or the service is not bound.
   */
  void playTrack(int paramInt)
  {
    if (this.playlist != null)
      this.playlist.setCurrentIndex(paramInt);
    if ((AudioItem)getListAdapter().getItem(paramInt) != null)
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.refreshPlaylist();
        this.audioService.setAutoPlay(false);
        Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        localIntent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", paramInt);
        startService(localIntent);
        // Clearing the cached title view makes updateNowPlayingUi look the view up again and
        // refill it from the service's track title. With a cached view, that method leaves the
        // title alone.
        this.trackTitleView = null;
        // When not yet bound, this binds with BIND_AUTO_CREATE (1) and sets serviceBinding so
        // onStart does not bind a second time. The UI is refreshed here only when the service is
        // already connected.
        if (!this.serviceConnected)
        {
          this.serviceBinding = true;
          bindService(localIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
          updateNowPlayingUi();
        }
      }
  }

  /**
   * paramInt1 is a playlist index and paramInt2 is a RingtoneManager type: 1 ringtone, 2
   * notification, 4 alarm. External storage must be mounted and the item must not be live.
   * SetRingtoneService does the work.
   */
  private void setAsRingtone(int paramInt1, int paramInt2)
  {
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      if (this.playlist != null)
      {
        AudioItem localAudioItem = null;
        if (this.playlist.isValidIndex(paramInt1))
          localAudioItem = this.playlist.getItem(paramInt1);
        if (localAudioItem != null)
        {
          if (localAudioItem.getSource().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(paramInt2) }), Toast.LENGTH_LONG).show();
          }
          else if (hasCellularPhone())
          {
            Intent localIntent = new Intent(this, SetRingtoneService.class);
            localIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", localAudioItem);
            localIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            localIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", paramInt2);
            startService(localIntent);
          }
          else if (paramInt2 == RingtoneManager.TYPE_RINGTONE)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent localIntent = new Intent(this, SetRingtoneService.class);
            localIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", localAudioItem);
            localIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            localIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", paramInt2);
            startService(localIntent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(paramInt2) }), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager service to load the saved JSON playlist, passing paramLong as the
   * maximum age in milliseconds. The receiver registered in onStart handles the LOADED and
   * NOT_LOADED broadcasts.
   */
  private void loadPlaylist(long paramLong)
  {
    Intent localIntent = new Intent("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.action.LOAD", null, this, Radio43586_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43586_playlist.json");
    localIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
    startService(localIntent);
  }

  /**
   * Creates the adapter on the first call and afterwards only swaps its playlist, so the list
   * keeps one adapter across reloads. The scroll position comes from the values savePlaybackState
   * wrote.
   */
  void refreshList(ListView paramListView)
  {
    if (paramListView != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio43586));
      }
      else
      {
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)getListAdapter();
        if (localPlaylistAdapter != null)
          localPlaylistAdapter.setPlaylist(this.playlist);
      }
      SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
      if (localSharedPreferences != null)
      {
        int i = localSharedPreferences.getInt("listIndex", 0);
        int j = localSharedPreferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(i, j);
      }
      // One-time sync. It starts track 0 when the service is inactive, or when the active service
      // holds a playlist that is not this one. The flag is cleared afterwards so later refreshes do not
      // restart playback.
      if ((this.initialSyncPending) && (this.playlist != null) && (this.audioService != null))
      {
        boolean bool = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        if ((!this.audioService.isActive()) || ((this.audioService.isActive()) && (!bool)))
          playTrack(0);
        this.initialSyncPending = false;
      }
    }
  }

  // Carries the playing position of the service's playlist over to a newly loaded playlist.
  void syncPlaylistWithService(Playlist paramPlaylist)
  {
    if ((this.audioService != null) && (paramPlaylist != null))
    {
      Playlist localPlaylist = this.audioService.getPlaylist();
      if (localPlaylist != null)
      {
        Playlist.checkState();
        // If the service holds the activity's own playlist object, only the player state is
        // copied. Otherwise the service playlist must contain the new one, or the method returns
        // without handing it to the service.
        if (!localPlaylist.isIdenticalTo(this.playlist))
        {
          if (!localPlaylist.isSamePlaylist(paramPlaylist))
            return;
          int i = localPlaylist.getCurrentIndex();
          // The service's stored index is used only if it still points at the item the service is
          // playing. Otherwise the item is looked up in the new playlist, first as an item and
          // then by URL, giving -1 if absent.
          if ((i == -1) || (!AudioItem.isSame(localPlaylist.getItem(i), this.audioService.getCurrentItem())))
          {
            AudioItem localAudioItem = this.audioService.getCurrentItem();
            if (localAudioItem != null)
            {
              i = paramPlaylist.indexOf(localAudioItem);
              if (i == -1)
                i = paramPlaylist.indexOfUri(localAudioItem.getUri());
            }
            else
            {
              i = -1;
            }
          }
          // An index that is not valid in the new playlist leaves that playlist's current index
          // unchanged.
          if (paramPlaylist.isValidIndex(i))
            paramPlaylist.setCurrentIndex(i);
        }
        paramPlaylist.setPlayerState(this.audioService.getState());
      }
      // This is also reached when the service has no playlist; the new one is then handed over
      // unchanged.
      this.audioService.setPlaylist(paramPlaylist);
      this.audioService.refreshPlaylist();
    }
  }

  /**
   * True only with a bound cache service, a non-empty URL, and an existing file at that URL's
   * cache path.
   */
  boolean isCachedFile(String paramString)
  {
    return (this.audioCacheService != null) && (paramString != null) && (paramString.length() > 0) && (new File(this.audioCacheService.getFilePath(paramString)).exists());
  }

  /**
   * Applies the mode to both the local playlist and the service's playlist. It is stored under
   * PLAYLIST_MODE in the shared "AudioActivity" preferences file, not this activity's own
   * preferences. A null or empty message shows no toast.
   */
  private void setPlaylistMode(PlaylistMode paramPlaylistMode, String message)
  {
    if (this.playlist != null)
      this.playlist.setPlaylistMode(paramPlaylistMode);
    Playlist localPlaylist = null;
    if (this.audioService != null)
      localPlaylist = this.audioService.getPlaylist();
    if (localPlaylist != null)
      localPlaylist.setPlaylistMode(paramPlaylistMode);
    SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("PLAYLIST_MODE", paramPlaylistMode.name());
        localEditor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Same pattern for the repeat mode, which is stored under REPEAT_MODE in the same preferences
   * file.
   */
  private void setRepeatMode(RepeatMode paramRepeatMode, String message)
  {
    if (this.audioService != null)
      this.audioService.setRepeatMode(paramRepeatMode);
    if (this.playlist != null)
      this.playlist.setRepeatMode(paramRepeatMode);
    SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
        localEditor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * One Toast is reused, so a new message replaces the one on screen instead of queuing behind it.
   * Null or empty text is ignored.
   */
  private void showToast(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0))
    {
      if (this.statusToast == null)
        this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (this.statusToast != null)
      {
        this.statusToast.setText(paramString);
        this.statusToast.show();
      }
    }
  }

  /**
   * Exactly one of play and pause is visible. Pause shows only when the caller reports playing and
   * the service is playing this activity's playlist. Views are looked up lazily and stay null if
   * the layout lacks them.
   */
  void updatePlayPauseButtons(boolean paramBoolean)
  {
    int i;
    if ((paramBoolean) && (isPlayingThisPlaylist()))
      i = 1;
    else
      i = 0;
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
    {
      if (i != 0)
        this.playButton.setVisibility(View.GONE);
      else
        this.playButton.setVisibility(View.VISIBLE);
    }
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
    {
      if (i != 0)
        this.pauseButton.setVisibility(View.VISIBLE);
      else
        this.pauseButton.setVisibility(View.GONE);
    }
  }

  void setTimeText(String paramString)
  {
    if (this.currentTimeView == null)
      this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    if (this.currentTimeView != null)
      this.currentTimeView.setText(paramString);
  }

  /**
   * The text is also kept in statusText, which is saved across recreation even when the view is
   * missing.
   */
  void setTrackTitle(String paramString)
  {
    this.statusText = paramString;
    if (this.trackTitleView == null)
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    if (this.trackTitleView != null)
      this.trackTitleView.setText(paramString);
  }

  /**
   * Maps a RingtoneManager type to its display name. Any value other than 1, 2 or 4 throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(int paramInt)
  {
    switch (paramInt)
    {
    default:
      throw new IllegalArgumentException("Invalid type: " + paramInt);
    case RingtoneManager.TYPE_RINGTONE:
      return getString(R.string.ringtone);
    case RingtoneManager.TYPE_NOTIFICATION:
      return getString(R.string.notification_sound);
    case RingtoneManager.TYPE_ALARM:
    }
    return getString(R.string.alarm_sound);
  }

  /**
   * Does nothing until currentTimeView has been looked up, for example by setTimeText.
   */
  void startProgressTicker()
  {
    if ((this.progressTicker != null) && (this.currentTimeView != null))
    {
      this.progressTicker.start();
      this.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  void stopProgressTicker()
  {
    if (this.progressTicker != null)
      this.progressTicker.stop();
    if (this.currentTimeView != null)
      this.currentTimeView.setVisibility(View.VISIBLE);
  }

  void resetSeekBar()
  {
    if (this.seekBar == null)
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
      this.seekBar.setProgress(0);
    setTimeText("0:00");
  }

  /**
   * The newly built playlist goes into the manager's static current-playlist slot before the
   * EXPAND intent is sent. The intent asks for the result to be saved to the same JSON file that
   * loadPlaylist reads.
   */
  final void expandPlaylist()
  {
    Intent localIntent = new Intent("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43586_PlaylistManager.class);
    Playlist localPlaylist = new PlaylistBuilder(this).setId("Radio43586/radio_playlist_303088_315366_43586").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
    if (localPlaylist != null)
    {
      Radio43586_PlaylistManager.setCurrentPlaylist(localPlaylist);
      localIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43586_track_files);
      localIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43586_track_titles);
      localIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43586_track_descriptions);
      localIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43586_track_types);
      localIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43586_playlist.json");
      localIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(localIntent);
      showRefreshProgress();
      return;
    }
    // If the build fails, the user is told and the current list is redrawn; no spinner is shown.
    Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    refreshList(getListView());
  }

  // The mode of the shown playlist, else of the service, else sequential.
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode localPlaylistMode = null;
    if (localPlaylistMode == null)
    {
      if (this.playlist != null)
        localPlaylistMode = this.playlist.getPlaylistMode();
      else if (this.audioService != null)
        localPlaylistMode = this.audioService.getPlaylistMode();
      else
        localPlaylistMode = PlaylistMode.SEQUENTIAL;
    }
    return localPlaylistMode;
  }

  /**
   * Stores the first visible row and its pixel offset from the top (0 when no row is shown).
   * refreshList restores both with setSelectionFromTop.
   */
  private void savePlaybackState()
  {
    int i = getListView().getFirstVisiblePosition();
    View localView = getListView().getChildAt(0);
    int j = 0;
    if (localView != null)
      j = localView.getTop();
    SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putInt("listIndex", i);
        localEditor.putInt("listTop", j);
        if (this.playlist != null)
        {
          localEditor.putString("playerState", this.playlist.getPlayerState().name());
          localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        localEditor.commit();
      }
    }
  }

  /**
   * Most UI updates and receiver callbacks depend on this, so a service busy with another playlist
   * does not drive this screen.
   */
  final boolean isPlayingThisPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
  }

  /**
   * PHONE_TYPE_NONE is 0, so devices without telephony report false. A missing TelephonyManager is
   * counted as a phone.
   */
  private boolean hasCellularPhone()
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != 0);
  }

  /**
   * The text comes from the first available source: the service's current title (skipping the
   * no_track placeholder) plus the URL for items with a subtitle; otherwise the local playlist's
   * current item; otherwise "listening to" with the theme name.
   */
  private Intent createShareIntent()
  {
    String text = "";
    if ((this.audioService != null) && (this.audioService.isActive()))
    {
      String title = this.audioService.getNowPlayingText();
      if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
        text = getString(R.string.listening_to, new Object[] { title });
      AudioItem localAudioItem = this.audioService.getCurrentItem();
      if ((localAudioItem != null) && (localAudioItem.showsUri()))
      {
        if (text.length() > 0)
          text = text + " ";
        text = text + localAudioItem.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
    {
      text = formatTrackLabel(this.playlist.getCurrentItem());
    }
    if (text.length() == 0)
      text = getString(R.string.listening_to, new Object[] { ThemeUtils.getThemeName(this, this.themeId) });
    Intent localIntent = new Intent("android.intent.action.SEND");
    localIntent.setType("text/plain");
    localIntent.putExtra("android.intent.extra.TEXT", text);
    return localIntent;
  }

  /**
   * If the menu does not exist yet, only refreshInProgress is set, and onCreateOptionsMenu shows
   * the spinner later. Once the spinner is shown, the flag is cleared.
   */
  private void showRefreshProgress()
  {
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.refreshInProgress = false;
    }
    else
    {
      this.refreshInProgress = true;
    }
  }

  final void hideRefreshProgress()
  {
    if (this.refreshMenuItem != null)
      this.refreshMenuItem.setActionView(null);
    this.refreshInProgress = false;
  }

  /**
   * Acts only when the service plays this playlist. The title is set only if the title view has
   * not been looked up yet. A position of -1 shows 0:00. While playing, positionUpdater is posted
   * on the time view 1000 ms later.
   */
  final void updateNowPlayingUi()
  {
    if ((this.audioService != null) && (isPlayingThisPlaylist()))
    {
      if (this.audioService.isActive())
      {
        if (this.trackTitleView == null)
          setTrackTitle(this.audioService.getNowPlayingText());
        if (this.seekBar == null) this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) this.seekBar.setMax(this.audioService.getDuration());
        int seekPosition = this.audioService.getPosition();
        if (seekPosition != -1)
          setTimeText(TimeFormatter.format(seekPosition));
        else
          setTimeText("0:00");
        if ((this.audioService.isPlaying()) && (this.currentTimeView != null))
          this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
      }
      else
      {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  /**
   * Puts the current playlist in the manager's static slot and asks the manager to write the JSON
   * file.
   */
  final void savePlaylist()
  {
    Intent localIntent = new Intent("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.action.SAVE", null, this, Radio43586_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43586_playlist.json");
    Radio43586_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(localIntent);
  }

  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }

  public void onBackPressed()
  {
    LifecycleTracker.trackBackPressed(this);
    super.onBackPressed();
  }

  public void onClick(View paramView)
  {
    if (paramView != null)
    {
      int id = paramView.getId();
      if (id == R.id.play)
      {
        if (this.audioService != null)
        {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refreshPlaylist();
          Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          // Without a playlist, index 0 is requested.
          localIntent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          localIntent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
          startService(localIntent);
          Analytics.sendEvent("Radio", "Play", "Radio43586");
        }
      }
      else {
        if (id == R.id.pause)
        {
          if (this.audioService != null)
          {
            Intent localIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
            startService(localIntent);
          }
          return;
        }
        if (id == R.id.stop)
        {
          if (this.audioService != null)
          {
            Intent localIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            startService(localIntent);
          }
          return;
        }
        // When the service is on this playlist, it moves to the other track. Otherwise only the
        // local cursor moves and the list is redrawn, without playback.
        if (id == R.id.prev)
        {
          if (isPlayingThisPlaylist())
          {
            Intent localIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
            startService(localIntent);
          }
          else if (this.playlist != null)
          {
            this.playlist.previous();
            BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
            if (localBaseAdapter != null)
              localBaseAdapter.notifyDataSetChanged();
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        else if (id == R.id.next)
        {
          if (isPlayingThisPlaylist())
          {
            Intent localIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
            startService(localIntent);
          }
          else if (this.playlist != null)
          {
            this.playlist.next(AdvanceMode.MANUAL);
            BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
            if (localBaseAdapter != null)
              localBaseAdapter.notifyDataSetChanged();
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        else if (id == R.id.indicator_shuffle_box)
        {
          if ((this.playlist == null) || (this.playlist.getPlaylistMode() == PlaylistMode.SEQUENTIAL))
            setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
          else
            setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        }
        else if (id == R.id.indicator_repeat_box)
        {
          RepeatMode localRepeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
          switch (localRepeatMode)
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
  }

  /**
   * Menu item ids are list positions, and adding playlistOffset turns them into playlist indices.
   * Group ids pick the action; groups 1 to 3 map to RingtoneManager types 1, 2 and 4. Every
   * handled group returns true, even when its precondition fails.
   */
  public boolean onContextItemSelected(android.view.MenuItem paramMenuItem)
  {
    int i = paramMenuItem.getItemId();
    if (i != -1)
    {
      i += this.playlistOffset;
      switch (paramMenuItem.getGroupId())
      {
      default:
        return super.onContextItemSelected(paramMenuItem);
      case 1:
        if (this.ringtoneAllowed)
          setAsRingtone(i, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        if (this.notificationAllowed)
          setAsRingtone(i, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        if (this.alarmAllowed)
          setAsRingtone(i, RingtoneManager.TYPE_ALARM);
        break;
      case 4:
        if (this.shareAllowed)
        {
          Intent localShareIntent = null;
          if (this.playlist != null)
          {
            AudioItem localAudioItem2 = this.playlist.getItem(i);
            if (localAudioItem2 != null)
            {
              String str = formatTrackLabel(localAudioItem2);
              if (str.length() == 0)
                str = getString(R.string.listening_to, new Object[] { ThemeUtils.getThemeName(this, this.themeId) });
              localShareIntent = new Intent("android.intent.action.SEND");
              localShareIntent.setType("text/plain");
              localShareIntent.putExtra("android.intent.extra.TEXT", str);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (localShareIntent != null)
            startActivity(localShareIntent);
        }
        break;
      case 6:
        if (this.playlist != null)
        {
          AudioItem localAudioItem1 = this.playlist.getItem(i);
          if (localAudioItem1 != null)
          {
            localAudioItem1.getSource().isLiveStream();
            this.pendingTrackInfoItem = localAudioItem1;
            // Dialog 3 is the progress dialog; its onPrepareDialog starts the lookup for
            // pendingTrackInfoItem.
            showDialog(3);
          }
        }
        break;
      case 11:
        if (this.playlist != null)
        {
          AudioItem localAudioItem3 = this.playlist.getItem(i);
          if ((localAudioItem3 != null) && (localAudioItem3.isDownloadable()) && (!localAudioItem3.getSource().isLiveStream()))
          {
            // The download goes through the bound cache service when one exists; otherwise
            // AudioCacheService is started with an intent. Group 11 passes autoplay true, group 12
            // passes false.
            if (this.audioCacheService != null)
            {
              this.audioCacheService.requestDownload(localAudioItem3.getUri(), false, true);
            }
            else
            {
              Intent localDownloadIntent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              localDownloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", localAudioItem3.getUri());
              localDownloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", true);
              startService(localDownloadIntent);
            }
            Analytics.sendEvent("Radio", "Play", "Radio43586");
          }
        }
        break;
      case 12:
        if (this.playlist != null)
        {
          AudioItem localAudioItem4 = this.playlist.getItem(i);
          if ((localAudioItem4 != null) && (localAudioItem4.isDownloadable()) && (!localAudioItem4.getSource().isLiveStream()))
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.requestDownload(localAudioItem4.getUri(), false, false);
              break;
            }
            Intent localDownloadIntent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            localDownloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", localAudioItem4.getUri());
            localDownloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
            startService(localDownloadIntent);
          }
        }
        break;
      case 13:
        // Cancelling needs the bound cache service; without it, nothing happens.
        if ((this.playlist != null) && (this.audioCacheService != null))
        {
          AudioItem localAudioItem6 = this.playlist.getItem(i);
          if (localAudioItem6 != null)
            this.audioCacheService.cancelDownload(localAudioItem6.getUri());
        }
        break;
      case 14:
        playTrack(i);
        Analytics.sendEvent("Radio", "Play", "Radio43586");
        break;
      case 15:
        playTrack(i);
        Analytics.sendEvent("Radio", "Play", "Radio43586");
        break;
      case 16:
        // Pause and stop act only when the service plays this playlist and the chosen row is its
        // current item.
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(i)))
        {
          this.audioService.refreshPlaylist();
          this.audioService.setAutoPlay(false);
          Intent localPauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(localPauseIntent);
        }
        break;
      case 17:
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(i)))
        {
          this.audioService.refreshPlaylist();
          this.audioService.setAutoPlay(false);
          Intent localStopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(localStopIntent);
        }
        break;
      case 18:
        if ((this.audioService != null) && (this.playlist != null))
        {
          boolean bool1;
          // For the current item, the service's pending state is also cleared before the saved
          // progress is set to 0. Other rows need only the cache service.
          if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(i)))
          {
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            this.audioService.rewind();
            if (this.audioCacheService != null)
              this.audioCacheService.setProgress(this.playlist.getItemUri(i), 0);
            bool1 = true;
          }
          else if (this.audioCacheService != null)
          {
            this.audioCacheService.setProgress(this.playlist.getItemUri(i), 0);
            bool1 = true;
          }
          else
          {
            bool1 = false;
          }
          if (bool1)
          {
            BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
            if (localBaseAdapter != null)
              localBaseAdapter.notifyDataSetChanged();
          }
        }
        break;
      case 19:
        if (this.playlist != null)
        {
          AudioItem localAudioItem5 = this.playlist.getItem(i);
          if (localAudioItem5 != null)
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.deleteCached(localAudioItem5.getUri());
              break;
            }
            Intent localDeleteIntent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            localDeleteIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", localAudioItem5.getUri());
            startService(localDeleteIntent);
          }
        }
        break;
      }
      return true;
    }
    return super.onContextItemSelected(paramMenuItem);
  }

  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.audio_list);
    View localView1 = findViewById(R.id.music_controls);
    if (localView1 != null)
    {
      ViewStub localViewStub = (ViewStub)localView1;
      localViewStub.setLayoutResource(R.layout.radio_controls);
      // View.NO_ID (-1) keeps the inflated layout's own id instead of replacing it with the
      // stub's.
      localViewStub.setInflatedId(-1);
      View localView2 = localViewStub.inflate();
      if (localView2 != null)
      {
        TextView localTextView = (TextView)localView2.findViewById(R.id.track_title);
        if (localTextView != null)
          try
          {
            // If ColorParser rejects the color, the layout's own text color stays.
            int i = ColorParser.parseColor("#bebebe");
            localTextView.setTextColor(i);
          }
          catch (IllegalArgumentException localIllegalArgumentException1)
          {
          }
      }
      else
      {
        localViewStub.setVisibility(View.GONE);
      }
    }
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      this.playButton.setOnClickListener(this);
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      this.pauseButton.setOnClickListener(this);
    if (this.stopButton == null)
      this.stopButton = ((ImageButton)findViewById(R.id.stop));
    if (this.stopButton != null)
      this.stopButton.setOnClickListener(this);
    Analytics.initTracking(this);
    if (this.themeId == -1)
      this.themeId = ThemeUtils.getThemeId(this);
    ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null)
    {
      ThemeUtils.configureActionBar(localActionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
      ThemeUtils.applyTheme(this, localActionBar, this.themeId);
    }
    ListView localListView = getListView();
    registerForContextMenu(localListView);
    this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (this.backgroundImage != null)
      BitmapLoader.loadScaledBitmap(this.backgroundImage, getResources(), R.drawable.radio43586_background_image);
    View localView3 = findViewById(R.id.background_frosting);
    if (localView3 != null)
      localView3.setBackgroundColor(2134061875);
    boolean bool1;
    // Restores the state written by onSaveInstanceState. A saved pending track-info item counts as
    // showing track info.
    if (paramBundle != null)
    {
      this.showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
      bool1 = this.showingTrackInfo;
      this.pendingTrackInfoItem = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
      if (this.pendingTrackInfoItem != null)
        bool1 = true;
      this.trackInfoTitle = paramBundle.getString("TrackInfoTitle");
      this.trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
      this.trackInfoArtist = paramBundle.getString("TrackInfoArtist");
      this.trackInfoYear = paramBundle.getString("TrackInfoYear");
      this.trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
      this.trackInfoDescription = paramBundle.getString("TrackInfoDescription");
      this.trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
      this.statusText = paramBundle.getString("StatusText");
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.refreshInProgress = paramBundle.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = paramBundle.getBoolean("NeedRefreshAction");
      this.playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      bool1 = false;
    }
    this.initialSyncPending = false;
    // While the playlist manager is loading or expanding, no new request is started; its broadcast
    // delivers the playlist.
    if (!Radio43586_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio43586_track_types, R.array.Radio43586_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms. A maximum age of 0 is passed instead
        // when track info was showing or pending before recreation.
        long l = 86400000L;
        if ((this.showingTrackInfo) || (bool1))
          l = 0L;
        loadPlaylist(l);
      }
      else
      {
        // A playlist that does not match the resource arrays for expansion is built directly from
        // them and shown at once.
        this.playlist = new PlaylistBuilder(this).setId("Radio43586/radio_playlist_303088_315366_43586").setTracks(this, R.array.Radio43586_track_files, R.array.Radio43586_track_titles, R.array.Radio43586_track_descriptions, R.array.Radio43586_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        refreshList(localListView);
      }
    }
    else
    {
      // On a fresh start, no saved state holds the expandable and refresh flags, so they are
      // recomputed.
      if (paramBundle == null)
      {
        boolean bool2 = Playlist.isExpandable(this, R.array.Radio43586_track_types, R.array.Radio43586_track_files);
        this.playlistExpandable = bool2;
        this.needRefreshAction = bool2;
      }
      if (Radio43586_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }
    // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
    setVolumeControlStream(3);
    LifecycleTracker.trackCreate(this);
    ServiceHelper.init(this);
    Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (localDisplay != null)
      this.rotation = localDisplay.getRotation();
  }

  /**
   * Item ids hold the raw list position, and onContextItemSelected adds playlistOffset again. The
   * ringtone entry is offered only on devices with telephony.
   */
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
    int i = localAdapterContextMenuInfo.position + this.playlistOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(i)))
    {
      AudioItem localAudioItem = this.playlist.getItem(i);
      if (localAudioItem != null)
      {
        paramContextMenu.setHeaderTitle(localAudioItem.getTitle());
        paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.ringtoneAllowed) && (hasCellularPhone()))
        paramContextMenu.add(1, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      if (this.notificationAllowed)
        paramContextMenu.add(2, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      if (this.alarmAllowed)
        paramContextMenu.add(3, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      if (this.shareAllowed)
        paramContextMenu.add(4, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
    }
  }

  /**
   * Dialog 0 comes from DialogFactory, 2 is the track info dialog, and 3 is the progress dialog
   * shown while info loads. Id 1 and any other id go to the superclass.
   */
  protected Dialog onCreateDialog(int paramInt)
  {
    Dialog localObject = null;
    switch (paramInt)
    {
    case 1:
    default:
      localObject = super.onCreateDialog(paramInt);
      break;
    case 0:
      localObject = DialogFactory.createDialog(this);
      break;
    case 2:
      // The inflated view is kept for onPrepareDialog and for saving the dialog's scroll position.
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      localObject = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ResetBusyDialogClickListener(this)).setOnCancelListener(new ResetBusyDialogCancelListener(this)).create();
      break;
    case 3:
      ProgressDialog localProgressDialog = new ProgressDialog(this);
      localObject = localProgressDialog;
      localProgressDialog.setMessage(getString(R.string.getting_track_info));
      localProgressDialog.setIndeterminate(true);
      localProgressDialog.setOnCancelListener(new CancelTrackInfoDialogListener(this));
    }
    return localObject;
  }

  /**
   * The refresh item is kept only when needRefreshAction is set. A spinner requested before the
   * menu existed is shown now.
   */
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getSupportMenuInflater();
    localMenuInflater.inflate(R.menu.radio_list_options_menu, paramMenu);
    if (this.shareEnabled)
    {
      MenuItem localMenuItem1 = paramMenu.findItem(R.id.share);
      if (localMenuItem1 != null)
      {
        ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem1.getActionProvider();
        localShareActionProvider.setShareHistoryFileName("share_history.xml");
        localShareActionProvider.setShareIntent(createShareIntent());
      }
    }
    else
    {
      paramMenu.removeItem(R.id.share);
    }
    ThemeUtils.addCommonMenuItems(localMenuInflater, paramMenu);
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = paramMenu.findItem(R.id.refresh);
      if (this.refreshInProgress)
        showRefreshProgress();
    }
    else
    {
      this.refreshMenuItem = null;
      paramMenu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(paramMenu);
  }

  /**
   * Cancels a running track info task and drops the service reference; unbinding happens in
   * onStop.
   */
  protected void onDestroy()
  {
    LifecycleTracker.trackDestroy(this);
    super.onDestroy();
    AudioService localAudioService = this.audioService;
    if (this.infoTask != null)
    {
      this.infoTask.cancel(true);
      this.infoTask = null;
    }
    this.pendingTrackInfoItem = null;
    this.audioService = null;
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }

  /**
   * paramInt is a list position. A negative index after adding playlistOffset is not played, but
   * the superclass is still called.
   */
  protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
  {
    int i = paramInt + this.playlistOffset;
    if (i >= 0)
    {
      playTrack(i);
      Analytics.sendEvent("Radio", "Play", "Radio43586");
    }
    super.onListItemClick(paramListView, paramView, paramInt, paramLong);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean bool1 = false;
    switch (item.getItemId())
    {
    default:
      break;
    case R.id.stop:
      if (this.audioService != null)
      {
        Intent localIntent2 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
        startService(localIntent2);
      }
      bool1 = true;
      break;
    // The list position is saved before expanding so refreshList can restore it when the new
    // playlist arrives.
    case R.id.refresh:
      savePlaybackState();
      expandPlaylist();
      Analytics.sendEvent("Radio", "Refresh", "Radio43586");
      Analytics.sendCustomEvent("Radio", "Refresh", null);
      bool1 = true;
      break;
    case R.id.share:
      Intent localIntent1 = createShareIntent();
      startActivity(localIntent1);
      bool1 = true;
      break;
    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      break;
    case R.id.repeat_mode_off:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        bool1 = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        bool1 = true;
      }
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        bool1 = true;
      }
      break;
    case R.id.goto_current_track:
      if (this.playlist != null)
      {
        AudioService localAudioService = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      bool1 = true;
      break;
    }
    return (bool1) || (ThemeUtils.handleMenuItem(this, item)) || (super.onOptionsItemSelected(item));
  }

  protected void onPause()
  {
    LifecycleTracker.trackPause(this);
    super.onPause();
    savePlaybackState();
    this.retainingConfig = false;
  }

  /**
   * In dialog 2, each field's heading, separator line and text are shown only when the value is
   * non-empty; an empty title shows the no-title text. The description's scroll position is
   * restored by a posted runnable, so it runs after layout.
   */
  protected void onPrepareDialog(int paramInt, Dialog paramDialog)
  {
    super.onPrepareDialog(paramInt, paramDialog);
    if (paramInt == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView localTextView1 = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (localTextView1 != null)
        {
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
            localTextView1.setText(this.trackInfoTitle);
          else
            localTextView1.setText(getString(R.string.track_has_no_title));
        }
        View localView47 = this.trackInfoView.findViewById(R.id.artist_heading);
        View localView48 = this.trackInfoView.findViewById(R.id.artist_line);
        TextView localTextView12 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (localView47 != null)
            localView47.setVisibility(View.VISIBLE);
          if (localView48 != null)
            localView48.setVisibility(View.VISIBLE);
          if (localTextView12 != null)
          {
            localTextView12.setText(this.trackInfoArtist);
            localTextView12.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView47 != null)
            localView47.setVisibility(View.GONE);
          if (localView48 != null)
            localView48.setVisibility(View.GONE);
          if (localTextView12 != null)
            localTextView12.setVisibility(View.GONE);
        }
        View localView49 = this.trackInfoView.findViewById(R.id.album_heading);
        View localView50 = this.trackInfoView.findViewById(R.id.album_line);
        TextView localTextView13 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (localView49 != null)
            localView49.setVisibility(View.VISIBLE);
          if (localView50 != null)
            localView50.setVisibility(View.VISIBLE);
          if (localTextView13 != null)
          {
            localTextView13.setText(this.trackInfoAlbum);
            localTextView13.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView49 != null)
            localView49.setVisibility(View.GONE);
          if (localView50 != null)
            localView50.setVisibility(View.GONE);
          if (localTextView13 != null)
            localTextView13.setVisibility(View.GONE);
        }
        View localView51 = this.trackInfoView.findViewById(R.id.year_heading);
        View localView52 = this.trackInfoView.findViewById(R.id.year_line);
        TextView localTextView14 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (localView51 != null)
            localView51.setVisibility(View.VISIBLE);
          if (localView52 != null)
            localView52.setVisibility(View.VISIBLE);
          if (localTextView14 != null)
          {
            localTextView14.setText(this.trackInfoYear);
            localTextView14.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView51 != null)
            localView51.setVisibility(View.GONE);
          if (localView52 != null)
            localView52.setVisibility(View.GONE);
          if (localTextView14 != null)
            localTextView14.setVisibility(View.GONE);
        }
        View localView53 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View localView54 = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView localTextView15 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (localView53 != null)
            localView53.setVisibility(View.VISIBLE);
          if (localView54 != null)
            localView54.setVisibility(View.VISIBLE);
          if (localTextView15 != null)
          {
            localTextView15.setText(this.trackInfoShoutcast);
            localTextView15.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView53 != null)
            localView53.setVisibility(View.GONE);
          if (localView54 != null)
            localView54.setVisibility(View.GONE);
          if (localTextView15 != null)
            localTextView15.setVisibility(View.GONE);
        }
        View localView55 = this.trackInfoView.findViewById(R.id.description_heading);
        View localView56 = this.trackInfoView.findViewById(R.id.description_line);
        TextView localTextView16 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (localView55 != null)
            localView55.setVisibility(View.VISIBLE);
          if (localView56 != null)
            localView56.setVisibility(View.VISIBLE);
          if (localTextView16 != null)
          {
            localTextView16.setText(this.trackInfoDescription);
            localTextView16.setVisibility(View.VISIBLE);
            ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (localScrollView != null)
              localScrollView.post(new Radio43586ScrollToLastPositionRunnable(this, localScrollView));
          }
        }
        else
        {
          if (localView55 != null)
            localView55.setVisibility(View.GONE);
          if (localView56 != null)
            localView56.setVisibility(View.GONE);
          if (localTextView16 != null)
            localTextView16.setVisibility(View.GONE);
        }
      }
    }
    else if (paramInt == 3)
    {
      // Dialog 3 starts the lookup. Live streams are looked up by stream URL, asset items through
      // an asset file descriptor, and other items by URL. The task is kept in infoTask so
      // onDestroy can cancel it.
      AudioItem localAudioItem = this.pendingTrackInfoItem;
      if (localAudioItem != null)
      {
        boolean bool = localAudioItem.getSource().isLiveStream();
        if (bool)
        {
          this.pendingTrackInfoItem = localAudioItem;
          StreamInfoCallback localStreamInfoCallback = new StreamInfoCallback(this, localAudioItem);
          ArtworkTask localArtworkTask = new ArtworkTask(localStreamInfoCallback);
          this.infoTask = localArtworkTask;
          localArtworkTask.execute(new String[] { localAudioItem.getUri() });
        }
        else
        {
          this.pendingTrackInfoItem = localAudioItem;
          MetadataCallback localMetadataCallback = new MetadataCallback(this, localAudioItem);
          if (localAudioItem.isAsset())
          {
            AssetInfoTask localAssetInfoTask = new AssetInfoTask(localMetadataCallback);
            this.infoTask = localAssetInfoTask;
            try
            {
              String str1 = localAudioItem.getUri();
              String str2 = (this.playlist != null) ? this.playlist.getFolder() : null;
              // A non-empty playlist folder is prefixed to the asset path, so "a.mp3" in folder
              // "x" opens "x/a.mp3".
              if ((str2 != null) && (!"".equals(str2)))
                str1 = str2 + "/" + str1;
              AssetFileDescriptor localAssetFileDescriptor = getAssets().openFd(str1);
              localAssetInfoTask.execute(new AssetFileDescriptor[] { localAssetFileDescriptor });
            }
            catch (IOException localIOException)
            {
              // If the asset cannot be opened, the pending state is cleared and the error is
              // reported through the handler.
              localIOException.printStackTrace();
              this.infoTask = null;
              this.pendingTrackInfoItem = null;
              if (this.handler != null)
                this.handler.post(new MetadataErrorRunnable(this, localAudioItem));
            }
          }
          else
          {
            RemoteInfoTask localRemoteInfoTask = new RemoteInfoTask(localMetadataCallback);
            this.infoTask = localRemoteInfoTask;
            localRemoteInfoTask.execute(new String[] { localAudioItem.getUri() });
          }
        }
      }
      else
      {
        // With no item to look up, an error toast is posted and an analytics event is sent.
        if (this.handler != null)
          this.handler.post(new ToastErrorRunnable(this));
        Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
      }
    }
    else if (paramInt == 0)
    {
      DialogFactory.prepareDialog(paramDialog);
    }
  }

  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    return super.onPrepareOptionsMenu(paramMenu);
  }

  /**
   * On return to the screen, an expanded playlist is expanded again and a saved one is loaded with
   * the one-day maximum age.
   */
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistExpandable)
    {
      LifecycleTracker.trackRestart();
      PlaylistStatus localPlaylistStatus = Radio43586_PlaylistManager.readStatus(this);
      if (localPlaylistStatus == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (localPlaylistStatus == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
  }

  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    super.onRestoreInstanceState(paramBundle);
    this.listState = paramBundle.getParcelable("listState");
  }

  /**
   * List state restored from the bundle is applied here once and then dropped.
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

  public Object onRetainNonConfigurationInstance()
  {
    this.retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * The keys must match those read in onCreate and onRestoreInstanceState. The track info scroll
   * offset is read from the dialog view only while it is showing.
   */
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    this.listState = getListView().onSaveInstanceState();
    paramBundle.putParcelable("listState", this.listState);
    if (this.pendingTrackInfoItem != null)
      paramBundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
    paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View localScrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (localScrollView != null)
      {
        this.trackInfoScrollY = localScrollView.getScrollY();
        paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    paramBundle.putString("TrackInfoTitle", this.trackInfoTitle);
    paramBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
    paramBundle.putString("TrackInfoArtist", this.trackInfoArtist);
    paramBundle.putString("TrackInfoYear", this.trackInfoYear);
    paramBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    paramBundle.putString("TrackInfoDescription", this.trackInfoDescription);
    paramBundle.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
    paramBundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
    paramBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    paramBundle.putString("StatusText", this.statusText);
  }

  /**
   * serviceBinding prevents a second bind while one is in flight. Each receiver is registered only
   * if absent, and onStop unregisters and nulls it, which keeps registration balanced.
   */
  protected void onStart()
  {
    super.onStart();
    LifecycleTracker.trackStart(this);
    ThemeUtils.updateActionBar(getSupportActionBar(), this.themeId);
    this.playerType = PodcastPreferences.getPlaybackMode(this);
    if ((!this.serviceConnected) && (!this.serviceBinding))
    {
      this.serviceBinding = true;
      // Binds with an explicit START action and PLAYER_TYPE 3, the same player type the play
      // button sends.
      Intent localIntent = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null, this, AudioService.class);
      localIntent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
      bindService(localIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
    }
    if (this.audioServiceReceiver == null)
    {
      IntentFilter localIntentFilter = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
      localIntentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
      localIntentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
      localIntentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
      localIntentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
      localIntentFilter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Radio43586$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null)
        registerReceiver(this.audioServiceReceiver, localIntentFilter);
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter localIntentFilter = new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");
      localIntentFilter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");
      localIntentFilter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Radio43586$SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null)
        registerReceiver(this.ringtoneReceiver, localIntentFilter);
    }
    if (this.playlistManagerReceiver == null)
    {
      IntentFilter localIntentFilter = new IntentFilter("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_LOADED");
      localIntentFilter.addAction("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntentFilter.addAction("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_SAVED");
      localIntentFilter.addAction("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      localIntentFilter.addAction("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.ERROR");
      localIntentFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new Radio43586$PlaylistManagerReceiver(this);
      if (this.playlistManagerReceiver != null)
        registerReceiver(this.playlistManagerReceiver, localIntentFilter);
    }
    updateNowPlayingUi();
    Analytics.trackActivityStart(this, "Radio");
  }

  /**
   * The playlist is saved unless the manager is already saving or expanding. Unbinding and
   * unregistering undo onStart. Cached views are cleared so they are looked up again on the next
   * start.
   */
  protected void onStop()
  {
    super.onStop();
    if ((this.playlistExpandable) && (!Radio43586_PlaylistManager.isSavingOrExpanding(this)))
      savePlaylist();
    if (this.loadTask != null)
    {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }
    if ((this.serviceConnected) || (this.serviceBinding))
    {
      unbindService(this.playerConnection);
      this.serviceConnected = false;
      this.serviceBinding = false;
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
    hideRefreshProgress();
    LifecycleTracker.trackStop(this);
    Analytics.trackActivityStop(this);
  }

  protected void onUserLeaveHint()
  {
    AudioService localAudioService = this.audioService;
  }

  ProgressTicker progressTicker = new ProgressTicker(new Radio43586BlinkRunnable(this));
  Runnable positionUpdater = new ProgressUpdateRunnable(this);
  private static boolean sEnabled = true;
  private static HomeAsUpChecker styleHelper = new HomeAsUpChecker();
  /**
   * -1 until onCreate resolves the theme.
   */
  int themeId = -1;
  private PlaybackMode playerType = PlaybackMode.STREAM;
  private ImageButton stopButton;
  private ImageButton pauseButton;
  private ImageButton playButton;
  private boolean shareAllowed = true;
  private boolean shareEnabled = false;
  private boolean serviceBinding = false;
  boolean serviceConnected = false;
  AudioService audioService;
  private MenuItem refreshMenuItem;
  private boolean refreshInProgress;
  private boolean needRefreshAction;
  private boolean alarmAllowed = false;
  private boolean notificationAllowed = false;
  private boolean ringtoneAllowed = false;
  boolean showingTrackInfo;
  TrackInfoTask infoTask;
  PlaylistLoader backgroundTask;
  String trackInfoShoutcast;
  String trackInfoYear;
  String trackInfoAlbum;
  boolean cacheEnabled;
  private ImageView backgroundImage;
  private Radio43586$AudioServiceReceiver audioServiceReceiver;
  private Radio43586$SetRingtoneReceiver ringtoneReceiver;
  private boolean playlistExpandable;
  String statusText;
  Playlist playlist;
  /**
   * Added to list positions to turn them into playlist indices.
   */
  private int playlistOffset;
  String trackInfoDescription;
  private Parcelable listState;
  String trackInfoArtist;
  private boolean retainingConfig;
  AudioCacheService audioCacheService;
  private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
  private ServiceConnection cacheConnection = new Radio43586CacheServiceConnection(this);
  /**
   * While true, the next refreshList with a bound service may start track 0. onCreate resets it to
   * false.
   */
  boolean initialSyncPending;
  AudioItem pendingTrackInfoItem;
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView trackTitleView;
  boolean fallbackFlag = false;
  String trackInfoTitle;
  private final Handler handler = new Handler();
  private Toast statusToast = null;
  private int rotation = -1;
  int trackInfoScrollY;

}
