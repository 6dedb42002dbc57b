/*
 * A list screen for a radio playlist that binds to an audio playback service and shows the
 * service's state through play and pause buttons, a title line, a seek bar and a time label.
 * Commands go to the service as intents built from the service's own action strings. When the
 * resource arrays mark the playlist as expandable, a playlist manager service loads, expands and
 * saves it as a JSON file, and reports back by broadcasts to receivers registered in onStart and
 * removed in onStop. Otherwise the playlist is built at once from those arrays. Row context menus
 * drive ringtone setting, sharing and a two-dialog track info flow. Scroll position, track info
 * text and refresh flags survive recreation through the saved-state bundle and preferences.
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

public class Radio43586 extends SherlockListActivity
  implements View.OnClickListener
{
  /**
   * Receives the manager's LOADED, NOT_LOADED, SAVED, EXPANDED and ERROR broadcasts; onStart
   * registers it only while it is null and onStop unregisters and nulls it, so it is never
   * registered twice.
   */
  private Radio43586PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * onStop cancels this task with interruption allowed and clears it, so no load outlives the
   * visible activity.
   */
  private Radio43586CacheRefreshTask loadTask;
  /**
   * Inflated when dialog 2 is first created; onPrepareDialog fills it and onSaveInstanceState
   * reads its scroll offset, and both check it for null because it stays unset until that dialog
   * exists.
   */
  private View trackInfoView;

  /**
   * Builds the "listening to" text: the title, then any non-empty artist, album and year joined by
   * ", " in parentheses, then the URI when the item asks for it. With no title only the URI is
   * used, and details are dropped even if present.
   */
  private String formatTrackLabel(AudioItem item)
  {
    String trackLabel;
    if (item != null)
    {
      trackLabel = item.getTitle();
      if ((trackLabel != null) && (trackLabel.length() > 0))
      {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // The parentheses appear only when at least one detail exists; a title with no artist,
        // album or year stays bare, for example "Song".
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          // Trace: title "Song", artist "A", no album, year "2001" gives "Song (" then "Song (A"
          // then "Song (A, 2001" and finally "Song (A, 2001)".
          String details = trackLabel + " (";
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
          trackLabel = details + ")";
        }
        if (item.showsUri())
        {
          if (trackLabel.length() > 0)
            trackLabel = trackLabel + " ";
          trackLabel = trackLabel + item.getUri();
        }
      }
      else
      {
        // Untitled items fall back to the raw URI, or to an empty label when the URI is also
        // missing or empty.
        String url = item.getUri();
        if ((url != null) && (url.length() > 0))
          trackLabel = item.getUri();
        else
          trackLabel = "";
      }
    }
    else
    {
      trackLabel = "";
    }
    // Every path, including a null item, is wrapped in the listening_to format string, so callers
    // get that resource's text even when the label itself is empty.
    return getString(R.string.listening_to, new Object[] { trackLabel });
  }

  /**
   * Makes index the current track, hands the shown playlist to the service and sends its play
   * action with the index as TRACK_INDEX. It needs the list adapter to be set, which refreshList
   * does, and does nothing with the service until one is connected.
   */
  void playTrack(int index)
  {
    // The index is set on the shown playlist first, so the playlist passed to the service on the
    // next lines already points at the chosen track.
    if (this.playlist != null)
      this.playlist.setCurrentIndex(index);
    if ((AudioItem)getListAdapter().getItem(index) != null)
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.refreshPlaylist();
        // Auto-play is switched off before the explicit play intent, so the service plays the
        // requested index rather than advancing by itself.
        this.audioService.setAutoPlay(false);
        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", index);
        startService(intent);
        // Clearing the cached title view makes updateNowPlayingUi fetch the title from the service
        // again, since it only calls setTrackTitle while this view is null.
        this.trackTitleView = null;
        if (!this.serviceConnected)
        {
          // The binding flag is raised before bindService so that onStart, which binds only when
          // neither flag is set, does not bind a second time; onStop clears both flags.
          this.serviceBinding = true;
          bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
          updateNowPlayingUi();
        }
      }
  }

  /**
   * index is a playlist index and type is a RingtoneManager type: 1 ringtone, 2
   * notification, 4 alarm. External storage must be mounted and the item must not be live.
   * SetRingtoneService does the work.
   */
  private void setAsRingtone(int index, int type)
  {
    // "mounted" is the value of Environment.MEDIA_MOUNTED; without mounted external storage no
    // ringtone can be written, so the user gets a toast naming the requested type.
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      if (this.playlist != null)
      {
        AudioItem item = null;
        if (this.playlist.isValidIndex(index))
          item = this.playlist.getItem(index);
        if (item != null)
        {
          // Live streams are refused before the phone check, so this toast names the type for all
          // three types alike.
          if (item.getSource().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();
          }
          else if (hasCellularPhone())
          {
            // The service gets the item, the playlist folder it lives in and the RingtoneManager
            // type as extras, and reports back through the RINGTONE_SET and ERROR broadcasts
            // registered in onStart.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
          else if (type == RingtoneManager.TYPE_RINGTONE)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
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
      // getRingtoneTypeName throws IllegalArgumentException for any type other than 1, 2 or 4, so
      // a bad type fails here and in the live-stream toast rather than silently.
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager service to load the saved JSON playlist, passing maxAge as the
   * maximum age in milliseconds. The receiver registered in onStart handles the LOADED and
   * NOT_LOADED broadcasts.
   */
  private void loadPlaylist(long maxAge)
  {
    // The file name matches the one used by savePlaylist and expandPlaylist, so a load reads what
    // those requests wrote.
    Intent refreshIntent = new Intent("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.action.LOAD", null, this, Radio43586_PlaylistManager.class);
    refreshIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43586_playlist.json");
    refreshIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(refreshIntent);
  }

  /**
   * Attaches or updates the list adapter, restores the saved scroll position and, once, starts
   * playback from track 0. A null list view leaves everything unchanged.
   */
  void refreshList(ListView listView)
  {
    if (listView != null)
    {
      // The adapter is created on the first call only; later calls swap the playlist into the
      // existing adapter so the list keeps its views.
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio43586));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(this.playlist);
      }
      // These keys are written by savePlaybackState in the activity's private preferences; with
      // nothing saved, both default to 0 and the list scrolls to the top.
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null)
      {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        // The saved offset is applied to getListView() rather than the listView argument; both
        // refer to the activity's list in every shown call.
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      // One-time sync. It starts track 0 when the service is inactive, or when the active service
      // holds a playlist that is not this one. The flag is cleared afterwards so later refreshes do not
      // restart playback.
      if ((this.initialSyncPending) && (this.playlist != null) && (this.audioService != null))
      {
        boolean isSameList = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        // The condition reduces to "service inactive or holding another playlist"; an active
        // service already playing this list is left alone.
        if ((!this.audioService.isActive()) || ((this.audioService.isActive()) && (!isSameList)))
          playTrack(0);
        this.initialSyncPending = false;
      }
    }
  }

  // Carries the playing position of the service's playlist over to a newly loaded playlist.
  void syncPlaylistWithService(Playlist newPlaylist)
  {
    // Needs both a bound service and a new playlist; otherwise nothing changes and the service
    // keeps its old playlist.
    if ((this.audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.checkState();
        // When the service still holds the very playlist shown here, the index step is skipped and
        // only the player state is copied over.
        if (!servicePlaylist.isIdenticalTo(this.playlist))
        {
          // A different playlist is adopted only when it counts as the same playlist as the
          // service's; otherwise the method returns before handing it to the service.
          if (!servicePlaylist.isSamePlaylist(newPlaylist))
            return;
          int newIndex = servicePlaylist.getCurrentIndex();
          // The service's index is trusted only when the item at that index is the item the
          // service is playing. Example: index 3 but the playing item is now at 5 in the new list,
          // so the lookup below finds 5.
          if ((newIndex == -1) || (!AudioItem.isSame(servicePlaylist.getItem(newIndex), this.audioService.getCurrentItem())))
          {
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null)
            {
              // Lookup goes by item first and then by URI, so a track whose other fields changed
              // during an expansion is still found by its address.
              newIndex = newPlaylist.indexOf(currentItem);
              if (newIndex == -1)
                newIndex = newPlaylist.indexOfUri(currentItem.getUri());
            }
            else
            {
              newIndex = -1;
            }
          }
          // An index of -1, or one past the end of the new list, leaves the new playlist's own
          // current index unchanged.
          if (newPlaylist.isValidIndex(newIndex))
            newPlaylist.setCurrentIndex(newIndex);
        }
        newPlaylist.setPlayerState(this.audioService.getState());
      }
      // When the service had no playlist at all, the new one is handed over without any index or
      // state copying.
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.refreshPlaylist();
    }
  }

  boolean isCachedFile(String uri)
  {
    // A cached copy counts only with a bound cache service and a non-empty URI, and the file at
    // the path the service maps that URI to must exist; the check touches the disk on each call.
    return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0) && (new File(this.audioCacheService.getFilePath(uri)).exists());
  }

  /**
   * Applies a shuffle mode to both the shown playlist and the service's playlist, which can be
   * different objects, then stores the mode name under PLAYLIST_MODE with a synchronous commit.
   */
  private void setPlaylistMode(PlaylistMode mode, String message)
  {
    if (this.playlist != null)
      this.playlist.setPlaylistMode(mode);
    Playlist audioServicePlaylist = null;
    if (this.audioService != null)
      audioServicePlaylist = this.audioService.getPlaylist();
    if (audioServicePlaylist != null)
      audioServicePlaylist.setPlaylistMode(mode);
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    // Menu items pass null, so only the on-screen toggle announces the change.
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Same pattern as setPlaylistMode, but the repeat mode is set on the service itself and on the
   * shown playlist, then stored under REPEAT_MODE.
   */
  private void setRepeatMode(RepeatMode mode, String message)
  {
    if (this.audioService != null)
      this.audioService.setRepeatMode(mode);
    if (this.playlist != null)
      this.playlist.setRepeatMode(mode);
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      // One toast is created lazily and reused, so quick repeated taps replace its text instead of
      // queuing several toasts.
      if (this.statusToast == null)
        this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (this.statusToast != null)
      {
        this.statusToast.setText(message);
        this.statusToast.show();
      }
    }
  }

  /**
   * Exactly one of play and pause is shown: pause only while the service is playing and holds this
   * playlist, play in every other case, including playback of another playlist.
   */
  void updatePlayPauseButtons(boolean isPlaying)
  {
    int audioControlsActive;
    if ((isPlaying) && (isPlayingThisPlaylist()))
      audioControlsActive = 1;
    else
      audioControlsActive = 0;
    // Buttons are looked up lazily because they live in the inflated controls stub and may be
    // absent; a missing button is skipped.
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
    {
      if (audioControlsActive != 0)
        this.playButton.setVisibility(View.GONE);
      else
        this.playButton.setVisibility(View.VISIBLE);
    }
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
    {
      if (audioControlsActive != 0)
        this.pauseButton.setVisibility(View.VISIBLE);
      else
        this.pauseButton.setVisibility(View.GONE);
    }
  }

  void setTimeText(String text)
  {
    if (this.currentTimeView == null)
      this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    if (this.currentTimeView != null)
      this.currentTimeView.setText(text);
  }

  void setTrackTitle(String title)
  {
    // The text is kept even without a view, because onSaveInstanceState stores it as StatusText
    // and onCreate puts it back on the title.
    this.statusText = title;
    if (this.trackTitleView == null)
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    if (this.trackTitleView != null)
      this.trackTitleView.setText(title);
  }

  private String getRingtoneTypeName(int type)
  {
    // Only types 1, 2 and 4 produce a name; any other value throws.
    switch (type)
    {
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    case RingtoneManager.TYPE_RINGTONE:
      return getString(R.string.ringtone);
    case RingtoneManager.TYPE_NOTIFICATION:
      return getString(R.string.notification_sound);
    // The TYPE_ALARM case has no statement of its own and leaves the switch to reach the
    // alarm_sound return below.
    case RingtoneManager.TYPE_ALARM:
    }
    return getString(R.string.alarm_sound);
  }

  void startProgressTicker()
  {
    // Both the ticker and the time view are required; the time view is set only by lookups in
    // setTimeText, so starting before any time text is shown has no effect.
    if ((this.progressTicker != null) && (this.currentTimeView != null))
    {
      this.progressTicker.start();
      this.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  void stopProgressTicker()
  {
    // The ticker is stopped if present and the time label is left visible.
    if (this.progressTicker != null)
      this.progressTicker.stop();
    if (this.currentTimeView != null)
      this.currentTimeView.setVisibility(View.VISIBLE);
  }

  void resetSeekBar()
  {
    // Lazily found like the buttons; the time text is reset to "0:00" even when no seek bar
    // exists.
    if (this.seekBar == null)
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
      this.seekBar.setProgress(0);
    setTimeText("0:00");
  }

  /**
   * Starts an expansion of the playlist from the four track resource arrays and shows the refresh
   * spinner until the manager reports back.
   */
  final void expandPlaylist()
  {
    Intent refreshIntent = new Intent("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43586_PlaylistManager.class);
    // The new playlist gets no tracks here, only the fixed id, the current shuffle mode, repeat
    // off and this class as owner; the manager fills it from the resource arrays passed below.
    Playlist newPlaylist = new PlaylistBuilder(this).setId("Radio43586/radio_playlist_303088_315366_43586").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
    if (newPlaylist != null)
    {
      // The playlist is handed over through the manager's static setter before the EXPAND intent
      // is sent, and the intent refers to it only by these resource ids and the file name.
      Radio43586_PlaylistManager.setCurrentPlaylist(newPlaylist);
      refreshIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43586_track_files);
      refreshIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43586_track_titles);
      refreshIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43586_track_descriptions);
      refreshIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43586_track_types);
      refreshIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43586_playlist.json");
      // SAVE_AFTER_EXPANDING makes the same request write the result to the JSON file that
      // loadPlaylist reads.
      refreshIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(refreshIntent);
      showRefreshProgress();
      return;
    }
    // When building fails, the user is told and the list is redrawn with whatever playlist is
    // already loaded.
    Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    refreshList(getListView());
  }

  // The mode of the shown playlist, else of the service, else sequential.
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode currentMode = null;
    if (currentMode == null)
    {
      if (this.playlist != null)
        currentMode = this.playlist.getPlaylistMode();
      else if (this.audioService != null)
        currentMode = this.audioService.getPlaylistMode();
      else
        currentMode = PlaylistMode.SEQUENTIAL;
    }
    return currentMode;
  }

  /**
   * Stores the scroll position and playback position so refreshList can put the list back where it
   * was. Called from onPause and before a manual refresh.
   */
  private void savePlaybackState()
  {
    int firstPos = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    // With an empty list there is no first child and the pixel offset stays 0. Example: first
    // visible row 7 scrolled up by 24 px stores 7 and -24, and setSelectionFromTop(7, -24)
    // restores that partial scroll.
    int top = 0;
    if (view != null)
      top = view.getTop();
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", firstPos);
        editor.putInt("listTop", top);
        // Player state and current track are stored only when a playlist exists; the scroll keys
        // are written either way.
        if (this.playlist != null)
        {
          editor.putString("playerState", this.playlist.getPlayerState().name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  final boolean isPlayingThisPlaylist()
  {
    // True only when a service is bound, a playlist is shown and the service's playlist counts as
    // the same one; prev, next and the play button display depend on this.
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
  }

  private boolean hasCellularPhone()
  {
    // "phone" is Context.TELEPHONY_SERVICE and phone type 0 is PHONE_TYPE_NONE. A device without a
    // TelephonyManager is treated as having a phone.
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != 0);
  }

  /**
   * Chooses the share text in order: the active service's now-playing text plus the item URI when
   * shown, else the shown playlist's current item, else a listening_to line with the theme name.
   */
  private Intent createShareIntent()
  {
    String text = "";
    if ((this.audioService != null) && (this.audioService.isActive()))
    {
      String title = this.audioService.getNowPlayingText();
      // The no_track placeholder is never shared; if it is the now-playing text, only the URI can
      // be added, and an empty result falls through to the theme-name text.
      if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
        text = getString(R.string.listening_to, new Object[] { title });
      AudioItem audioItem = this.audioService.getCurrentItem();
      if ((audioItem != null) && (audioItem.showsUri()))
      {
        if (text.length() > 0)
          text = text + " ";
        text = text + audioItem.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
    {
      text = formatTrackLabel(this.playlist.getCurrentItem());
    }
    if (text.length() == 0)
      text = getString(R.string.listening_to, new Object[] { ThemeUtils.getThemeName(this, this.themeId) });
    Intent shareIntent = new Intent("android.intent.action.SEND");
    shareIntent.setType("text/plain");
    shareIntent.putExtra("android.intent.extra.TEXT", text);
    return shareIntent;
  }

  /**
   * If the refresh menu item exists the spinner is shown now; otherwise the request is remembered
   * in refreshInProgress, which onCreateOptionsMenu applies once the item is created and which is
   * saved as StartProgressWhenActionReady.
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

  /**
   * Removing the action view restores the plain refresh icon; onStop calls this so no spinner
   * remains while stopped.
   */
  final void hideRefreshProgress()
  {
    if (this.refreshMenuItem != null)
      this.refreshMenuItem.setActionView(null);
    this.refreshInProgress = false;
  }

  /**
   * Refreshes title, seek bar range, time text and buttons from the service, but only while the
   * service holds this playlist; for another playlist nothing on screen is touched.
   */
  final void updateNowPlayingUi()
  {
    if ((this.audioService != null) && (isPlayingThisPlaylist()))
    {
      if (this.audioService.isActive())
      {
        // The title is re-read only after the cached title view was cleared by playTrack or
        // onStop, which keeps the text set by broadcasts in between.
        if (this.trackTitleView == null)
          setTrackTitle(this.audioService.getNowPlayingText());
        if (this.seekBar == null) this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) this.seekBar.setMax(this.audioService.getDuration());
        int seekPosition = this.audioService.getPosition();
        // A position of -1 is treated as unknown and shown as "0:00".
        if (seekPosition != -1)
          setTimeText(TimeFormatter.format(seekPosition));
        else
          setTimeText("0:00");
        // The position updater runs one second later and only while playing; currentTimeView is
        // found by the setTimeText call just above when the layout has a time label.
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

  final void savePlaylist()
  {
    // The manager reads the playlist from its static setter rather than from the intent, so the
    // setter is called before startService; the same file name is used as for loading.
    Intent saveIntent = new Intent("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.action.SAVE", null, this, Radio43586_PlaylistManager.class);
    saveIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43586_playlist.json");
    Radio43586_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(saveIntent);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // No request codes are handled here; results are only forwarded.
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onBackPressed()
  {
    LifecycleTracker.trackBackPressed(this);
    super.onBackPressed();
  }

  public void onClick(View view)
  {
    if (view != null)
    {
      // Views are told apart by id; only play, pause and stop get this listener in onCreate, but
      // every id handled below is checked.
      int id = view.getId();
      if (id == R.id.play)
      {
        if (this.audioService != null)
        {
          // Play hands the shown playlist to the service before starting, so pressing play on this
          // screen switches the service to this list.
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refreshPlaylist();
          Intent audioIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          // Without a playlist the service is asked for track 0.
          audioIntent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          audioIntent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
          startService(audioIntent);
          Analytics.sendEvent("Radio", "Play", "Radio43586");
        }
      }
      else {
        if (id == R.id.pause)
        {
          if (this.audioService != null)
          {
            Intent audioIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
            startService(audioIntent);
          }
          // Pause and stop return at once and leave the buttons for the service's state broadcasts
          // to update.
          return;
        }
        if (id == R.id.stop)
        {
          if (this.audioService != null)
          {
            Intent audioIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            startService(audioIntent);
          }
          return;
        }
        if (id == R.id.prev)
        {
          // While the service plays this list, previous is left to the service; otherwise only the
          // shown playlist's index moves and the rows redraw, with no playback started.
          if (isPlayingThisPlaylist())
          {
            Intent audioIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
            startService(audioIntent);
          }
          else if (this.playlist != null)
          {
            this.playlist.previous();
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        else if (id == R.id.next)
        {
          // Mirrors previous: the service advances when it plays this list, else the shown
          // playlist moves one step and the list is redrawn.
          if (isPlayingThisPlaylist())
          {
            Intent audioIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
            startService(audioIntent);
          }
          else if (this.playlist != null)
          {
            this.playlist.next(AdvanceMode.MANUAL);
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        else if (id == R.id.indicator_shuffle_box)
        {
          // A missing playlist counts as sequential, so the first tap on the shuffle toggle turns
          // shuffle on.
          if ((this.playlist == null) || (this.playlist.getPlaylistMode() == PlaylistMode.SEQUENTIAL))
            setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
          else
            setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        }
        else if (id == R.id.indicator_repeat_box)
        {
          // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF; without a playlist the
          // mode counts as OFF and the tap selects ONE_TRACK.
          RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
          switch (repeatMode)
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
   * The item id is the list position stored by onCreateContextMenu; adding playlistOffset turns it
   * back into a playlist index, and the group id picks the action.
   */
  public boolean onContextItemSelected(android.view.MenuItem menuItem)
  {
    int index = menuItem.getItemId();
    // An id of -1 is not a row position and goes straight to the superclass.
    if (index != -1)
    {
      index += this.playlistOffset;
      switch (menuItem.getGroupId())
      {
      default:
        return super.onContextItemSelected(menuItem);
      case 1:
        // Each sound action is checked again against its allow flag, so a disallowed group is
        // consumed without doing anything.
        if (this.ringtoneAllowed)
          setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        if (this.notificationAllowed)
          setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        if (this.alarmAllowed)
          setAsRingtone(index, RingtoneManager.TYPE_ALARM);
        break;
      case 4:
        // Sharing a row uses the same label text as the share menu's fallback path and opens the
        // chooser directly with a plain-text SEND intent.
        if (this.shareAllowed)
        {
          Intent shareIntent = null;
          if (this.playlist != null)
          {
            AudioItem item = this.playlist.getItem(index);
            if (item != null)
            {
              String trackLabel = formatTrackLabel(item);
              if (trackLabel.length() == 0)
                trackLabel = getString(R.string.listening_to, new Object[] { ThemeUtils.getThemeName(this, this.themeId) });
              shareIntent = new Intent("android.intent.action.SEND");
              shareIntent.setType("text/plain");
              shareIntent.putExtra("android.intent.extra.TEXT", trackLabel);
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
          if (shareIntent != null)
            startActivity(shareIntent);
        }
        break;
      case 6:
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(index);
          if (audioItem != null)
          {
            audioItem.getSource().isLiveStream();
            // The item is stored before showDialog(3), because onPrepareDialog for that id reads
            // pendingTrackInfoItem to start the fetch.
            this.pendingTrackInfoItem = audioItem;
            showDialog(3);
          }
        }
        break;
      case 11:
        if (this.playlist != null)
        {
          AudioItem item = this.playlist.getItem(index);
          // Downloads are offered only for downloadable items that are not live streams. A bound
          // cache service is called directly; otherwise a DOWNLOAD intent starts AudioCacheService
          // with the URI and AUTOPLAY true.
          if ((item != null) && (item.isDownloadable()) && (!item.getSource().isLiveStream()))
          {
            if (this.audioCacheService != null)
            {
              // The third argument matches the AUTOPLAY value used in the intent path of the same
              // group: true here, false for group 12.
              this.audioCacheService.requestDownload(item.getUri(), false, true);
            }
            else
            {
              Intent cacheIntent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", item.getUri());
              cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", true);
              startService(cacheIntent);
            }
            Analytics.sendEvent("Radio", "Play", "Radio43586");
          }
        }
        break;
      case 12:
        if (this.playlist != null)
        {
          AudioItem item = this.playlist.getItem(index);
          if ((item != null) && (item.isDownloadable()) && (!item.getSource().isLiveStream()))
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.requestDownload(item.getUri(), false, false);
              // This break leaves the switch, so the intent fallback below runs only when no cache
              // service is bound.
              break;
            }
            Intent cacheIntent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", item.getUri());
            cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
            startService(cacheIntent);
          }
        }
        break;
      case 13:
        // Cancelling needs a bound cache service; there is no intent fallback for this group.
        if ((this.playlist != null) && (this.audioCacheService != null))
        {
          AudioItem item = this.playlist.getItem(index);
          if (item != null)
            this.audioCacheService.cancelDownload(item.getUri());
        }
        break;
      case 14:
        // Groups 14 and 15 do the same thing: play the row and log a play event.
        playTrack(index);
        Analytics.sendEvent("Radio", "Play", "Radio43586");
        break;
      case 15:
        playTrack(index);
        Analytics.sendEvent("Radio", "Play", "Radio43586");
        break;
      case 16:
        // Pause and stop act only on the row that is the service's current track in this same
        // playlist; any other row does nothing.
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index)))
        {
          this.audioService.refreshPlaylist();
          this.audioService.setAutoPlay(false);
          Intent audioIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(audioIntent);
        }
        break;
      case 17:
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index)))
        {
          this.audioService.refreshPlaylist();
          this.audioService.setAutoPlay(false);
          Intent audioIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(audioIntent);
        }
        break;
      case 18:
        // Rewind on the playing row rewinds the service and zeroes the cached progress; on any
        // other row only the stored progress is zeroed, which needs the cache service. Rows are
        // redrawn when either happened.
        if ((this.audioService != null) && (this.playlist != null))
        {
          boolean updated;
          if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index)))
          {
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            this.audioService.rewind();
            if (this.audioCacheService != null)
              this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
            updated = true;
          }
          else if (this.audioCacheService != null)
          {
            this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
            updated = true;
          }
          else
          {
            updated = false;
          }
          if (updated)
          {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        break;
      case 19:
        if (this.playlist != null)
        {
          AudioItem item = this.playlist.getItem(index);
          if (item != null)
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.deleteCached(item.getUri());
              // As with downloads, a bound cache service deletes directly and the DELETE intent is
              // the fallback when none is bound.
              break;
            }
            Intent cacheIntent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", item.getUri());
            startService(cacheIntent);
          }
        }
        break;
      }
      // Every recognised group reports the item as handled, even when its checks skipped the
      // action.
      return true;
    }
    return super.onContextItemSelected(menuItem);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    View stubView = findViewById(R.id.music_controls);
    if (stubView != null)
    {
      // The controls stub gets the radio layout; setInflatedId(-1) (View.NO_ID) lets the inflated
      // controls keep their own ids, so play, pause, track_title and the others can be found
      // afterwards.
      ViewStub stub = (ViewStub)stubView;
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(-1);
      View controls = stub.inflate();
      if (controls != null)
      {
        TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
        if (trackTitle != null)
          try
          {
            // A failed colour parse is ignored and the title keeps the layout's colour.
            int color = ColorParser.parseColor("#bebebe");
            trackTitle.setTextColor(color);
          }
          catch (IllegalArgumentException e)
          {
          }
      }
      else
      {
        // If inflation yields no view, the stub is hidden so its space collapses.
        stub.setVisibility(View.GONE);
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
    // -1 marks an unresolved theme, so the theme is looked up only once per instance.
    if (this.themeId == -1)
      this.themeId = ThemeUtils.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ThemeUtils.configureActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
      ThemeUtils.applyTheme(this, actionBar, this.themeId);
    }
    ListView listView = getListView();
    // Registering the list makes long presses on rows call onCreateContextMenu.
    registerForContextMenu(listView);
    this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (this.backgroundImage != null)
      BitmapLoader.loadScaledBitmap(this.backgroundImage, getResources(), R.drawable.radio43586_background_image);
    View backgroundFrosting = findViewById(R.id.background_frosting);
    if (backgroundFrosting != null)
      backgroundFrosting.setBackgroundColor(2134061875);
    boolean skipTrackInfoLoad;
    // On recreation the track info text, the pending fetch item, the status title and the refresh
    // flags come back under the keys written by onSaveInstanceState.
    if (savedInstanceState != null)
    {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      // A visible track info dialog or a pending fetch marks the track info as in use, which
      // changes the load age below.
      skipTrackInfoLoad = this.showingTrackInfo;
      this.pendingTrackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (this.pendingTrackInfoItem != null)
        skipTrackInfoLoad = true;
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      skipTrackInfoLoad = false;
    }
    this.initialSyncPending = false;
    // A new load or build starts only while the manager is not already loading or expanding;
    // otherwise this instance waits for that work's broadcast.
    if (!Radio43586_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio43586_track_types, R.array.Radio43586_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // The saved JSON file is accepted if at most 86400000 ms (24 hours) old, or with a maximum
        // age of 0 while track info is in use.
        long maxAge = 86400000L;
        if ((this.showingTrackInfo) || (skipTrackInfoLoad))
          maxAge = 0L;
        loadPlaylist(maxAge);
      }
      else
      {
        // A playlist that cannot be expanded is built right away from the four resource arrays and
        // shown without waiting for the manager.
        this.playlist = new PlaylistBuilder(this).setId("Radio43586/radio_playlist_303088_315366_43586").setTracks(this, R.array.Radio43586_track_files, R.array.Radio43586_track_titles, R.array.Radio43586_track_descriptions, R.array.Radio43586_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        refreshList(listView);
      }
    }
    else
    {
      // On a fresh start during a running load, the expandable flags are worked out here, since no
      // saved bundle supplies them.
      if (savedInstanceState == null)
      {
        boolean expandable = Playlist.isExpandable(this, R.array.Radio43586_track_types, R.array.Radio43586_track_files);
        this.playlistExpandable = expandable;
        this.needRefreshAction = expandable;
      }
      // An expansion already running gets its spinner back; a plain load shows none.
      if (Radio43586_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }
    setVolumeControlStream(3);
    LifecycleTracker.trackCreate(this);
    ServiceHelper.init(this);
    // "window" is Context.WINDOW_SERVICE; the display rotation is recorded once at creation.
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null)
      this.rotation = display.getRotation();
  }

  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    // The cast relies on the context menu being registered only for the list view, as onCreate
    // does.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    // Example: with an offset of 0, a long press on position 4 builds a menu for playlist item 4
    // and stores 4 as each entry's item id.
    int listPosition = info.position + this.playlistOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(listPosition)))
    {
      AudioItem audioItem = this.playlist.getItem(listPosition);
      if (audioItem != null)
      {
        menu.setHeaderTitle(audioItem.getTitle());
        // Track info is offered only when the item itself exists; the sound and share entries
        // below appear whenever the index is valid.
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry needs telephony as well as its allow flag, while notification and alarm
      // need only their flags.
      if ((this.ringtoneAllowed) && (hasCellularPhone()))
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      if (this.notificationAllowed)
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      if (this.alarmAllowed)
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      if (this.shareAllowed)
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    }
  }

  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    // Android creates each managed dialog once per id and calls onPrepareDialog before every show,
    // so these dialogs are only built here and filled there.
    switch (id)
    {
    case 1:
    default:
      dialog = super.onCreateDialog(id);
      break;
    case 0:
      dialog = DialogFactory.createDialog(this);
      break;
    case 2:
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      // Both the OK button and cancelling go through listeners given this activity, and the
      // inflated view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ResetBusyDialogClickListener(this)).setOnCancelListener(new ResetBusyDialogCancelListener(this)).create();
      break;
    case 3:
      // An indeterminate progress dialog is shown while track info is fetched; cancelling it runs
      // CancelTrackInfoDialogListener.
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new CancelTrackInfoDialogListener(this));
    }
    return dialog;
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    // With shareEnabled false, its default, the action bar share item is removed and sharing is
    // reached only through the context menu.
    if (this.shareEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
        actionProvider.setShareHistoryFileName("share_history.xml");
        // The share intent is computed once when the menu is built, so it reflects what was
        // playing at that moment.
        actionProvider.setShareIntent(createShareIntent());
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    ThemeUtils.addCommonMenuItems(inflater, menu);
    // The refresh item exists only for expandable playlists; a spinner requested before the menu
    // existed is shown now.
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.refreshInProgress)
        showRefreshProgress();
    }
    else
    {
      // Clearing the reference makes showRefreshProgress fall back to the flag instead of touching
      // a removed item.
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  protected void onDestroy()
  {
    LifecycleTracker.trackDestroy(this);
    super.onDestroy();
    AudioService service = this.audioService;
    // A running track info fetch is cancelled with interruption allowed, so its callbacks do not
    // reach the destroyed activity.
    if (this.infoTask != null)
    {
      this.infoTask.cancel(true);
      this.infoTask = null;
    }
    this.pendingTrackInfoItem = null;
    this.audioService = null;
    // Both the image and background drawables are cleared so the scaled background bitmap is not
    // held by the view after destruction.
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }

  /**
   * position is a list position. A negative index after adding playlistOffset is not played, but
   * the superclass is still called.
   */
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    // Example: position 2 with an offset of 0 plays playlist item 2; the superclass is called
    // afterwards either way.
    int dataPosition = position + this.playlistOffset;
    if (dataPosition >= 0)
    {
      playTrack(dataPosition);
      Analytics.sendEvent("Radio", "Play", "Radio43586");
    }
    super.onListItemClick(listView, view, position, id);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Items left unhandled here are offered to ThemeUtils and then to the superclass, in that
    // order.
    boolean handled = false;
    switch (item.getItemId())
    {
    default:
      break;
    case R.id.stop:
      if (this.audioService != null)
      {
        Intent audioIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
        startService(audioIntent);
      }
      handled = true;
      break;
    case R.id.refresh:
      // The scroll and playback position are saved before expanding, so refreshList can restore
      // the same scroll once the expanded list arrives.
      savePlaybackState();
      expandPlaylist();
      Analytics.sendEvent("Radio", "Refresh", "Radio43586");
      Analytics.sendCustomEvent("Radio", "Refresh", null);
      handled = true;
      break;
    case R.id.share:
      Intent shareIntent = createShareIntent();
      startActivity(shareIntent);
      handled = true;
      break;
    case R.id.shuffle_mode_on:
      // The shuffle items leave handled false, so after the mode changes they are still passed to
      // ThemeUtils and the superclass.
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      break;
    case R.id.repeat_mode_off:
      // The repeat items act and count as handled only when a playlist exists; otherwise they fall
      // through.
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      break;
    case R.id.goto_current_track:
      if (this.playlist != null)
      {
        AudioService service = this.audioService;
      }
      // This item shows the no_current_track toast and is reported as handled.
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    }
    return (handled) || (ThemeUtils.handleMenuItem(this, item)) || (super.onOptionsItemSelected(item));
  }

  protected void onPause()
  {
    LifecycleTracker.trackPause(this);
    super.onPause();
    // Saving on every pause keeps the stored list position current for the next refreshList,
    // including after the process is killed.
    savePlaybackState();
    // The flag raised in onRetainNonConfigurationInstance stays set only until the next pause.
    this.retainingConfig = false;
  }

  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    // For dialog 2, each field's heading, divider line and text are shown together when the value
    // is non-empty, and all three are hidden when it is null or empty.
    if (id == 2)
    {
      // Nothing is filled unless track info is marked as showing and the dialog's view exists.
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleTextView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleTextView != null)
        {
          // An empty or missing title shows the track_has_no_title text instead of leaving the
          // field blank.
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
            titleTextView.setText(this.trackInfoTitle);
          else
            titleTextView.setText(getString(R.string.track_has_no_title));
        }
        View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistTextView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (artistHeadingView != null)
            artistHeadingView.setVisibility(View.VISIBLE);
          if (artistLineView != null)
            artistLineView.setVisibility(View.VISIBLE);
          if (artistTextView != null)
          {
            artistTextView.setText(this.trackInfoArtist);
            artistTextView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeadingView != null)
            artistHeadingView.setVisibility(View.GONE);
          if (artistLineView != null)
            artistLineView.setVisibility(View.GONE);
          if (artistTextView != null)
            artistTextView.setVisibility(View.GONE);
        }
        View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumTextView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (albumHeadingView != null)
            albumHeadingView.setVisibility(View.VISIBLE);
          if (albumLineView != null)
            albumLineView.setVisibility(View.VISIBLE);
          if (albumTextView != null)
          {
            albumTextView.setText(this.trackInfoAlbum);
            albumTextView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeadingView != null)
            albumHeadingView.setVisibility(View.GONE);
          if (albumLineView != null)
            albumLineView.setVisibility(View.GONE);
          if (albumTextView != null)
            albumTextView.setVisibility(View.GONE);
        }
        View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearTextView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (yearHeadingView != null)
            yearHeadingView.setVisibility(View.VISIBLE);
          if (yearLineView != null)
            yearLineView.setVisibility(View.VISIBLE);
          if (yearTextView != null)
          {
            yearTextView.setText(this.trackInfoYear);
            yearTextView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeadingView != null)
            yearHeadingView.setVisibility(View.GONE);
          if (yearLineView != null)
            yearLineView.setVisibility(View.GONE);
          if (yearTextView != null)
            yearTextView.setVisibility(View.GONE);
        }
        View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastTextView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeadingView != null)
            shoutcastHeadingView.setVisibility(View.VISIBLE);
          if (shoutcastLineView != null)
            shoutcastLineView.setVisibility(View.VISIBLE);
          if (shoutcastTextView != null)
          {
            shoutcastTextView.setText(this.trackInfoShoutcast);
            shoutcastTextView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeadingView != null)
            shoutcastHeadingView.setVisibility(View.GONE);
          if (shoutcastLineView != null)
            shoutcastLineView.setVisibility(View.GONE);
          if (shoutcastTextView != null)
            shoutcastTextView.setVisibility(View.GONE);
        }
        View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionTextView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (descriptionHeadingView != null)
            descriptionHeadingView.setVisibility(View.VISIBLE);
          if (descriptionLineView != null)
            descriptionLineView.setVisibility(View.VISIBLE);
          if (descriptionTextView != null)
          {
            descriptionTextView.setText(this.trackInfoDescription);
            descriptionTextView.setVisibility(View.VISIBLE);
            // The scroll restore is posted so it runs after the description text is laid out,
            // using the offset saved in trackInfoScrollY.
            ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
              scrollView.post(new Radio43586ScrollToLastPositionRunnable(this, scrollView));
          }
        }
        else
        {
          if (descriptionHeadingView != null)
            descriptionHeadingView.setVisibility(View.GONE);
          if (descriptionLineView != null)
            descriptionLineView.setVisibility(View.GONE);
          if (descriptionTextView != null)
            descriptionTextView.setVisibility(View.GONE);
        }
      }
    }
    else if (id == 3)
    {
      // For dialog 3 the stored item picks one of three fetchers: artwork and stream info for live
      // streams, asset metadata for bundled files, or remote metadata read from the URI.
      AudioItem audioItem = this.pendingTrackInfoItem;
      if (audioItem != null)
      {
        boolean isLiveStream = audioItem.getSource().isLiveStream();
        if (isLiveStream)
        {
          this.pendingTrackInfoItem = audioItem;
          StreamInfoCallback streamCallback = new StreamInfoCallback(this, audioItem);
          ArtworkTask task = new ArtworkTask(streamCallback);
          // Each task is kept in infoTask so onDestroy can cancel it.
          this.infoTask = task;
          task.execute(new String[] { audioItem.getUri() });
        }
        else
        {
          this.pendingTrackInfoItem = audioItem;
          MetadataCallback metadataCallback = new MetadataCallback(this, audioItem);
          if (audioItem.isAsset())
          {
            AssetInfoTask task = new AssetInfoTask(metadataCallback);
            this.infoTask = task;
            try
            {
              String filename = audioItem.getUri();
              String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
              // Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a null or empty folder
              // opens "a.mp3".
              if ((folder != null) && (!"".equals(folder)))
                filename = folder + "/" + filename;
              AssetFileDescriptor fileDescriptor = getAssets().openFd(filename);
              task.execute(new AssetFileDescriptor[] { fileDescriptor });
            }
            catch (IOException e)
            {
              // When the asset cannot be opened, the task and pending item are dropped and the
              // error is reported through a runnable posted to the handler instead of from this
              // method.
              e.printStackTrace();
              this.infoTask = null;
              this.pendingTrackInfoItem = null;
              if (this.handler != null)
                this.handler.post(new MetadataErrorRunnable(this, audioItem));
            }
          }
          else
          {
            RemoteInfoTask task = new RemoteInfoTask(metadataCallback);
            this.infoTask = task;
            task.execute(new String[] { audioItem.getUri() });
          }
        }
      }
      else
      {
        // With no pending item nothing is fetched; an error toast is posted and an analytics event
        // records the null item.
        if (this.handler != null)
          this.handler.post(new ToastErrorRunnable(this));
        Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
      }
    }
    else if (id == 0)
    {
      // Dialog 0 is filled by the same factory that created it.
      DialogFactory.prepareDialog(dialog);
    }
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  protected void onRestart()
  {
    super.onRestart();
    // Only expandable playlists react to a restart, based on the manager's last recorded status:
    // EXPANDED expands again, SAVED reloads with the 24-hour maximum age, and any other status
    // does nothing.
    if (this.playlistExpandable)
    {
      LifecycleTracker.trackRestart();
      PlaylistStatus status = Radio43586_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (status == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // The list state is only held here; onResume applies it, once the list is ready.
    this.listState = savedInstanceState.getParcelable("listState");
  }

  protected void onResume()
  {
    super.onResume();
    if (this.listState != null)
    {
      // It is applied once and cleared, so later resumes without a new saved state keep the live
      // scroll position.
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    LifecycleTracker.trackResume(this);
  }

  public Object onRetainNonConfigurationInstance()
  {
    // Marks that the activity is being recreated for a configuration change; onPause clears it
    // again.
    this.retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The list state written here is the one onRestoreInstanceState reads back under "listState".
    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    if (this.pendingTrackInfoItem != null)
      outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The scroll offset is read from the live dialog only while it shows; otherwise the last
    // stored value is not written and onCreate reads 0.
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    // These keys match the reads in onCreate one for one, so a change to one side needs the same
    // change to the other.
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }

  protected void onStart()
  {
    super.onStart();
    LifecycleTracker.trackStart(this);
    ThemeUtils.updateActionBar(getSupportActionBar(), this.themeId);
    // The playback mode is read again on every start, so a preference change takes effect when the
    // screen returns.
    this.playerType = PodcastPreferences.getPlaybackMode(this);
    // Binding starts only when neither connected nor already binding; the START intent binds to
    // AudioService with auto-create.
    if ((!this.serviceConnected) && (!this.serviceBinding))
    {
      this.serviceBinding = true;
      Intent audioIntent = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null, this, AudioService.class);
      audioIntent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
      bindService(audioIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
    }
    // Each receiver is created and registered only while its field is null, and onStop unregisters
    // and nulls it, so registrations stay paired with onStop.
    if (this.audioServiceReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
      intentFilter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Radio43586AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null)
        registerReceiver(this.audioServiceReceiver, intentFilter);
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");
      intentFilter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Radio43586SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null)
        registerReceiver(this.ringtoneReceiver, intentFilter);
    }
    if (this.playlistManagerReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new Radio43586PlaylistManagerReceiver(this);
      if (this.playlistManagerReceiver != null)
        registerReceiver(this.playlistManagerReceiver, intentFilter);
    }
    // The screen is refreshed from the service right away; before the connection completes the
    // service reference may be null and this does nothing.
    updateNowPlayingUi();
    Analytics.trackActivityStart(this, "Radio");
  }

  protected void onStop()
  {
    super.onStop();
    // An expandable playlist is saved on stop unless the manager is already saving or expanding,
    // which would write the same file.
    if ((this.playlistExpandable) && (!Radio43586_PlaylistManager.isSavingOrExpanding(this)))
      savePlaylist();
    if (this.loadTask != null)
    {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }
    // unbindService runs for a finished or a still-pending bind, and both flags are cleared so the
    // next onStart binds again.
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
    // Dropping these cached views makes the next updateNowPlayingUi look them up again and refresh
    // the title from the service.
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshProgress();
    LifecycleTracker.trackStop(this);
    Analytics.trackActivityStop(this);
  }

  protected void onUserLeaveHint()
  {
    AudioService service = this.audioService;
  }

  /**
   * Drives the blinking runnable; startProgressTicker and stopProgressTicker start and stop it.
   */
  ProgressTicker progressTicker = new ProgressTicker(new Radio43586BlinkRunnable(this));
  /**
   * Posted one second ahead by updateNowPlayingUi while the service is playing.
   */
  Runnable positionUpdater = new ProgressUpdateRunnable(this);
  private static boolean sEnabled = true;
  private static HomeAsUpChecker styleHelper = new HomeAsUpChecker();
  /**
   * -1 until onCreate resolves the theme; the theme name also feeds the fallback share text.
   */
  int themeId = -1;
  private PlaybackMode playerType = PlaybackMode.STREAM;
  private ImageButton stopButton;
  private ImageButton pauseButton;
  private ImageButton playButton;
  /**
   * shareAllowed gates the context menu share entry, while shareEnabled below gates the action bar
   * share item.
   */
  private boolean shareAllowed = true;
  private boolean shareEnabled = false;
  /**
   * serviceBinding covers the time between bindService and the connection; together with
   * serviceConnected it decides whether onStart binds and whether onStop unbinds.
   */
  private boolean serviceBinding = false;
  boolean serviceConnected = false;
  AudioService audioService;
  private MenuItem refreshMenuItem;
  /**
   * Set when a spinner was requested before the refresh menu item existed; saved as
   * StartProgressWhenActionReady.
   */
  private boolean refreshInProgress;
  /**
   * True for expandable playlists, which keep the refresh menu item; saved as NeedRefreshAction.
   */
  private boolean needRefreshAction;
  /**
   * With these defaults the context menu offers only track info and share among its entries.
   */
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
  private Radio43586AudioServiceReceiver audioServiceReceiver;
  private Radio43586SetRingtoneReceiver ringtoneReceiver;
  private boolean playlistExpandable;
  String statusText;
  Playlist playlist;
  /**
   * Added to list positions to turn them into playlist indexes, both when the context menu is
   * built and when an item is chosen.
   */
  private int playlistOffset;
  String trackInfoDescription;
  /**
   * Holds the list state between onRestoreInstanceState and onResume, and is reset to null once
   * applied.
   */
  private Parcelable listState;
  String trackInfoArtist;
  private boolean retainingConfig;
  AudioCacheService audioCacheService;
  /**
   * The same connection object is passed to every bindService and unbindService call, which
   * Android needs to match a binding to its unbind.
   */
  private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
  private ServiceConnection cacheConnection = new Radio43586CacheServiceConnection(this);
  boolean initialSyncPending;
  /**
   * The item whose track info is being fetched; saved as GettingTrackInfo so a fetch in progress
   * survives recreation.
   */
  AudioItem pendingTrackInfoItem;
  SeekBar seekBar;
  TextView currentTimeView;
  /**
   * Cleared by playTrack and onStop to force the title to be re-read from the service.
   */
  private TextView trackTitleView;
  boolean fallbackFlag = false;
  String trackInfoTitle;
  /**
   * Created with the activity, so it posts to the thread that constructed it; used to report track
   * info errors.
   */
  private final Handler handler = new Handler();
  /**
   * Reused by showToast so only one status toast is shown at a time.
   */
  private Toast statusToast = null;
  private int rotation = -1;
  /**
   * Vertical scroll of the track info dialog, saved as TrackInfoScrollY and restored by the
   * runnable posted in onPrepareDialog.
   */
  int trackInfoScrollY;

}
