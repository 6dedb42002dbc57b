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
 * List screen for one radio playlist. Playback lives in AudioService, which is bound in onStart
 * and unbound in onStop. The three broadcast receivers follow the same start/stop pairing, so
 * cached views, receivers and service flags are rebuilt after every restart.
 */
public class Radio43585 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugFlag;
    private static HomeAsUpChecker themeHelper;
    private Radio43585$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio43585CacheRefreshTask loadTask;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    private boolean playlistIsExpandable;
    boolean listNeedsUpdate;
    private boolean configRetained;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    private boolean refreshNeeded;
    boolean showingTrackInfo;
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
    String statusText;
    AudioService audioService;
    private Radio43585$AudioServiceReceiver audioServiceReceiver;
    boolean audioCacheBound;
    AudioCacheService audioCacheService;
    private Radio43585$SetRingtoneReceiver ringtoneReceiver;
    int themeId;
    private PlaybackMode playerType;
    private Toast toast;
    boolean serviceConnected;
    private boolean serviceStarting;
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    private boolean showShareAction;
    boolean flagH;
    private final Handler handler;
    private int displayRotation;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection secondaryServiceConnection;
    ProgressTicker progressTimer;
    Runnable progressUpdater;

    /**
     * Shared by every instance. themeHelper decides whether the action bar shows home-as-up for
     * the "list" screen.
     */
    static
    {
        debugFlag = true;
        themeHelper = new HomeAsUpChecker();
    }

    /**
     * themeId -1 means the theme is not loaded yet, and displayRotation -1 means the rotation is
     * not read yet; onCreate replaces both. Sharing starts enabled while ringtone, notification
     * and alarm entries start disabled, which decides what onCreateContextMenu offers.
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
     * Builds the "listening to" text for one item as "Title (Album, Artist, Year)", leaving out
     * empty parts and adding the URI when the item asks for it. An item without a title falls back
     * to its URI alone. Example: title "Song" and artist "X", with no album or year, gives "Song
     * (X)". A null item still formats the string, with an empty argument.
     */
    private String buildNowPlayingText(AudioItem audioitem)
    {
        String s = "";
        if (audioitem != null){
            s = audioitem.getTitle();
            if (s != null && s.length() > 0){
                boolean flag;
                boolean flag1;
                boolean flag2;
                String s1 = audioitem.getAlbum();
                String s2 = audioitem.getArtist();
                String s3 = audioitem.getYear();
                flag = s1 != null && s1.length() > 0;
                flag1 = s2 != null && s2.length() > 0;
                flag2 = s3 != null && s3.length() > 0;
                // Intentionally empty branch: with no album, artist or year, the parenthesis is
                // left out entirely.
                if (!flag && !flag1 && !flag2);
                else{
                    s += " (";
                    if (flag){
                        s += s1;
                        if (flag1)
                            s += (", " + s2);
                        if (flag2)
                            s += (", " + s3);
                    }
                    else
                    if (flag1){
                        s += s2;
                        if (flag2)
                            s += (", " + s3);
                    }
                    else
                    if (flag2)
                        s += s3;
                    s += ")";
                }
                // The URI is appended only for titled items; the else branch below already uses it
                // for untitled ones.
                if (audioitem.showsUri()){
                    if (s.length() > 0)
                        s += " ";
                    s += audioitem.getUri();
                }
            }else
            {
                String s5 = audioitem.getUri();
                if (s5 != null && s5.length() > 0)
                    s = audioitem.getUri();
                else
                    s = "";
            }
        }
        return getString(com.mivorio.dev315366.app303088.R.string.listening_to, new Object[] {
            s
        });
    }

    /**
     * i is a playlist index and j a RingtoneManager type (1 ringtone, 2 notification, 4 alarm).
     * Any other j makes getRingtoneTypeName throw on the live-stream and no-storage paths.
     * External storage must be mounted, and SetRingtoneService does the copy itself.
     */
    private void setAsRingtone(int i, int j)
    {
        if ("mounted".equals(Environment.getExternalStorageState())) 
            if (playlist != null){
                AudioItem audioitem = null;
                if (playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                if (audioitem != null){
                    // A live stream has no file to copy, so it is refused before any service is
                    // started.
                    if (audioitem.getSource().isLiveStream())
                        Toast.makeText(this, getString(com.mivorio.dev315366.app303088.R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeName(j)
                        }), Toast.LENGTH_LONG).show();
                    else
                    {
                        boolean flag = hasTelephony();
                        // Only the phone ringtone needs telephony; notification and alarm sounds
                        // are allowed on devices without a phone radio.
                        if (!flag && j == RingtoneManager.TYPE_RINGTONE){
                            Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }else{
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", audioitem);
                            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", j);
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
        Toast.makeText(this, getString(com.mivorio.dev315366.app303088.R.string.unable_to_set_no_external_storage, new Object[] {getRingtoneTypeName(j)}), Toast.LENGTH_LONG).show();
        return;
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing l1 as the maximum age in
     * milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long l1)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.action.LOAD", null, this, com.mivorio.dev315366.app303088.Radio43585_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43585_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", l1);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the playlist, so the list
     * keeps one adapter across reloads. The scroll position saved by savePlaybackState is
     * reapplied on every call. A null list view turns the whole call into a no-op.
     */
    void refreshListAdapter(ListView listview)
    {
        if (listview != null){
        if (getListAdapter() == null)
            setListAdapter(new PlaylistAdapter(this, playlist, com.mivorio.dev315366.app303088.R.layout.audio_list_row_radio43585));
        else{
            PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
            if (playlistadapter != null)
                playlistadapter.setPlaylist(playlist);
        }
        SharedPreferences sharedpreferences = getPreferences(Context.MODE_PRIVATE);
        if (sharedpreferences != null){
            int i = sharedpreferences.getInt("listIndex", 0);
            int j = sharedpreferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(i, j);
        }
        // While an update is pending, restart from track 0 if the service is still preparing, or
        // if it is paused on a different playlist. A paused service on the same playlist is left
        // alone.
        if (listNeedsUpdate && playlist != null && audioService != null) {
            boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
            boolean flag1 = audioService.isIdle();
            boolean flag2 = false;
            if (flag1)
                flag2 = true;
            else
            if (audioService.isPaused())
                flag2 = !flag;
            if (flag2)
                playTrack(0);
            listNeedsUpdate = false;
        }
            }
    }

    // Hands the playlist to the audio service, keeping the track and state the service already has for it
    void syncServicePlaylist(Playlist playlist1)
    {
        // Does nothing unless both a bound service and a playlist are present.
        if (audioService != null && playlist1 != null){
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null){
                Playlist.checkState();
                // If the service holds an equal but separate playlist, its current track is
                // carried over to the new object. A different playlist makes the method return
                // without touching the service.
                if (!servicePlaylist.isIdenticalTo(playlist)){
                    if (!servicePlaylist.isSamePlaylist(playlist1))
                        return;
                    int j = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only while it still points at the item the
                    // service is playing. Otherwise the item is looked up in the new playlist,
                    // first as an object and then by URI. -1 means no match and leaves the new
                    // playlist's index as it was.
                    if (j == -1 || !AudioItem.isSame(servicePlaylist.getItem(j), audioService.getCurrentItem())){
                        AudioItem audioitem = audioService.getCurrentItem();
                        if (audioitem != null){
                            j = playlist1.indexOf(audioitem);
                            if (j == -1)
                                j = playlist1.indexOfUri(audioitem.getUri());
                        }else
                            j = -1;
                    }
                    if (playlist1.isValidIndex(j))
                        playlist1.setCurrentIndex(j);
                }
                // Player state is copied whenever the service had any playlist, so the list shows
                // the same playing or paused status.
                playlist1.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(playlist1);
            audioService.refreshPlaylist();
        }
    }

    /**
     * False when the cache service is not bound or the URI is null or empty. Otherwise it checks
     * that the cached file exists on disk.
     */
    boolean isCached(String s)
    {
        return audioCacheService != null && s != null && s.length() > 0 && new File(audioCacheService.getFilePath(s)).exists();
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be
     * separate objects. It then stores the enum name under PLAYLIST_MODE in the shared
     * AudioActivity preferences, and commit() writes synchronously. A null or empty message shows
     * no toast; the menu items pass null.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s)
    {
        if (playlist != null)
            playlist.setPlaylistMode(playlistmode);
        Playlist playlist1 = null;
        if (audioService != null)
            playlist1 = audioService.getPlaylist();
        if (playlist1 != null)
            playlist1.setPlaylistMode(playlistmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null){
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null){
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Same pattern as setPlaylistMode, with the value stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatmode);
        if (playlist != null)
            playlist.setRepeatMode(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null){
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null){
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * One Toast is reused, so quick repeated taps replace its text instead of queuing several
     * toasts.
     */
    private void showToast(String s)
    {
        if (s != null && s.length() > 0){
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null){
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible (8 is GONE, 0 is VISIBLE). Pause shows only when
     * flag is true and this activity's playlist is the one the service plays, so playback of
     * another playlist shows play here.
     */
    void updatePlayPauseButtons(boolean flag)
    {
        boolean flag1 = flag;
        if (flag1)
            flag1 = isPlaylistActive();
        if (playButton == null)
            playButton = (ImageButton)findViewById(com.mivorio.dev315366.app303088.R.id.play);
        if (playButton != null)
            if (flag1)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(com.mivorio.dev315366.app303088.R.id.pause);
        if (pauseButton != null)
            if (flag1)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);

        return;
    }

    /**
     * The index is stored in the playlist before the playlist goes to the service, and the same
     * index travels in TRACK_INDEX. The list adapter must already be set.
     */
    void playTrack(int i)
    {
        if (playlist != null)
            playlist.setCurrentIndex(i);
        if ((AudioItem)getListAdapter().getItem(i) != null && audioService != null){
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", i);
            startService(intent);
            // Clearing the cached title view makes updateProgressDisplay fetch the new track's
            // title.
            trackTitleView = null;
            // A play before the service connects binds with BIND_AUTO_CREATE (flag 1).
            // serviceStarting stops onStart from binding a second time.
            if (!serviceConnected){
                serviceStarting = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }else{
                updateProgressDisplay();
            }
        }
    }

    /**
     * Rebuilds the playlist from the bundled resource arrays. The empty playlist shell reaches the
     * manager through the static shared slot, not the intent. The manager saves the result to the
     * JSON file and answers with PLAYLIST_EXPANDED or ERROR, and both clear the refresh spinner.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.action.EXPAND", null, getApplicationContext(), com.mivorio.dev315366.app303088.Radio43585_PlaylistManager.class);
        PlaylistBuilder playlistbuilder = (new PlaylistBuilder(this)).setId("Radio43585/radio_playlist_303088_315366_43585");
        PlaylistSource playlistsource = PlaylistSource.AUTOMATIC;
        PlaylistBuilder playlistbuilder1 = playlistbuilder.setSource(playlistsource).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF);
        String s = getClass().getName();
        Playlist playlist1 = playlistbuilder1.setOwner(s).build();
        // If the builder fails, the current list is shown again and no spinner is started.
        if (playlist1 != null){
            Radio43585_PlaylistManager.setSharedPlaylist(playlist1);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev315366.app303088.R.array.Radio43585_track_files);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev315366.app303088.R.array.Radio43585_track_titles);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev315366.app303088.R.array.Radio43585_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev315366.app303088.R.array.Radio43585_track_types);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43585_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }else
        {
            Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
        return;
    }

    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistmode = null;
        if (playlistmode == null)
            if (playlist != null)
                playlistmode = playlist.getPlaylistMode();
            else
            if (audioService != null)
                playlistmode = audioService.getPlaylistMode();
            else
                playlistmode = PlaylistMode.SEQUENTIAL;
        return playlistmode;
    }

    /**
     * Saves the first visible row and its pixel offset, so refreshListAdapter can restore the
     * exact scroll position. An empty list has no child, so the offset stored is 0. Player status
     * and current index are saved only when a playlist exists.
     */
    private void savePlaybackState()
    {
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int j = view != null ? view.getTop() : 0;
        SharedPreferences sharedpreferences = getPreferences(Context.MODE_PRIVATE);
        if (sharedpreferences != null){
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null){
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if (playlist != null){
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Looks up the time view once and caches it. onStop clears the title view and seek bar but
     * keeps this one.
     */
    void setTimeText(String s)
    {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(com.mivorio.dev315366.app303088.R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(s);
            return;
    }

    /**
     * Maps a RingtoneManager type to its display name. Only 1, 2 and 4 are accepted; anything else
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int i)
    {
        String s;
        switch(i){
        default:
            throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(i).toString());

        case RingtoneManager.TYPE_RINGTONE:
            s = getString(com.mivorio.dev315366.app303088.R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            s = getString(com.mivorio.dev315366.app303088.R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            s = getString(com.mivorio.dev315366.app303088.R.string.alarm_sound);
            break;
        }
        return s;
    }

    /**
     * statusText keeps the last title even when no view is found, so it survives in the saved
     * state and can be compared with the no_track string.
     */
    void setTrackTitle(String s)
    {
        statusText = s;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(com.mivorio.dev315366.app303088.R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
            return;
    }

    /**
     * True only when the service is playing this same playlist (by isSameAs), not just any
     * playlist.
     */
    final boolean isPlaylistActive()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The time view must already be looked up; until then the timer does not start.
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

    void stopProgressTimer()
    {
        if (progressTimer != null)
            progressTimer.stop();
        if (timeCurrentView != null)
            timeCurrentView.setVisibility(View.VISIBLE);
    }

    /**
     * PHONE_TYPE_NONE (0) is the only case reported as having no telephony. When no
     * TelephonyManager is returned, the device counts as having telephony.
     */
    private boolean hasTelephony()
    {
        boolean flag = false;
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        if (telephonymanager != null && telephonymanager.getPhoneType() == 0)
            flag = false;
        else
            flag = true;

        return flag;
    }

    /**
     * Share text is chosen in this order: the service's track title plus its URI when shown,
     * skipping the no_track placeholder. Next comes the activity playlist's current item. Last is
     * "listening to" with the theme name, so the text is never empty.
     */
    private Intent createShareIntent()
    {
        String s3 = "";
        if(audioService != null && audioService.isActive())
        {
            String s = audioService.getNowPlayingText();
            if (s != null && s.length() > 0 && !s.equals(getString(com.mivorio.dev315366.app303088.R.string.no_track)))
                s3 = getString(com.mivorio.dev315366.app303088.R.string.listening_to, new Object[] {
                    s
                });
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.showsUri())
            {
                if (s3.length() > 0)
                    s3 = s3 + " ";
                s3 = s3 + audioitem.getUri();
            }
        } else
        if (playlist != null && playlist.getCurrentIndex() != -1)
            s3 = buildNowPlayingText(playlist.getCurrentItem());
        String s1 = s3;
        if (s1.length() == 0)
            s1 = getString(com.mivorio.dev315366.app303088.R.string.listening_to, new Object[] {
                ThemeUtils.getThemeName(this, themeId)
            });
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s1);
        return intent;
    }

    /**
     * Before the options menu exists there is no refresh item. The request is kept in
     * progressPending, replayed by onCreateOptionsMenu, and saved across recreation.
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
     * Also drops any pending request, so a later menu creation does not show the spinner.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Acts only when the service plays this playlist. The title is set only when no title view is
     * cached, which playTrack forces by clearing it. A position of -1 shows "0:00". While playing,
     * progressUpdater is posted one second later.
     */
    final void updateProgressDisplay()
    {
        if(audioService != null && isPlaylistActive())
        {
            boolean flag1 = audioService.isActive();
            if(flag1){
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                if (seekBar != null) seekBar.setMax(audioService.getDuration());
                int i = audioService.getPosition();
                if (i != -1)
                    setTimeText(TimeFormatter.format(i));
                else
                    setTimeText("0:00");
                boolean flag2 = audioService.isPlaying();
                if (flag2 && timeCurrentView != null)
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
            }else{setTimeText("0:00"); }
            boolean flag3 = audioService.isPlaying();
            updatePlayPauseButtons(flag3);
        }return;
    }

    /**
     * The playlist goes to the manager through the static shared slot, which is filled before the
     * service starts. The manager writes it to the JSON file.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.action.SAVE", null, this, com.mivorio.dev315366.app303088.Radio43585_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43585_playlist.json");
        Radio43585_PlaylistManager.setSharedPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play restarts the service on this playlist at its current index, or 0 without a playlist.
     * Previous and next go through the service only when it plays this playlist; otherwise they
     * just move the local cursor and redraw the rows.
     */
    @Override
    public void onClick(View view)
    {
        if (view!=null){
            int i = view.getId();
            if (i==com.mivorio.dev315366.app303088.R.id.play){
                if (audioService != null){
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int j;
                    if (playlist != null)
                        j = playlist.getCurrentIndex();
                    else
                        j = 0;
                    intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", j);
                    intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.sendEvent("Radio", "Play", "Radio43585");
                }
            }
            else
            if (i==com.mivorio.dev315366.app303088.R.id.pause){
                if (audioService != null){
                    Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent1);
                }
            }
            else
            if (i==com.mivorio.dev315366.app303088.R.id.stop){
                if (audioService != null){
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
            }
            else
            if (i==com.mivorio.dev315366.app303088.R.id.prev){
                boolean flag = isPlaylistActive();
                if (flag){
                    Intent intent3 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent3);
                }else
                if (playlist != null){
                    playlist.previous();
                    BaseAdapter baseadapter2 = (BaseAdapter)getListAdapter();
                    if (baseadapter2 != null)
                        baseadapter2.notifyDataSetChanged();
                }else{
                    Toast toast = Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else
            if (i==com.mivorio.dev315366.app303088.R.id.next){
                boolean flag1 = isPlaylistActive();
                if (flag1){
                    Intent intent4 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent4);
                }else
                if (playlist != null){
                    AdvanceMode advancemode = AdvanceMode.MANUAL;
                    playlist.next(advancemode);
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if (baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                }else{
                    Toast toast1 = Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast1.show();
                }
            }
            else
            if (i==com.mivorio.dev315366.app303088.R.id.indicator_shuffle_box){
                // Any mode other than SEQUENTIAL turns shuffle off.
                PlaylistMode playlistmode = playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
                PlaylistMode playlistmode1 = PlaylistMode.SEQUENTIAL;
                if (playlistmode == playlistmode1){
                    PlaylistMode playlistmode2 = PlaylistMode.SHUFFLE;
                    setPlaylistMode(playlistmode2, "Shuffle is on.");
                }else{
                    PlaylistMode playlistmode3 = PlaylistMode.SEQUENTIAL;
                    setPlaylistMode(playlistmode3, "Shuffle is off.");
                }
            }
            else
            if (i==com.mivorio.dev315366.app303088.R.id.indicator_repeat_box){
                RepeatMode repeatmode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch(repeatmode)
                {
                case OFF:
                    RepeatMode repeatmode2 = RepeatMode.ONE_TRACK;
                    String s2 = getString(com.mivorio.dev315366.app303088.R.string.repeating_current_song);
                    setRepeatMode(repeatmode2, s2);
                    break;

                case ONE_TRACK:
                    RepeatMode repeatmode1 = RepeatMode.ALL_TRACKS;
                    String s1 = getString(com.mivorio.dev315366.app303088.R.string.repeating_all_songs);
                    setRepeatMode(repeatmode1, s1);
                    break;

                case ALL_TRACKS:
                    RepeatMode repeatmode3 = RepeatMode.OFF;
                    String s = getString(com.mivorio.dev315366.app303088.R.string.repeat_is_off);
                    setRepeatMode(repeatmode3, s);
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Menu item ids are adapter positions, so positionOffset is added back to get the playlist
     * index, and the group id selects the action. An item id of -1 and unknown groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        boolean flag = true;
        int i = menuitem.getItemId();
        if (i!=-1){
        int j = positionOffset;
        j+=i;
        i = menuitem.getGroupId();
        switch(i)
        {
        case 1:
        if (ringtoneAllowed) {
        setAsRingtone(j, RingtoneManager.TYPE_RINGTONE);
        }break;

        case 2:
        if (notificationAllowed) {
        setAsRingtone(j, RingtoneManager.TYPE_NOTIFICATION); }break;

        case 3:
        if (alarmAllowed) {
        // Group 3 is the alarm entry, which is RingtoneManager type 4, not 3.
        setAsRingtone(j, RingtoneManager.TYPE_ALARM);
        }break;

        // Shares the long-pressed item, not the one playing. An item with no text falls back to
        // the theme name.
        case 4:
        boolean flag1 = shareAllowed;
        if (flag1){
            Intent intent = null;
            if (playlist != null){
                AudioItem audioItem = playlist.getItem(j);
                if (audioItem != null){
                    String s = buildNowPlayingText(audioItem);
                    if (s.length() == 0)
                        s = getString(com.mivorio.dev315366.app303088.R.string.listening_to, new Object[] {ThemeUtils.getThemeName(this, themeId)});
                    intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", s);
                }else{
                    Toast toast = Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else
            {
                Toast toast1 = Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast1.show();
            }
            if (intent != null)
                startActivity(intent);
        }break;

        // onPrepareDialog reads trackInfoItem for dialog 3 to start the fetch, so the field must
        // be set before showDialog.
        case 6:
        if (playlist != null){
            AudioItem audioItem1 = playlist.getItem(j);
            if (audioItem1 != null) {
                boolean flag9 = audioItem1.getSource().isLiveStream();
                trackInfoItem = audioItem1;
                showDialog(3);
            }
        }break;

        // Downloads with autoplay. It uses the bound cache service directly, and otherwise starts
        // that service with a DOWNLOAD intent. Live streams and items not marked downloadable are
        // skipped.
        case 11:
        if (playlist != null){
            AudioItem audioItem3 = playlist.getItem(j);
            if (audioItem3 != null && audioItem3.isDownloadable()){
                boolean flag11 = audioItem3.getSource().isLiveStream();
                if (!flag11){
                    if (audioCacheService != null){
                        boolean flag12 = false;
                        audioCacheService.requestDownload(audioItem3.getUri(), flag12, true);
                    }else{
                        Intent intent3 = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev315366.app303088.AudioCacheService.class);
                        intent3.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem3.getUri());
                        boolean flag13 = true;
                        intent3.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", flag13);
                        startService(intent3);
                    }
                    Analytics.sendEvent("Radio", "Play", "Radio43585");
                }
            }
        }break;

        // Same as group 11, but without autoplay.
        case 12:
        if(playlist != null){
            AudioItem audioItem4 = playlist.getItem(j);
            if(audioItem4 != null && audioItem4.isDownloadable()){
                boolean flag14 = audioItem4.getSource().isLiveStream();
                if(!flag14){
                    if(audioCacheService != null){
                        boolean flag15 = false;
                        boolean flag16 = false;
                        audioCacheService.requestDownload(audioItem4.getUri(), flag15, flag16);
                    }else{
                        Intent intent2 = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev315366.app303088.AudioCacheService.class);
                        intent2.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem4.getUri());
                        boolean flag17 = false;
                        intent2.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", flag17);
                        startService(intent2);
                    }
                }
            }
        }break;

        // Cancelling works only through a bound cache service; nothing is sent otherwise.
        case 13:
        if (playlist != null && audioCacheService != null){
            AudioItem audioItem5 = playlist.getItem(j);
            if (audioItem5 != null)
                audioCacheService.cancelDownload(audioItem5.getUri());
        }break;

        case 14:
        playTrack(j);
        Analytics.sendEvent("Radio", "Play", "Radio43585");
        break;

        case 15:
        playTrack(j);
        Analytics.sendEvent("Radio", "Play", "Radio43585");
        break;

        // Pause and stop act only on the track the service is currently on in this playlist.
        // Autoplay is turned off before the intent is sent.
        case 16:
        if(audioService != null && playlist != null){
            boolean flag2 = playlist.isSamePlaylist(audioService.getPlaylist());
            if(flag2){
                boolean flag3 = playlist.isCurrentIndex(j);
                if(flag3){
                    audioService.refreshPlaylist();
                    boolean flag4 = false;
                    audioService.setAutoPlay(flag4);
                    Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent1);
                }
            }
        }break;

        case 17:
        if(audioService != null && playlist != null){
            boolean flag5 = playlist.isSamePlaylist(audioService.getPlaylist());
            if(flag5){
                boolean flag6 = playlist.isCurrentIndex(j);
                if(flag6){
                    audioService.refreshPlaylist();
                    boolean flag7 = false;
                    audioService.setAutoPlay(flag7);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
        }break;

        // Resets the stored playback position to 0. For the current track the service is also
        // reset and its queue cleared. Rows are redrawn only if something changed.
        case 18:
        if(audioService != null && playlist != null){
            boolean changed = false;
            if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j)){
                audioService.refreshPlaylist();
                boolean flag18 = false;
                audioService.setAutoPlay(flag18);
                audioService.rewind();
                if(audioCacheService != null)
                    audioCacheService.setProgress(playlist.getItemUri(j), 0);
                changed = true;
            }else
            if(audioCacheService != null){
                audioCacheService.setProgress(playlist.getItemUri(j), 0);
                changed = true;
            }
            if(changed){
                BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            }
        }break;

        // Delete falls back to a DELETE intent when the cache service is not bound.
        case 19:
            if(playlist != null){
                AudioItem audioItem2 = playlist.getItem(j);
                if(audioItem2 != null){
                    if(audioCacheService != null){
                        audioCacheService.deleteCached(audioItem2.getUri());
                    }else{
                        Intent intent4 = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null, getApplicationContext(), com.mivorio.dev315366.app303088.AudioCacheService.class);
                        intent4.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem2.getUri());
                        startService(intent4);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(menuitem);
        }
        }else{
             flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        boolean flag = false;
        super.onCreate(bundle);
        setContentView(com.mivorio.dev315366.app303088.R.layout.audio_list);
        // The stub is replaced by the radio controls layout, and -1 (View.NO_ID) keeps the
        // inflated layout's own id. If inflation yields no view, the stub is hidden.
        ViewStub viewstub = (ViewStub)findViewById(com.mivorio.dev315366.app303088.R.id.music_controls);
        if (viewstub!=null){
            viewstub.setLayoutResource(com.mivorio.dev315366.app303088.R.layout.radio_controls);
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if(view == null){
                viewstub.setVisibility(View.GONE);
            }else{
                TextView textview = (TextView)view.findViewById(com.mivorio.dev315366.app303088.R.id.track_title);
            if(textview != null)
                try{
                    // A bad colour string is ignored, and the default text colour stays.
                    String s = "#bebebe";
                    textview.setTextColor(ColorParser.parseColor(s));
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
        // -1 means not loaded, so the theme id is read once per instance.
        if (themeId == -1)
            themeId = ThemeUtils.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null){
            ThemeUtils.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ThemeUtils.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(com.mivorio.dev315366.app303088.R.id.background_image);
        if(backgroundImage != null)
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), com.mivorio.dev315366.app303088.R.drawable.radio43585_background_image);
        View view1 = findViewById(com.mivorio.dev315366.app303088.R.id.background_frosting);
        // Half-transparent dark grey (alpha 0x7f) laid over the background image.
        if (view1!=null)
            view1.setBackgroundColor(0x7f333333);
        boolean flag1;
        // Restores the track info text and dialog state. flag1 records that a track info request
        // or dialog was in progress.
        if (bundle!=null){
            boolean flag2 = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = flag2;
            AudioItem audioItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            trackInfoItem = audioItem;
            flag1 = trackInfoItem != null || flag2;
            String s = bundle.getString("TrackInfoTitle");
            trackTitle = s;
            String s1 = bundle.getString("TrackInfoAlbum");
            trackAlbum = s1;
            String s2 = bundle.getString("TrackInfoArtist");
            trackArtist = s2;
            String s3 = bundle.getString("TrackInfoYear");
            trackYear = s3;
            String s4 = bundle.getString("TrackInfoShoutcast");
            trackShoutcast = s4;
            String s5 = bundle.getString("TrackInfoDescription");
            trackDescription = s5;
            int i = bundle.getInt("TrackInfoScrollY", 0);
            trackInfoScrollY = i;
            String s6 = bundle.getString("StatusText");
            statusText = s6;
            if (statusText!=null){
                String s7 = statusText;
                setTrackTitle(s7);
            }
            boolean flag3 = bundle.getBoolean("StartProgressWhenActionReady");
            progressPending = flag3;
            boolean flag4 = bundle.getBoolean("NeedRefreshAction");
            refreshNeeded = flag4;
            boolean flag5 = bundle.getBoolean("PlaylistIsExpandable");
            playlistIsExpandable = flag5;
        }else
        {
            flag1 = false;
        }
        listNeedsUpdate = false;
        // If the manager is already loading, no new load starts. Only a fresh start works out
        // whether the playlist comes from track resources, and a running expand shows the spinner.
        boolean flag6 = Radio43585_PlaylistManager.isLoadingOrExpanding(this);
        if(flag6){
            if(bundle == null){
                flag = Playlist.isExpandable(this, com.mivorio.dev315366.app303088.R.array.Radio43585_track_types, com.mivorio.dev315366.app303088.R.array.Radio43585_track_files);
                refreshNeeded = flag;
                boolean flag8 = flag;
                playlistIsExpandable = flag8;
            }
            flag6 = Radio43585_PlaylistManager.isExpanding(this);
            if(flag6)
                showRefreshProgress();
        }else{
            // Expandable playlists load from the JSON file asynchronously. Others are built
            // straight from the resource arrays and shown at once.
            flag6 = Playlist.isExpandable(this, com.mivorio.dev315366.app303088.R.array.Radio43585_track_types, com.mivorio.dev315366.app303088.R.array.Radio43585_track_files);
            playlistIsExpandable = flag6;
            if (playlistIsExpandable){
                refreshNeeded = true;
                // 0x5265c00 is 86,400,000 ms, which is one day.
                long l = 0x5265c00L;
                // Reload at once when track info is being restored
                if(showingTrackInfo || flag1)
                    l = 0L;
                loadPlaylist(l);
            }else{
                PlaylistBuilder playlistbuilder = (new PlaylistBuilder(this)).setId("Radio43585/radio_playlist_303088_315366_43585").setTracks(this, com.mivorio.dev315366.app303088.R.array.Radio43585_track_files, com.mivorio.dev315366.app303088.R.array.Radio43585_track_titles, com.mivorio.dev315366.app303088.R.array.Radio43585_track_descriptions,
                com.mivorio.dev315366.app303088.R.array.Radio43585_track_types);
                PlaylistSource playlistsource = PlaylistSource.AUTOMATIC;
                PlaylistBuilder playlistbuilder1 = playlistbuilder.setSource(playlistsource).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF);
                String s8 = getClass().getName();
                Playlist playlist1 = playlistbuilder1.setOwner(s8).build();
                playlist = playlist1;
                refreshListAdapter(listView);
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
        setVolumeControlStream(3);
        LifecycleTracker.trackCreate(this);
        ServiceHelper.init(this);
        // If no display is returned, the rotation stays at -1.
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (display!=null){
            int k = display.getRotation();
            displayRotation = k;
        }
    }

    /**
     * Items use the adapter position as their id, and positionOffset is added back in
     * onContextItemSelected. Invalid indices get no entries. The ringtone entry also needs
     * telephony, and the track info entry needs a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        int i = positionOffset;
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int j = i + adaptercontextmenuinfo.position;
        boolean flag = playlist != null;
        if (flag){
            boolean flag1 = playlist.isValidIndex(j);
            if (flag1){
                AudioItem audioItem = playlist.getItem(j);
                if (audioItem != null){
                    String s = audioItem.getTitle();
                    contextmenu.setHeaderTitle(s);
                    contextmenu.add(6, adaptercontextmenuinfo.position, 0, com.mivorio.dev315366.app303088.R.string.audio_context_menu_track_info);
                }else
                {
                    contextmenu.setHeaderTitle(com.mivorio.dev315366.app303088.R.string.audio_context_menu_title);
                }
                boolean flag2 = ringtoneAllowed;
                if (flag2){
                    boolean flag3 = hasTelephony();
                    if (flag3)
                        contextmenu.add(1, adaptercontextmenuinfo.position, 0, com.mivorio.dev315366.app303088.R.string.audio_context_menu_ringtone);
                }
                boolean flag4 = notificationAllowed;
                if (flag4){
                    int k = adaptercontextmenuinfo.position;
                    int l = com.mivorio.dev315366.app303088.R.string.audio_context_menu_notification_sound;
                    contextmenu.add(2, k, 0, l);
                }
                boolean flag5 = alarmAllowed;
                if (flag5){
                    int i1 = adaptercontextmenuinfo.position;
                    int j1 = com.mivorio.dev315366.app303088.R.string.audio_context_menu_alarm_sound;
                    contextmenu.add(3, i1, 0, j1);
                }
                boolean flag6 = shareAllowed;
                if (flag6){
                    int k1 = adaptercontextmenuinfo.position;
                    int l1 = com.mivorio.dev315366.app303088.R.string.audio_context_menu_share;
                    contextmenu.add(4, k1, 0, l1);
                }
            }
        }
    }

    /**
     * Dialog ids: 0 comes from DialogFactory. 2 is the track info view, kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState. 3 is the indeterminate "getting track info"
     * progress, whose preparation starts the fetch.
     */
    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch(i){
        case 0:
            dialog = DialogFactory.createDialog(this);
            break;
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(com.mivorio.dev315366.app303088.R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(com.mivorio.dev315366.app303088.R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetBusyClickListener(this)).setOnCancelListener(new ResetBusyCancelListener(this)).create();
            break;
        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(com.mivorio.dev315366.app303088.R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new CancelTrackInfoListener(this));
            break;
        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    /**
     * The share provider keeps its history in share_history.xml, and the share item is removed
     * when showShareAction is false. The refresh item exists only when refreshNeeded; its
     * reference is kept for the spinner, and a pending request is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(com.mivorio.dev315366.app303088.R.menu.radio_list_options_menu, menu);
        if (showShareAction){
            MenuItem shareItem = menu.findItem(com.mivorio.dev315366.app303088.R.id.share);
            if (shareItem!=null){
                ShareActionProvider shareactionprovider = (ShareActionProvider)shareItem.getActionProvider();
                shareactionprovider.setShareHistoryFileName("share_history.xml");
                shareactionprovider.setShareIntent(createShareIntent());
            }
        }else
        {
            menu.removeItem(com.mivorio.dev315366.app303088.R.id.share);
        }
        ThemeUtils.addCommonMenuItems(menuinflater, menu);
        boolean flag1 = refreshNeeded;
        if (flag1){
            MenuItem menuitem = menu.findItem(com.mivorio.dev315366.app303088.R.id.refresh);
            refreshMenuItem = menuitem;
            boolean flag2 = progressPending;
            if (flag2)
                showRefreshProgress();
        }else
        {
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev315366.app303088.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track info task with interruption and drops the service reference. The image
     * drawables are cleared so the view no longer holds the background bitmap.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleTracker.trackDestroy(this);
        super.onDestroy();
        AudioService audioService1 = audioService;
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
     * Negative playlist positions are ignored, and the superclass is always called.
     */
    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        int j = positionOffset;
        int k = i + j;
        if (k >= 0){
            playTrack(k);
            Analytics.sendEvent("Radio", "Play", "Radio43585");
        }
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * Handled items return true. Otherwise the theme handler and then the superclass get the item.
     * Repeat mode items act only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag = false;
        switch(menuitem.getItemId()){
        case com.mivorio.dev315366.app303088.R.id.stop:
            if(audioService != null)
            {
                Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent1);
            }
            flag = true;
            break;

        // The scroll position is saved first, so the rebuilt list reopens at the same place.
        case com.mivorio.dev315366.app303088.R.id.refresh:
            savePlaybackState();
            expandPlaylist();
            Analytics.sendEvent("Radio", "Refresh", "Radio43585");
            Analytics.sendCustomEvent("Radio", "Refresh", null);
            flag = true;
            break;

        case com.mivorio.dev315366.app303088.R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            flag = true;
            break;

        case com.mivorio.dev315366.app303088.R.id.shuffle_mode_on:
            PlaylistMode playlistmode = PlaylistMode.SHUFFLE;
            setPlaylistMode(playlistmode, null);
            break;

        case com.mivorio.dev315366.app303088.R.id.shuffle_mode_off:
            PlaylistMode playlistmode1 = PlaylistMode.SEQUENTIAL;
            setPlaylistMode(playlistmode1, null);
            break;

        case com.mivorio.dev315366.app303088.R.id.repeat_mode_off:
            if(playlist != null){
                RepeatMode repeatmode = RepeatMode.OFF;
                setRepeatMode(repeatmode, null);
                flag = true;
            }
            break;

        case com.mivorio.dev315366.app303088.R.id.repeat_mode_single:
            if(playlist != null){
                RepeatMode repeatmode1 = RepeatMode.ONE_TRACK;
                setRepeatMode(repeatmode1, null);
                flag = true;
            }
            break;

        case com.mivorio.dev315366.app303088.R.id.repeat_mode_all:
            if(playlist != null){
                RepeatMode repeatmode2 = RepeatMode.ALL_TRACKS;
                setRepeatMode(repeatmode2, null);
                flag = true;
            }
            break;

        case com.mivorio.dev315366.app303088.R.id.goto_current_track:
            if(playlist != null){
                AudioService audioService1 = audioService;
            }
            Toast.makeText(this, com.mivorio.dev315366.app303088.R.string.no_current_track, Toast.LENGTH_LONG).show();
            flag = true;
            break;

        default:
            break;
        }
        return flag || ThemeUtils.handleMenuItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    /**
     * Saves the scroll state on every pause. configRetained is cleared here and set again in
     * onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause()
    {
        LifecycleTracker.trackPause(this);
        super.onPause();
        savePlaybackState();
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        // Dialog 2 fills the track info view. Each optional field hides its heading, divider and
        // text together when empty (8 is GONE).
        if(i == 2){
            if(showingTrackInfo && trackInfoView != null)
            {
                View view = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.title_text);
                TextView textview;
                if(view != null){
                    textview = (TextView)view;
                }else{
                    textview = null;
                }
                if(textview != null){
                    String s;
                    // A missing title shows a placeholder instead of hiding the row.
                    if(trackTitle != null && trackTitle.length() > 0){
                        s = trackTitle;
                    }else{
                        s = getString(com.mivorio.dev315366.app303088.R.string.track_has_no_title);
                    }
                    textview.setText(s);
                }
                View view1 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.artist_heading);
                View view2 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.artist_line);
                boolean flag = false;
                View view3 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.artist_text);
                TextView textview1;
                if(view3 != null){
                    textview1 = (TextView)view3;
                }else{
                    textview1 = null;
                }
                String s2;
                if(trackArtist != null && trackArtist.length() > 0){
                    flag = true;
                }else{
                    flag = false;
                }
                if(flag){
                    if(view1 != null)
                        view1.setVisibility(View.VISIBLE);
                    if(view2 != null)
                        view2.setVisibility(View.VISIBLE);
                    if(textview1 != null)
                    {
                        s2 = trackArtist;
                        textview1.setText(s2);
                        textview1.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(view1 != null)
                        view1.setVisibility(View.GONE);
                    if(view2 != null)
                        view2.setVisibility(View.GONE);
                    if(textview1 != null)
                        textview1.setVisibility(View.GONE);
                }
                View view4 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.album_heading);
                View view5 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.album_line);
                boolean flag1 = false;
                View view6 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.album_text);
                TextView textview2;
                if(view6 != null){
                    textview2 = (TextView)view6;
                }else{
                    textview2 = null;
                }
                String s4;
                if(trackAlbum != null && trackAlbum.length() > 0){
                    flag1 = true;
                }else{
                    flag1 = false;
                }
                if(flag1){
                    if(view4 != null)
                        view4.setVisibility(View.VISIBLE);
                    if(view5 != null)
                        view5.setVisibility(View.VISIBLE);
                    if(textview2 != null)
                    {
                        s4 = trackAlbum;
                        textview2.setText(s4);
                        textview2.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(view4 != null)
                        view4.setVisibility(View.GONE);
                    if(view5 != null)
                        view5.setVisibility(View.GONE);
                    if(textview2 != null)
                        textview2.setVisibility(View.GONE);
                }
                View view7 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.year_heading);
                View view8 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.year_line);
                boolean flag2 = false;
                View view9 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.year_text);
                TextView textview3;
                if(view9 != null){
                    textview3 = (TextView)view9;
                }else{
                    textview3 = null;
                }
                String s6;
                if(trackYear != null && trackYear.length() > 0){
                    flag2 = true;
                }else{
                    flag2 = false;
                }
                if(flag2){
                    if(view7 != null)
                        view7.setVisibility(View.VISIBLE);
                    if(view8 != null)
                        view8.setVisibility(View.VISIBLE);
                    if(textview3 != null)
                    {
                        s6 = trackYear;
                        textview3.setText(s6);
                        textview3.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(view7 != null)
                        view7.setVisibility(View.GONE);
                    if(view8 != null)
                        view8.setVisibility(View.GONE);
                    if(textview3 != null)
                        textview3.setVisibility(View.GONE);
                }
                View view10 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.shoutcast_heading);
                View view11 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.shoutcast_line);
                boolean flag3 = false;
                View view12 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.shoutcast_text);
                TextView textview4;
                if(view12 != null){
                    textview4 = (TextView)view12;
                }else{
                    textview4 = null;
                }
                String s8;
                if(trackShoutcast != null && trackShoutcast.length() > 0){
                    flag3 = true;
                }else{
                    flag3 = false;
                }
                if(flag3){
                    if(view10 != null)
                        view10.setVisibility(View.VISIBLE);
                    if(view11 != null)
                        view11.setVisibility(View.VISIBLE);
                    if(textview4 != null)
                    {
                        s8 = trackShoutcast;
                        textview4.setText(s8);
                        textview4.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(view10 != null)
                        view10.setVisibility(View.GONE);
                    if(view11 != null)
                        view11.setVisibility(View.GONE);
                    if(textview4 != null)
                        textview4.setVisibility(View.GONE);
                }
                View view13 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.description_heading);
                View view14 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.description_line);
                boolean flag4 = false;
                View view15 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.description_text);
                TextView textview5;
                if(view15 != null){
                    textview5 = (TextView)view15;
                }else{
                    textview5 = null;
                }
                String s10;
                if(trackDescription != null && trackDescription.length() > 0){
                    flag4 = true;
                }else{
                    flag4 = false;
                }
                if(flag4){
                    if(view13 != null)
                        view13.setVisibility(View.VISIBLE);
                    if(view14 != null)
                        view14.setVisibility(View.VISIBLE);
                    if(textview5 != null)
                    {
                        s10 = trackDescription;
                        textview5.setText(s10);
                        textview5.setVisibility(View.VISIBLE);
                        View view16 = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.scrollview);
                        ScrollView scrollview;
                        if(view16 != null){
                            scrollview = (ScrollView)view16;
                        }else{
                            scrollview = null;
                        }
                        if(scrollview != null){
                            // The scroll is posted so it runs after the dialog is laid out, when
                            // the content height is known.
                            ScrollToLastPositionRunnable scrolltolastpositionrunnable = new ScrollToLastPositionRunnable(this, scrollview);
                            scrollview.post(scrolltolastpositionrunnable);
                        }
                    }
                }else{
                    if(view13 != null)
                        view13.setVisibility(View.GONE);
                    if(view14 != null)
                        view14.setVisibility(View.GONE);
                    if(textview5 != null)
                        textview5.setVisibility(View.GONE);
                }
            }
        }else
        {
            // Dialog 3 starts the fetch. Live sources go to ArtworkTask with the stream URI,
            // assets to AssetInfoTask with an opened descriptor, and everything else to
            // RemoteInfoTask. The running task is kept in trackInfoTask so it can be cancelled.
            if(i == 3){
                AudioItem audioItem = trackInfoItem;
                if(audioItem != null){
                    if(audioItem.getSource().isLiveStream()){
                        trackInfoItem = audioItem;
                        Radio43585StreamInfoCallback trackinfocallback4 = new Radio43585StreamInfoCallback(this, audioItem);
                        ArtworkTask artworktask = new ArtworkTask(trackinfocallback4);
                        trackInfoTask = artworktask;
                        String s11 = audioItem.getUri();
                        artworktask.execute(new String[] {
                            s11
                        });
                    }else{
                        trackInfoItem = audioItem;
                        Radio43585TrackInfoCallback trackinfocallback5 = new Radio43585TrackInfoCallback(this, audioItem);
                        if(audioItem.isAsset()){
                            AssetInfoTask assetinfotask = new AssetInfoTask(trackinfocallback5);
                            trackInfoTask = assetinfotask;
                            try
                            {
                                String s13 = audioItem.getUri();
                                String s14 = playlist != null ? playlist.getFolder() : null;
                                // The asset path is the playlist folder plus the URI: folder
                                // "tracks" and URI "a.mp3" give "tracks/a.mp3". A null or empty
                                // folder uses the URI alone.
                                String s15 = s14 != null && !"".equals(s14) ? s14 + "/" + s13 : s13;
                                AssetFileDescriptor assetfiledescriptor1 = getAssets().openFd(s15);
                                assetinfotask.execute(new AssetFileDescriptor[] {
                                    assetfiledescriptor1
                                });
                            }
                            catch(IOException ioexception)
                            {
                                // When the asset cannot be opened, the request is dropped and the
                                // error is reported through the handler after this method returns.
                                ioexception.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if(handler != null){
                                    Radio43585TrackInfoErrorTask trackinfoerrortask4 = new Radio43585TrackInfoErrorTask(this, audioItem);
                                    handler.post(trackinfoerrortask4);
                                }
                            }
                        }else{
                            RemoteInfoTask remoteinfotask = new RemoteInfoTask(trackinfocallback5);
                            trackInfoTask = remoteinfotask;
                            String s16 = audioItem.getUri();
                            remoteinfotask.execute(new String[] {
                                s16
                            });
                        }
                    }
                }else
                {
                // Without an item nothing can be fetched, so the error is posted and sent to
                // analytics.
                if(handler != null){
                    UnableToGetTrackInfoRunnable unabletogettrackinforunnable = new UnableToGetTrackInfoRunnable(this);
                    handler.post(unabletogettrackinforunnable);
                }
                Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
                }

            }
            else
            if (i == 0)
                DialogFactory.prepareDialog(dialog);
        }

        return;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean flag = super.onPrepareOptionsMenu(menu);
        return flag;
    }

    /**
     * Only expandable playlists are refreshed. EXPANDED expands again from resources, and SAVED
     * reloads the file with the one-day maximum age.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        boolean flag1 = playlistIsExpandable;
        if(flag1){
            LifecycleTracker.trackRestart();
            PlaylistStatus playliststatus = Radio43585_PlaylistManager.readStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if(playliststatus == PlaylistStatus.SAVED){
                long l = 0x5265c00L;
                loadPlaylist(l);
            }
        }
    }

    /**
     * The list state is only stored here. onResume applies it once the adapter is set.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        Parcelable parcelable = bundle.getParcelable("listState");
        listState = parcelable;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Applied once and then cleared, so a later resume does not jump back.
        if(listState != null){
            ListView listview = getListView();
            Parcelable parcelable = listState;
            listview.onRestoreInstanceState(parcelable);
            listState = null;
        }
        LifecycleTracker.trackResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        ListView listview = getListView();
        listState = listview.onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(trackInfoItem != null){
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll offset is read only while the track info dialog shows. Otherwise the
        // key is absent and onCreate falls back to 0.
        if(showingTrackInfo && trackInfoView != null){
            View view = trackInfoView.findViewById(com.mivorio.dev315366.app303088.R.id.scrollview);
            if(view != null){
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackTitle);
        bundle.putString("TrackInfoAlbum", trackAlbum);
        bundle.putString("TrackInfoArtist", trackArtist);
        bundle.putString("TrackInfoYear", trackYear);
        bundle.putString("TrackInfoShoutcast", trackShoutcast);
        bundle.putString("TrackInfoDescription", trackDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds only once: serviceStarting covers the gap between bindService and the connection
     * callback. Receivers are registered only when null, matching onStop, which unregisters them
     * and sets them back to null.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleTracker.trackStart(this);
        ActionBar actionbar = getSupportActionBar();
        int i = themeId;
        ThemeUtils.updateActionBar(actionbar, i);
        playerType = PodcastPreferences.getPlaybackMode(this);
        if(!serviceConnected && !serviceStarting){
            serviceStarting = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null, this, com.mivorio.dev315366.app303088.AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if(audioServiceReceiver == null){
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio43585$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter);
        }
        if(ringtoneReceiver == null){
            IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");
            intentfilter2.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio43585$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentfilter2);
        }
        if(playlistManagerReceiver == null){
            IntentFilter intentfilter3 = new IntentFilter("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter3.addAction("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter3.addAction("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter3.addAction("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter3.addAction("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.ERROR");
            intentfilter3.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio43585$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentfilter3);
        }
        // This does nothing while audioService is still null.
        updateProgressDisplay();
        Analytics.trackActivityStart(this, "Radio");
    }

    /**
     * An expandable playlist is saved unless a save is already running. Unbinding happens only
     * when connected, and both service flags are reset so the next onStart binds again. The cached
     * title view and seek bar are dropped.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        boolean flag = playlistIsExpandable;
        if(flag){
            boolean flag1 = Radio43585_PlaylistManager.isSavingOrExpanding(this);
            if(!flag1)
                savePlaylist();
        }
        if(loadTask != null){
            loadTask.cancel(true);
            loadTask = null;
        }
        boolean flag3 = serviceConnected || serviceStarting;
        if(flag3){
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.trackStop(this);
        Analytics.trackActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService1 = audioService;
    }
}
