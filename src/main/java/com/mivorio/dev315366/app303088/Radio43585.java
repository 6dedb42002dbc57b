/*
 * A list screen for one radio playlist. It shows the tracks, drives a bound AudioService through
 * play, pause, stop, previous and next intents, and offers per-track context actions: ringtone,
 * notification and alarm sounds, sharing, cache downloads and a track info dialog. The playlist is
 * either built straight from resource arrays in onCreate or, when it is expandable, loaded,
 * expanded and saved through Radio43585_PlaylistManager. The manager answers with broadcasts to
 * receivers that live from onStart to onStop. The activity's `playlist` field and the service's
 * own playlist are kept in step by playTrack, syncServicePlaylist and the mode setters. Service
 * binding and receiver registration start in onStart and are undone in onStop, so every call that
 * touches `audioService` has to cope with it being null.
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

/**
 * Implements View.OnClickListener so the play, pause and stop buttons wired in onCreate all report
 * to onClick, which tells them apart by view id.
 */
public class Radio43585 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static state, so every instance of this activity shares the same flag and the same
     * home-as-up helper.
     */
    private static boolean debugFlag;
    private static HomeAsUpChecker themeHelper;
    /**
     * Null means the receiver is not registered. onStart creates and registers it only while it is
     * null, and onStop unregisters it and sets it back to null, so it is never registered twice.
     */
    private Radio43585PlaylistManagerReceiver playlistManagerReceiver;
    private Radio43585CacheRefreshTask loadTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog's scroll view. It is captured in
     * onSaveInstanceState only while that dialog is showing, and restored through
     * ScrollToLastPositionRunnable in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The track info text fields shown by dialog 2. They survive recreation under the TrackInfo*
     * bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * The item whose info is being fetched. Context group 6 sets it before showDialog(3), and
     * onPrepareDialog reads it to choose a fetch task. Because it is saved as GettingTrackInfo, a
     * rotation during the fetch makes onCreate reload the playlist with a zero max age.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    private boolean playlistIsExpandable;
    /**
     * Set true elsewhere to ask refreshListAdapter to restart playback at track 0. It stays set
     * until a call finds both `playlist` and `audioService` non-null.
     */
    boolean listNeedsUpdate;
    /**
     * Set true in onRetainNonConfigurationInstance and false again in onPause.
     */
    private boolean configRetained;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was asked for before the refresh menu item existed.
     * onCreateOptionsMenu applies it once the item is available, and the value survives recreation
     * as StartProgressWhenActionReady.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. It is true only for expandable playlists
     * and is saved as NeedRefreshAction.
     */
    private boolean refreshNeeded;
    boolean showingTrackInfo;
    /**
     * Added to a list row position to get a playlist index. Nothing in this class assigns it, so
     * it keeps its default of 0 and row positions equal playlist indexes.
     */
    private int positionOffset;
    Playlist playlist;
    PlaylistLoader pendingLoader;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text passed to setTrackTitle. onSaveInstanceState stores it as StatusText and
     * onCreate puts it back on the title view after recreation.
     */
    String statusText;
    AudioService audioService;
    private Radio43585AudioServiceReceiver audioServiceReceiver;
    boolean audioCacheBound;
    AudioCacheService audioCacheService;
    private Radio43585SetRingtoneReceiver ringtoneReceiver;
    int themeId;
    private PlaybackMode playerType;
    private Toast toast;
    /**
     * serviceConnected is true once the audio service is bound. serviceStarting is true from the
     * bindService call until the connection is made or onStop unbinds. Together they stop onStart
     * and playTrack from binding twice.
     */
    boolean serviceConnected;
    private boolean serviceStarting;
    /**
     * These flags gate the ringtone, notification and alarm entries, both when the context menu is
     * built and when an entry is chosen.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    private boolean showShareAction;
    boolean flagH;
    private final Handler handler;
    /**
     * Display rotation read at the end of onCreate; -1 until it has been read.
     */
    private int displayRotation;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection secondaryServiceConnection;
    /**
     * The ticker that drives progress updates, started and stopped by startProgressTimer and
     * stopProgressTimer. progressUpdater is the runnable that updateProgressDisplay posts one
     * second ahead while a track plays.
     */
    ProgressTicker progressTimer;
    Runnable progressUpdater;

    /**
     * Runs once per process, before any instance exists. It makes a single HomeAsUpChecker that
     * onCreate uses to decide the action bar's home-as-up setting.
     */
    static
    {
        debugFlag = true;
        themeHelper = new HomeAsUpChecker();
    }

    /**
     * Sets the field defaults. Of the four per-track actions only sharing starts allowed, so with
     * these values the context menu offers track info and share. themeId -1 means onCreate still
     * has to look the theme up. The service connections and the progress runnables are made here
     * so each holds this instance.
     */
    public Radio43585()
    {
        themeId = -1;
        playerType = PlaybackMode.STREAM;
        toast = null;
        serviceConnected = false;
        serviceStarting = false;
        ringtoneAllowed = false;
        notificationAllowed = false;
        alarmAllowed = false;
        shareAllowed = true;
        showShareAction = false;
        flagH = false;
        handler = new Handler();
        audioServiceConnection = new Radio43585AudioServiceConnection(this);
        secondaryServiceConnection = new SecondaryServiceConnection(this);
        progressTimer = new ProgressTicker(new ProgressTimerCallback(this));
        progressUpdater = new Radio43585ProgressUpdater(this);
        displayRotation = -1;
    }

    /**
     * Builds the "listening to" text for one item. The title comes first, then the non-empty
     * album, artist and year in brackets, then the URI when the item wants it shown. For example,
     * title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)". A null item or an
     * empty title with an empty URI produces the listening_to string with an empty argument.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String trackLabel = "";
        if (item != null){
            trackLabel = item.getTitle();
            if (trackLabel != null && trackLabel.length() > 0){
                boolean hasAlbum;
                boolean hasArtist;
                boolean hasYear;
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                hasAlbum = album != null && album.length() > 0;
                hasArtist = artist != null && artist.length() > 0;
                hasYear = year != null && year.length() > 0;
                // When album, artist and year are all empty, no bracket is added and the bare
                // title is kept.
                if (!hasAlbum && !hasArtist && !hasYear);
                else{
                    trackLabel += " (";
                    if (hasAlbum){
                        trackLabel += album;
                        if (hasArtist)
                            trackLabel += (", " + artist);
                        if (hasYear)
                            trackLabel += (", " + year);
                    }
                    else
                    if (hasArtist){
                        trackLabel += artist;
                        if (hasYear)
                            trackLabel += (", " + year);
                    }
                    else
                    if (hasYear)
                        trackLabel += year;
                    trackLabel += ")";
                }
                // The URI is added after any bracket, separated by one space, only when the item's
                // showsUri() is true.
                if (item.showsUri()){
                    if (trackLabel.length() > 0)
                        trackLabel += " ";
                    trackLabel += item.getUri();
                }
            }else
            {
                // With no title the URI alone becomes the label, and the album, artist and year
                // are ignored.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                    trackLabel = item.getUri();
                else
                    trackLabel = "";
            }
        }
        return getString(com.mivorio.dev315366.app303088.R.string.listening_to, new Object[] {
            trackLabel
        });
    }

    /**
     * index is a playlist index and type a RingtoneManager type (1 ringtone, 2 notification, 4 alarm).
     * Any other type makes getRingtoneTypeName throw on the live-stream and no-storage paths.
     * External storage must be mounted, and SetRingtoneService does the copy itself.
     */
    private void setAsRingtone(int index, int type)
    {
        if ("mounted".equals(Environment.getExternalStorageState())) 
            if (playlist != null){
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);
                if (item != null){
                    // Live streams cannot be copied to a sound file, so the user gets a toast
                    // naming the requested sound type instead.
                    if (item.getSource().isLiveStream())
                        Toast.makeText(this, getString(com.mivorio.dev315366.app303088.R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeName(type)
                        }), Toast.LENGTH_LONG).show();
                    else
                    {
                        boolean telephonyAvailable = hasTelephony();
                        // Only the phone ringtone needs telephony. Notification and alarm sounds
                        // are still offered on devices that report PHONE_TYPE_NONE.
                        if (!telephonyAvailable && type == RingtoneManager.TYPE_RINGTONE){
                            Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }else{
                            // The item, the playlist's asset folder and the sound type travel as
                            // intent extras. The outcome comes back as a RINGTONE_SET or ERROR
                            // broadcast, which ringtoneReceiver listens for while the activity is
                            // started.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }else{
                    Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        else         
        Toast.makeText(this, getString(com.mivorio.dev315366.app303088.R.string.unable_to_set_no_external_storage, new Object[] {getRingtoneTypeName(type)}), Toast.LENGTH_LONG).show();
        return;
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge as the maximum age in
     * milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.action.LOAD", null, this, com.mivorio.dev315366.app303088.Radio43585_PlaylistManager.class);
        // This file name is shared with expandPlaylist and savePlaylist, so load, expand and save
        // all work on the same stored playlist.
        intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43585_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Does nothing for a null list view. The first call creates the PlaylistAdapter, and later
     * calls swap the current `playlist` into the existing adapter so the list keeps its adapter
     * instance.
     */
    void refreshListAdapter(ListView listView)
    {
        if (listView != null){
        if (getListAdapter() == null)
            setListAdapter(new PlaylistAdapter(this, playlist, com.mivorio.dev315366.app303088.R.layout.audio_list_row_radio43585));
        else{
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        // Restores the scroll position written by savePlaybackState. For example, a saved
        // listIndex 5 and listTop -20 put row 5 at the top, scrolled 20 pixels up. Both keys
        // default to 0, which is the top of the list.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null){
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
        }
        // Auto-start rule. An idle service always restarts at track 0. A paused service restarts
        // only when it holds a different playlist, so a paused track of this same list is left as
        // it was. A playing service is never interrupted.
        if (listNeedsUpdate && playlist != null && audioService != null) {
            boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isIdle = audioService.isIdle();
            boolean shouldRestart = false;
            if (isIdle)
                shouldRestart = true;
            else
            if (audioService.isPaused())
                shouldRestart = !isSameList;
            if (shouldRestart)
                playTrack(0);
            // Cleared only here, so a request made before the service or the playlist is ready is
            // carried out on a later call.
            listNeedsUpdate = false;
        }
            }
    }

    // Hands the playlist to the audio service, keeping the track and state the service already has for it
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing until both the service and the new playlist exist. With no playlist in the
        // service, newPlaylist is handed over without carrying any index or state across.
        if (audioService != null && newPlaylist != null){
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null){
                Playlist.checkState();
                // If the service playlist is identical to this activity's `playlist`, the index
                // search is skipped and only the player state is copied. Otherwise it must at
                // least be the same playlist as newPlaylist, or the method returns and the service
                // keeps what it has.
                if (!servicePlaylist.isIdenticalTo(playlist)){
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    int newIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only while it still points at the item
                    // the service is playing. Otherwise the playing item is looked up in
                    // newPlaylist, first as an item and then by URI. For example, if the playing
                    // item sits at index 4 in newPlaylist, the current index becomes 4.
                    if (newIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())){
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null){
                            newIndex = newPlaylist.indexOf(currentItem);
                            if (newIndex == -1)
                                newIndex = newPlaylist.indexOfUri(currentItem.getUri());
                        }else
                            newIndex = -1;
                    }
                    // An index of -1, or one outside newPlaylist, leaves newPlaylist's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(newIndex))
                        newPlaylist.setCurrentIndex(newIndex);
                }
                // Copies the service's player state onto the new playlist before the service
                // receives it, so the list shows the state the service is really in.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file at the cache
     * path for that URI exists on disk. An unbound cache service always gives false.
     */
    boolean isCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Sets the mode on both the activity's playlist and the service's playlist, because they can
     * be separate objects. The mode's name is then stored under PLAYLIST_MODE in the shared
     * AudioActivity preferences. commit() writes synchronously on the calling thread.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
            playlist.setPlaylistMode(mode);
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(mode);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null){
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null){
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu paths pass null and change the mode silently. Only the shuffle indicator passes
        // text to show.
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Same pattern as setPlaylistMode. The service gets the mode directly rather than through its
     * playlist, and the mode's name is stored under REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null){
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null){
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Reuses a single Toast, so a quick run of mode changes replaces the text on screen instead of
     * queuing one toast after another. Null or empty messages are ignored.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0){
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null){
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible (8 is GONE, 0 is VISIBLE). Pause shows only when
     * isPlaying is true and this activity's playlist is the one the service plays, so playback of
     * another playlist shows play here.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean showPause = isPlaying;
        if (showPause)
            showPause = isPlaylistActive();
        if (playButton == null)
            playButton = (ImageButton)findViewById(com.mivorio.dev315366.app303088.R.id.play);
        if (playButton != null)
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(com.mivorio.dev315366.app303088.R.id.pause);
        if (pauseButton != null)
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);

        return;
    }

    /**
     * Moves the playlist to `index` and then asks the service to play that track. The index has to
     * be valid for the list adapter, because its item is fetched before any null check. Nothing is
     * sent unless that item is non-null and the service is bound.
     */
    void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        if ((AudioItem)getListAdapter().getItem(index) != null && audioService != null){
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Auto-play is turned off, and the track is started by the explicit play intent that
            // carries TRACK_INDEX.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes the next updateProgressDisplay fetch the
            // service's now-playing text for the new track.
            trackTitleView = null;
            // If the service is not yet bound, the same intent is also used to bind it.
            // serviceStarting keeps onStart from binding a second time. When already bound, the
            // display is refreshed at once.
            if (!serviceConnected){
                serviceStarting = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }else{
                updateProgressDisplay();
            }
        }
    }

    /**
     * Builds an empty playlist shell that keeps the fixed id, the current shuffle mode and repeat
     * OFF. The shell goes to the manager through its static shared slot rather than an intent
     * extra. The manager is given the resource array ids to fill in the tracks and is told to save
     * the result to the JSON file. The answer comes back as a PLAYLIST_EXPANDED or ERROR
     * broadcast.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.action.EXPAND", null, getApplicationContext(), com.mivorio.dev315366.app303088.Radio43585_PlaylistManager.class);
        PlaylistBuilder baseBuilder = (new PlaylistBuilder(this)).setId("Radio43585/radio_playlist_303088_315366_43585");
        PlaylistSource source = PlaylistSource.AUTOMATIC;
        PlaylistBuilder builder = baseBuilder.setSource(source).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF);
        String owner = getClass().getName();
        Playlist newPlaylist = builder.setOwner(owner).build();
        if (newPlaylist != null){
            Radio43585_PlaylistManager.setSharedPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev315366.app303088.R.array.Radio43585_track_files);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev315366.app303088.R.array.Radio43585_track_titles);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev315366.app303088.R.array.Radio43585_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev315366.app303088.R.array.Radio43585_track_types);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43585_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner appears on the refresh item now, or later if the menu has not been built
            // yet.
            showRefreshProgress();
        }else
        {
            // If the builder fails, the old playlist stays on screen and the list adapter is
            // refreshed with it.
            Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
        return;
    }

    /**
     * Mode precedence: the activity's playlist first, then the service's mode, then SEQUENTIAL
     * when neither exists.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        if (mode == null)
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else
            if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        return mode;
    }

    /**
     * Stores the list scroll position as the first visible row plus the pixel top of the first
     * child, which refreshListAdapter reads back with setSelectionFromTop. The player state and
     * the current track index are written as well when a playlist exists.
     */
    private void savePlaybackState()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // With no child views, for example an empty list, the offset is stored as 0.
        int listTop = view != null ? view.getTop() : 0;
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null){
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null){
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null){
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Looks up the time view once and caches it. onStop does not clear this cache, unlike the
     * title view and the seek bar.
     */
    void setTimeText(String text)
    {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(com.mivorio.dev315366.app303088.R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
            return;
    }

    /**
     * Maps the RingtoneManager types 1, 2 and 4 to display strings for toasts. Any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type)
    {
        String typeName;
        switch(type){
        default:
            throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(type).toString());

        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(com.mivorio.dev315366.app303088.R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(com.mivorio.dev315366.app303088.R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(com.mivorio.dev315366.app303088.R.string.alarm_sound);
            break;
        }
        return typeName;
    }

    /**
     * Remembers the text in statusText even when no title view is found, so it can still be saved
     * across recreation.
     */
    void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(com.mivorio.dev315366.app303088.R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
            return;
    }

    /**
     * True only when the service is bound, this activity has a playlist, and the service holds the
     * same playlist by isSamePlaylist. Other playlists in the same service do not count.
     */
    final boolean isPlaylistActive()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing until the time view has been looked up, for example by setTimeText.
     */
    void startProgressTimer()
    {
        if (progressTimer != null && timeCurrentView != null){
            progressTimer.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void resetProgress()
    {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(com.mivorio.dev315366.app303088.R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * Stops the ticker but leaves the time view visible, so the last shown time stays on screen.
     */
    void stopProgressTimer()
    {
        if (progressTimer != null)
            progressTimer.stop();
        if (timeCurrentView != null)
            timeCurrentView.setVisibility(View.VISIBLE);
    }

    /**
     * TelephonyManager.PHONE_TYPE_NONE (0) is the only answer that reports no telephony. A missing
     * telephony manager counts as having a phone.
     */
    private boolean hasTelephony()
    {
        boolean hasPhone = false;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
        if (telephonyManager != null && telephonyManager.getPhoneType() == 0)
            hasPhone = false;
        else
            hasPhone = true;

        return hasPhone;
    }

    /**
     * Share text comes from the service while it is active. Otherwise it comes from the current
     * item of this activity's playlist. If both give an empty string, the theme name is used
     * inside listening_to.
     */
    private Intent createShareIntent()
    {
        String label = "";
        if(audioService != null && audioService.isActive())
        {
            String nowPlaying = audioService.getNowPlayingText();
            // The service's placeholder no_track text is not shared as if it were a track, which
            // leaves the label empty unless a URI follows.
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(com.mivorio.dev315366.app303088.R.string.no_track)))
                label = getString(com.mivorio.dev315366.app303088.R.string.listening_to, new Object[] {
                    nowPlaying
                });
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri())
            {
                if (label.length() > 0)
                    label = label + " ";
                label = label + item.getUri();
            }
        } else
        if (playlist != null && playlist.getCurrentIndex() != -1)
            label = buildNowPlayingText(playlist.getCurrentItem());
        String shareText = label;
        if (shareText.length() == 0)
            shareText = getString(com.mivorio.dev315366.app303088.R.string.listening_to, new Object[] {
                ThemeUtils.getThemeName(this, themeId)
            });
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * When the refresh menu item does not exist yet, only progressPending is set.
     * onCreateOptionsMenu calls this again once it has stored the item.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(com.mivorio.dev315366.app303088.R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
        {
            progressPending = true;
        }
    }

    /**
     * Clears the spinner and any pending request, so a spinner asked for before the menu existed
     * is dropped as well.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Refreshes the controls only while the service plays this activity's playlist. For any other
     * playlist the display is left alone.
     */
    final void updateProgressDisplay()
    {
        if(audioService != null && isPlaylistActive())
        {
            boolean isActive = audioService.isActive();
            if(isActive){
                // The title is fetched only when no title view is cached. playTrack and onStop
                // clear the cache, so a repeated tick does not overwrite the title text each time.
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                if (seekBar != null) seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                // A position of -1 means there is no position yet, so "0:00" is shown.
                if (position != -1)
                    setTimeText(TimeFormatter.format(position));
                else
                    setTimeText("0:00");
                boolean isPlaying = audioService.isPlaying();
                // While playing, progressUpdater is posted on the time view to run 1000 ms later.
                // Nothing is scheduled while paused or stopped.
                if (isPlaying && timeCurrentView != null)
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
            }else{setTimeText("0:00"); }
            boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
        }return;
    }

    /**
     * The manager receives the playlist through its static shared slot before the SAVE intent
     * starts, so the slot must be set first. The manager then broadcasts PLAYLIST_SAVED or ERROR.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.action.SAVE", null, this, com.mivorio.dev315366.app303088.Radio43585_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43585_playlist.json");
        Radio43585_PlaylistManager.setSharedPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes button clicks by view id. Play, pause and stop only send intents to a bound service.
     * Previous and next change the local selection when the service is busy with another playlist.
     */
    @Override
    public void onClick(View view)
    {
        if (view!=null){
            int id = view.getId();
            if (id==com.mivorio.dev315366.app303088.R.id.play){
                // Play pushes this playlist to the service and starts the playlist's current
                // index, or 0 without a playlist, with the same PLAYER_TYPE value that onStart
                // binds with.
                if (audioService != null){
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index;
                    if (playlist != null)
                        index = playlist.getCurrentIndex();
                    else
                        index = 0;
                    intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.sendEvent("Radio", "Play", "Radio43585");
                }
            }
            else
            if (id==com.mivorio.dev315366.app303088.R.id.pause){
                if (audioService != null){
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else
            if (id==com.mivorio.dev315366.app303088.R.id.stop){
                if (audioService != null){
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else
            if (id==com.mivorio.dev315366.app303088.R.id.prev){
                // When the service plays this list it moves the track itself. Otherwise only the
                // local current index moves and the list is redrawn, so the next play starts from
                // the new selection.
                boolean isActive = isPlaylistActive();
                if (isActive){
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }else
                if (playlist != null){
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }else{
                    Toast errorToast = Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_no_playlist, Toast.LENGTH_LONG);
                    errorToast.show();
                }
            }
            else
            if (id==com.mivorio.dev315366.app303088.R.id.next){
                boolean isActive = isPlaylistActive();
                if (isActive){
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }else
                if (playlist != null){
                    AdvanceMode advanceMode = AdvanceMode.MANUAL;
                    playlist.next(advanceMode);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }else{
                    Toast errorToast = Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_no_playlist, Toast.LENGTH_LONG);
                    errorToast.show();
                }
            }
            else
            if (id==com.mivorio.dev315366.app303088.R.id.indicator_shuffle_box){
                // A missing playlist counts as SEQUENTIAL, so a click turns shuffle on. Any mode
                // other than SEQUENTIAL switches back to SEQUENTIAL.
                PlaylistMode currentMode = playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
                PlaylistMode sequentialMode = PlaylistMode.SEQUENTIAL;
                if (currentMode == sequentialMode){
                    PlaylistMode newMode = PlaylistMode.SHUFFLE;
                    setPlaylistMode(newMode, "Shuffle is on.");
                }else{
                    PlaylistMode newMode = PlaylistMode.SEQUENTIAL;
                    setPlaylistMode(newMode, "Shuffle is off.");
                }
            }
            else
            if (id==com.mivorio.dev315366.app303088.R.id.indicator_repeat_box){
                RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                // The repeat indicator cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to
                // OFF, with a toast for each step. A missing playlist counts as OFF.
                switch(currentMode)
                {
                case OFF:
                    RepeatMode oneTrackMode = RepeatMode.ONE_TRACK;
                    String oneTrackMessage = getString(com.mivorio.dev315366.app303088.R.string.repeating_current_song);
                    setRepeatMode(oneTrackMode, oneTrackMessage);
                    break;

                case ONE_TRACK:
                    RepeatMode allTracksMode = RepeatMode.ALL_TRACKS;
                    String allTracksMessage = getString(com.mivorio.dev315366.app303088.R.string.repeating_all_songs);
                    setRepeatMode(allTracksMode, allTracksMessage);
                    break;

                case ALL_TRACKS:
                    RepeatMode offMode = RepeatMode.OFF;
                    String offMessage = getString(com.mivorio.dev315366.app303088.R.string.repeat_is_off);
                    setRepeatMode(offMode, offMessage);
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Context items encode the action in the group id and the list row in the item id, as
     * onCreateContextMenu adds them. Item id -1 and unknown groups go to the superclass. Handled
     * groups return true even when their flag or a null check stops the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean handled = true;
        int id = menuItem.getItemId();
        if (id!=-1){
        // Row position plus positionOffset gives the playlist index that every action below uses.
        int index = positionOffset;
        index+=id;
        id = menuItem.getGroupId();
        switch(id)
        {
        case 1:
        if (ringtoneAllowed) {
        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
        }break;

        case 2:
        if (notificationAllowed) {
        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION); }break;

        case 3:
        if (alarmAllowed) {
        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
        }break;

        // Builds the share intent for the chosen item rather than the playing one, falling back to
        // the theme name when the item text is empty.
        case 4:
        boolean canShare = shareAllowed;
        if (canShare){
            Intent intent = null;
            if (playlist != null){
                AudioItem item = playlist.getItem(index);
                if (item != null){
                    String text = buildNowPlayingText(item);
                    if (text.length() == 0)
                        text = getString(com.mivorio.dev315366.app303088.R.string.listening_to, new Object[] {ThemeUtils.getThemeName(this, themeId)});
                    intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", text);
                }else{
                    Toast errorToast = Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    errorToast.show();
                }
            }
            else
            {
                Toast errorToast = Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_no_playlist, Toast.LENGTH_LONG);
                errorToast.show();
            }
            if (intent != null)
                startActivity(intent);
        }break;

        // Remembers the item and opens progress dialog 3. onPrepareDialog then starts the fetch
        // that matches the item's kind.
        case 6:
        if (playlist != null){
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                boolean isLiveStream = item.getSource().isLiveStream();
                trackInfoItem = item;
                showDialog(3);
            }
        }break;

        // Downloads a non-live, downloadable item with overwrite off and auto-play on. It calls
        // the cache service directly when bound, and otherwise starts it with a DOWNLOAD intent. A
        // live stream is skipped without a toast.
        case 11:
        if (playlist != null){
            AudioItem item = playlist.getItem(index);
            if (item != null && item.isDownloadable()){
                boolean isLiveStream = item.getSource().isLiveStream();
                if (!isLiveStream){
                    if (audioCacheService != null){
                        boolean overwrite = false;
                        audioCacheService.requestDownload(item.getUri(), overwrite, true);
                    }else{
                        Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev315366.app303088.AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", item.getUri());
                        boolean autoPlay = true;
                        intent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", autoPlay);
                        startService(intent);
                    }
                    Analytics.sendEvent("Radio", "Play", "Radio43585");
                }
            }
        }break;

        // Same as group 11 but with auto-play off, so the file is only cached.
        case 12:
        if(playlist != null){
            AudioItem item = playlist.getItem(index);
            if(item != null && item.isDownloadable()){
                boolean isLiveStream = item.getSource().isLiveStream();
                if(!isLiveStream){
                    if(audioCacheService != null){
                        boolean overwrite = false;
                        boolean autoPlay = false;
                        audioCacheService.requestDownload(item.getUri(), overwrite, autoPlay);
                    }else{
                        Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev315366.app303088.AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", item.getUri());
                        boolean autoPlay = false;
                        intent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", autoPlay);
                        startService(intent);
                    }
                }
            }
        }break;

        // Cancelling needs a bound cache service; without one the choice does nothing.
        case 13:
        if (playlist != null && audioCacheService != null){
            AudioItem item = playlist.getItem(index);
            if (item != null)
                audioCacheService.cancelDownload(item.getUri());
        }break;

        // Groups 14 and 15 both play the chosen row, the same as a tap on the list.
        case 14:
        playTrack(index);
        Analytics.sendEvent("Radio", "Play", "Radio43585");
        break;

        case 15:
        playTrack(index);
        Analytics.sendEvent("Radio", "Play", "Radio43585");
        break;

        // Pauses only when the service holds this playlist and the chosen row is its current
        // track. Any other row is ignored.
        case 16:
        if(audioService != null && playlist != null){
            boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
            if(isSameList){
                boolean isCurrent = playlist.isCurrentIndex(index);
                if(isCurrent){
                    audioService.refreshPlaylist();
                    boolean autoPlay = false;
                    audioService.setAutoPlay(autoPlay);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
        }break;

        case 17:
        if(audioService != null && playlist != null){
            boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
            if(isSameList){
                boolean isCurrent = playlist.isCurrentIndex(index);
                if(isCurrent){
                    audioService.refreshPlaylist();
                    boolean autoPlay = false;
                    audioService.setAutoPlay(autoPlay);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
        }break;

        // Resets the chosen track. If it is the service's current track, the service rewinds and
        // the saved cache progress is zeroed. For any other track only the cache progress is
        // zeroed, which needs a bound cache service. The list redraws only when something changed.
        case 18:
        if(audioService != null && playlist != null){
            boolean changed = false;
            if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)){
                audioService.refreshPlaylist();
                boolean autoPlay = false;
                audioService.setAutoPlay(autoPlay);
                audioService.rewind();
                if(audioCacheService != null)
                    audioCacheService.setProgress(playlist.getItemUri(index), 0);
                changed = true;
            }else
            if(audioCacheService != null){
                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                changed = true;
            }
            if(changed){
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }break;

        // Deletes the cached file through the bound cache service, or through a DELETE intent when
        // the service is not bound.
        case 19:
            if(playlist != null){
                AudioItem item = playlist.getItem(index);
                if(item != null){
                    if(audioCacheService != null){
                        audioCacheService.deleteCached(item.getUri());
                    }else{
                        Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null, getApplicationContext(), com.mivorio.dev315366.app303088.AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", item.getUri());
                        startService(intent);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(menuItem);
        }
        }else{
             handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Inflates the radio controls into the stub, wires the buttons, applies the theme and
     * background, restores the saved dialog and status state, and then picks how the playlist
     * arrives. The order matters: the saved state must be read before the playlist step, because
     * restoringTrackInfo decides the load age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        boolean expandable = false;
        super.onCreate(savedInstanceState);
        setContentView(com.mivorio.dev315366.app303088.R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(com.mivorio.dev315366.app303088.R.id.music_controls);
        if (stub!=null){
            stub.setLayoutResource(com.mivorio.dev315366.app303088.R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if(controls == null){
                stub.setVisibility(View.GONE);
            }else{
                TextView titleView = (TextView)controls.findViewById(com.mivorio.dev315366.app303088.R.id.track_title);
            if(titleView != null)
                try{
                    // A color that fails to parse leaves the title with its layout color, because
                    // the exception is caught and ignored.
                    String titleColor = "#bebebe";
                    titleView.setTextColor(ColorParser.parseColor(titleColor));
                }catch(IllegalArgumentException _ex) { }
        }
        }if (playButton == null)
            playButton = (ImageButton)findViewById(com.mivorio.dev315366.app303088.R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(com.mivorio.dev315366.app303088.R.id.pause);
        if (pauseButton!=null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(com.mivorio.dev315366.app303088.R.id.stop);
        if (stopButton!=null)
            stopButton.setOnClickListener(this);
        Analytics.initTracking(this);
        // The theme is looked up only while themeId is still the -1 sentinel from the constructor.
        if (themeId == -1)
            themeId = ThemeUtils.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null){
            ThemeUtils.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ThemeUtils.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(com.mivorio.dev315366.app303088.R.id.background_image);
        if(backgroundImage != null)
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), com.mivorio.dev315366.app303088.R.drawable.radio43585_background_image);
        View frosting = findViewById(com.mivorio.dev315366.app303088.R.id.background_frosting);
        if (frosting!=null)
            frosting.setBackgroundColor(0x7f333333);
        boolean restoringTrackInfo;
        // Restores the track info text and dialog state. restoringTrackInfo records that a track info request
        // or dialog was in progress.
        if (savedInstanceState!=null){
            boolean wasShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = wasShowing;
            AudioItem pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoItem = pendingItem;
            restoringTrackInfo = trackInfoItem != null || wasShowing;
            String title = savedInstanceState.getString("TrackInfoTitle");
            trackTitle = title;
            String album = savedInstanceState.getString("TrackInfoAlbum");
            trackAlbum = album;
            String artist = savedInstanceState.getString("TrackInfoArtist");
            trackArtist = artist;
            String year = savedInstanceState.getString("TrackInfoYear");
            trackYear = year;
            String shoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackShoutcast = shoutcast;
            String description = savedInstanceState.getString("TrackInfoDescription");
            trackDescription = description;
            int scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            trackInfoScrollY = scrollY;
            String status = savedInstanceState.getString("StatusText");
            statusText = status;
            if (statusText!=null){
                String titleText = statusText;
                setTrackTitle(titleText);
            }
            boolean startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            progressPending = startProgress;
            boolean needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            refreshNeeded = needRefresh;
            boolean wasExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            playlistIsExpandable = wasExpandable;
        }else
        {
            restoringTrackInfo = false;
        }
        listNeedsUpdate = false;
        // If the manager is already loading or expanding, no new request is sent, because the
        // pending broadcast will deliver the playlist. On a fresh start the expandable flag is
        // still computed so the refresh item appears, and the spinner is shown only for an
        // expansion.
        boolean check = Radio43585_PlaylistManager.isLoadingOrExpanding(this);
        if(check){
            if(savedInstanceState == null){
                expandable = Playlist.isExpandable(this, com.mivorio.dev315366.app303088.R.array.Radio43585_track_types, com.mivorio.dev315366.app303088.R.array.Radio43585_track_files);
                refreshNeeded = expandable;
                boolean playlistExpandable = expandable;
                playlistIsExpandable = playlistExpandable;
            }
            check = Radio43585_PlaylistManager.isExpanding(this);
            if(check)
                showRefreshProgress();
        }else{
            check = Playlist.isExpandable(this, com.mivorio.dev315366.app303088.R.array.Radio43585_track_types, com.mivorio.dev315366.app303088.R.array.Radio43585_track_files);
            playlistIsExpandable = check;
            if (playlistIsExpandable){
                refreshNeeded = true;
                // Passed as MAX_AGE_MILLISECS, so a stored playlist older than this many
                // milliseconds counts as stale.
                long maxAge = 0x5265c00L;
                // Reload at once when track info is being restored
                if(showingTrackInfo || restoringTrackInfo)
                    maxAge = 0L;
                loadPlaylist(maxAge);
            }else{
                // A playlist that is not expandable is built synchronously from the four resource
                // arrays, so it is on screen before onCreate returns.
                PlaylistBuilder baseBuilder = (new PlaylistBuilder(this)).setId("Radio43585/radio_playlist_303088_315366_43585").setTracks(this, com.mivorio.dev315366.app303088.R.array.Radio43585_track_files, com.mivorio.dev315366.app303088.R.array.Radio43585_track_titles, com.mivorio.dev315366.app303088.R.array.Radio43585_track_descriptions,
                com.mivorio.dev315366.app303088.R.array.Radio43585_track_types);
                PlaylistSource source = PlaylistSource.AUTOMATIC;
                PlaylistBuilder builder = baseBuilder.setSource(source).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF);
                String owner = getClass().getName();
                Playlist newPlaylist = builder.setOwner(owner).build();
                playlist = newPlaylist;
                refreshListAdapter(listView);
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume while this screen
        // is shown.
        setVolumeControlStream(3);
        LifecycleTracker.trackCreate(this);
        ServiceHelper.init(this);
        // Context.WINDOW_SERVICE is looked up by its string name.
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (display!=null){
            int rotation = display.getRotation();
            displayRotation = rotation;
        }
    }

    /**
     * Items are added with the action code as group id and the row position as item id, which
     * onContextItemSelected decodes. Nothing is added for an invalid index or without a playlist.
     * Track info is offered only when the item exists, while the other entries depend only on
     * their flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        int offset = positionOffset;
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = offset + info.position;
        boolean hasPlaylist = playlist != null;
        if (hasPlaylist){
            boolean isValidIndex = playlist.isValidIndex(index);
            if (isValidIndex){
                AudioItem item = playlist.getItem(index);
                if (item != null){
                    String title = item.getTitle();
                    menu.setHeaderTitle(title);
                    menu.add(6, info.position, 0, com.mivorio.dev315366.app303088.R.string.audio_context_menu_track_info);
                }else
                {
                    menu.setHeaderTitle(com.mivorio.dev315366.app303088.R.string.audio_context_menu_title);
                }
                boolean allowRingtone = ringtoneAllowed;
                if (allowRingtone){
                    // The ringtone entry also needs telephony, matching the check in
                    // setAsRingtone.
                    boolean hasPhone = hasTelephony();
                    if (hasPhone)
                        menu.add(1, info.position, 0, com.mivorio.dev315366.app303088.R.string.audio_context_menu_ringtone);
                }
                boolean allowNotification = notificationAllowed;
                if (allowNotification){
                    int position = info.position;
                    int titleRes = com.mivorio.dev315366.app303088.R.string.audio_context_menu_notification_sound;
                    menu.add(2, position, 0, titleRes);
                }
                boolean allowAlarm = alarmAllowed;
                if (allowAlarm){
                    int position = info.position;
                    int titleRes = com.mivorio.dev315366.app303088.R.string.audio_context_menu_alarm_sound;
                    menu.add(3, position, 0, titleRes);
                }
                boolean allowShare = shareAllowed;
                if (allowShare){
                    int position = info.position;
                    int titleRes = com.mivorio.dev315366.app303088.R.string.audio_context_menu_share;
                    menu.add(4, position, 0, titleRes);
                }
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 shows the fetched track info; its view is
     * inflated once and kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach
     * it. Dialog 3 is the cancelable spinner shown while the info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch(id){
        case 0:
            dialog = DialogFactory.createDialog(this);
            break;
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(com.mivorio.dev315366.app303088.R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(com.mivorio.dev315366.app303088.R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetBusyClickListener(this)).setOnCancelListener(new ResetBusyCancelListener(this)).create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(com.mivorio.dev315366.app303088.R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share action provider appears only when showShareAction is set. The constructor leaves
     * it false, so the item is removed. The refresh item is kept only for expandable playlists,
     * and a spinner requested earlier is applied once the item is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.mivorio.dev315366.app303088.R.menu.radio_list_options_menu, menu);
        if (showShareAction){
            MenuItem shareItem = menu.findItem(com.mivorio.dev315366.app303088.R.id.share);
            if (shareItem!=null){
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        }else
        {
            menu.removeItem(com.mivorio.dev315366.app303088.R.id.share);
        }
        ThemeUtils.addCommonMenuItems(inflater, menu);
        boolean needRefresh = refreshNeeded;
        if (needRefresh){
            MenuItem refreshItem = menu.findItem(com.mivorio.dev315366.app303088.R.id.refresh);
            refreshMenuItem = refreshItem;
            boolean pending = progressPending;
            if (pending)
                showRefreshProgress();
        }else
        {
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev315366.app303088.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch with interruption and drops the item. The background drawables
     * are then cleared so the view releases its bitmap.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleTracker.trackDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if(trackInfoTask != null){
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage!=null){
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indexes are ignored. With an offset of 0 every tapped row plays.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int offset = positionOffset;
        int index = position + offset;
        if (index >= 0){
            playTrack(index);
            Analytics.sendEvent("Radio", "Play", "Radio43585");
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items that set handled stop here. The rest, including the two shuffle items, also go to
     * ThemeUtils and then the superclass. The repeat items count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch(item.getItemId()){
        case com.mivorio.dev315366.app303088.R.id.stop:
            if(audioService != null)
            {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;

        // The scroll position is saved first, so refreshListAdapter can restore it when the
        // expanded playlist arrives.
        case com.mivorio.dev315366.app303088.R.id.refresh:
            savePlaybackState();
            expandPlaylist();
            Analytics.sendEvent("Radio", "Refresh", "Radio43585");
            Analytics.sendCustomEvent("Radio", "Refresh", null);
            handled = true;
            break;

        case com.mivorio.dev315366.app303088.R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;

        case com.mivorio.dev315366.app303088.R.id.shuffle_mode_on:
            PlaylistMode shuffleMode = PlaylistMode.SHUFFLE;
            setPlaylistMode(shuffleMode, null);
            break;

        case com.mivorio.dev315366.app303088.R.id.shuffle_mode_off:
            PlaylistMode sequentialMode = PlaylistMode.SEQUENTIAL;
            setPlaylistMode(sequentialMode, null);
            break;

        case com.mivorio.dev315366.app303088.R.id.repeat_mode_off:
            if(playlist != null){
                RepeatMode offMode = RepeatMode.OFF;
                setRepeatMode(offMode, null);
                handled = true;
            }
            break;

        case com.mivorio.dev315366.app303088.R.id.repeat_mode_single:
            if(playlist != null){
                RepeatMode oneTrackMode = RepeatMode.ONE_TRACK;
                setRepeatMode(oneTrackMode, null);
                handled = true;
            }
            break;

        case com.mivorio.dev315366.app303088.R.id.repeat_mode_all:
            if(playlist != null){
                RepeatMode allTracksMode = RepeatMode.ALL_TRACKS;
                setRepeatMode(allTracksMode, null);
                handled = true;
            }
            break;

        case com.mivorio.dev315366.app303088.R.id.goto_current_track:
            if(playlist != null){
                AudioService service = audioService;
            }
            Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        default:
            break;
        }
        return handled || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saving the scroll position here covers every way of leaving the screen. configRetained is
     * reset because it only describes the recreation that may follow.
     */
    @Override
    protected void onPause()
    {
        LifecycleTracker.trackPause(this);
        super.onPause();
        savePlaybackState();
        configRetained = false;
    }

    /**
     * Fills the track info dialog from the track* fields on every showing. Each of artist, album,
     * year, shoutcast and description hides its heading, rule and text when empty, and a missing
     * title shows track_has_no_title. Dialog 3 instead starts the background fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if(id == 2){
            if(showingTrackInfo && trackInfoView != null)
            {
                View titleView = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.title_text);
                TextView titleText;
                if(titleView != null){
                    titleText = (TextView)titleView;
                }else{
                    titleText = null;
                }
                if(titleText != null){
                    String title;
                    if(trackTitle != null && trackTitle.length() > 0){
                        title = trackTitle;
                    }else{
                        title = getString(com.mivorio.dev315366.app303088.R.string.track_has_no_title);
                    }
                    titleText.setText(title);
                }
                View artistHeading = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.artist_line);
                boolean hasArtist = false;
                View artistView = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.artist_text);
                TextView artistText;
                if(artistView != null){
                    artistText = (TextView)artistView;
                }else{
                    artistText = null;
                }
                String artist;
                if(trackArtist != null && trackArtist.length() > 0){
                    hasArtist = true;
                }else{
                    hasArtist = false;
                }
                if(hasArtist){
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null)
                    {
                        artist = trackArtist;
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if(artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.album_heading);
                View albumLine = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.album_line);
                boolean hasAlbum = false;
                View albumView = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.album_text);
                TextView albumText;
                if(albumView != null){
                    albumText = (TextView)albumView;
                }else{
                    albumText = null;
                }
                String album;
                if(trackAlbum != null && trackAlbum.length() > 0){
                    hasAlbum = true;
                }else{
                    hasAlbum = false;
                }
                if(hasAlbum){
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null)
                    {
                        album = trackAlbum;
                        albumText.setText(album);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.year_heading);
                View yearLine = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.year_line);
                boolean hasYear = false;
                View yearView = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.year_text);
                TextView yearText;
                if(yearView != null){
                    yearText = (TextView)yearView;
                }else{
                    yearText = null;
                }
                String year;
                if(trackYear != null && trackYear.length() > 0){
                    hasYear = true;
                }else{
                    hasYear = false;
                }
                if(hasYear){
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if(yearText != null)
                    {
                        year = trackYear;
                        yearText.setText(year);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if(yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.shoutcast_line);
                boolean hasShoutcast = false;
                View shoutcastView = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.shoutcast_text);
                TextView shoutcastText;
                if(shoutcastView != null){
                    shoutcastText = (TextView)shoutcastView;
                }else{
                    shoutcastText = null;
                }
                String shoutcast;
                if(trackShoutcast != null && trackShoutcast.length() > 0){
                    hasShoutcast = true;
                }else{
                    hasShoutcast = false;
                }
                if(hasShoutcast){
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if(shoutcastText != null)
                    {
                        shoutcast = trackShoutcast;
                        shoutcastText.setText(shoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if(shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.description_line);
                boolean hasDescription = false;
                View descriptionView = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.description_text);
                TextView descriptionText;
                if(descriptionView != null){
                    descriptionText = (TextView)descriptionView;
                }else{
                    descriptionText = null;
                }
                String description;
                if(trackDescription != null && trackDescription.length() > 0){
                    hasDescription = true;
                }else{
                    hasDescription = false;
                }
                if(hasDescription){
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if(descriptionText != null)
                    {
                        description = trackDescription;
                        descriptionText.setText(description);
                        descriptionText.setVisibility(View.VISIBLE);
                        View scrollAreaView = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.scrollview);
                        ScrollView scrollView;
                        if(scrollAreaView != null){
                            scrollView = (ScrollView)scrollAreaView;
                        }else{
                            scrollView = null;
                        }
                        if(scrollView != null){
                            // Posted rather than run at once, so the scroll view has been laid out
                            // with the new text before the saved trackInfoScrollY is applied.
                            ScrollToLastPositionRunnable scrollRunnable = new ScrollToLastPositionRunnable(this, scrollView);
                            scrollView.post(scrollRunnable);
                        }
                    }
                }else{
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if(descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }else
        {
            if(id == 3){
                AudioItem item = trackInfoItem;
                if(item != null){
                    // Live streams use ArtworkTask with the stream callback and the stream URI.
                    // Other items use a track info callback with either a local asset task or a
                    // remote task.
                    if(item.getSource().isLiveStream()){
                        trackInfoItem = item;
                        Radio43585StreamInfoCallback streamCallback = new Radio43585StreamInfoCallback(this, item);
                        ArtworkTask artworkTask = new ArtworkTask(streamCallback);
                        trackInfoTask = artworkTask;
                        String uri = item.getUri();
                        artworkTask.execute(new String[] {
                            uri
                        });
                    }else{
                        trackInfoItem = item;
                        Radio43585TrackInfoCallback infoCallback = new Radio43585TrackInfoCallback(this, item);
                        if(item.isAsset()){
                            AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
                            trackInfoTask = assetTask;
                            try
                            {
                                String uri = item.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // An asset path is joined to the playlist folder when there is
                                // one. For example, folder "audio" and URI "a.mp3" give
                                // "audio/a.mp3", while a null or empty folder leaves "a.mp3".
                                String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                                AssetFileDescriptor descriptor = getAssets().openFd(path);
                                assetTask.execute(new AssetFileDescriptor[] {
                                    descriptor
                                });
                            }
                            catch(IOException e)
                            {
                                // If the asset cannot be opened, the fetch state is cleared and
                                // the error task is posted. It runs after the dialog preparation
                                // finishes rather than inside it.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if(handler != null){
                                    Radio43585TrackInfoErrorTask errorTask = new Radio43585TrackInfoErrorTask(this, item);
                                    handler.post(errorTask);
                                }
                            }
                        }else{
                            RemoteInfoTask remoteTask = new RemoteInfoTask(infoCallback);
                            trackInfoTask = remoteTask;
                            String uri = item.getUri();
                            remoteTask.execute(new String[] {
                                uri
                            });
                        }
                    }
                }else
                {
                // With no item to fetch, an error runnable is posted for the user and an analytics
                // event records the null item.
                if(handler != null){
                    UnableToGetTrackInfoRunnable errorRunnable = new UnableToGetTrackInfoRunnable(this);
                    handler.post(errorRunnable);
                }
                Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
                }

            }
            else
            if (id == 0)
                DialogFactory.prepareDialog(dialog);
        }

        return;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean displayed = super.onPrepareOptionsMenu(menu);
        return displayed;
    }

    /**
     * For expandable playlists the manager's stored status decides the action on return. EXPANDED
     * runs the expansion again, SAVED reloads the JSON with the same age limit onCreate uses, and
     * any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        boolean expandable = playlistIsExpandable;
        if(expandable){
            LifecycleTracker.trackRestart();
            PlaylistStatus status = Radio43585_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if(status == PlaylistStatus.SAVED){
                long maxAge = 0x5265c00L;
                loadPlaylist(maxAge);
            }
        }
    }

    /**
     * The list state is only held here. onResume applies it once the list has been set up, and
     * then clears it so it is used a single time.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        Parcelable restoredState = savedInstanceState.getParcelable("listState");
        listState = restoredState;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(listState != null){
            ListView listView = getListView();
            Parcelable savedState = listState;
            listView.onRestoreInstanceState(savedState);
            listState = null;
        }
        LifecycleTracker.trackResume(this);
    }

    /**
     * Marks that the activity is being kept for a configuration change. onPause clears the mark
     * again.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending track info item, the dialog text and scroll, the refresh
     * flags and the status text. onCreate and onRestoreInstanceState read back the keys written
     * here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if(trackInfoItem != null){
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll is saved only while the dialog is showing. Otherwise the key is left
        // out and onCreate's default of 0 applies.
        if(showingTrackInfo && trackInfoView != null){
            View scrollView = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.scrollview);
            if(scrollView != null){
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service and registers the three broadcast receivers, each only if not
     * already done, and then refreshes the controls. onStop undoes each step, so a start and stop
     * pair leaves nothing bound.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleTracker.trackStart(this);
        ActionBar actionBar = getSupportActionBar();
        int currentTheme = themeId;
        ThemeUtils.updateActionBar(actionBar, currentTheme);
        playerType = PodcastPreferences.getPlaybackMode(this);
        // Binding with a START action and BIND_AUTO_CREATE creates the service if needed.
        // serviceStarting covers the time before audioServiceConnection reports the connection.
        if(!serviceConnected && !serviceStarting){
            serviceStarting = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null, this, com.mivorio.dev315366.app303088.AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if(audioServiceReceiver == null){
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio43585AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, audioFilter);
        }
        if(ringtoneReceiver == null){
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio43585SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, ringtoneFilter);
        }
        if(playlistManagerReceiver == null){
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio43585PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, playlistFilter);
        }
        // Runs after the receivers are registered, so the screen reflects the service's state even
        // if a broadcast was missed while the activity was stopped. It does nothing until the
        // service is bound.
        updateProgressDisplay();
        Analytics.trackActivityStart(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, unbinds, unregisters the receivers and drops the cached views. It mirrors
     * onStart.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        boolean expandable = playlistIsExpandable;
        if(expandable){
            boolean saving = Radio43585_PlaylistManager.isSavingOrExpanding(this);
            if(!saving)
                savePlaylist();
        }
        if(loadTask != null){
            loadTask.cancel(true);
            loadTask = null;
        }
        // A bind that is still in progress is also unbound, because bindService was already called
        // for it.
        boolean bound = serviceConnected || serviceStarting;
        if(bound){
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceStarting = false;
        }
        if(audioServiceReceiver != null){
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null){
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistManagerReceiver != null){
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached views are dropped so updateProgressDisplay looks them up again and refetches
        // the now-playing title after the next onStart.
        trackTitleView = null;
        seekBar = null;
        // Also clears progressPending, so a spinner still waiting for the menu is not shown again
        // after the restart.
        hideRefreshProgress();
        LifecycleTracker.trackStop(this);
        Analytics.trackActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
