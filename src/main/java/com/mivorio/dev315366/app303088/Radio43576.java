/*
 * Shows one playlist of radio tracks as a list with player controls, and drives a bound
 * AudioService by starting intents at it. onCreate either builds the playlist straight from array
 * resources or, when Playlist.isExpandable allows it, asks Radio43576_PlaylistManager to load or
 * expand a saved JSON copy; refreshList then hands the playlist to a PlaylistAdapter. Button taps,
 * list taps and context-menu choices mostly become intents for the audio, cache or ringtone
 * services, while shuffle and repeat settings go to both playlists and to shared preferences. The
 * service binding and three broadcast receivers are set up in onStart and torn down in onStop, so
 * service-dependent code checks audioService for null first. Track details are fetched by
 * background tasks behind a progress dialog and shown in a track-info dialog, and the fetched text
 * survives restarts through the saved instance state.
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
 * One onClick serves every view registered with this listener and dispatches on the view id, so
 * each new control needs its own branch there.
 */
public class Radio43576 extends SherlockListActivity implements View.OnClickListener  {

    private static boolean DEBUG = true;

    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private View trackInfoView;
    /**
     * Last text passed to setTrackTitle; it is saved as "StatusText" and put back into the title
     * view by onCreate.
     */
    String statusText;

    /**
     * Cleared in onCreate; refreshList reads it and, once both a playlist and the service exist,
     * may start track 0 and then clears it again.
     */
    boolean needsPlaylistRefresh;

    /**
     * Set from Playlist.isExpandable or restored from saved state; it decides whether onRestart
     * reloads or re-expands the playlist and whether onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause clears it.
     */
    private boolean retainingConfig;
    /**
     * Stays -1 unless onCreate obtains a Display to read the rotation from.
     */
    private int displayRotation = -1;
    /**
     * May be null while the playlist manager is still loading or expanding, so every user of it
     * checks for null.
     */
    Playlist playlist;



    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is given this playlist and told to refresh before the play
                    // intent arrives, so the play command acts on this list rather than on
                    // whatever the service held before.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, Radio43576.this, audioService.getClass());
                    // With no playlist the play request names track 0.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
                    startService(playIntent);

