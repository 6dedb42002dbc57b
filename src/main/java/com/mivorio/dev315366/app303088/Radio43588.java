package com.mivorio.dev315366.app303088;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Also serves as the click listener for the playback controls; onCreate attaches it to the play,
 * pause and stop buttons, and onClick dispatches on the clicked view's id, so any view with a
 * matching id that uses this listener gets that behaviour.
 */
public class Radio43588 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by the bind in onStart and the one in playTrackAt, so onStop can release whichever
     * was made with a single unbindService call on this same object.
     */
    private ServiceConnection audioConnection =
            new Radio43588PlaybackConnection(this);

    /**
     * Metadata shown by the track info dialog; onPrepareDialog reads each one and hides its row
     * when the value is null or empty, and all six are written to and read back from the
     * instance-state bundle so the dialog content survives recreation. They have package access,
     * so other classes in the package can reach them.
     */
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoTitle;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched or shown. Context menu group 6 sets it before
     * showing the progress dialog, onSaveInstanceState stores it only when non-null, and onCreate
     * treats a restored non-null value as a fetch in progress; the asset error path and onDestroy
     * set it to null.
     */
    AudioItem trackInfoItem;
    /**
     * The inflated track info layout, created the first time TRACK_INFO_DIALOG is built; it stays
     * null until then, which is why onPrepareDialog, onSaveInstanceState and the error runnable
     * check it before looking up child views.
     */
    private View trackInfoView;

    /**
     * Found lazily with findViewById and kept; updatePlayPauseButtons repeats the lookup while a
     * reference is still null, so a button that was missing at onCreate is still picked up later.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * seekBar is set to null in onStop and found again on demand by updatePlaybackState and
     * resetProgress; currentTimeView is the view that carries the delayed progressUpdater posts.
     */
    TextView currentTimeView;
    SeekBar seekBar;

    /**
     * Drives the blinking runnable; startProgressTicker and stopProgressTicker below are its entry
     * points, and stopping also makes currentTimeView visible again.
     */
    ProgressTicker progressTicker =
            new ProgressTicker(new Radio43588BlinkRunnable(this));

    /**
     * Posted on currentTimeView one second after each updatePlaybackState call that finds the
     * service active and playing.
     */
    Runnable progressUpdater =
            new Radio43588ProgressUpdater(this);

    /**
     * Cached title view. playTrackAt and onStop set it to null on purpose: updatePlaybackState
     * copies the service's now-playing text only while this is null, and setTrackTitle looks the
     * view up again, so clearing it makes exactly the next update refresh the title.
     */
    private TextView trackTitleView;

    /**
     * The three receivers are registered in onStart only while their field is null, and onStop
     * unregisters each and sets it back to null so the next start registers again.
     */
    private Radio43588PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled with interruption and set to null in onStop.
     */
    private AsyncTask loadTask;

    /**
     * Re-read from PodcastPreferences on every onStart; STREAM is only the value before the first
     * start.
     */
    private PlaybackMode playbackSource = PlaybackMode.STREAM;

    /**
     * The playlist this screen lists and edits. It is still null after onCreate whenever the
     * playlist comes from the playlist manager, so almost every use checks it first.
     */
    Playlist playlist;
    /**
     * Added to a list position to get a playlist index in onListItemClick and both context menu
     * methods. This class never assigns it, so it keeps 0 and list positions equal playlist
     * indexes.
     */
    private int playlistOffset;
    PlaylistLoader pendingJob;

    private ImageView backgroundImage;

    /**
     * One Toast reused by showMessage, so a new message replaces the text of the one on screen
     * rather than queueing a second toast behind it.
     */
    private Toast toast = null;

    /**
     * These flags gate both the context menu entries added in onCreateContextMenu and the matching
     * handlers in onContextItemSelected; with the values set here, of the ringtone, notification,
     * alarm and share entries only share is offered. shareActionEnabled chooses between an
     * action-bar share provider and removing the share item.
     */
    private boolean alarmSoundEnabled = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    /**
     * True when the track arrays describe a playlist that the playlist manager must load or
     * expand; it routes onCreate to loadPlaylist, makes onStop save and onRestart reload or
     * expand, and is kept across recreation in the bundle.
     */
    private boolean playlistExpandable;

    /**
     * Set in onRetainNonConfigurationInstance during a configuration change and set back to false
     * in the next onPause.
     */
    private boolean configChanging;

    /**
     * Static, so one checker and the firstLaunch flag are shared by every instance of this
     * activity for the life of the process.
     */
    private static HomeAsUpChecker styleHelper = new HomeAsUpChecker();
    private static boolean firstLaunch = true;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; GETTING_TRACK_INFO
     * holds the parcelable item, TRACK_INFO_SCROLL_Y an int, the playlist and progress keys
     * booleans and the rest strings.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION =
            "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_ACTION_READY =
            "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE =
            "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";

    /**
     * Ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
     * each, and any other id goes to the superclass.
     */
    private static final int GET_TRACK_INFO_DIALOG = 3;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int UPGRADE_DIALOG = 0;

    /**
     * Last text given to setTrackTitle, kept even when the title view is missing so
     * onSaveInstanceState can store it and onCreate can put it back.
     */
    String statusText;
    /**
     * ListView state handed from onRestoreInstanceState to onResume, which applies it once and
     * sets it to null; onSaveInstanceState refreshes it before storing.
     */
    private Parcelable listState;

    /**
     * Vertical scroll of the track info dialog's scroll view; it is stored only while the dialog
     * shows, and a bundle without it restores to 0, the top.
     */
    int trackInfoScrollY;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ThemeUtils.
     */
    int themeId = -1;

    /**
     * bindRequested means bindService has been called since the last onStop, serviceBound that a
     * connection is in place; onStart binds only when both are false, and onStop unbinds and
     * clears both when either is set.
     */
    private boolean bindRequested = false;
    boolean serviceBound = false;
    boolean pendingFlag = false;
    /**
     * Rotation read from the default display at the end of onCreate; -1 before that or when no
     * display is returned.
     */
    private int displayRotation = -1;
    AudioService audioService;

    /**
     * Main-thread handler created with the activity, used to post the dialog changes from the
     * track info error paths.
     */
    private final Handler handler = new Handler();

    private Radio43588SetRingtoneReceiver setRingtoneReceiver;

    /**
     * refreshItem is the action-bar refresh entry once the options menu exists; progressVisible
     * records a spinner asked for before that, so onCreateOptionsMenu can show it when the item
     * appears.
     */
    private MenuItem refreshItem;
    private boolean progressVisible;

    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and saved in
     * the bundle.
     */
    private boolean needRefreshAction;

    private Radio43588AudioServiceReceiver audioServiceReceiver;

    /**
     * Cache service used directly for downloads, cancels, deletes and progress resets when
     * non-null; otherwise the context menu falls back to sending intents to AudioCacheService,
     * except for cancel and progress reset.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection audioCacheConnection =
            new Radio43588CacheConnection(this);
    boolean playerReady;

    /**
     * Checked by refreshList: when set and the service reference exists, playback restarts at
     * track 0 if the service is idle, or is inactive and on another playlist; refreshList then
     * clears it, and onCreate starts it false.
     */
    boolean needsAutoScroll;
    /**
     * True while the track info dialog should be on screen; the dialog's OK and cancel handlers
     * clear it and the bundle keeps it across recreation.
     */
    boolean showingTrackInfo;
    /**
     * The running fetch for track details; cancelled with interruption when the progress dialog is
     * cancelled or the activity is destroyed.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Ignores null or empty messages. The toast is created once with empty text and then reused
     * with setText, and the inner null check only guards makeText having returned null.
     */
    private void showMessage(String msg) {
        if((msg != null) && (msg.length() > 0)) {
            if(toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Shows one of play and pause: pause only when playing is true and the service's playlist is
     * this screen's playlist. For example, when the service is playing another activity's
     * playlist, displayPause is false and play stays visible here even though audio is running.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean displayPause = (playing) && isPlayingThisPlaylist();

        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            if(displayPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            if(displayPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the formatted position to the current-time view, finding it on first use; does
     * nothing if the layout has no such view.
     */
    private void setCurrentTime(String time) {
        if(currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Selects pos in the local playlist, then, if the adapter has an item there and the service is
     * known, gives the service this playlist, refreshes it, turns off auto play and starts
     * playback of pos by intent. startService keeps the service running apart from any binding; a
     * bind follows only when not already bound, otherwise the controls are refreshed at once. With
     * no service or item, only the local index changes.
     */
    private void playTrackAt(final int pos) {
        if(playlist != null) {
            playlist.setCurrentIndex(pos);
        }

        final AudioItem audioItem =
                (AudioItem)getListAdapter().getItem(pos);
        if((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            final Intent serviceIntent =
                    new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev315366.app303088." +
                    "extra.TRACK_INDEX", pos);

            startService(serviceIntent);

            // Forces the next updatePlaybackState to pick up the new track's title from the
            // service.
            trackTitleView = null;

            if(!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, audioConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackState();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display label; any other value throws
     * IllegalArgumentException, and setTrackAsSound only ever passes the three handled types.
     */
    private String ringtoneTypeName(int type) {
        String typeName;

        switch(type) {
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
                throw new IllegalArgumentException("Invalid type: " +
                        type);
        }

        return typeName;
    }

    /**
     * Stores the text first, so it is saved even when the title view cannot be found.
     */
    private void setTrackTitle(String text) {
        statusText = text;

        if(trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Treats a missing TelephonyManager as a phone and otherwise reports telephony unless the
     * phone type is PHONE_TYPE_NONE, so the answer is false only when the device positively
     * reports no phone radio.
     */
    private boolean hasTelephony() {
        TelephonyManager tm =
                (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        return ((tm == null) ||
                (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * With the menu item ready, swaps its view for the indeterminate progress layout and clears
     * the pending flag; before onCreateOptionsMenu has run it only sets progressVisible, so the
     * spinner is applied once the menu is built.
     */
    private void showRefreshProgress() {
        if(refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    /**
     * Removes the spinner and also drops any pending request, so a later onCreateOptionsMenu does
     * not bring it back.
     */
    final void hideRefreshProgress() {
        if(refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * Refreshes the controls from the service, but only when the service is known and playing this
     * playlist. While active, the title is copied only if the title view is not cached, the seek
     * bar's maximum becomes the duration, and a position of -1 shows 0:00; while playing,
     * progressUpdater is scheduled one second later. The play and pause buttons are updated
     * whether or not the service is active.
     */
    final void updatePlaybackState() {
        if((audioService != null) && isPlayingThisPlaylist()) {
            if(audioService.isActive()) {
                if(trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                if(seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                if(seekBar != null) seekBar.setMax(audioService.getDuration());
                int currentTime = audioService.getPosition();

                if(currentTime != -1) {
                    setCurrentTime(TimeFormatter.format(currentTime));
                } else {
                    setCurrentTime("0:00");
                }

                if((audioService.isPlaying()) &&
                        (currentTimeView != null)) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Each case acts only on ids it recognises; pause, play and stop need the service reference,
     * while prev and next fall back to moving the local selection when the service is on another
     * playlist or absent.
     */
    @Override
    public void onClick(View v) {
        if(v != null) {
            switch(v.getId()) {
                case R.id.pause:
                    /*
                     * Send intent to pause the current song.
                     */
                    if(audioService != null) {
                        final Intent serviceIntent =
                                new Intent(
                                        audioService.getPauseAction(),
                                        null, this,
                                        audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;

                case R.id.play:
                    if(audioService != null) {
                        // Gives the service this playlist before the play intent is sent, the same
                        // order playTrackAt uses.
                        audioService.setPlaylist(playlist);

                        audioService.refreshPlaylist();
                        final Intent serviceIntent =
                                new Intent(
                                        audioService.getPlayAction(),
                                        null, this,
                                        audioService.getClass());

                        // Get the position of the track to be played.
                        final int pos;
                        // Resumes from the playlist's current index, or track 0 when there is no
                        // playlist.
                        if(playlist != null) {
                            pos = playlist.getCurrentIndex();
                        } else {
                            pos = 0;
                        }
                        serviceIntent.putExtra("com.mivorio." +
                                "dev315366.app303088." +
                                "extra.TRACK_INDEX",
                                pos);

                        serviceIntent.putExtra("com.mivorio." +
                                "dev315366.app303088." +
                                "extra.PLAYER_TYPE",
                                3);

                        startService(serviceIntent);

                        Analytics.sendEvent("Radio", "Play",
                                "Radio43588");
                    }
                    break;

                case R.id.stop:
                    /*
                     * Send intent to stop the current track.
                     */
                    if(audioService != null) {
                        final Intent serviceIntent =
                                new Intent(
                                        audioService.getStopAction(),
                                        null, this,
                                        audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;

                case R.id.prev:
                    /*
                     * Send intent to skip back to the previous track.
                     */
                    if(isPlayingThisPlaylist()) {
                        final Intent serviceIntent =
                                new Intent(
                                        audioService.getPreviousAction(),
                                        null, this,
                                        audioService.getClass());
                        startService(serviceIntent);
                    } else if(playlist != null) {
                        // The service is not on this playlist, so only the local selection moves
                        // and the list is redrawn to show it; nothing is played.
                        playlist.previous();

                        final BaseAdapter adapter =
                                (BaseAdapter)getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    /*
                     * Send intent to skip playback to the
                     * next song in the list.
                     */
                    if(isPlayingThisPlaylist()) {
                        final Intent serviceIntent =
                                new Intent(
                                        audioService.getNextAction(),
                                        null, this,
                                        audioService.getClass());
                        startService(serviceIntent);
                    } else if(playlist != null) {
                        // As with previous, only the local selection advances here, using the
                        // MANUAL advance mode, and nothing is played.
                        playlist.next(AdvanceMode.MANUAL);

                        final BaseAdapter adapter =
                                (BaseAdapter)getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    // Toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL;
                    // applyPlaylistMode stores the choice and shows the short message.
                    if(playlist.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        applyPlaylistMode(PlaylistMode.SHUFFLE,
                                "Shuffle is on.");
                    } else {
                        applyPlaylistMode(
                                PlaylistMode.SEQUENTIAL,
                                "Shuffle is off.");
                    }
                    break;

                case R.id.indicator_repeat_box:
                    final RepeatMode repeatMode = playlist.getRepeatMode();
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, one step per tap, each
                    // with its own message.
                    switch(repeatMode) {
                        case OFF:
                            applyRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(
                                            R.string.repeating_current_song));
                            break;

                        case ONE_TRACK:
                            applyRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(
                                            R.string.repeating_all_songs));
                            break;

                        case ALL_TRACKS:
                            applyRepeatMode(RepeatMode.OFF,
                                    getString(
                                            R.string.repeat_is_off));
                            break;

                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Checks, in this order, that external storage is mounted, a playlist exists, the index is
     * valid, the item is not a live stream and, for a ringtone, that the device has telephony; the
     * first failing check shows its toast and stops. When all pass, SetRingtoneService receives
     * the item, the playlist folder and the type, and its RINGTONE_SET or ERROR broadcast reaches
     * the receiver registered in onStart.
     */
    private void setTrackAsSound(int index, int type) {
        final String status = Environment.getExternalStorageState();

        if(Environment.MEDIA_MOUNTED.equals(status)) {
            if(playlist != null) {
                final AudioItem item;
                if(playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }

                if(item != null) {
                    if(item.getSource().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if(!hasTelephony() &&
                            (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        final Intent serviceIntent =
                                new Intent(
                                        this,
                                        SetRingtoneService.class
                                );

                        serviceIntent.putExtra(
                                "com.mivorio.dev315366.app303088." +
                                "SetRingtoneService."
                                    + "AUDIO_ITEM",
                                item
                        );

                        serviceIntent.putExtra(
                                "com.mivorio.dev315366.app303088." +
                                "SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder()
                        );

                        serviceIntent.putExtra(
                                "com.mivorio.dev315366.app303088." +
                                "SetRingtoneService.RINGTONE_TYPE",
                                type
                        );

                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The item id is the list position that onCreateContextMenu used, so adding playlistOffset
     * gives the playlist index, and the group id picks the action. Every listed group returns true
     * even when a check stops it from doing anything; unknown groups return the superclass result
     * at once, and an id of -1 goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final boolean handledFlag;

        final int itemId = item.getItemId();
        if(itemId != -1) {
            final int index = playlistOffset + itemId;

            switch(item.getGroupId()) {
                case 1:
                    // Each sound group is honoured only while its flag is on, matching the entries
                    // onCreateContextMenu adds.
                    if(ringtoneEnabled) {
                        setTrackAsSound(index,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if(notificationSoundEnabled) {
                        setTrackAsSound(index,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if(alarmSoundEnabled) {
                        setTrackAsSound(index,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if(shareEnabled) {
                        final Intent sendIntent;

                        if(playlist != null) {
                            final AudioItem audioItem = playlist
                                    .getItem(index);

                            if(audioItem != null) {
                                String shareMsg = buildNowPlayingText(
                                        audioItem);
                                if(shareMsg.length() == 0) {
                                    shareMsg = getString(
                                            R.string.listening_to,
                                            ThemeUtils.getThemeName(
                                                    this,
                                                    themeId));
                                }

                                // A plain-text ACTION_SEND intent started directly, without a
                                // chooser.
                                sendIntent = new Intent(
                                        android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(
                                        android.content.Intent.EXTRA_TEXT,
                                        shareMsg);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();

                                sendIntent = null;
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();

                            sendIntent = null;
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                case 6:
                    if(playlist != null) {
                        final AudioItem audioItem = playlist
                                .getItem(index);

                        if(audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            trackInfoItem = audioItem;
                            // Only records the item and opens the progress dialog; onPrepareDialog
                            // for GET_TRACK_INFO_DIALOG starts the actual fetch.
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    break;

                case 11:
                    if(playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);

                        // Downloads apply only to downloadable items that are not live streams.
                        // The bound cache service is called directly when available; otherwise the
                        // same request goes to AudioCacheService as a DOWNLOAD intent carrying the
                        // URI and the autoplay flag, here true.
                        if((audioItem != null) &&
                                audioItem.isDownloadable() &&
                                !audioItem.getSource().isLiveStream()) {
                            if(audioCacheService != null) {
                                audioCacheService.requestDownload(
                                        audioItem.getUri(), false, true);
                            } else {
                                final Intent serviceIntent =
                                        new Intent(
                                                "com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);

                                serviceIntent.putExtra(
                                        "com.mivorio.dev315366.app303088.extra.FROM_URI",
                                        audioItem.getUri());
                                serviceIntent.putExtra(
                                        "com.mivorio.dev315366.app303088.extra.AUTOPLAY",
                                        true);

                                startService(serviceIntent);
                            }

                            Analytics.sendEvent("Radio", "Play",
                                    "Radio43588");
                        }
                    }
                    break;

                case 12:
                    if(playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);

                        // Same as group 11, but autoplay is false in both the direct call and the
                        // intent, and no analytics event is sent.
                        if((audioItem != null) &&
                                audioItem.isDownloadable() &&
                                !audioItem.getSource().isLiveStream()) {
                            if(audioCacheService != null) {
                                audioCacheService.requestDownload(
                                        audioItem.getUri(), false, false);
                            } else {
                                final Intent serviceIntent =
                                        new Intent(
                                                "com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);

                                serviceIntent.putExtra(
                                        "com.mivorio.dev315366.app303088.extra.FROM_URI",
                                        audioItem.getUri());
                                serviceIntent.putExtra(
                                        "com.mivorio.dev315366.app303088.extra.AUTOPLAY",
                                        false);

                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service; unlike download and delete there
                    // is no intent fallback.
                    if((playlist != null) &&
                            (audioCacheService != null)) {
                        final AudioItem audioItem = playlist.getItem(index);

                        if(audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                case 15:
                    // Groups 14 and 15 both play the chosen track through playTrackAt.
                    playTrackAt(index);
                    Analytics.sendEvent("Radio", "Play",
                            "Radio43588");
                    break;

                case 16:
                    // Pause, and stop in group 17, apply only when the chosen row is the service's
                    // current track on this same playlist; for any other row nothing is sent.
                    if((audioService != null) &&
                            (playlist != null) &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);

                        final Intent serviceIntent =
                                new Intent(
                                        audioService.getPauseAction(),
                                        null,
                                        this,
                                        audioService.getClass()
                                );

                        startService(serviceIntent);
                    }
                    break;

                case 17:
                    if((audioService != null) &&
                            (playlist != null) &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);

                        final Intent serviceIntent =
                                new Intent(
                                        audioService.getStopAction(),
                                        null,
                                        this,
                                        audioService.getClass()
                                );

                        startService(serviceIntent);
                    }
                    break;

                case 18:
                    if((audioService != null) &&
                            (playlist != null)) {
                        final boolean refreshAdapter;

                        // For the track the service is on, playback is rewound and its cache
                        // progress reset to 0; for any other track only the cache progress is
                        // reset, which needs the cache service. The list is redrawn only when one
                        // of these happened.
                        if(playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.rewind();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getItemUri(index), 0);
                            }
                            refreshAdapter = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getItemUri(index), 0);
                            refreshAdapter = true;
                        } else {
                            refreshAdapter = false;
                        }

                        if (refreshAdapter) {
                            final BaseAdapter adapter =
                                    (BaseAdapter)getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if(playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);

                        if(audioItem != null) {
                            if(audioCacheService != null) {
                                // Deletes the cached copy directly through the bound service, or
                                // with a DELETE intent carrying the URI when it is not bound.
                                audioCacheService.deleteCached(audioItem.getUri());
                            } else {
                                final Intent serviceIntent =
                                        new Intent(
                                                "com.mivorio.dev315366.app303088.AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                serviceIntent.putExtra(
                                        "com.mivorio.dev315366.app303088.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                default:
                    // Returns at once, so handledFlag is not set for groups this method does not
                    // know.
                    return super.onContextItemSelected(item);
            }

            handledFlag = true;
        } else {
            handledFlag = super.onContextItemSelected(item);
        }

        return handledFlag;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflates the radio controls into the stub; an inflated id of -1, which is View.NO_ID,
        // keeps the layout root's own id. If inflation returns null the stub is hidden instead.
        final ViewStub controlsStub = (ViewStub)findViewById(
                R.id.music_controls);
        if(controlsStub != null) {
            controlsStub.setLayoutResource(
                    R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            final View controls = controlsStub.inflate();
            if(controls != null) {
                final TextView titleText =
                        (TextView)controls.findViewById(R.id.track_title);
                if(titleText != null) {
                    // Set the text color.
                    try {
                        final int titleColor =
                                ColorParser.parseColor("#bebebe");
                        titleText.setTextColor(titleColor);
                    } catch (IllegalArgumentException e) {
                        // Leave defaults set.
                    }
                }
            } else {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Looks up and wires the transport buttons; any missing here may still be found later by
        // updatePlayPauseButtons, though without a listener.
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if(stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.initTracking(this);

        if (themeId == -1) {
            themeId = ThemeUtils.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Asks the shared helper, with the key "list", whether the action bar should show
            // home-as-up, then configures and themes the bar with the resolved themeId.
            final boolean homeAsUp = styleHelper.shouldUseHomeAsUp(this,
                    "list");

            ThemeUtils.configureActionBar(
                    actionBar,
                    false,
                    homeAsUp);
            ThemeUtils.applyTheme(this, actionBar,
                    themeId);
        }

        final ListView list = getListView();

        // Create the context menu for this activity.
        registerForContextMenu(list);

        backgroundImage = (ImageView)findViewById(
                R.id.background_image);
        if(backgroundImage != null) {
            // Loads the background drawable scaled by BitmapLoader; onDestroy later clears it from
            // the view.
            BitmapLoader.loadScaledBitmap(backgroundImage,
                    getResources(),
                    R.drawable.radio43588_background_image);
        }

        final View backgroundFrosting =
                findViewById(R.id.background_frosting);
        if(backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(
                    2134061875);
        }

        final boolean startProgress;
        // On recreation a restored trackInfoItem means a fetch was underway, so startProgress is
        // true for it or for a showing dialog; the playlist branch below uses that to pick the age
        // limit passed to loadPlaylist.
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(
                    SHOWING_TRACK_INFO);
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable(
                    GETTING_TRACK_INFO);
            startProgress = (trackInfoItem != null) ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString(
                    TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(
                    TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(
                    TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(
                    TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(
                    TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(
                    TRACK_INFO_DESCRIPTION);

            trackInfoScrollY = savedInstanceState.getInt(
                    TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(
                    STATUS_TEXT);
            if(statusText != null) {
                setTrackTitle(statusText);
            }

            // Restoring progressVisible lets onCreateOptionsMenu show again the spinner that was
            // pending or visible before recreation.
            progressVisible = savedInstanceState.getBoolean(
                    START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(
                    NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(
                    PLAYLIST_IS_EXPANDABLE);
        } else {
            startProgress = false;
        }

        needsAutoScroll = false;

        // If the playlist manager is idle, an expandable playlist is requested from it and its
        // answer arrives through the broadcasts onStart subscribes to; otherwise a fixed playlist
        // is built from the resource arrays and shown at once. A busy manager means an earlier
        // request is still running, so no new one is sent.
        if(!Radio43588_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio43588_track_types,
                    R.array.Radio43588_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;

                // A saved playlist up to a day old is accepted unless
                // track info is being shown or fetched.
                final long maxAge;
                if(showingTrackInfo || startProgress) {
                    maxAge = 0L;
                } else {
                    maxAge = 86400000L;
                }

                loadPlaylist(maxAge);
            } else {
                // Create a playlist of the audio resources
                // available for this activity.
                playlist = new PlaylistBuilder(this)
                        .setId("Radio43588/radio_playlist_303088_315366_43588")
                        .setTracks(
                                this,
                                R.array.Radio43588_track_files,
                                R.array.Radio43588_track_titles,
                                R.array.Radio43588_track_descriptions,
                                R.array.Radio43588_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                // Creates the adapter or swaps the playlist into it and restores the saved scroll
                // position.
                refreshList(list);
            }
        } else {
            // The playlist manager is already loading or expanding.
            if(savedInstanceState == null) {
                // A restored bundle already carries both flags; on a fresh start they are computed
                // from the track arrays, with the refresh action following expandability.
                needRefreshAction = Playlist.isExpandable(this,
                        R.array.Radio43588_track_types,
                        R.array.Radio43588_track_files);
                playlistExpandable = needRefreshAction;
            }

            if (Radio43588_PlaylistManager.isExpanding(this)) {
                // Shows the spinner, deferred until the menu exists if needed, while the manager
                // is expanding.
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.trackCreate(this);

        ServiceHelper.init(this);

        final Display display =
                ((WindowManager)getSystemService(WINDOW_SERVICE))
                        .getDefaultDisplay();
        if(display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-track menu. Every entry uses the list position as its item id and a group id
     * naming the action, which onContextItemSelected reads back; an invalid playlist index yields
     * an empty menu. The header is the track title, or a generic title when the item is null, and
     * the ringtone entry additionally requires telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
            View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo)menuInfo;

        final int index = info.position + playlistOffset;

        if((playlist != null) && playlist.isValidIndex(index)) {
            final AudioItem audioItem = playlist.getItem(index);

            if(audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                menu.add(6,
                        info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(ringtoneEnabled &&
                    hasTelephony()) {
                menu.add(1,
                        info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if(notificationSoundEnabled) {
                menu.add(2,
                        info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if(alarmSoundEnabled) {
                menu.add(3,
                        info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled) {
                menu.add(4,
                        info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds each managed dialog once; the Activity then keeps it by id and calls onPrepareDialog
     * before every showing, which is where content is filled in. Both ways of closing the info
     * dialog clear showingTrackInfo so saved state no longer reports it as shown, and cancelling
     * the progress dialog cancels and drops the fetch task.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;

        switch(id) {
            case UPGRADE_DIALOG:
                dialog = DialogFactory.createDialog(this);
                break;

            case TRACK_INFO_DIALOG:
                final LayoutInflater inflater = LayoutInflater
                        .from(this);
                // Inflated without a parent and kept in trackInfoView for onPrepareDialog,
                // onSaveInstanceState and the error runnable.
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(
                                android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        showingTrackInfo = false;
                                    }
                                }
                        ).setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(
                                            DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }
                        ).create();
                break;

            case GET_TRACK_INFO_DIALOG:
                final ProgressDialog progress =
                        new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(
                        R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(
                                    DialogInterface dialog) {
                                if(trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                }
                            }
                        });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the radio menu, then either gives the share provider a share intent built now,
     * reflecting the state at this moment, or removes the share item. The refresh item is kept
     * only when needRefreshAction is set, and refreshItem is assigned before showRefreshProgress
     * so a spinner requested earlier is finally applied; otherwise the item is removed and
     * refreshItem cleared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if(shareActionEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareProvider =
                        (ShareActionProvider)item.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeUtils.addCommonMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Chooses the message in order: with an active service, a listening_to line from its
     * now-playing text, skipped when empty or equal to the no_track string, followed by the item's
     * URI when it shows one; otherwise the playlist's current item through buildNowPlayingText;
     * and if the result is still empty, a listening_to line with the theme name. For example, with
     * no service and a playlist at index -1, the theme name is used.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";

        if ((audioService != null) && audioService.isActive()) {
            final String trackName = audioService.getNowPlayingText();
            if((trackName != null) && (trackName.length() > 0) &&
                    (!trackName.equals(getString(R.string.no_track)))) {
                nowPlaying = getString(R.string.listening_to, trackName);
            }

            AudioItem item = audioService.getCurrentItem();
            if((item != null) && item.showsUri()) {
                if(nowPlaying.length() > 0) {
                    nowPlaying = nowPlaying + " ";
                }
                nowPlaying = nowPlaying + item.getUri();
            }
        } else if((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }

        if(nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                    ThemeUtils.getThemeName(this, themeId));
        }

        final Intent sendIntent = new Intent(
            android.content.Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(
            android.content.Intent.EXTRA_TEXT, nowPlaying);
        return sendIntent;
    }

    /**
     * Formats a title followed by whichever of artist, album and year are non-empty,
     * comma-separated in parentheses, and appends the URI when the item shows it. For example,
     * title T, artist A, no album and year 1999 give "T (A, 1999)". Without a title the URI stands
     * alone with no suffix, and a null item gives an empty body; the result is always wrapped in
     * the listening_to string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlaying = "";

        if(audioItem != null) {
            nowPlaying = audioItem.getTitle();
            if((nowPlaying == null) || (nowPlaying.length() == 0)) {
                nowPlaying = audioItem.getUri();
                if((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = "";
                } else {
                    nowPlaying = audioItem.getUri();
                }
            } else {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();

                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasYear = (year != null) && (year.length() > 0);

                if(hasArtist || hasAlbum || hasYear) {
                    nowPlaying = nowPlaying + " (";
                    if(hasArtist) {
                        nowPlaying = nowPlaying + artist;
                        if(hasAlbum) {
                            nowPlaying = nowPlaying + ", " +
                                    album;
                        }
                        if(hasYear) {
                            nowPlaying = nowPlaying + ", " + year;
                        }
                    } else if(hasAlbum) {
                        nowPlaying = nowPlaying + album;
                        if(hasYear) {
                            nowPlaying = nowPlaying + ", " + year;
                        }
                    } else if(hasYear) {
                        nowPlaying = nowPlaying + year;
                    }
                    nowPlaying = nowPlaying + ")";
                }

                if(audioItem.showsUri()) {
                    if(nowPlaying.length() > 0) {
                        nowPlaying = nowPlaying + " ";
                    }
                    nowPlaying = nowPlaying + audioItem.getUri();
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Applies the mode to both the service and the local playlist, then stores its enum name under
     * REPEAT_MODE in the shared AudioActivity preferences; commit writes synchronously on this
     * thread. A null or empty message skips the toast, which is how the options menu calls it.
     */
    private void applyRepeatMode(RepeatMode mode, String msg) {
        if(audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if(playlist != null) {
            playlist.setRepeatMode(mode);
        }

        final SharedPreferences prefs =
                getSharedPreferences(
                        "com.mivorio.dev315366.app303088.AudioActivity",
                        Context.MODE_PRIVATE
                );
        if(prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(
                        "REPEAT_MODE",
                        mode.name()
                );
                editor.commit();
            }
        }

        if((msg != null) && (msg.length() > 0)) {
            showMessage(msg);
        }
    }

    /**
     * Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists; playlists built in onCreate and expandPlaylist take their mode from here.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if(mode == null) {
            if(playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if(audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Updates the local playlist and, separately, the playlist the service holds, since the two
     * may be different objects; then persists the enum name under PLAYLIST_MODE next to
     * REPEAT_MODE.
     */
    private void applyPlaylistMode(PlaylistMode mode, String msg) {
        if(playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        final Playlist playbackPlaylist;
        if (audioService != null) {
            playbackPlaylist = audioService.getPlaylist();
        } else {
            playbackPlaylist = null;
        }

        if (playbackPlaylist != null) {
            playbackPlaylist.setPlaylistMode(mode);
        }

        final SharedPreferences prefs =
                getSharedPreferences(
                        "com.mivorio.dev315366.app303088.AudioActivity",
                        Context.MODE_PRIVATE
                );
        if(prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(
                        "PLAYLIST_MODE",
                        mode.name()
                );
                editor.commit();
            }
        }

        if((msg != null) && (msg.length() > 0)) {
            showMessage(msg);
        }
    }

    /**
     * Stores the first visible position and its top offset in pixels, which refreshList passes
     * back to setSelectionFromTop; a list with no children saves offset 0. Player state and
     * current index are added only when a playlist exists. getPreferences uses a file private to
     * this activity, separate from the shared AudioActivity file.
     */
    private void saveListPosition() {
        // Save the current list position.
        final ListView listView = getListView();
        final int firstPos = listView.getFirstVisiblePosition();
        final View firstView = getListView().getChildAt(0);
        final int top;
        if(firstView == null) {
            top = 0;
        } else {
            top = firstView.getTop();
        }
        final SharedPreferences prefs =
                getPreferences(Context.MODE_PRIVATE);
        if(prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putInt("listIndex",
                        firstPos);
                editor.putInt("listTop", top);

                if(playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlayerState().name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is known, a playlist exists and isSamePlaylist matches them;
     * prev, next, the play and pause display and updatePlaybackState depend on it.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Cancels any track info fetch and drops references to the item, the service and the
     * background drawables; binding and receivers are released earlier, in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.trackDestroy(this);

        super.onDestroy();

        final AudioService service = audioService;

        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Position plus playlistOffset gives the index; negative results are ignored, and the click
     * still reaches the superclass.
     */
    @Override
    protected void onListItemClick(ListView listView, View v,
            int position, long id) {
        final int index = playlistOffset + position;

        if(index >= 0) {
            playTrackAt(index);
            Analytics.sendEvent("Radio", "Play",
                    "Radio43588");
        }

        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Items not consumed here go on to ThemeUtils.handleMenuItem and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        switch (item.getItemId()) {
            case R.id.stop:
                /*
                 * Send intent to stop the current track.
                 */
                if(audioService != null) {
                    final Intent serviceIntent =
                            new Intent(
                                    audioService.getStopAction(),
                                    null, this,
                                    audioService
                                            .getClass());
                    startService(serviceIntent);
                }

                // Consumed even when no service is known, so the stop item never falls through.
                consumed = true;
                break;

            case R.id.refresh:
                // Saves the scroll position before expanding so refreshList can restore it later.
                saveListPosition();
                expandPlaylist();

                Analytics.sendEvent("Radio", "Refresh",
                        "Radio43588");
                Analytics.sendCustomEvent("Radio", "Refresh",
                        null);

                consumed = true;
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);

                consumed = true;
                break;

            // These return false, so the item also reaches ThemeUtils.handleMenuItem and the
            // superclass.
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                consumed = false;
                break;

            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                consumed = false;
                break;

            case R.id.repeat_mode_off:
                // Repeat items are consumed only when a playlist exists; otherwise they fall
                // through to ThemeUtils and the superclass.
                if(playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                } else {
                    consumed = false;
                }
                break;

            case R.id.repeat_mode_single:
                // Check to see if there's a playlist available.
                if(playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                } else {
                    consumed = false;
                }
                break;

            case R.id.repeat_mode_all:
                if(playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                } else {
                    consumed = false;
                }
                break;

            case R.id.goto_current_track:
                // Whatever the state, this case shows the no_current_track message and consumes
                // the item.
                if(playlist != null) {
                    final AudioService service = audioService;
                }
                Toast.makeText(this,
                        R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;

            default:
                consumed = false;
                break;
        }

        return consumed || ThemeUtils.handleMenuItem(this, item) ||
                super.onOptionsItemSelected(item);
    }

    /**
     * Persists the list position on every pause, so refreshList has a recent position to restore,
     * and clears configChanging.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.trackPause(this);

        super.onPause();

        saveListPosition();
        configChanging = false;
    }

    /**
     * Runs before every showing of a managed dialog. For TRACK_INFO_DIALOG it fills the view from
     * the trackInfo strings, only while showingTrackInfo is set; for GET_TRACK_INFO_DIALOG it
     * starts the fetch for trackInfoItem; for UPGRADE_DIALOG it defers to DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if(id == TRACK_INFO_DIALOG) {
            if(showingTrackInfo && (trackInfoView != null)) {
                final TextView artistText;
                final TextView albumText;
                final TextView yearText;
                final TextView shoutcastText;
                final TextView descriptionText;

                final TextView titleText = (TextView)
                        trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    // A null or empty title shows the track_has_no_title string instead.
                    if((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
                        titleText.setText(getString(
                                R.string.track_has_no_title));
                    } else {
                        titleText.setText(
                                trackInfoTitle);
                    }
                }

                final View artistHeading =
                        trackInfoView.findViewById(
                        R.id.artist_heading);
                final View artistLine =
                        trackInfoView.findViewById(R.id.artist_line);
                artistText = (TextView)
                        trackInfoView.findViewById(
                                R.id.artist_text);
                // Artist, album, year, shoutcast and description each have a heading, a line and a
                // text view; all three are made visible when the value is non-empty and GONE
                // otherwise, so an absent field leaves no gap.
                if((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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

                final View albumHeading =
                        trackInfoView.findViewById(R.id.album_heading);
                final View albumLine =
                        trackInfoView.findViewById(R.id.album_line);
                albumText = (TextView)
                        trackInfoView.findViewById(
                                R.id.album_text);
                if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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

                final View yearHeading =
                        trackInfoView.findViewById(R.id.year_heading);
                final View yearLine =
                        trackInfoView.findViewById(R.id.year_line);
                yearText = (TextView)
                        trackInfoView.findViewById(
                                R.id.year_text);
                if((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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

                final View shoutcastHeading =
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine =
                        trackInfoView.findViewById(R.id.shoutcast_line);
                shoutcastText = (TextView)
                        trackInfoView.findViewById(R.id.shoutcast_text);
                if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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

                final View descriptionHeading =
                        trackInfoView.findViewById(
                                R.id.description_heading);
                final View descriptionLine =
                        trackInfoView.findViewById(R.id.description_line);
                descriptionText = (TextView)trackInfoView.findViewById(
                        R.id.description_text);
                if((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if(descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                                (ScrollView)
                                        trackInfoView.findViewById(
                                                R.id.scrollview);
                        if(scrollView != null) {
                            // Posted so the scroll runs after this method returns, once the new
                            // text can be measured; trackInfoScrollY returns the view to where
                            // onSaveInstanceState found it.
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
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
        } else if(id == GET_TRACK_INFO_DIALOG) {
            // Live streams get an ArtworkTask on the stream URI, assets an AssetInfoTask on an
            // opened file descriptor, and anything else a RemoteInfoTask on the URI; each task is
            // stored in trackInfoTask so cancelling the progress dialog can stop it.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    trackInfoItem = item;
                    final Radio43588StreamInfoCallback artworkListener =
                            new Radio43588StreamInfoCallback(this, item);
                    final ArtworkTask artworkTask =
                            new ArtworkTask(artworkListener);
                    trackInfoTask = artworkTask;
                    artworkTask.execute(new String[] { item.getUri() });
                } else {
                    trackInfoItem = item;
                    final TrackInfoListener infoListener =
                            new Radio43588MediaMetadataCallback(this, item);
                    if(item.isAsset()) {
                        final AssetInfoTask infoTask = new AssetInfoTask(
                                infoListener);
                        trackInfoTask = infoTask;

                        try {
                            final String fileName = item.getUri();
                            final String folder = playlist != null ? playlist.getFolder() : null;
                            final String path;
                            // Joins the playlist folder and file name: folder audio and uri a.mp3
                            // give audio/a.mp3, while a null or empty folder leaves a.mp3 as it
                            // is.
                            if((folder != null) && !"".equals(folder)) {
                                path = folder + "/" + fileName;
                            } else {
                                path = fileName;
                            }

                            infoTask.execute(new AssetFileDescriptor[] {
                                    getAssets().openFd(path) });
                        } catch(IOException e) {
                            // If the asset cannot be opened, the task and item are dropped and,
                            // through the handler, the progress dialog is replaced by the info
                            // dialog showing the title and an unable_to_get_track_info error;
                            // posting makes this run after the current dialog call returns.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if(handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        dismissDialog(GET_TRACK_INFO_DIALOG);
                                        showDialog(TRACK_INFO_DIALOG);

                                        final TextView titleText =
                                            (trackInfoView == null) ?
                                                null :
                                                (TextView)trackInfoView.findViewById(R.id.title_text);
                                        if(titleText != null) {
                                            titleText.setText(item.getTitle());
                                        }

                                        final TextView errorText =
                                            (trackInfoView == null) ?
                                                null :
                                                (TextView)trackInfoView.findViewById(R.id.error_text);
                                        if(errorText != null) {
                                            errorText.setText(getString(R.string.unable_to_get_track_info, item.getUri()));
                                            errorText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        final RemoteInfoTask infoTask =
                                new RemoteInfoTask(
                                        infoListener);
                        trackInfoTask = infoTask;
                        infoTask.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // With no item there is nothing to fetch: a posted runnable dismisses the progress
                // dialog and shows an error toast, and a custom analytics event records the case.
                if(handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            dismissDialog(GET_TRACK_INFO_DIALOG);
                            Toast.makeText(Radio43588.this, getString(R.string.unable_to_get_track_info, "null"), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                Analytics.sendCustomEvent("Radio", "Show Track Info",
                        "Error (AudioItem null)");
            }

        } else if(id == UPGRADE_DIALOG) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only for expandable playlists: reads the manager's saved status and expands again when
     * it reports EXPANDED, or reloads a saved file with the same one-day limit onCreate uses when
     * it reports SAVED; any other status leaves the playlist alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if(playlistExpandable) {
            LifecycleTracker.trackRestart();

            final PlaylistStatus status =
                    Radio43588_PlaylistManager
                            .readStatus(this);

            if( status ==
                    PlaylistStatus.EXPANDED ) {
                expandPlaylist();
            } else if( status ==
                    PlaylistStatus.SAVED ) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState =
                savedInstanceState.getParcelable("listState");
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
     * The framework calls this when the activity is being recreated for a configuration change, so
     * the flag marks that case; the superclass result is returned unchanged.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list state, track info, spinner and playlist flags and the status text. The scroll
     * offset is stored only while the info dialog is shown and its scroll view exists; otherwise
     * the key is absent and onCreate restores 0. trackInfoItem is stored only when non-null, so a
     * missing key means no fetch was pending.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if(trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }

        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if(showingTrackInfo && (trackInfoView != null)) {
            final View scrollView =
                    trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressVisible);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Re-reads the playback mode, binds the audio service once per start with a START intent and
     * PLAYER_TYPE extra, registers the receivers, and refreshes the controls with whatever service
     * reference is still held, since onStop does not clear audioService.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.trackStart(this);

        ThemeUtils.updateActionBar(getSupportActionBar(),
                themeId);

        playbackSource =
                PodcastPreferences
                        .getPlaybackMode(this);

        // bindRequested is set before binding so a second onStart before the connection arrives
        // does not bind again.
        if(!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent bindIntent =
                new Intent("com.mivorio.dev315366.app303088.audio.action.START", null,
                        this, AudioService.class);
            bindIntent.putExtra(
                    "com.mivorio.dev315366.app303088.extra.PLAYER_TYPE",
                    3
            );

            bindService(bindIntent, audioConnection,
                    Context.BIND_AUTO_CREATE
            );
        }

        if(audioServiceReceiver == null) {
            // Playback state, now-playing text, position, track change and error broadcasts from
            // the audio service all reach one receiver.
            final IntentFilter filter =
                    new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio43588AudioServiceReceiver(this);
            if(audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if(setRingtoneReceiver == null) {
            // Success and error results of SetRingtoneService.
            final IntentFilter filter =
                    new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver =
                    new Radio43588SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if(playlistManagerReceiver == null) {
            // Loaded, not-loaded, saved, expanded and error broadcasts from the playlist manager.
            final IntentFilter filter =
                    new IntentFilter("com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio43588PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackState();

        Analytics.trackActivityStart(this,
                "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels any
     * load task, unbinds, and unregisters all three receivers. The cached title view and seek bar
     * are dropped and the spinner hidden, so the next start looks them up afresh.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if(playlistExpandable && !Radio43588_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds a completed or pending bind, then clears both flags so the next onStart binds
        // again.
        if(serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if(playlistManagerReceiver != null) {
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
    protected void onUserLeaveHint() {
        final AudioService existingService = audioService;
    }

    /**
     * The playlist itself goes to the manager through its static setCurrentPlaylist, set before
     * the service is started; the intent carries only the action and the JSON file name.
     */
    final void savePlaylist() {
        final Intent serviceIntent = new Intent(
                "com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.action.SAVE", null,
                this, Radio43588_PlaylistManager.class);
        serviceIntent.putExtra(
                "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME",
                "Radio43588_playlist.json");
        Radio43588_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Asks the manager to load the JSON file with maxAge as a millisecond limit; onCreate passes 0
     * or the one-day value and onRestart always the one-day value.
     */
    private void loadPlaylist(long maxAge) {
        final Intent serviceIntent = new Intent(
                "com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.action.LOAD", null,
                this, Radio43588_PlaylistManager.class);
        serviceIntent.putExtra(
                "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME",
                "Radio43588_playlist.json");
        serviceIntent.putExtra(
                "com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(serviceIntent);
    }

    /**
     * Builds a playlist shell with the fixed id, the current playlist mode, repeat OFF and this
     * class as owner but no tracks, registers it with the manager, and sends the track resource
     * ids and file name with SAVE_AFTER_EXPANDING true, then shows the spinner. If the builder
     * returns null a toast appears and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        final Intent serviceIntent = new Intent(
                "com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Radio43588_PlaylistManager.class);

        final Playlist newPlaylist = new PlaylistBuilder(this)
                .setId("Radio43588/radio_playlist_303088_315366_43588")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if(newPlaylist != null) {
            Radio43588_PlaylistManager
                    .setCurrentPlaylist(newPlaylist);
            serviceIntent.putExtra(
                    "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio43588_track_files
            );
            serviceIntent.putExtra(
                    "com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio43588_track_titles
            );
            serviceIntent.putExtra(
                    "com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio43588_track_descriptions
            );
            serviceIntent.putExtra(
                    "com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio43588_track_types
            );
            serviceIntent.putExtra(
                    "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME",
                    "Radio43588_playlist.json"
            );
            serviceIntent.putExtra(
                    "com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true
            );
            startService(serviceIntent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            final ListView list = getListView();
            refreshList(list);
        }
    }

    /**
     * Creates the adapter on the first call and otherwise swaps the playlist into the existing
     * one, then scrolls to the position saveListPosition stored, the top when none is saved. If
     * needsAutoScroll is set and the service reference exists, playback restarts from track 0 when
     * the service is idle, or is inactive and not on this playlist; the flag is cleared either
     * way. A null list does nothing.
     */
    private void refreshList(ListView list) {
        if(list != null) {
            if(getListAdapter() == null) {
                final PlaylistAdapter adapter =
                        new PlaylistAdapter(this, playlist,
                                R.layout.audio_list_row_radio43588);
                setListAdapter(adapter);
            } else {
                final PlaylistAdapter adapter =
                    (PlaylistAdapter)getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences prefs =
                    getPreferences(Context.MODE_PRIVATE);
            if(prefs != null) {
                final int listIndex =
                        prefs.getInt("listIndex", 0);
                final int listTop =
                        prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if(needsAutoScroll && (playlist != null) &&
                    (audioService != null)) {
                final boolean lockedToCurrentPlaylist =
                        playlist.isSamePlaylist(
                                audioService.getPlaylist());

                if(audioService.isIdle() ||
                        (!audioService.isActive() &&
                                !lockedToCurrentPlaylist)) {
                    // Restart from the first track.
                    playTrackAt(0);
                }
                needsAutoScroll = false;
            }
        }
    }

    /**
     * Most static members below let other classes in the package reach private members of an
     * instance and add nothing beyond the call they wrap.
     */
    static String formatPosition(int position) {
        return TimeFormatter.format(position);
    }

    static void refreshListFor(Radio43588 radio, ListView list) {
        radio.refreshList(list);
    }

    /**
     * Fixed switches for this screen: the seek bar and the audio cache report off, time display
     * and now-playing text report on.
     */
    static boolean isSeekBarEnabled() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service gives for it.
     */
    static boolean isCached(Radio43588 radio, String uri) {
        return (radio.audioCacheService != null) && (uri != null) &&
                (uri.length() > 0) &&
                new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Installs a newly loaded playlist in the service while keeping the playback position. With no
     * service playlist it is installed directly. If the service's playlist is not the screen's own
     * and belongs to another playlist, nothing changes. Otherwise the current index is carried
     * over, and the new list takes the service's player state before being installed and
     * refreshed.
     */
    static void applyLoadedPlaylist(Radio43588 radio, Playlist newPlaylist) {
        if((radio.audioService != null) && (newPlaylist != null)) {
            final Playlist oldPlaylist = radio.audioService.getPlaylist();

            if(oldPlaylist != null) {
                Playlist.checkState();
                // When the service already holds this screen's own playlist object, the index
                // carry-over is skipped, but the state copy and install below still run.
                if(!oldPlaylist.isIdenticalTo(radio.playlist)) {
                    if(!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // For example, old index 3 holding the track the service reports gives index
                    // 3; if the old index is -1 or holds another item, the service's current item
                    // is searched in the new list by item, then by URI, and -1 leaves the new
                    // list's index as it was.
                    int index = oldPlaylist.getCurrentIndex();
                    if((index == -1) ||
                            !AudioItem.isSame(oldPlaylist.getItem(index),
                                    radio.audioService.getCurrentItem())) {
                        final AudioItem item =
                                radio.audioService.getCurrentItem();
                        if(item != null) {
                            index = newPlaylist.indexOf(item);
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                newPlaylist.setPlayerState(radio.audioService.getState());
            }

            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refreshPlaylist();
        }
    }

    static void updatePlayPauseButtonsFor(Radio43588 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    static boolean isTimeDisplayEnabled() {
        return true;
    }

    static boolean isNowPlayingTextEnabled() {
        return true;
    }

    /**
     * Each of these clear helpers assigns null, 0 or false to one field and returns the value just
     * assigned.
     */
    static AudioItem clearTrackInfoItem(Radio43588 radio) {
        return radio.trackInfoItem = null;
    }

    static boolean isAudioCacheEnabled() {
        return false;
    }

    static int resetTrackInfoScrollY(Radio43588 radio) {
        return radio.trackInfoScrollY = 0;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio43588 radio) {
        return radio.trackInfoTask = null;
    }

    static void setTrackTitleFor(Radio43588 radio, String text) {
        radio.setTrackTitle(text);
    }

    static void setCurrentTimeFor(Radio43588 radio, String time) {
        radio.setCurrentTime(time);
    }

    /**
     * Acts only when both the ticker and the time view exist, and leaves the time view visible
     * after stopping.
     */
    static void stopProgressTicker(Radio43588 radio) {
        if((radio.progressTicker != null) &&
                (radio.currentTimeView != null)) {
            radio.progressTicker.stop();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the seek bar back to 0, finding it first if needed, and the time text to 0:00.
     */
    static void resetProgress(Radio43588 radio) {
        if(radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if(radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setCurrentTime("0:00");
    }

    static void startProgressTicker(Radio43588 radio) {
        if(radio.progressTicker != null) {
            radio.progressTicker.start();
        }
    }

    static void playFirstTrack(Radio43588 radio) {
        radio.playTrackAt(0);
    }

    static boolean clearAutoScroll(Radio43588 radio) {
        return radio.needsAutoScroll = false;
    }

    static PlaylistLoader clearPendingJob(Radio43588 radio) {
        return radio.pendingJob = null;
    }
}
