/*
 * Runs a radio track list screen: it shows the playlist in a list, drives playback in AudioService
 * through start intents, and offers per-track context actions, track info dialogs, sharing and
 * cache downloads. The playlist comes either straight from resource arrays or from
 * Radio43587_PlaylistManager, which loads, expands and saves it in the background and answers with
 * broadcasts. The activity's own playlist and the service's playlist can be different objects, so
 * most actions first hand the playlist to the service or check that the service is on the same
 * list. onStart binds to the service and registers the broadcast receivers, and onStop saves the
 * playlist, unbinds and unregisters them, so these calls must stay paired across the lifecycle.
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
 * onCreate registers this activity as the click listener for the play, pause and stop buttons, so
 * their clicks all arrive in onClick and are told apart there by view id.
 */
public class Radio43587
extends SherlockListActivity
implements View.OnClickListener
{
    private static boolean debugMode;

    // Action Bar helper
    private static HomeAsUpChecker actionBarHelper;

    // The current theme id
    int themeId;

    // The audio playlist
    Playlist playlist;

    // The source of the playback
    private PlaybackMode playbackSource;

    boolean pendingRefresh;

    // Offset added to list positions to get playlist indexes
    private int indexOffset;

    // Parcelable for list view's current state
    private Parcelable listState;

    // Toast for brief messages
    private Toast toast;

    // Reference to playback service
    AudioService audioService;

    // True when bound to service
    boolean serviceBound;

    // True when a service connection has been requested but not yet established
    private boolean bindPending;

    // Task cancelled when the activity stops
    private Radio43587CacheCheckTask loadTask;

    // True when the player should be synced to the playlist
    boolean pendingSync;

    // The text shown as the track title
    String statusText;

    // Audio cache service reference
    AudioCacheService audioCacheService;

    boolean cacheServiceBound;

    // Menu item references
    private MenuItem refreshMenuItem;

    // Flags to control menu state
    private boolean needRefreshAction;
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;
    /**
     * When true, onCreateOptionsMenu keeps the share item and attaches a ShareActionProvider to
     * it; when false the share item is removed from the menu.
     */
    private boolean showShareAction;
    /**
     * Records a request to show the refresh spinner that arrived before refreshMenuItem existed;
     * onCreateOptionsMenu replays it, and it is kept across recreation under
     * "StartProgressWhenActionReady".
     */
    private boolean progressWanted;
    /**
     * Chooses where the playlist comes from: when true it is loaded, expanded and saved through
     * the playlist manager service, and onRestart and onStop act on it; when false onCreate builds
     * it directly from the resource arrays.
     */
    private boolean playlistExpandable;

    // True if the Activity is getting/showing track info
    boolean showingTrackInfo;

    // Track information being shown in the info dialog
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog's scroll view, captured from the live view in
     * onSaveInstanceState and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;

    // Dialog references
    private View trackInfoView;

    // AudioItem whose track info is being fetched
    AudioItem pendingTrackItem;

    // Broadcast receivers
    private Radio43587AudioServiceReceiver audioServiceReceiver;
    private Radio43587PlaylistManagerReceiver playlistManagerReceiver;
    private Radio43587SetRingtoneReceiver setRingtoneReceiver;

    // UI elements
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    PlaylistLoader expandTask;

    /**
     * Task loading track info
     */

    TrackInfoTask infoTask;

    /**
     * Ticker started when paused and stopped otherwise.
     */

    ProgressTicker seekUpdater;

    // Runnable posted to update the playback progress
    Runnable progressRunnable;

    // Service connections
    private ServiceConnection audioConnection;
    private ServiceConnection playlistConnection;

    /**
     * Holds -1 until onCreate reads the display rotation.
     */
    private int lastRotation = -1;

    /**
     * Handler for posting to the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * timeCurrentView is found lazily by setElapsedText and is also the view that the progress
     * updates are posted to.
     */
    TextView timeCurrentView;
    /**
     * Set to null by playTrack and onStop; updateNowPlaying sets the title only while this is
     * null, so clearing it forces the title to be read again from the service.
     */
    private TextView trackTitleView;
    SeekBar seekBar;
    /**
     * Set true in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;

    /**
     * Get the track label string to be shown in the list.
     * @param item The Audio item whose track info should be shown.
     * @return The track label string.
     */

    private String getTrackLabel(AudioItem item) {
        // Starts empty, so a null item still produces the listening_to text with an empty label.
        String trackLabel = "";

        if (item != null) {
            trackLabel = item.getTitle();
            // With a title, optional artist, album and year are appended in parentheses, joined by
            // ", " and skipping the empty ones. For example title "Song", no artist, album "Live",
            // year "1999" gives "Song (Live, 1999)", and title "Song" alone stays "Song".
            if ((trackLabel != null) && (trackLabel.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    trackLabel += " (";
                    if (hasArtist) {
                        trackLabel += artist;

                        if (hasAlbum) {
                            trackLabel += ", " + album;
                        }

                        if (hasYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (hasAlbum) {
                        trackLabel += album;
                        if (hasYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (hasYear) {
                        trackLabel += year;
                    }

                    trackLabel += ")";
                }

                // Items that show their URI get it appended after one space, for example "Song
                // (Live) " followed by the URI.
                if (item.showsUri()) {
                    if (trackLabel.length() > 0)
                        trackLabel += " ";
                    trackLabel += item.getUri();
                }
            } else {
                // Without a title the URI becomes the label, and a null or empty URI falls back to
                // an empty label.
                trackLabel = item.getUri();
                if ((trackLabel == null) || (trackLabel.length() <= 0))
                    trackLabel = "";
            }
        }

        // The label is always wrapped in the listening_to resource string, including the empty
        // label.
        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * Set a track as the media device ringtone, notification sound, or other sound.
     * @param index The track index.
     * @param type The type of sound to set from one of these RingtoneManager sound type values:
     * @see android.media.RingtoneManager#TYPE_RINGTONE
     * @see android.media.RingtoneManager#TYPE_NOTIFICATION
     * @see android.media.RingtoneManager#TYPE_ALARM
     */

    private void setAsSound(int index, int type) {
        // Checks run in this order: external storage mounted, a playlist present, a valid index,
        // not a live stream, and telephony for ringtones only. The first failing check shows its
        // toast and nothing is started.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An invalid index gives a null item here, which leads to the "could not get
                // selected item" toast rather than an exception.
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    // Live streams are refused for every sound type; getSoundTypeName puts the
                    // type's display name into the message.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                            Toast.LENGTH_LONG
                        ).show();
                    } else {
                        // Only the ringtone type needs telephony; notification and alarm sounds go
                        // ahead on a device without it.
                        if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG
                            ).show();
                        } else {
                            // Start the SetRingtoneService
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            // The actual work happens in SetRingtoneService; the item travels as
                            // an extra together with the playlist folder and the type, and the
                            // outcome comes back as the RINGTONE_SET or ERROR broadcast that
                            // setRingtoneReceiver listens for.
                            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                    .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
            }
        } else {
            // getSoundTypeName throws IllegalArgumentException for anything but the three
            // RingtoneManager types, so callers must pass one of them even on this error path.
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Starts the task that loads the playlist.
     * @param maxAge Maximum age for playlist.
     */

    private void loadPlaylist(long maxAge) {
        // Start loading the playlist
        Intent refreshIntent = new Intent(
            "com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.action.LOAD",
            null,
            this,
            Radio43587_PlaylistManager.class
        );
        // The load runs in the manager service; its result comes back asynchronously as a
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which is among the actions
        // playlistManagerReceiver filters for.
        refreshIntent.putExtra(
            "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME",
            "Radio43587_playlist.json"
        );
        // Passed through unchanged; onCreate uses 0 or 86,400,000 ms (24 × 60 × 60 × 1000, one
        // day), and onRestart uses one day.
        refreshIntent.putExtra(
            "com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge
        );
        startService(refreshIntent);
    }

    /**
     * Refreshes the list adapter.
     * @param listView The list view.
     */

    void refreshList(ListView listView) {
        // Does nothing without a list view; on the first call it creates the adapter, and later
        // calls only swap the playlist into the existing adapter so the list view keeps its
        // adapter.
        if (listView != null) {
            // Update the adapter with the new playlist
            if (getListAdapter() == null) {
                setListAdapter(
                    new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_radio43587
                    )
                );
            } else {
                // The cast assumes any adapter present was set by this method, since refreshList
                // is where the adapter is created.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Restore list position
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null) {
                // Both values default to 0, so before saveListState has ever run the list starts
                // at the top; otherwise it returns to the row and pixel offset saved in onPause or
                // before a refresh.
                int listIndex = sharedPreferences.getInt("listIndex", 0);
                int listTop = sharedPreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Start playback when a sync was requested
            if (pendingSync && (playlist != null) && (audioService != null)) {
                // Restarts from track 0 only when the service is idle, or is stopped on a different
                // playlist. pendingSync is cleared afterwards whether or not playback started.
                boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // For example, an idle service starts track 0, a stopped service holding a
                // different playlist starts track 0, and a service that is active, even on another
                // list, is left playing.
                if (audioService.isIdle() || (!audioService.isActive() && !isSameList)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Set the playlist mode on the playlist and on the player.
     * @param playlistModeSetting One of {@link com.mivorio.dev315366.app303088.PlaylistMode}
     */

    private void setPlaylistMode(PlaylistMode playlistModeSetting, String message) {
        // Update the playlist
        if (playlist != null)
            playlist.setPlaylistMode(playlistModeSetting);

        // Update the audio service's playlist
        Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null)
            audioServicePlaylist.setPlaylistMode(playlistModeSetting);

        // Save the state
        SharedPreferences sharedPreferences =
            getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            // commit writes synchronously, so the stored mode is already saved when this method
            // returns.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistModeSetting.name());
                editor.commit();
            }
        }

        // Menu items pass null and change the mode silently; the on-screen shuffle and repeat
        // toggles pass text to confirm the change.
        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * Set the repeat mode on the player.
     * @param repeatModeSetting One of {@link com.mivorio.dev315366.app303088.RepeatMode}
     */

    private void setRepeatMode(RepeatMode repeatModeSetting, String message) {
        // Update the audio service
        if (audioService != null)
            audioService.setRepeatMode(repeatModeSetting);

        // Update the playlist
        if (playlist != null)
            playlist.setRepeatMode(repeatModeSetting);

        // Save the state
        SharedPreferences sharedPreferences =
            getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatModeSetting.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * Show a message in a Toast.
     * @param message The message to show.
     */

    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            // One Toast object is reused, so a new message replaces the text of the previous one
            // instead of stacking a new toast.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Update the play/pause buttons and the controls.
     * @param isPlaying True if the player is in the playing state.
     */

    void updatePlayButtons(boolean isPlaying) {
        // The pause button shows only while the service plays this screen's playlist; if the
        // service is playing some other list, this screen still shows play.
        boolean audioControlsActive = isPlaying && isPlayingPlaylist();

        // Update the play and pause buttons

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (audioControlsActive)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (audioControlsActive)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the audio cache holds a file for the given URI.
     * @param uri The track URI.
     * @return true if the cached file exists
     */

    boolean isCached(String uri) {
        // Returns false without touching the file system when no cache service is set or the URI
        // is null or empty; otherwise it checks for the file at the path the cache service gives
        // for that URI.
        return (audioCacheService != null) &&
               (uri != null) &&
               (uri.length() > 0) &&
               new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Get the currently selected item from the adapter and initiate playback in the
     * {@link com.mivorio.dev315366.app303088.AudioService}.
     * @param index The index of the list position to be played
     */

    void playTrack(int index) {
        // The current index is set first, so the playlist handed to the service below already
        // points at the chosen track.
        if (playlist != null)
            playlist.setCurrentIndex(index);

        // The playlist index is used as an adapter position here; with indexOffset left at 0 from
        // the instance initializer the two coincide.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if ((item != null) && (audioService != null)) {
            // The service receives this playlist and refreshes before the play intent, so the
            // TRACK_INDEX in the intent refers to this list; autoplay is switched off first.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", index);
            startService(intent);

            // Clearing the cached title view makes updateNowPlaying load the new track's title.
            trackTitleView = null;

            // When not yet bound, the same intent is used to bind and bindPending blocks onStart
            // from binding a second time; when bound, the display is updated right away.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Hand a newly loaded playlist to the audio service, keeping the service's current track.
     * @param newPlaylist The new playlist.
     */

    final void syncServicePlaylist(Playlist newPlaylist) {
        // Carries the service's playback position over into a freshly loaded playlist and then
        // makes that playlist the service's playlist; nothing happens without a service or a new
        // list.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service is holding exactly the activity's current playlist, no
                // remapping is done and only the player state is copied.
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    // A service playing a different playlist keeps its own list: the method
                    // returns before replacing it.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;

                    // Use the track index if it's the same track, else locate the current item
                    int newIndex = servicePlaylist.getCurrentIndex();
                    if (
                           (newIndex == -1) ||
                           !AudioItem.isSame(
                               servicePlaylist.getItem(newIndex),
                               audioService.getCurrentItem()
                           )
                       ) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            newIndex = newPlaylist.indexOf(currentItem);
                            // A current item found by neither search leaves -1, which isValidIndex
                            // rejects, so the new list keeps its own current index.
                            if (newIndex == -1)
                                newIndex = newPlaylist.indexOfUri(currentItem.getUri());
                        } else {
                            newIndex = -1;
                        }
                    }

                    // Set the index if valid
                    if (newPlaylist.isValidIndex(newIndex))
                        newPlaylist.setCurrentIndex(newIndex);
                }

                // Copies the service's state into the new list, so the playlist state matches the
                // service.
                newPlaylist.setPlayerState(audioService.getState());
            }

            // Update the player's playlist
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Update the text view showing the current position with text showing elapsed time.
     * @param text The text
     */

    void setElapsedText(String text) {
        // The view is found once and cached; onStop does not clear this cache, unlike
        // trackTitleView and seekBar.
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    /**
     * Get the name of a ringtone, notification, or alarm type for display.
     * @param type The type as in RingtoneManager.TYPE_RINGTONE,
     *             RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM
     * @return The name of the type.
     * @throws IllegalArgumentException if the sound type is not one of the types listed above
     * @see RingtoneManager#TYPE_RINGTONE
     * @see RingtoneManager#TYPE_NOTIFICATION
     * @see RingtoneManager#TYPE_ALARM
     */

    private String getSoundTypeName(int type) {
        String typeName;

        // Callers must pass one of the three RingtoneManager types, since any other value throws
        // instead of returning a name.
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

    /**
     * Set the track title text view.
     * @param title The title text
     */

    void setTrackTitle(String title) {
        // The text is stored even when the view is missing, so onSaveInstanceState can keep it and
        // onCreate can show it again.
        statusText = title;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Starts an EXPAND request to the playlist manager service and shows the refresh spinner; the
     * expanded list comes back later as a PLAYLIST_EXPANDED broadcast. The new playlist has no
     * tracks here; the service receives the ids of the resource arrays instead, and the playlist
     * mode is taken from getPlaylistMode so a refresh keeps the current shuffle setting.
     */
    final void expandPlaylist() {
        Intent refreshIntent = new Intent(
            "com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Radio43587_PlaylistManager.class
        );

        Playlist newPlaylist =
            new PlaylistBuilder(this)
                .setId("Radio43587/radio_playlist_303088_315366_43587")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        // Bundle the parameters needed to expand if required
        if (newPlaylist != null) {
            // The playlist object is handed over through a static setter on the manager class
            // rather than through the intent.
            Radio43587_PlaylistManager.setCurrentPlaylist(newPlaylist);

            refreshIntent.putExtra(
                "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio43587_track_files
            );
            refreshIntent.putExtra(
                "com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio43587_track_titles
            );
            refreshIntent.putExtra(
                "com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio43587_track_descriptions
            );
            refreshIntent.putExtra(
                "com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio43587_track_types
            );
            refreshIntent.putExtra(
                "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME",
                "Radio43587_playlist.json"
            );
            // Asks the manager service to also save the playlist to the same file name after
            // expanding it.
            refreshIntent.putExtra(
                "com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true
            );

            startService(refreshIntent);
            showRefreshProgress();
        } else {
            // If the builder gives no playlist, no request is sent and the current list is shown
            // again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                .show();
            refreshList(getListView());
        }
    }

    /**
     * Get the playback mode.
     * @return One of the playback modes {@link com.mivorio.dev315366.app303088.PlaylistMode}
     */

    final PlaylistMode getPlaylistMode() {
        // Order of precedence: the activity's playlist, then the service, then SEQUENTIAL. In
        // onCreate neither the playlist nor the service is set yet, so a list built there starts
        // SEQUENTIAL.
        PlaylistMode currentMode = null;

        if (currentMode == null) {
            if (playlist != null)
                currentMode = playlist.getPlaylistMode();
            else if (audioService != null)
                currentMode = audioService.getPlaylistMode();
            else
                currentMode = PlaylistMode.SEQUENTIAL;
        }

        return currentMode;
    }

    /**
     * Save the visible position on the list.
     */

    private void saveListState() {
        // Save the list's current position
        int firstPos = getListView().getFirstVisiblePosition();
        // The top offset of the first visible child lets refreshList restore the scroll exactly;
        // for example, first visible row 5 with top -40 comes back as setSelectionFromTop(5, -40).
        // An empty list has no child, so the offset becomes 0.
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();

        // Save the positions in the preferences
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstPos);
                editor.putInt("listTop", top);

                // Save the loaded playlist state
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Get the status of whether the audio service is playing the current playlist.
     * @return true if playing the same playlist
     */

    final boolean isPlayingPlaylist() {
        // Compares playlists with isSamePlaylist rather than by reference, so a service holding a
        // different object for this playlist still counts.
        return (audioService != null) &&
               (playlist != null) &&
               playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Whether the device has telephony.
     * @return true if the device has telephony
     */

    private boolean hasTelephony() {
        TelephonyManager telephonyManager =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony manager counts as having telephony; only a manager that reports
        // PHONE_TYPE_NONE makes this return false.
        return (telephonyManager == null) ||
               (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private Intent buildShareIntent() {
        String audioTitle = "";

        // While the service is active, its now-playing text is used even when it is playing
        // another playlist; the no_track placeholder text is skipped.
        if ((audioService != null) && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();
            if ((trackTitle != null) &&
                (trackTitle.length() > 0) &&
                !trackTitle.equals(getString(R.string.no_track))) {
                audioTitle = getString(R.string.listening_to, trackTitle);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && audioItem.showsUri()) {
                if (audioTitle.length() > 0)
                    audioTitle += " ";
                audioTitle += audioItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            audioTitle = getTrackLabel(playlist.getCurrentItem());
        }

        // If neither source produced text, the theme name fills in, so the shared text is never
        // empty.
        if (audioTitle.length() == 0) {
            audioTitle = getString(R.string.listening_to,
                    ThemeUtils.getThemeName(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, audioTitle);

        return shareIntent;
    }

    /**
     * The spinner replaces the refresh item's action view; if the menu has not been created yet,
     * progressWanted keeps the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWanted = false;
        } else {
            progressWanted = true;
        }
    }

    /**
     * Clears both the spinner and any pending request, so a later menu creation will not bring the
     * spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressWanted = false;
    }

    /**
     * Updates only while the service plays this screen's playlist; with the service idle on this
     * list only the time resets to "0:00", and when it is on another list nothing changes.
     */
    final void updateNowPlaying() {
        if ((audioService != null) && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                // The seek bar's range is the track duration as reported by the service.
                if (seekBar != null) seekBar.setMax(audioService.getDuration());
                int elapsedTime = audioService.getPosition();
                // A position of -1 from the service is shown as "0:00".
                if (elapsedTime != -1) {
                    // Set the elapsed text
                    setElapsedText(TimeFormatter.format(elapsedTime));
                } else {
                    setElapsedText("0:00");
                }

                // Schedule the next progress update
                if (audioService.isPlaying() && (timeCurrentView != null)) {
                    timeCurrentView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setElapsedText("0:00");
            }

            // Show the play or pause button
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Save the playlist.
     */

    final void savePlaylist() {
        // Start the service to save the playlist
        Intent saveIntent = new Intent(
            "com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.action.SAVE",
            null,
            this,
            Radio43587_PlaylistManager.class
        );
        saveIntent.putExtra(
            "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME",
            "Radio43587_playlist.json"
        );
        // The playlist to save is handed over through the static setter before the service is
        // started.
        Radio43587_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The back press is recorded before the default handling finishes the activity.
        LifecycleTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Playback buttons only send intents to the service, and do nothing while no service
        // reference is set; the service carries out the action.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Set playlist so player will be in sync before updating
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent audioIntent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass()
                    );
                    audioIntent.putExtra(
                        "com.mivorio.dev315366.app303088.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0
                    );
                    // Same player type value that onStart sends in its bind intent.
                    audioIntent.putExtra(
                        "com.mivorio.dev315366.app303088.extra.PLAYER_TYPE",
                        3
                    );
                    startService(audioIntent);
                    Analytics.sendEvent("Radio", "Play", "Radio43587");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass()
                    );
                    startService(audioIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass()
                    );
                    startService(audioIntent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, it moves to the previous track itself;
                // otherwise only the local playlist cursor moves and the list is redrawn to show
                // the new current row.
                if (isPlayingPlaylist()) {
                    Intent audioIntent = new Intent(
                        audioService.getPreviousAction(),
                        null,
                        this,
                        audioService.getClass()
                    );
                    startService(audioIntent);
                } else if (playlist != null) {
                    // Move to the previous track in the playlist
                    playlist.previous();

                    // Update the list adapter to show the new current position
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
                }
            } else if (id == R.id.next) {
                // Same split as previous: the service advances when it is on this list, otherwise
                // the local cursor moves with MANUAL advance mode.
                if (isPlayingPlaylist()) {
                    Intent audioIntent = new Intent(
                        audioService.getNextAction(),
                        null,
                        this,
                        audioService.getClass()
                    );
                    startService(audioIntent);
                } else if (playlist != null) {
                    // Move to the next track in the playlist
                    playlist.next(AdvanceMode.MANUAL);

                    // Update the list adapter to show the new current position
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode currentMode = playlist.getPlaylistMode();
                // Only SEQUENTIAL turns shuffle on; any other mode switches back to SEQUENTIAL.
                if (currentMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Toggle the repeat state: OFF -> ONE_TRACK -> ALL_TRACKS -> OFF...
                switch (playlist.getRepeatMode()) {
                    case OFF:
                        setRepeatMode(
                            RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song)
                        );
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                            RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs)
                        );
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(
                            RepeatMode.OFF,
                            getString(R.string.repeat_is_off)
                        );
                        break;
                    // A repeat mode outside the three listed ones leaves the setting unchanged.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Context menus use the platform MenuItem, not the ActionBarSherlock type used for the options
     * menu.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handledResult = false;

        // onCreateContextMenu stores the list position as the item id and the action as the group
        // id; the position is turned back into a playlist index by adding indexOffset.
        int menuPosition = item.getItemId();
        if (menuPosition != -1) {
            int listPosition = menuPosition + indexOffset;

            boolean isAnyPlayerActive;

            // Every group listed here returns true even when its action was skipped, for example
            // when its enable flag is off; only unknown groups fall to the superclass.
            switch (item.getGroupId()) {
                case 1:
                    // Set as ringtone
                    if (ringtoneMenuEnabled)
                        setAsSound(listPosition, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    // Set as notification sound
                    if (notificationMenuEnabled)
                        setAsSound(listPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    // Set as alarm sound
                    if (alarmMenuEnabled)
                        setAsSound(listPosition, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    // Share
                    if (shareMenuEnabled) {
                        // Build the intent based on the track title
                        Intent shareIntent = null;
                        // The share text is built from the long-pressed row's label, falling back
                        // to the theme name when the label is empty.
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(listPosition);
                            if (item1 != null) {
                                String trackLabel = getTrackLabel(item1);
                                if (trackLabel.length() == 0) {
                                    trackLabel = getString(
                                        R.string.listening_to,
                                        ThemeUtils.getThemeName(this, themeId)
                                    );
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                case 6:
                    // Show track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();

                            // Store the item for the info dialog
                            pendingTrackItem = audioItem;

                            // Show the Dialog to get track info
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Download and play
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(listPosition);
                        if ((item2 != null) &&
                            item2.isDownloadable() &&
                            !item2.getSource().isLiveStream()) {

                            if (audioCacheService != null) {
                                // Same two boolean arguments as group 12 except the last, which is
                                // true here just as AUTOPLAY is true in the intent fallback.
                                audioCacheService.requestDownload(item2.getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent(
                                    "com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                                cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", item2.getUri());
                                cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }

                            Analytics.sendEvent("Radio", "Play", "Radio43587");
                        }
                    }
                    break;
                case 12:
                    // Download
                    if (playlist != null) {
                        AudioItem item3 = playlist.getItem(listPosition);
                        if ((item3 != null) &&
                            item3.isDownloadable() &&
                            !item3.getSource().isLiveStream()) {

                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(item3.getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent(
                                    "com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                                cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", item3.getUri());
                                cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                {
                    // Cancel download
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem item4 = playlist.getItem(listPosition);
                        if (item4 != null)
                            audioCacheService.cancelDownload(item4.getUri());
                    }
                    break;
                }
                case 14:
                    // Play
                    playTrack(listPosition);
                    Analytics.sendEvent("Radio", "Play", "Radio43587");
                    break;
                case 15:
                    // Play
                    playTrack(listPosition);
                    Analytics.sendEvent("Radio", "Play", "Radio43587");
                    break;
                case 16:
                {
                    // Pause
                    isAnyPlayerActive = (audioService != null) &&
                                        ((playlist != null) && 
                                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(listPosition));
                    if (isAnyPlayerActive) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent audioIntent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()
                        );
                        startService(audioIntent);
                    }
                    break;
                }
                case 17:
                {
                    // Stop
                    isAnyPlayerActive = (audioService != null) &&
                                        ((playlist != null) && 
                                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(listPosition));
                    if (isAnyPlayerActive) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent audioIntent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()
                        );
                        startService(audioIntent);
                    }
                    break;
                }
                case 18:
                {
                    // Reset the playback position
                    if ((audioService != null) && (playlist != null)) {
                        isAnyPlayerActive = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                            playlist.isCurrentIndex(listPosition);
                        boolean updated = false;
                        if (isAnyPlayerActive) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.rewind();
                            if (audioCacheService != null) {
                                // Reset the saved position
                                audioCacheService.setProgress(playlist.getItemUri(listPosition), 0);
                            }
                            updated = true;
                        } else if (audioCacheService != null) {
                            // Reset the saved position
                            audioCacheService.setProgress(playlist.getItemUri(listPosition), 0);
                            updated = true;
                        }

                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 19:
                    // Delete from cache
                    if (playlist != null) {
                        AudioItem item5 = playlist.getItem(listPosition);
                        if (item5 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(item5.getUri());
                            } else {
                                Intent cacheIntent = new Intent(
                                    "com.mivorio.dev315366.app303088.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                                cacheIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", item5.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Returns the superclass result directly, skipping the handledResult
                    // assignment below.
                    return super.onContextItemSelected(item);
            }

            handledResult = true;
        } else {
            handledResult = super.onContextItemSelected(item);
        }

        return handledResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the layout
        setContentView(R.layout.audio_list);

        // The control layout is put into the stub at run time; if inflation returns null the stub
        // is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls get no replacement id.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Set the colors
                TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A color that fails to parse is ignored and the title keeps its layout color.
                    try {
                        trackTitle.setTextColor(
                            ColorParser.parseColor("#bebebe")
                        );
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Set up the button listeners
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // Initialize the analytics tracker
        Analytics.initTracking(this);

        // Set up the action bar and apply the list style
        if (themeId == -1)
            themeId = ThemeUtils.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeUtils.configureActionBar(
                actionBar,
                false,
                actionBarHelper.shouldUseHomeAsUp(this, "list")
            );

            ThemeUtils.applyTheme(this, actionBar, themeId);
        }

        // Register the list for context menu
        ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        // Set up the background image if necessary
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadScaledBitmap(
                backgroundImage,
                getResources(),
                R.drawable.radio43587_background_image
            );
        }

        // The layer over the background image gets a fixed color.
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
            backgroundFrosting.setBackgroundColor(0x7f333333);

        // Restoration reads the same keys that onSaveInstanceState writes; skipTrackInfoLoad is
        // true when a track info fetch or the info dialog was active before recreation.
        pendingSync = false;
        boolean skipTrackInfoLoad = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            skipTrackInfoLoad = (pendingTrackItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Keep track info
            statusText = savedInstanceState.getString("StatusText");
            // A restored title is shown at once, before the service is bound.
            if (statusText != null)
                setTrackTitle(statusText);

            // Show progress
            progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            // Restore flagged state
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            // Playlist state
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is busy loading or expanding, its broadcast will deliver the list, so
        // nothing is started here.
        if (!Radio43587_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Radio43587_track_types,
                R.array.Radio43587_track_files
            );

            // Load the saved playlist
            if (playlistExpandable) {
                needRefreshAction = true;

                // A day is 24 × 60 × 60 × 1000 = 86,400,000 ms; when track info was being fetched
                // or shown before recreation, 0 is passed instead.
                long maxAge = showingTrackInfo || skipTrackInfoLoad ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            } else {
                // Create list from resources
                playlist = new PlaylistBuilder(this)
                    .setId("Radio43587/radio_playlist_303088_315366_43587")
                    .setTracks(
                        this,
                        R.array.Radio43587_track_files,
                        R.array.Radio43587_track_titles,
                        R.array.Radio43587_track_descriptions,
                        R.array.Radio43587_track_types
                    )
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();

                // Show the playlist in the list
                refreshList(listView);
            }
        } else {
            // Only on a fresh start does the flag need computing here; after recreation the
            // restored values are kept. The chained assignment sets both flags to the same result.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio43587_track_types,
                    R.array.Radio43587_track_files
                );
            }

            // An expansion already running shows the spinner again, or keeps the request until the
            // menu exists.
            if (Radio43587_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Set the volume to control the audio stream so volume buttons work even
        // when the Service isn't playing
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Start the services if necessary
        LifecycleTracker.trackCreate(this);
        ServiceHelper.init(this);

        // The cast assumes the window service is present; only the returned display is
        // null-checked.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(
        ContextMenu menu,
        View v,
        ContextMenu.ContextMenuInfo menuInfo) {

        // info.position is a list position; adding indexOffset gives the playlist index checked
        // here, and rows outside the playlist get no items.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Only add menu items if the item is in the playlist
        int listPosition = info.position + indexOffset;
        if ((playlist != null) && playlist.isValidIndex(listPosition)) {
            AudioItem audioItem = playlist.getItem(listPosition);

            // The track info entry is offered only for a real item; otherwise the header falls
            // back to a generic title.
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                // The row position goes in as the item id and the group number selects the action
                // in onContextItemSelected, so both numbers must match that switch.
                menu.add(
                    6,
                    info.position,
                    0,
                    R.string.audio_context_menu_track_info
                );
            } else {
                // Set the context menu header to something generic
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the refusal in setAsSound.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(
                    1,
                    info.position,
                    0,
                    R.string.audio_context_menu_ringtone
                );
            }

            if (notificationMenuEnabled) {
                menu.add(
                    2,
                    info.position,
                    0,
                    R.string.audio_context_menu_notification_sound
                );
            }

            if (alarmMenuEnabled) {
                menu.add(
                    3,
                    info.position,
                    0,
                    R.string.audio_context_menu_alarm_sound
                );
            }

            if (shareMenuEnabled) {
                menu.add(
                    4,
                    info.position,
                    0,
                    R.string.audio_context_menu_share
                );
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Managed dialogs are created once per id and then reused, while onPrepareDialog runs
        // before each showing; that is why dialog 2 keeps its view in a field and dialog 3 starts
        // its work in onPrepareDialog.
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                // Create the track info dialog
                // Inflate the dialog persistent view
                trackInfoView = LayoutInflater.from(this)
                    .inflate(R.layout.audio_track_info, null);

                // Create the dialog
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(
                        android.R.string.ok,
                        new Radio43587DismissListener(this)
                    )
                    .setOnCancelListener(new Radio43587CancelListener(this))
                    .create();
                break;
            case 3:
            {
                // Create the progress dialog shown while waiting for track info
                ProgressDialog progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                    new Radio43587TaskCancelListener(this)
                );
                dialog = progressDialog;
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share provider gets an intent built when the menu is created, and shares
                // through its own history file.
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The Activity can change the theme of the Action Bar menu items
        ThemeUtils.addCommonMenuItems(inflater, menu);

        // The refresh item exists only for expandable playlists; keeping a reference lets
        // showRefreshProgress swap in the spinner, and a request kept in progressWanted is
        // replayed now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Show the refresh action layout as indeterminate progress if needed
            if (progressWanted)
                showRefreshProgress();
        } else {
            // Clearing the reference makes later spinner requests be stored instead of applied.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        boolean displayed = super.onCreateOptionsMenu(menu);

        return displayed;
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.trackDestroy(this);

        super.onDestroy();

        // The superclass call runs first; the running track info task is then cancelled and its
        // item dropped, so no result arrives for this destroyed instance.
        AudioService audioService = this.audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingTrackItem = null;
        this.audioService = null;

        // Both the image and the background drawable are dropped so the scaled background bitmap
        // is no longer held by this view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Clicking a row just tries to start playing
        int dataPosition = position + indexOffset;
        if (dataPosition >= 0) {
            playTrack(dataPosition);
            Analytics.sendEvent("Radio", "Play", "Radio43587");
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledResult = false;

        int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent audioIntent = new Intent(
                    audioService.getStopAction(),
                    null,
                    this,
                    audioService.getClass()
                );
                startService(audioIntent);
            }
            handledResult = true;
        } else if (itemId == R.id.refresh) {
            // The list position is saved first, so refreshList can restore it once the expanded
            // playlist arrives.
            saveListState();
            expandPlaylist();
            Analytics.sendEvent("Radio", "Refresh", "Radio43587");
            Analytics.sendCustomEvent("Radio", "Refresh", null);
            handledResult = true;
        } else if (itemId == R.id.share) {
            Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
            handledResult = true;
        } else if (itemId == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            // Repeat items count as handled only when a playlist exists; otherwise they fall
            // through like unhandled items.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handledResult = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handledResult = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handledResult = true;
            }
        } else if (itemId == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService audioService = this.audioService;
            }

            // This item always ends by showing the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
            .show();
            handledResult = true;
        }

        // Items this activity does not handle go first to the theme helper and then to the
        // superclass.
        if (!handledResult)
            handledResult = ThemeUtils.handleMenuItem(this, item);

        if (!handledResult)
            handledResult = super.onOptionsItemSelected(item);

        return handledResult;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.trackPause(this);

        super.onPause();
        // The position is saved on every pause, so refreshList can return to it after the list is
        // rebuilt.
        saveListState();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled from the track info fields each time it opens, and only while
        // showingTrackInfo is set.
        if (id == 2) {
            // Update the track info dialog
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView trackInfoTextView;
                    View infoHeadingView;
                    View infoLineView;
                    TextView infoTextView;

                    // Fill in the dialog
                    trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackInfoTextView != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            trackInfoTextView.setText(trackInfoTitle);
                        } else {
                            // A missing or empty title shows the track_has_no_title text rather
                            // than an empty line.
                            trackInfoTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    infoHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    infoLineView = trackInfoView.findViewById(R.id.artist_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each optional section (artist, album, year, stream text, description) shows
                    // its heading, divider and text only when its value is non-empty; otherwise
                    // all three are hidden so no empty heading is left.
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (infoHeadingView != null)
                            infoHeadingView.setVisibility(View.VISIBLE);
                        if (infoLineView != null)
                            infoLineView.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoArtist);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoHeadingView != null)
                            infoHeadingView.setVisibility(View.GONE);
                        if (infoLineView != null)
                            infoLineView.setVisibility(View.GONE);
                        if (infoTextView != null)
                            infoTextView.setVisibility(View.GONE);
                    }

                    infoHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    infoLineView = trackInfoView.findViewById(R.id.album_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (infoHeadingView != null)
                            infoHeadingView.setVisibility(View.VISIBLE);
                        if (infoLineView != null)
                            infoLineView.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoAlbum);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoHeadingView != null)
                            infoHeadingView.setVisibility(View.GONE);
                        if (infoLineView != null)
                            infoLineView.setVisibility(View.GONE);
                        if (infoTextView != null)
                            infoTextView.setVisibility(View.GONE);
                    }

                    infoHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    infoLineView = trackInfoView.findViewById(R.id.year_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (infoHeadingView != null)
                            infoHeadingView.setVisibility(View.VISIBLE);
                        if (infoLineView != null)
                            infoLineView.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoYear);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoHeadingView != null)
                            infoHeadingView.setVisibility(View.GONE);
                        if (infoLineView != null)
                            infoLineView.setVisibility(View.GONE);
                        if (infoTextView != null)
                            infoTextView.setVisibility(View.GONE);
                    }

                    infoHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    infoLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (infoHeadingView != null)
                            infoHeadingView.setVisibility(View.VISIBLE);
                        if (infoLineView != null)
                            infoLineView.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoShoutcast);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoHeadingView != null)
                            infoHeadingView.setVisibility(View.GONE);
                        if (infoLineView != null)
                            infoLineView.setVisibility(View.GONE);
                        if (infoTextView != null)
                            infoTextView.setVisibility(View.GONE);
                    }

                    infoHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    infoLineView = trackInfoView.findViewById(R.id.description_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (infoHeadingView != null)
                            infoHeadingView.setVisibility(View.VISIBLE);
                        if (infoLineView != null)
                            infoLineView.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoDescription);
                            infoTextView.setVisibility(View.VISIBLE);

                            // Position the scrollbar
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The saved scroll offset is applied in a posted runnable that
                                // runs on a later pass of the UI thread, after the description
                                // text has been set.
                                scrollView.post(
                                    new Radio43587ScrollRunnable(this, scrollView)
                                );
                            }
                        }
                    } else {
                        if (infoHeadingView != null)
                            infoHeadingView.setVisibility(View.GONE);
                        if (infoLineView != null)
                            infoLineView.setVisibility(View.GONE);
                        if (infoTextView != null)
                            infoTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Start loading the track info
            if (pendingTrackItem != null) {
                // Live streams are read through ArtworkTask, bundled assets through a file
                // descriptor, and anything else by URI with RemoteInfoTask.
                if (pendingTrackItem.getSource().isLiveStream()) {
                    // Start the background task to get the stream metadata
                    AudioItem audioItem = pendingTrackItem;
                    pendingTrackItem = audioItem;
                    ArtworkTask task =
                        new ArtworkTask(
                            new Radio43587StreamInfoCallback(this, audioItem)
                        );
                    // infoTask holds the running task so onDestroy can cancel it.
                    infoTask = task;
                    task.execute(audioItem.getUri());
                } else {
                    // Start the background task to get the file metadata
                    AudioItem audioItem = pendingTrackItem;
                    pendingTrackItem = audioItem;
                    Radio43587MediaMetadataCallback infoAsyncTaskCallback =
                        new Radio43587MediaMetadataCallback(this, audioItem);

                    // Bundled assets are opened by file descriptor; a non-empty playlist folder is
                    // put in front of the URI, for example folder "music" and URI "a.mp3" give
                    // "music/a.mp3".
                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(infoAsyncTaskCallback);
                        infoTask = task;
                        try {
                            String filename = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder))
                                filename = folder + "/" + filename;
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(filename);

                            task.execute(fileDescriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;

                            // Handler runs on the UI thread so we can show our Dialog
                            if (handler != null) {
                                handler.post(
                                    new Radio43587AssetErrorRunnable(this, audioItem)
                                );
                            }
                        }
                    } else {
                        // Any other non-stream item has its metadata read by URI.
                        RemoteInfoTask task = new RemoteInfoTask(infoAsyncTaskCallback);
                        infoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // Reached when dialog 3 opens without an item; a toast is posted and an analytics
                // event records the error.
                if (handler != null)
                    handler.post(new Radio43587ToastRunnable(this));
                Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            // Prepare the dialog
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean displayed = super.onPrepareOptionsMenu(menu);

        return displayed;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only an expandable playlist may need reloading
        if (playlistExpandable) {
            LifecycleTracker.trackRestart();

            // Check whether the service has written any new playlist info
            PlaylistStatus status = Radio43587_PlaylistManager.readStatus(this);

            // An expansion finished in the background triggers another expand; a finished save
            // triggers a reload that accepts a list up to one day old.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the list view position
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Now that the list view is set up we can set the list state
        if (listState != null) {
            // Applied once and then cleared, so later resumes keep whatever position the user has
            // scrolled to.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.trackResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key here must match the one onCreate or onRestoreInstanceState reads back.
        super.onSaveInstanceState(outState);

        // Save information about the list view
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            // Save the audio item whose info is being fetched
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the info dialog is
        // showing; otherwise the key is not written and onCreate falls back to 0.
        if (showingTrackInfo && (trackInfoView != null)) {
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

        // Show progress when action is ready
        outState.putBoolean("StartProgressWhenActionReady", progressWanted);

        // Remember the refresh menu item state
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        // Playlist state
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Keep note of status text
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.trackStart(this);

        // Apply the theme to the action bar
        ThemeUtils.updateActionBar(getSupportActionBar(), themeId);

        // The playback mode is read from the preferences on every start.
        playbackSource = PodcastPreferences.getPlaybackMode(this);

        // Bind to the service so we can get updates
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent audioIntent = new Intent(
                "com.mivorio.dev315366.app303088.audio.action.START",
                null,
                this,
                AudioService.class
            );
            audioIntent.putExtra(
                "com.mivorio.dev315366.app303088.extra.PLAYER_TYPE",
                3
            );
            bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Covers state, now-playing text, position, track changes and errors from the audio
            // service.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio43587AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (setRingtoneReceiver == null) {
            // Receives the outcome of SetRingtoneService requests made by setAsSound.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio43587SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio43587PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentFilter);
        }

        // Refreshes the controls with whatever service reference is already set; nothing changes
        // until the service is available and on this playlist.
        updateNowPlaying();

        Analytics.trackActivityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop, unless the manager is already saving or
        // expanding it.
        if (playlistExpandable &&
            !Radio43587_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelled because its result would arrive after the activity has stopped.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds even while a bind is still pending, since bindService has already registered the
        // connection; both flags are reset for the next onStart.
        if (serviceBound || bindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }

        // Remove the broadcast receivers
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

        // Release views to prevent (some) memory leaks
        trackTitleView = null;
        seekBar = null;

        // Hide the action animation if running
        hideRefreshProgress();

        LifecycleTracker.trackStop(this);

        Analytics.trackActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    static {
        // Runs once when the class loads, so every instance shares the same helper.
        debugMode = true;
        actionBarHelper = new HomeAsUpChecker();
    }

    {
        // Default state for each new instance; shareMenuEnabled is the only context menu flag that
        // starts true.
        themeId = -1;
        playbackSource = PlaybackMode.STREAM;
        pendingRefresh = false;
        indexOffset = 0;
        listState = null;
        toast = null;
        serviceBound = false;
        bindPending = false;
        ringtoneMenuEnabled = false;
        notificationMenuEnabled = false;
        alarmMenuEnabled = false;
        shareMenuEnabled = true;
        showShareAction = false;
        progressWanted = false;

        audioCacheService = null;

        // Create the service connection
        audioConnection = new Radio43587PlaybackConnection(this);

        playlistConnection = new Radio43587CacheConnection(this);

        // Create the progress bar updater
        seekUpdater = new ProgressTicker(new Radio43587BlinkRunnable(this));

        // Create the graphical progress updater
        progressRunnable = new Radio43587ProgressUpdater(this);
    }
}