                    // The same analytics event is sent whenever playback is started from this
                    // screen: the play button, a list tap, or the play and cache-and-play menu
                    // entries.
                    Analytics.sendEvent("Radio", "Play", "Radio43576");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio43576.this, audioService.getClass());
                    startService(pauseIntent);
                }
       	    } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio43576.this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // if playlist is the current one, skip audioService to its previous track
                if (isPlayingThisPlaylist()) {
                    Intent previousIntent = new Intent(audioService.getPreviousAction(), null, Radio43576.this, audioService.getClass());
                    startService(previousIntent);

                } else {
                    // The service is playing some other playlist, so only this list's cursor
                    // moves; notifying the adapter redraws the rows so the new current track
                    // shows.
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                   } else {
                        Toast.makeText(Radio43576.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                   }
                }

            } else if (id == R.id.next) {
                // if playlist is the current one, skip audioService to its next track
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, Radio43576.this, audioService.getClass());
                    startService(nextIntent);

                } else {
                    // Same as the previous-track branch, but advances with AdvanceMode.MANUAL.
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // toggle shuffle
                PlaylistMode order = getPlaylistOrder();
                // Acts as a toggle: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                // SEQUENTIAL, and the toast text says which way it went.
                if (order == PlaylistMode.SEQUENTIAL) {
                    applyPlaylistOrder(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    applyPlaylistOrder(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // cycle the repeat mode
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                // Each tap moves one step in the cycle OFF to ONE_TRACK to ALL_TRACKS and back to
                // OFF; with no playlist the current mode counts as OFF, so the first tap sets
                // ONE_TRACK.
                switch (mode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    protected void onListItemClick (ListView l, View v, int position, long id) {
        // The row position becomes a playlist index by adding listOffset, which stays at its
        // default 0 in this class, so a tap on row 4 plays index 4.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
            Analytics.sendEvent("Radio", "Play", "Radio43576");
        }
        // The superclass is still called after starting playback, so any default list-click
        // handling keeps working.
        super.onListItemClick(l,v,position,id);

    }

    /**
     * These flags decide which entries the long-press menu offers and are checked again when an
     * entry is chosen; as set here only sharing is on and the share action provider is off.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    
	/**
	 * Each menu entry stores the list row position as its item id and the action as its group id;
	 * onContextItemSelected reads both back and adds listOffset to find the track.
	 */
	public void onCreateContextMenu(android.view.ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast relies on the menu being opened from the list view that onCreate registered,
		// which supplies AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo menuListInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	int index = menuListInfo.position + listOffset;
	    // An invalid index leaves the menu empty, with no header or entries.
	    if (playlist != null && playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    // The track-info entry is offered only when an item exists; without one the
                    // header falls back to a generic title.
                    menu.add(CONTEXT_ITEM_GROUP_ID_TRACK_INFO, menuListInfo.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
	    	    // Ringtone needs both the flag and telephony support; notification, alarm and
	    	    // share need only their flags.
	    	    if (ringtoneEnabled && hasTelephony()) {
                    menu.add(CONTEXT_ITEM_GROUP_ID_RINGTONE, menuListInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled)
                    menu.add(CONTEXT_ITEM_GROUP_ID_NOTIFICATION, menuListInfo.position, 0, R.string.audio_context_menu_notification_sound);
                if (alarmEnabled)
                    menu.add(CONTEXT_ITEM_GROUP_ID_ALARM, menuListInfo.position, 0, R.string.audio_context_menu_alarm_sound);
                if (shareEnabled)
                    menu.add(CONTEXT_ITEM_GROUP_ID_SHARE, menuListInfo.position, 0, R.string.audio_context_menu_share);
	    }
	}

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // An item id of -1 carries no row position, so such items go straight to the superclass.
        int index = item.getItemId();
        if (index != -1) {
            // Turns the row position stored by onCreateContextMenu back into a playlist index.
            index += listOffset;
            switch (item.getGroupId()) {
                case CONTEXT_ITEM_GROUP_ID_RINGTONE:
                    // Each sound-type case checks its flag again, so a disabled entry does nothing
                    // even when selected.
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CONTEXT_ITEM_GROUP_ID_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case CONTEXT_ITEM_GROUP_ID_ALARM:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case CONTEXT_ITEM_GROUP_ID_SHARE:
                    if (shareEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String albumTitle = describeItem(audioItem);
                                // An empty description falls back to the "listening to" text with
                                // the theme name filled in.
                                String emailText = albumTitle.length() == 0 ? getString(R.string.listening_to,
                                        ThemeUtils.getThemeName(this, themeId)) : albumTitle;
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, emailText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case CONTEXT_ITEM_GROUP_ID_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            // The item is stored for onPrepareDialog, which starts the lookup when
                            // the progress dialog is shown.
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case CONTEXT_ITEM_GROUP_ID_CACHE_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only downloadable items that are not live streams are cached; others are
                        // ignored without a message.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                            // A bound cache service is called directly; otherwise the same request
                            // goes out as a DOWNLOAD intent carrying the URI and the autoplay
                            // flag, here true so playback starts after the download.
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                            Analytics.sendEvent("Radio", "Play", "Radio43576");
                        }
                    }
                    break;

                // Same as cache-and-play, but autoplay is false both in the direct call and in the
                // intent.
                case CONTEXT_ITEM_GROUP_ID_CACHE_ONLY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                case CONTEXT_ITEM_GROUP_ID_CANCEL_CACHE:
                    // Cancelling needs a bound cache service; there is no intent fallback for this
                    // action.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case CONTEXT_ITEM_GROUP_ID_PLAY:
                    playTrack(index);
                    Analytics.sendEvent("Radio", "Play", "Radio43576");
                    break;

                // Group 15 behaves exactly like CONTEXT_ITEM_GROUP_ID_PLAY.
                case 15:
                    playTrack(index);
                    Analytics.sendEvent("Radio", "Play", "Radio43576");
                    break;

                case CONTEXT_ITEM_GROUP_ID_RESUME:
                    if (audioService != null && playlist != null) {
                        // Acts only when the service is on this playlist and the chosen index is
                        // the current track; choosing any other row does nothing.
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isCurrentTrack) {
                            audioService.refreshPlaylist();
                            // Autoplay is turned off before the pause action is sent to the
                            // service.
                            audioService.setAutoPlay(false);
                            Intent resumeIntent = new Intent(audioService.getPauseAction(), null, Radio43576.this, audioService.getClass());
                            startService(resumeIntent);
                        }
                    }
                    break;

                case CONTEXT_ITEM_GROUP_ID_KILL:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isCurrentTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio43576.this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;

                // For the current track the service is rewound and the cached progress set to 0;
                // for any other track only the cached progress is reset, and that needs the cache
                // service.
                case CONTEXT_ITEM_GROUP_ID_RESET:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        boolean refreshList = false;
                        if (isCurrentTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.rewind();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            refreshList = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                                refreshList = true;
                            }
                        }
                        // The list is redrawn only when something was actually reset, so rows that
                        // show progress update.
                        if (refreshList) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case CONTEXT_ITEM_GROUP_ID_DELETE_CACHED:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // True is returned for every recognised group, even when a guard stopped the action.
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Checks in turn that external storage is mounted, a playlist exists, the index gives an item,
     * the item is not a live stream and, for the ringtone type, that the device has telephony;
     * each failed check shows its own toast. When all pass, SetRingtoneService receives the item,
     * the playlist folder and the RingtoneManager type, and its RINGTONE_SET or ERROR broadcast
     * goes to the receiver registered in onStart.
     */
    private void setAsRingtone(int index, int type) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", audioItem);
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Maps the three RingtoneManager types to display names for messages; any other value throws
     * IllegalArgumentException, and the only callers in this class pass one of the three.
     */
    private String ringtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Returns true when no TelephonyManager is returned or the phone type is anything but
     * PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        // Check for telephony support.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // Builds the "listening to" text from the item's title, details and address.
    private String describeItem(AudioItem item) {
        // With a title, the artist, album and year that are non-empty go in parentheses, joined by
        // ", "; for title "Song", artist "A", no album and year "1999" the text is "Song (A,
        // 1999)". Items that show their URI get " " plus the URI appended. Without a title the URI
        // alone is used, or "" if there is none. The result is always wrapped in the listening_to
        // string.
        String description;
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only if at least one detail is present, so a bare title
                // stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = description + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    description = details + ")";
                }
                // The length check avoids a leading space, though here the description always
                // holds at least the title.
                if (item.showsUri()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    description = description + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            }
        } else {
            description = "";
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * One connection object is used for every bind and unbind; onStart and playTrack bind with it
     * and onStop unbinds it.
     */
    private ServiceConnection playlistServiceConnection = new PlaylistServiceConnection(this);

    /**
     * Posted by updateNowPlaying one second ahead while the service is playing.
     */
    Runnable progressRunnable = new ProgressRunnable(this);
    ProgressTicker progressTicker = new ProgressTicker(new TickCallback(this));
    
    /**
     * -1 means the theme is unresolved; onCreate fills it in once from ThemeUtils.
     */
    int themeId = -1;
    
    /**
     * Vertical scroll of the track-info dialog's scroll view, captured in onSaveInstanceState and
     * restored in onCreate, so a recreated dialog can reopen where it was.
     */
    int trackInfoScrollY;

    /**
     * Track details shown by onPrepareDialog; a null or empty value hides that field's heading,
     * divider line and text. All six travel through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    
	// reuse list scroll position

    private int listOffset;
    /**
     * List view state from onRestoreInstanceState; onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * A request to show the refresh spinner that could not be met yet because the refresh menu
     * item did not exist.
     */
    private boolean progressShowing;
    /**
     * Null when there is no refresh action or before the options menu has been created.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * One Toast is reused by showToast, so quick successive announcements replace each other's
     * text instead of queuing.
     */
    private Toast toast = null;
    
    /**
     * Saved and restored with the instance state; in onCreate it also makes loadPlaylist ask for a
     * maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Item whose details are being looked up; it is parceled as "GettingTrackInfo" so the lookup
     * can resume after recreation.
     */
    AudioItem pendingTrackItem;
    
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheRefreshTask trackInfoAsyncTask;
    /**
     * Current details lookup started by onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;

	// communications with audio service
    
    AudioService audioService;
    /**
     * serviceBound means connected; serviceBinding means bindService has been called. onStart
     * binds only when both are false, and onStop unbinds when either is true, so a bind still in
     * progress is released too.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private Radio43576AudioServiceReceiver audioServiceReceiver;
    boolean autoPlayPending = false;
    
    /**
     * When null, the cache actions fall back to sending intents to AudioCacheService, except
     * cancelling, which then does nothing.
     */
    AudioCacheService audioCacheService;
    
    private Radio43576SetRingtoneReceiver ringtoneReceiver;
    private Radio43576PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Created with the activity, so its posts run on the main thread; onPrepareDialog uses it to
     * show errors after the dialog has been prepared.
     */
    private final Handler mainHandler = new Handler();

    boolean playerActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // inflate player controls
        
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        // The stub is replaced by the radio controls layout; an inflated id of -1 (View.NO_ID)
        // leaves the inflated root with its own id.
        if (musicControls != null) {
	        musicControls.setLayoutResource(R.layout.radio_controls);
	        musicControls.setInflatedId(-1);
	        View v = musicControls.inflate();
            // If no view comes back, the stub is hidden so no empty space remains.
            if (v == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) v.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A colour string that does not parse throws IllegalArgumentException,
                        // which is ignored so the title keeps its layout colour.
                        int color = ColorParser.parseColor("#bebebe");
                        textView.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }
        
        // Only play, pause and stop are looked up and wired to onClick here; updatePlayButtons
        // repeats the lookup if the fields are still null.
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
        // The -1 test makes sure the theme is resolved only once per instance.
        if (themeId == -1) {
            themeId = ThemeUtils.getThemeId(this);
        }
        
        // set up navigation
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeUtils.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(Radio43576.this, "list"));
            ThemeUtils.applyTheme(this, actionBar, themeId);
        }
        
    	ListView listView = getListView();

        // Long presses on rows now reach onCreateContextMenu.
        registerForContextMenu(listView);
       
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
           	BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43576_background_image);
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
        	// The frosting view gets a fixed ARGB colour laid over the background image.
        	frostingView.setBackgroundColor(0x7F333333);
        }
        
        boolean trackInfoPending = false;
        // A details lookup or open dialog that was under way counts as pending, which affects the
        // load age chosen below.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem(savedInstanceState);
            trackInfoPending = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The title view is set only when text was saved, so a fresh title is not blanked.
                setTrackTitle(statusText);
            }
            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Any refresh request from before recreation is dropped; refreshList only acts on one set
        // after this point.
        needsPlaylistRefresh = false;

        // While the manager is already loading or expanding, no new load starts here; its
        // broadcast is left to deliver the playlist. Without saved state the expandability is
        // recomputed, and the spinner is shown only when expanding.
        if (Radio43576_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio43576_track_types, R.array.Radio43576_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio43576_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio43576_track_types, R.array.Radio43576_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The saved JSON may be up to 86,400,000 ms (24 hours) old in the normal case;
                // with track info showing or pending the age limit is 0.
                loadPlaylist((!showingTrackInfo && !trackInfoPending) ? 1000 * 60 * 60 * 24 : 0);
            } else {
                // build the playlist directly from resources
                playlist = new PlaylistBuilder(this).setId("Radio43576/radio_playlist_303088_315366_43576").setTracks(
                        this,
                        R.array.Radio43576_track_files,
                        R.array.Radio43576_track_titles,
                        R.array.Radio43576_track_descriptions,
                        R.array.Radio43576_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                // Non-expandable playlists are complete from resources, so the list is filled at
                // once and no refresh action is offered.
                refreshList(listView);
            }
        }
        
        // volume keys control music playback
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        
		LifecycleTracker.trackCreate(this);
	    ServiceHelper.init(this);


        // Rotation is kept so later code can compare it; it stays -1 if no Display is returned.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

	/**
	 * Leaves pendingTrackItem null when the bundle has no "GettingTrackInfo" entry.
	 */
	private void pendingTrackInfoItem(Bundle savedInstanceState) {
	    pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
	}
	
	/**
	 * Builds a playlist with the same id, mode, repeat setting and owner as the one built from
	 * resources, but with no tracks, and stores it as the manager's current playlist before
	 * starting it. The intent carries the four array resource ids, the JSON filename and
	 * SAVE_AFTER_EXPANDING, and the refresh spinner runs until the manager replies. If no playlist
	 * is built, a toast appears and the list is refilled with the existing playlist.
	 */
	void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio43576_PlaylistManager.class);

        // Build a playlist from the same resources and hand it to the manager for expansion.
        Playlist workingPlaylist = new PlaylistBuilder(this).setId("Radio43576/radio_playlist_303088_315366_43576")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();
        if (workingPlaylist != null) {
            Radio43576_PlaylistManager.setCurrentPlaylist(workingPlaylist);
            expandIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43576_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43576_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43576_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43576_track_types);
            expandIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43576_playlist.json");
            expandIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Prefers the shown playlist's mode, then the service's, then SEQUENTIAL. When onCreate builds
     * the playlist neither exists yet, since binding happens in onStart, so a playlist built there
     * starts SEQUENTIAL.
     */
    final PlaylistMode getPlaylistOrder() {
        PlaylistMode order = null;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlaylistMode();
            } else if (audioService != null) {
                order = audioService.getPlaylistMode();
            } else {
                order = PlaylistMode.SEQUENTIAL;
            }
        }
        return order;
    }
    
    /**
     * Fill the list view with a PlaylistAdapter and restore the saved
     * scroll position.
     */
    void refreshList(ListView l) {
    	
    	if (l != null) {

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43576));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

    		// Restores the row and pixel offset that savePlaybackState wrote, defaulting to the
    		// top of the list (0, 0).
    		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    		if (prefs != null) {
    			int listIndex = prefs.getInt("listIndex", 0);
    			int listTop = prefs.getInt("listTop", 0);
    			getListView().setSelectionFromTop(listIndex, listTop);
    		}

   			// An idle service starts track 0; an active service starts track 0 only if it is on
   			// another playlist, so a track already playing from this playlist continues. The flag
   			// is cleared only when playlist and service both exist, so the check runs again on a
   			// later call if either was missing.
   			if (needsPlaylistRefresh && playlist != null && audioService != null) {
	   			boolean currentTrackIsInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	   			if (audioService.isIdle()) {
	   				playTrack(0);
	   			} else if (audioService.isActive()) {
	   				if (!currentTrackIsInPlaylist) {
	   					playTrack(0);
	   				}
	   			}
	   			needsPlaylistRefresh = false;
	   		}
    	}
    }

    // Hands a newly loaded playlist to the audio service, keeping its current track where possible.
    void applyPlaylistToService(Playlist updatedPlaylist) {
        // A service with no playlist just receives the new one. If the service's playlist is not
        // identical to the shown one and is not the same playlist either, nothing changes.
        // Otherwise the service's current index is kept when its item still matches the service's
        // current item; if not, the current item is looked up in the new playlist by item and then
        // by URI. For example, a current track that moved from index 3 to 5 ends up at 5.
        if (audioService != null && updatedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(updatedPlaylist)) {
                        return;
                    }
                    int itemIndex = servicePlaylist.getCurrentIndex();
                    if (itemIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(itemIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            itemIndex = updatedPlaylist.indexOf(currentTrack);
                            if (itemIndex == -1) {
                                itemIndex = updatedPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            itemIndex = -1;
                        }
                    }
                    if (updatedPlaylist.isValidIndex(itemIndex)) {
                        updatedPlaylist.setCurrentIndex(itemIndex);
                    }
                }
                // The new playlist takes over the service's player state before it replaces the
                // old one.
                updatedPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(updatedPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the path the cache
     * service gives for it exists on disk.
     */
    boolean isCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    void playTrack(int index) {
        if (playlist != null) {
            // The playlist cursor moves before the service receives the playlist, so the service
            // sees the chosen track as current.
            playlist.setCurrentIndex(index);
        }
        // The adapter row at the same index must be a non-null AudioItem, otherwise nothing is
        // played.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Clearing the view reference makes updateNowPlaying, which sets the title only when
            // this field is null, refresh the title for the new track.
            trackTitleView = null;
            // Without a live connection the play intent is also used to bind, and the display is
            // updated later; with one, it is updated at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, playlistServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }
    
    /**
     * Sets the mode on the shown playlist and on the service's playlist, which may be the same
     * object, then stores the mode's name under PLAYLIST_MODE with a synchronous commit. Menu
     * choices pass a null announcement, so they change the mode without a toast.
     */
    private void applyPlaylistOrder(PlaylistMode order, String announcement) {
    	Playlist activePlaylist = playlist;
    	if (activePlaylist != null)
    		activePlaylist.setPlaylistMode(order);
    	activePlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if (activePlaylist != null)
    		activePlaylist.setPlaylistMode(order);
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("PLAYLIST_MODE", order.name());
    			editor.commit();
    		}
    	}
    	if (announcement != null && announcement.length() > 0)
    		showToast(announcement);
    }
    
    /**
     * Same pattern as applyPlaylistOrder for repeat: service and playlist both get the mode, and
     * its name is stored under REPEAT_MODE.
     */
    private void applyRepeatMode(RepeatMode mode, String announcement) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
            playlist.setRepeatMode(mode);
    	}
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	if (announcement != null && announcement.length() > 0) {
    		showToast(announcement);
    	}
    }
    
    /**
     * Empty or null text is ignored, so no blank toast appears.
     */
    private void showToast(String text) {
    	if (text != null && text.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(text);
    			toast.show();
    		}
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Runs between onStart and onResume, so the list state read here is applied by onResume.
    	listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Only expandable playlists are reloaded: after an EXPANDED status the expansion is run
    	// again, after SAVED the JSON is loaded with a 24-hour maximum age, and any other status
    	// does nothing.
    	if (playlistExpandable) {
    	    LifecycleTracker.trackRestart();
    	    PlaylistStatus status = Radio43576_PlaylistManager.loadStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(1000 * 60 * 60 * 24);
    		}
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

        // The saved list state is applied only once and then dropped, so later resumes keep the
        // current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        LifecycleTracker.trackResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Marks that a configuration change is under way; onPause clears it.
    	retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // With the share provider off, as it is here, the share item is removed from the menu.
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                // The provider keeps its share history in a file with this name and starts with
                // the same text as the share menu action.
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeUtils.addCommonMenuItems(inflater, menu);
        // The refresh item exists only when needed; a spinner requested earlier by
        // showRefreshProgress is shown now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressShowing) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    protected void onStart() {
        super.onStart();

        LifecycleTracker.trackStart(this);
        ActionBar actionBar = getSupportActionBar();
        ThemeUtils.updateActionBar(actionBar, themeId);
        playbackMode = PodcastPreferences.getPlaybackMode(this);
        
        // Binding starts only when not already bound or binding, so repeated onStart calls do not
        // stack connections.
        if (!serviceBound && !serviceBinding) {
            // Bind this activity to the audio service
        	serviceBinding = true;
            Intent audioServiceIntent = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null, this, AudioService.class);
            audioServiceIntent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
            bindService(audioServiceIntent, playlistServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only while its field is null; onStop unregisters
        // it and clears the field, so the next onStart registers a new one.
        if (audioServiceReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
        	intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
        	intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
        	intentFilter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Radio43576AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, intentFilter);
        	}
        }

        if (ringtoneReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");
        	intentFilter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	ringtoneReceiver = new Radio43576SetRingtoneReceiver(this);
        	if (ringtoneReceiver != null) {
        		registerReceiver(ringtoneReceiver, intentFilter);
        	}
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio43576PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Does nothing until the service connection has set audioService.
        updateNowPlaying();
        Analytics.trackActivityStart(this, "Radio");
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {
	        case R.id.stop:
	        	if (audioService != null) {
	                Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio43576.this, audioService.getClass());
	                startService(stopIntent);
	        	}
	            handled = true;
	            break;
	        case R.id.refresh:
	            // The scroll position is stored before expanding so refreshList can restore it
	            // when the expanded playlist arrives.
	            savePlaybackState();  // make sure list index and top are saved
	            expandPlaylist();
	            Analytics.sendEvent("Radio", "Refresh", "Radio43576");

                Analytics.sendCustomEvent("Radio", "Refresh", null);
                handled = true;
	            break;
	        case R.id.share:
                startActivity(createShareIntent());
	            handled = true;
	            break;
	        // The shuffle items leave handled false, so the item is also offered to
	        // ThemeUtils.handleMenuItem and the superclass.
	        case R.id.shuffle_mode_on:
	            applyPlaylistOrder(PlaylistMode.SHUFFLE, null);
	            break;
	        case R.id.shuffle_mode_off:
	            applyPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
	            break;
	        case R.id.repeat_mode_off:
	            // Repeat choices are handled only when a playlist exists; otherwise they too go on
	            // to ThemeUtils and the superclass.
	            if (playlist != null) {
	                applyRepeatMode(RepeatMode.OFF, null);
	                handled = true;
	            }
	            break;
	        case R.id.repeat_mode_single:
	            if (playlist != null) {
	                applyRepeatMode(RepeatMode.ONE_TRACK, null);
	                handled = true;
	            }
	            break;
	        case R.id.repeat_mode_all:
	            if (playlist != null) {
	                applyRepeatMode(RepeatMode.ALL_TRACKS, null);
	                handled = true;
	            }
	            break;
	        case R.id.goto_current_track:
	            if (playlist != null) {
	                AudioService service = audioService;
	            }
	            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	            handled = true;
	            break;
	        default:
	            break;
	    }
	    // Short-circuits: an item handled here never reaches ThemeUtils or the superclass.
	    return handled || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

    /**
     * While the service is active, the text is the listening_to string with the now-playing text
     * (skipped if empty or equal to no_track), plus the current item's URI if it shows one;
     * otherwise the current playlist item goes through describeItem. For example, now-playing
     * "News" with no URI gives listening_to("News"). Empty text falls back to the theme name.
     */
    private Intent createShareIntent() {
        String albumTitle = "";
        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                albumTitle = getString(R.string.listening_to, trackTitle);			
            }
            AudioItem metadataItem = audioService.getCurrentItem();
            if (metadataItem != null && metadataItem.showsUri()) {
                if (albumTitle.length() > 0)
                    albumTitle += " ";
                albumTitle += metadataItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            albumTitle = describeItem(playlist.getCurrentItem());
        }
        String emailText = albumTitle.length() == 0 ? getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeId)) : albumTitle;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, emailText);
        return shareIntent;
    }



	protected void onPause() {

        LifecycleTracker.trackPause(this);

        super.onPause();

        // Saving on every pause keeps the stored scroll position and track current for
        // refreshList.
        savePlaybackState();
        
        retainingConfig = false;

    }
    
    private void savePlaybackState() {
   		// Stores the first visible row and its top pixel offset; with row 7 first and its top at
   		// -20, setSelectionFromTop(7, -20) in refreshList returns the list to the same place.
   		int listIndex = getListView().getFirstVisiblePosition();
        View listView = getListView().getChildAt(0);
        int listTop = (listView == null ? 0 : listView.getTop());
        // These go to the activity's own preferences, apart from the shared AudioActivity file
        // used for the shuffle and repeat modes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // Player state and current track are written only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    private void showRefreshProgress() {
        // Until the refresh item exists, remember to show the progress
        // once the options menu provides it.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            // progressShowing is also saved as "StartProgressWhenActionReady", so a request made
            // before the menu existed survives recreation.
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }
    
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The pending flag is cleared even when no menu item exists, so a later menu creation
        // shows no spinner.
        progressShowing = false;
    }
    
    /**
     * Asks the manager to load the JSON playlist file, passing maxAgeMillis as its maximum-age
     * extra; onCreate and onRestart pass 24 hours or 0.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.action.LOAD", null,
                this, Radio43576_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME",
                "Radio43576_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }
    
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.action.SAVE", null,
                this, Radio43576_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME",
                "Radio43576_playlist.json");
        // The manager reads the playlist from its static current-playlist slot, so it is set
        // before the service is started.
        Radio43576_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }
    
	/**
	 * Whether the audio service's playlist is the playlist shown here.
	 */
    final boolean isPlayingThisPlaylist() {
    	// True only when the service and a playlist both exist and the service's playlist counts
    	// as the same playlist.
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
    void setTrackTitle(String s) {
        // The text is kept even when no title view is found, so onSaveInstanceState can still save
        // it.
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }        
    }
    
    void setTimeText(String s) {
        // The view is looked up only while the field is null; onStop does not clear it.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(s);
        }        
    }

    final void updateNowPlaying() {
        if (audioService != null) {
            // Nothing changes while the service is on another playlist, so this screen does not
            // show another list's progress.
            if (isPlayingThisPlaylist()) {

                if (audioService.isActive()) {
                    //show loaded track
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                    // The seek bar's range is the service's duration, reset on each update.
                    if (seekBar != null) seekBar.setMax(audioService.getDuration());
                    int playerPosition = audioService.getPosition();
                    // A position of -1 is shown as "0:00".
                    if (playerPosition != -1) {
                        String amount = TimeFormatter.format(playerPosition);
                        setTimeText(amount);
                    } else {
                        setTimeText("0:00");
                    }

                    // While playing, progressRunnable is posted one second ahead on the time view;
                    // with no time view there is no periodic update.
                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null)			
                            // check again in 1 second
                            timeCurrentView.postDelayed(progressRunnable, 1000);

                    }

                } else {
                    setTimeText("0:00");
                }

                //update the buttons
                boolean isPlaying = audioService.isPlaying();
                // Buttons are updated even when the service is not active, which shows play and
                // hides pause.
                updatePlayButtons(isPlaying);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Expandable playlists are saved on stop unless the manager is already saving or
        // expanding, which avoids starting a second write.
        if (playlistExpandable) {
            // Save the current playlist unless it is being saved or expanded.
            if (!Radio43576_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        
        if (trackInfoAsyncTask != null) {
            trackInfoAsyncTask.cancel(true);
            trackInfoAsyncTask = null;
        }

        // Unbinds a connection that is bound or still binding, then clears both flags so onStart
        // binds again.
        if (serviceBound || serviceBinding) {
            unbindService(playlistServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        
        // Each receiver field is nulled after unregistering so onStart registers it again.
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

        // Views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;

        // The spinner is removed because the manager's completion broadcast can no longer reach
        // this screen once its receiver is gone.
        hideRefreshProgress();
        
        LifecycleTracker.trackStop(this);
        Analytics.trackActivityStop(this);
    }
    
    public void onBackPressed() {
        LifecycleTracker.trackBackPressed(this);
        
    	super.onBackPressed();
	}

	protected void onUserLeaveHint() {
    	AudioService service = audioService;
    }
    
    @Override
    protected void onDestroy() {

        LifecycleTracker.trackDestroy(this);
        
        super.onDestroy();

        AudioService service = audioService;
        // The details lookup is cancelled and the pending item dropped, so no task result arrives
        // for this destroyed screen.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        
        // Releasing the background drawables drops this activity's references to the loaded
        // bitmap.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    void updatePlayButtons(final boolean isPlaying) {
        // Pause shows and play hides only when playing and the service is on this playlist; in
        // every other case play shows. The stop button is left alone.
        boolean visible = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {				
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The list state is also kept in the field, so a following onResume in this instance would
    	// apply it too.
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
        savePendingItem(outState);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll is captured only while the dialog is showing; otherwise the last
        // stored value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // The keys written here must match the ones onCreate reads.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

	private void savePendingItem(Bundle outState) {
	    // With no pending item the key is left out, so the restored value is null.
	    if (pendingTrackItem != null) {
	        outState.putParcelable("GettingTrackInfo", pendingTrackItem);
	    }
	}

	/**
	 * Builds the dialogs opened by showDialog; each is created once per id and then updated
	 * through onPrepareDialog every time it is shown. The track-info case keeps its inflated view
	 * in trackInfoView for that update.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new StopFlagOnClick(this))
                        .setOnCancelListener(new StopFlagOnCancel(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                result = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoCancelHandler(this));
                break;

            case DIALOG_ABOUT_APP:
                result = DialogFactory.createDialog(this);
                break;
            default:
                result = super.onCreateDialog(id);
        }

        return result;
    }
	 
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id,dialog);
		// Each detail field hides its heading, divider line and text together when the value is
		// null or empty, so no empty section appears.
		if (id == DIALOG_TRACK_INFO) {
	        if (showingTrackInfo && trackInfoView != null) {
	        	// set title text
	        	TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
	        	if (textView != null) {
	        		if  (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	        			textView.setText(trackInfoTitle);
	        		} else {
	        			// A missing title still shows a placeholder rather than hiding the row.
	        			textView.setText(getString(R.string.track_has_no_title));
	        		}
	        	}
	        	// set artist text
	        	View head = trackInfoView.findViewById(R.id.artist_heading);
	        	View line = trackInfoView.findViewById(R.id.artist_line);
	        	TextView view = (TextView) trackInfoView.findViewById(R.id.artist_text);
	        	if  (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	        		if (head != null) 
	        			head.setVisibility(View.VISIBLE);
	        		if (line != null) 
	        			line.setVisibility(View.VISIBLE);
	        		if (view != null) {
	        			view.setText(trackInfoArtist);
	        			view.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (head != null) 
	        			head.setVisibility(View.GONE);
	        		if (line != null) 
	        			line.setVisibility(View.GONE);
	        		if (view != null) {
	        			view.setVisibility(View.GONE);
	        		}
	        	}
	        	// set album text
	        	head = trackInfoView.findViewById(R.id.album_heading);
	        	line = trackInfoView.findViewById(R.id.album_line);
	        	view = (TextView) trackInfoView.findViewById(R.id.album_text);
	        	if  (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	        		if (head != null) 
	        			head.setVisibility(View.VISIBLE);
	        		if (line != null) 
	        			line.setVisibility(View.VISIBLE);
	        		if (view != null) {
	        			view.setText(trackInfoAlbum);
	        			view.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (head != null) 
	        			head.setVisibility(View.GONE);
	        		if (line != null) 
	        			line.setVisibility(View.GONE);
	        		if (view != null) {
	        			view.setVisibility(View.GONE);
	        		}
	        	}
	        	// set year text
	        	head = trackInfoView.findViewById(R.id.year_heading);
	        	line = trackInfoView.findViewById(R.id.year_line);
	        	view = (TextView) trackInfoView.findViewById(R.id.year_text);
	        	if  (trackInfoYear != null && trackInfoYear.length() > 0) {
	        		if (head != null) 
	        			head.setVisibility(View.VISIBLE);
	        		if (line != null) 
	        			line.setVisibility(View.VISIBLE);
	        		if (view != null) {
	        			view.setText(trackInfoYear);
	        			view.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (head != null) 
	        			head.setVisibility(View.GONE);
	        		if (line != null) 
	        			line.setVisibility(View.GONE);
	        		if (view != null) {
	        			view.setVisibility(View.GONE);
	        		}
	        	}
	        	// set shoutcast text
	        	head = trackInfoView.findViewById(R.id.shoutcast_heading);
	        	line = trackInfoView.findViewById(R.id.shoutcast_line);
	        	view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	        	if  (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	        		if (head != null) 
	        			head.setVisibility(View.VISIBLE);
	        		if (line != null) 
	        			line.setVisibility(View.VISIBLE);
	        		if (view != null) {
	        			view.setText(trackInfoShoutcast);
	        			view.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (head != null) 
	        			head.setVisibility(View.GONE);
	        		if (line != null) 
	        			line.setVisibility(View.GONE);
	        		if (view != null) {
	        			view.setVisibility(View.GONE);
	        		}
	        	}
	        	// set description text
	        	head = trackInfoView.findViewById(R.id.description_heading);
	        	line = trackInfoView.findViewById(R.id.description_line);
	        	view = (TextView) trackInfoView.findViewById(R.id.description_text);
	        	if  (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	        		if (head != null) 
	        			head.setVisibility(View.VISIBLE);
	        		if (line != null) 
	        			line.setVisibility(View.VISIBLE);
	        		if (view != null) {
	        			view.setText(trackInfoDescription);
	        			view.setVisibility(View.VISIBLE);

	        			// restore scroll position
	                    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	                    if (scrollView != null) {
	                        // The scroll is posted so it runs after the dialog has been laid out,
	                        // when the scroll view can move.
	                        scrollView.post(new ScrollToPositionTask(this, scrollView));
	                    }
	        		}
	        	} else {
	        		if (head != null) 
	        			head.setVisibility(View.GONE);
	        		if (line != null) 
	        			line.setVisibility(View.GONE);
	        		if (view != null) {
	        			view.setVisibility(View.GONE);
	        		}
	        	}
	        }
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
	        // Runs each time the progress dialog is shown: live streams get an ArtworkTask on
	        // their URI, assets are opened from the APK and read by AssetInfoTask, and any other
	        // item goes to RemoteInfoTask. The started task is stored in trackInfoTask so
	        // onDestroy can cancel it.
	        final AudioItem audioItem = pendingTrackItem;
	        if (audioItem != null) {
	            if (audioItem.getSource().isLiveStream()) {
	                pendingTrackItem = audioItem;
	                ArtworkCallback artworkCallback = new ArtworkCallback(this, audioItem);
	                ArtworkTask artworkTask = new ArtworkTask(artworkCallback);
	                trackInfoTask = artworkTask;
	                artworkTask.execute(audioItem.getUri());
	            } else {
	                pendingTrackItem = audioItem;
	                ShowTrackInfoListener listener = new ShowTrackInfoListener(this, audioItem);
	                if (audioItem.isAsset()) {
	                    AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
	                    trackInfoTask = assetInfoTask;
	                    try {
	                        String path = audioItem.getUri();
	                        // Asset paths are joined to the playlist folder when it is non-empty;
	                        // folder "audio" and URI "a.mp3" give "audio/a.mp3".
	                        String folder = playlist != null ? playlist.getFolder() : null;
	                        if (folder != null && !"".equals(folder)) {
	                            path = folder + "/" + path;
	                        }
	                        AssetFileDescriptor afd = getAssets().openFd(path);
	                        assetInfoTask.execute(afd);
	                    } catch (IOException e) {
	                        // When opening the asset fails, the task and pending item are cleared
	                        // and the error is posted to the main handler so it appears after this
	                        // method returns.
	                        e.printStackTrace();
	                        trackInfoTask = null;
	                        pendingTrackItem = null;
	                        if (mainHandler != null) {
	                            mainHandler.post(new ShowTrackInfoErrorTask(this, audioItem));
	                        }
	                    }
	                } else {
	                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
	                    trackInfoTask = remoteInfoTask;
	                    remoteInfoTask.execute(audioItem.getUri());
	                }
	            }
	        } else {
	            // A missing pending item still shows an error and is reported as an analytics
	            // event.
	            if (mainHandler != null) {
	                mainHandler.post(new TrackInfoErrorToast(this));
	            }
	            Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
	        }

		} else if (id == DIALOG_ABOUT_APP) {
            DialogFactory.prepareDialog(dialog);
        }
	}

	/**
	 * Decides whether the action bar's home button acts as "up" for the "list" screen.
	 */
	private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_ABOUT_APP = 0;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
    static final int DIALOG_TRACK_INFO = 2;
    // sub-menu constants
    static final int CONTEXT_ITEM_GROUP_ID_TRACK_INFO = 6;
    static final int CONTEXT_ITEM_GROUP_ID_RINGTONE = 1;
    static final int CONTEXT_ITEM_GROUP_ID_NOTIFICATION = 2;
    static final int CONTEXT_ITEM_GROUP_ID_ALARM = 3;
    static final int CONTEXT_ITEM_GROUP_ID_SHARE = 4;
    static final int CONTEXT_ITEM_GROUP_ID_PLAY = 14;
    static final int CONTEXT_ITEM_GROUP_ID_CACHE_PLAY = 11;
    static final int CONTEXT_ITEM_GROUP_ID_CACHE_ONLY = 12;
    static final int CONTEXT_ITEM_GROUP_ID_CANCEL_CACHE = 13;
    static final int CONTEXT_ITEM_GROUP_ID_RESUME = 16;
    static final int CONTEXT_ITEM_GROUP_ID_KILL = 17;
    static final int CONTEXT_ITEM_GROUP_ID_RESET = 18;
    static final int CONTEXT_ITEM_GROUP_ID_DELETE_CACHED = 19;

    // Track-info state resets used by the track-info helpers: the lookup task, the dialog's
    // scroll offset and the pending item.
    static void resetTrackInfo(Radio43576 radio) {
        // Only drops the reference to the lookup task; the task itself is not cancelled here.
        radio.trackInfoTask = null;
    }

    static void refreshTrackInfoView(Radio43576 radio) {
        // Only zeroes the stored scroll offset of the track-info dialog.
        radio.trackInfoScrollY = 0;
    }

    static void updateTrackInfoDialog(Radio43576 radio) {
        // Only drops the pending item, so a later save writes no "GettingTrackInfo" entry.
        radio.pendingTrackItem = null;
    }
}
