/*
 * Shows a playlist of audio tracks in a list screen and drives playback through a bound
 * AudioService. It talks to a playlist manager service and an audio cache service through intents,
 * and hears back from them through broadcast receivers. The playlist field is shared by the list
 * adapter, the service calls and the context-menu actions, and positionOffset turns list rows into
 * playlist indexes. onCreate either builds the playlist from resource arrays or asks the manager
 * to load it. onStart binds the service and registers three receivers, and onStop undoes both and
 * saves the playlist when it is expandable. Track details come from background tasks started in
 * onPrepareDialog and are shown in a managed dialog whose contents are kept in the bundle across
 * recreation.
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

public class Radio43581 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Maximum age passed to startPlaylistLoad from onCreate and onRestart: 24 * 60 * 60 * 1000 =
     * 86,400,000 ms. onCreate passes 0 instead when track info is showing or an item is waiting
     * for its lookup.
     */
    private static final long CACHE_AGE_MILLIS = 86400000L;   // 24 hours

	/**
	 * Ids for the managed dialogs used with showDialog, onCreateDialog and onPrepareDialog; each
	 * id selects one branch in both callbacks.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Keys in this activity's private preferences, written together by savePlaybackState;
	 * refreshListAdapter reads the list index and top offset back to restore the scroll position.
	 */
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	/**
	 * Bundle keys used by onSaveInstanceState; onCreate reads most of them back, while the
	 * list-state key is read in onRestoreInstanceState.
	 */
	private static final String BUNDLE_KEY_LIST_STATE = "listState";
	private static final String BUNDLE_KEY_TRACK_TITLE = "TrackInfoTitle";
	private static final String BUNDLE_KEY_TRACK_ALBUM = "TrackInfoAlbum";
	private static final String BUNDLE_KEY_TRACK_ARTIST = "TrackInfoArtist";
	private static final String BUNDLE_KEY_TRACK_YEAR = "TrackInfoYear";
	private static final String BUNDLE_KEY_TRACK_SHOUTCAST = "TrackInfoShoutcast";
	private static final String BUNDLE_KEY_TRACK_DESCRIPTION = "TrackInfoDescription";
	private static final String BUNDLE_KEY_TRACK_SHOWING = "ShowingTrackInfo";
	private static final String BUNDLE_KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String BUNDLE_KEY_PROGRESS_INDICATOR = "StartProgressWhenActionReady";
    private static final String BUNDLE_KEY_NEEDS_REFRESH_ACTION = "NeedRefreshAction";
    private static final String BUNDLE_KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String BUNDLE_KEY_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String BUNDLE_KEY_STATUS_TEXT = "StatusText";

    /**
     * Static, so one checker is shared by every instance; onCreate asks it whether the action bar
     * should show home-as-up for the "list" screen.
     */
    private static HomeAsUpChecker sHomeAsUpChecker = new HomeAsUpChecker();

	/**
	 * Created with the activity, so its runnables run on the main thread; onPrepareDialog posts
	 * its error runnables here so they run after dialog preparation returns.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Each receiver is non-null only while registered: onStart creates and registers it when null,
	 * and onStop unregisters it and sets it back to null, which keeps a second onStart from
	 * registering it twice.
	 */
	private Radio43581PlaylistManagerReceiver playlistManagerReceiver;
	private Radio43581SetRingtoneReceiver setRingtoneReceiver;
	private Radio43581AudioServiceReceiver audioServiceReceiver;

	/**
	 * Flags that gate context-menu entries and the share action; with these values
	 * onCreateContextMenu adds only the track-info and share entries, and onCreateOptionsMenu
	 * removes the share action item.
	 */
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;

	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private PlaybackMode playbackType = PlaybackMode.STREAM;

	/**
	 * Package-private so the connection, receiver and listener helpers built with this activity
	 * can reach it; onDestroy clears it, and most uses here check it for null first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * Last text given to setTrackTitle; saved in the bundle and passed back to setTrackTitle in
	 * onCreate so the title survives recreation.
	 */
	String statusText;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in every onPause.
     */
    private boolean retainingConfig;
    /**
     * While true, onSaveInstanceState also saves the dialog's scroll offset, and onPrepareDialog
     * fills the track-info view.
     */
    boolean showingTrackInfo;

	/**
	 * Whether the options menu keeps its refresh item; set when the playlist is expandable and
	 * saved in the bundle.
	 */
	private boolean needRefreshAction;
    private boolean playlistExpandable;
	/**
	 * Refresh menu item whose action view is swapped for a progress spinner; null while the menu
	 * has no refresh item.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when progress was asked for before the menu existed; onCreateOptionsMenu replays it once
	 * refreshItem is found.
	 */
	private boolean refreshPending;
	boolean hasPendingDialog = false;
	/**
	 * When true, the next refreshListAdapter call with a playlist and a service may start track 0
	 * and then clears the flag; onCreate resets it to false.
	 */
	boolean needsReload;
	PlaylistLoader pendingPlaylistLoad;
	/**
	 * List view state captured in onSaveInstanceState, read back in onRestoreInstanceState, and
	 * applied and cleared in onResume.
	 */
	private Parcelable listState;

	// Added to list positions to get playlist indexes
	private int positionOffset;

	boolean cacheBound;
	/**
	 * Connection object for the audio cache service; cacheBound and audioCacheService are
	 * package-private so helper classes in this package can update them.
	 */
	private ServiceConnection cacheServiceConnection = new Radio43581CacheServiceConnection(this);

	/**
	 * bindRequested marks that bindService was called even before the connection arrives, so
	 * onStart does not bind twice and onStop still unbinds a request that has not connected yet.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private Radio43581CacheSyncTask cacheSyncTask;
	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	/**
	 * Content view of the track-info dialog, inflated in onCreateDialog; onPrepareDialog fills it
	 * and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Item whose details are being looked up, plus the fetched fields; all are saved in the bundle
	 * so the dialogs can be rebuilt after the activity is recreated.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
    /**
     * Vertical scroll of the track-info dialog, saved only while the dialog is showing and
     * restored in onCreate with a default of 0.
     */
    int trackInfoScrollY;
	private ServiceConnection serviceConnection = new AudioServiceConnection(this);

	/**
	 * -1 means no theme resolved yet; onCreate fills it from ThemeUtils once and reuses it
	 * afterwards.
	 */
	int themeColor = -1;

	/**
	 * Background lookup started by onPrepareDialog for DIALOG_GETTING_TRACK_INFO; onDestroy
	 * cancels it with interruption.
	 */
	TrackInfoTask trackInfoLoader;

	// The three track-info resets around the dialog switch: the lookup task, the dialog's scroll
	// offset and the pending item.
	static void stopTrackInfoLoading(Radio43581 radio)
    {
		// Drops only the reference; cancelling the running task happens in onDestroy.
		radio.trackInfoLoader = null;
	}

	/**
	 * Static helper taking the activity as a parameter; zeroing the offset makes the next
	 * track-info dialog start at the top instead of at a restored position.
	 */
	static void prepareTrackInfoDialog(Radio43581 radio)
    {
		radio.trackInfoScrollY = 0;
	}

	/**
	 * With the item cleared, onSaveInstanceState stops writing it to the bundle, so a later
	 * onCreate loads with the normal cache age instead of 0.
	 */
	static void clearTrackInfoState(Radio43581 radio)
    {
		radio.trackInfoItem = null;
	}

	/**
	 * View references found lazily through findViewById and kept for reuse.
	 */
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Maps the three RingtoneManager type constants to user-facing labels; setItemAsSound passes
	 * only those three types, and any other value throws.
	 */
	private String getSoundTypeLabel(int type)
    {
		switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
		}

		// This should never happen.
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Builds the "listening to" text for an item. With a title, the result is the title, then any
	 * non-empty album, artist and year in parentheses joined by ", ", then the URI when the item
	 * shows it. Example: title "Song", no album, artist "Band", year "1999" gives "Song (Band,
	 * 1999)". Without a title the URI alone is used, with no parentheses. A null item leaves the
	 * description empty, but the result is still formatted through the listening_to string.
	 */
	private String getItemDescription(AudioItem item)
    {
		String description = "";

		if (item != null)
        {
			final String trackName = item.getTitle();

			if (trackName != null && trackName.length() > 0)
            {
                description = trackName;

				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getYear();

				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);

				if (hasAlbum || hasArtist || hasYear)
                {
					description += " (";

					// Album leads when present, so the order is album, artist, year; the else
					// branches start from the first field that is present so no leading comma
					// appears.
					if (hasAlbum)
                    {
						description += album;

						if (hasArtist)
							description += ", " + artist;

						if (hasYear)
							description += ", " + year;
					} else if (hasArtist)
                    {
						description += artist;

						if (hasYear)
							description += ", " + year;
					} else if (hasYear)
						description += year;

					description += ")";
				}

				// The URI is appended after a space, for example "Song (Band) " followed by the
				// URI.
				if (item.showsUri())
                {
					if (description.length() > 0)
						description += " ";

					description += item.getUri();
				}
			}
            else
            {
				final String filename = item.getUri();

				if (filename != null && filename.length() > 0)
					description = item.getUri();
			}
		}

        return getString(R.string.listening_to, description);
	}

    /**
     * Checks run in order: external storage mounted, playlist present, index valid, not a live
     * stream, and telephony present for ringtones. Each failure shows a long toast and stops. On
     * success SetRingtoneService gets the item, the playlist folder and the type; its outcome
     * comes back as the RINGTONE_SET or ERROR broadcast registered in onStart.
     */
    private void setItemAsSound(int pos, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                final AudioItem item = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;

                if (item != null)
                {
                    if (item.getSource().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A ringtone needs a phone; notification and alarm sounds skip this check.
                    if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    final Intent intent = new Intent(this, SetRingtoneService.class);

                    intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", type);

                    startService(intent);
                } else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the playlist manager to load the saved playlist file if it is no older than
	 * maxAgeMillis; the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
	 * handled by playlistManagerReceiver.
	 */
	private void startPlaylistLoad(long maxAgeMillis)
    {
		final Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.action.LOAD",null,this,Radio43581_PlaylistManager.class);
		final String cacheFilename = "Radio43581_playlist.json";

        intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", cacheFilename);
		intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
	}

	/**
	 * The first call creates the adapter over the playlist; later calls swap the playlist into the
	 * existing adapter. The saved scroll position is then restored, and a pending reload may start
	 * playback.
	 */
	void refreshListAdapter(ListView list)
    {
        if (list != null)
        {
            if (getListAdapter() == null) setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43581));
            else
            {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

                if (adapter != null) adapter.setPlaylist(playlist);
            }

            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null)
            {
                // Defaults of 0 and 0 put the first row at the top when nothing has been saved
                // yet.
                final int pos = prefs.getInt(PREF_LIST_INDEX,0);
                final int top = prefs.getInt(PREF_LIST_TOP,0);

                getListView().setSelectionFromTop(pos, top);
            }

            if (needsReload && playlist != null && audioService != null)
            {
                final boolean correctPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // Starts track 0 when the service is idle, or when it is not active and holds a
                // different playlist; an active service on the same playlist is left alone.
                if (audioService.isIdle() || (!audioService.isActive() && !correctPlaylist))
                {
                    final int pos = 0;
                    playTrack(pos);
                }

                needsReload = false;
            }
        }
    }

	// Hands a freshly loaded playlist to the service, keeping the service's current track
	void syncServicePlaylist(Playlist latestPlaylist)
    {
        // Nothing happens until both the service and the new playlist exist.
        if (audioService != null && latestPlaylist != null)
        {
            final Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                // When the service already holds this activity's exact playlist, only the player
                // state is copied. When it holds a different one, it must be the same playlist as
                // the new list, or the method returns without touching the service.
                if (!servicePlaylist.isIdenticalTo(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(latestPlaylist))
                        return;

                    int currentTrack = servicePlaylist.getCurrentIndex();

                    // The service playlist's index is trusted only if it still points at the
                    // service's current item. Otherwise the item is searched in the new list by
                    // equality, then by URI. Example: the service was on index 3, but the new list
                    // holds that item at 5, so currentTrack becomes 5.
                    if ((currentTrack == -1) ||
                            !AudioItem.isSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem()))
                    {
                        final AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null)
                        {
                            currentTrack = latestPlaylist.indexOf(currentItem);

                            if (currentTrack == -1)
                                currentTrack = latestPlaylist.indexOfUri(currentItem.getUri());
                        }
                        else currentTrack = -1;
                    }

                    // An index of -1 or one out of range leaves the new list's own current index
                    // unchanged.
                    if (latestPlaylist.isValidIndex(currentTrack))
                        latestPlaylist.setCurrentIndex(currentTrack);
                }

                latestPlaylist.setPlayerState(audioService.getState());
            }

            // The service takes the new list even if it had none before, and refreshPlaylist
            // follows each setPlaylist here.
            audioService.setPlaylist(latestPlaylist);
            audioService.refreshPlaylist();
        }
    }

	/**
	 * Applies the repeat mode to both the service and the local playlist, then persists it as
	 * "REPEAT_MODE" in the shared AudioActivity preferences; commit writes synchronously. Menu
	 * paths pass a null message, so only button taps show a toast.
	 */
	private void applyRepeatMode(RepeatMode mode, String msg)
    {
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.setRepeatMode(mode);

        final SharedPreferences storage = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);

        if (storage != null)
        {
            final SharedPreferences.Editor editor = storage.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((msg != null) && (msg.length() > 0)) showToast(msg);
    }

    /**
     * Like applyRepeatMode but for shuffle: it updates the local playlist and the service's
     * playlist object separately, since they may be different instances, and stores the mode under
     * "PLAYLIST_MODE".
     */
    private void applyPlaylistMode(PlaylistMode mode, String msg)
    {
        if (playlist != null) playlist.setPlaylistMode(mode);

        final Playlist backendPlaylist = (audioService != null) ? audioService.getPlaylist() : null;

        if (backendPlaylist != null) backendPlaylist.setPlaylistMode(mode);

        final SharedPreferences storage = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);

        if (storage != null)
        {
            final SharedPreferences.Editor editor = storage.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((msg != null) && (msg.length() > 0)) showToast(msg);
    }

	/**
	 * One Toast is reused, so rapid taps replace its text instead of queuing several toasts.
	 */
	private void showToast(String text)
    {
		if (text != null && text.length() > 0)
        {
			if (toast == null)
				toast = Toast.makeText(this,"",Toast.LENGTH_SHORT);

			if (toast != null)
            {
				toast.setText(text);
				toast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean isPlaying)
    {
		// A playing service counts only if it plays this playlist; for example, while it plays
		// another playlist the play button stays visible and pause stays hidden.
		isPlaying = isPlaying && isPlayingThisPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null)
        {
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (pauseButton != null)
        {
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service maps it to.
	 */
	boolean isCached(String uri)
    {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Selects the track locally, hands the service this playlist with auto-play off, and starts
	 * the service's play action with TRACK_INDEX.
	 */
	void playTrack(int trackIndex)
    {
		// Select the track in our playlist
		if (playlist != null) playlist.setCurrentIndex(trackIndex);

		// The item is taken from the adapter, so refreshListAdapter must have set one before a
		// track can be played.
		final AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);

		if (item != null && audioService != null)
        {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

			Intent serviceIntent = new Intent(audioService.getPlayAction(),null,this,audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", trackIndex);
			startService(serviceIntent);
            // updateNowPlayingUi writes the title only while this reference is null, so clearing
            // it makes the next UI update show the new now-playing text.
            trackTitleView = null;

			// If no connection exists yet, the same intent is used to bind, and the UI is updated
			// once the connection arrives; when bound, the UI is updated at once.
			if (!serviceBound)
            {
                bindRequested = true;
				bindService(serviceIntent,serviceConnection, Context.BIND_AUTO_CREATE);
			} else updateNowPlayingUi();
		}
	}

	/**
	 * Ticker that drives the blinking time display through BlinkRunnable; started and stopped by
	 * startTimeBlink and stopTimeBlink.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable(this));
	TextView timeCurrentView;

	void setTimeText(String text)
    {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);

		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * Forces the time view visible after stopping, so it is not left hidden in the off phase of a
	 * blink; nothing happens until the time view has been found.
	 */
	void stopTimeBlink()
    {
		if (progressTicker != null && timeCurrentView != null)
        {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink()
    {
		if (progressTicker != null)
			progressTicker.start();
	}

	/**
	 * Zeroes the seek bar and shows "0:00"; both views are looked up on first use.
	 */
	void resetProgress()
    {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null)
			seekBar.setProgress(0);

		setTimeText("0:00");
	}

	/**
	 * Posted with a one-second delay by updateNowPlayingUi while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);

	SeekBar seekBar;
	private TextView trackTitleView;

	void setTrackTitle(String text)
    {
		// Stored before the view lookup, so the text is still saved in the bundle when the view is
		// missing.
		statusText = text;

		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * Shared by the adapter, the service calls and the context-menu actions; set in onCreate for
	 * non-expandable lists, and otherwise by helpers handling the manager's broadcasts.
	 */
	Playlist playlist;

	/**
	 * Resolution order: the local playlist's mode, then the service's, then SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;

        if (mode == null)
        {
            if (playlist != null) mode = playlist.getPlaylistMode();
            else if (audioService != null) mode = audioService.getPlaylistMode();
            else mode = PlaylistMode.SEQUENTIAL;
        }

        return mode;
    }

	private Toast toast = null;

    /**
     * Saves the list's scroll position and, when a playlist exists, its player state and current
     * index. Called from onPause and before a refresh.
     */
    private void savePlaybackState()
    {
		final ListView list = getListView();
		final int listIndex = list.getFirstVisiblePosition();
		final View topItem = list.getChildAt(0);
		// The pixel top of the first visible row, negative when it is partly scrolled off; for
		// example, row 12 scrolled up by 40 px saves index 12 and top -40, which
		// setSelectionFromTop restores exactly.
		final int listTop = (topItem == null) ? 0 : topItem.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null)
        {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
            {
				editor.putInt(PREF_LIST_INDEX, listIndex);
				editor.putInt(PREF_LIST_TOP, listTop);

				if (playlist != null)
                {
					final PlayerState state = playlist.getPlayerState();
					final int trackIndex = playlist.getCurrentIndex();

					// getPlayerState must be non-null here, since name() is called on it.
					editor.putString(PREF_PLAYER_STATE, state.name());
					editor.putInt(PREF_CURRENT_TRACK, trackIndex);
				}

				editor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist()
    {
		// Compares through isSamePlaylist, so the service may hold a different instance that
		// represents this playlist.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony()
    {
		final TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		// Treats a missing TelephonyManager as having telephony; only a phone type of NONE counts
		// as a device without it.
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text priority: the service's now-playing text while it is active, unless it is the
	 * no_track placeholder, plus the item's URI when it shows one; otherwise the description of
	 * the playlist's current item; otherwise "listening to" with the theme name. The result is a
	 * plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent()
    {
		String shareText = "";

		if (audioService != null && audioService.isActive())
        {
			final String title = audioService.getNowPlayingText();

			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				shareText = getString(R.string.listening_to, title);

			final AudioItem item = audioService.getCurrentItem();

			if (item != null && item.showsUri())
            {
				if (shareText.length() > 0)
					shareText += " ";

				shareText += item.getUri();
			}
		}
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
			final AudioItem item = playlist.getCurrentItem();

			shareText = getItemDescription(item);
		}

		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeColor));

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Swaps the refresh icon for an indeterminate progress layout; if the menu has not been
	 * created yet, the request is kept in refreshPending for onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
    {
		if (refreshItem != null)
        {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
        else refreshPending = true;
	}

	/**
	 * Restores the plain refresh icon and also drops any pending request, so a menu built later
	 * shows no spinner.
	 */
	final void hideRefreshProgress()
    {
		if (refreshItem != null)
			refreshItem.setActionView(null);

		refreshPending = false;
	}

	/**
	 * Runs only while the service plays this playlist. It sets the seek bar's maximum to the
	 * duration, shows the position (-1 shows "0:00"), schedules the next progress update while
	 * playing, and syncs the play and pause buttons.
	 */
	final void updateNowPlayingUi()
    {
		if (audioService != null && isPlayingThisPlaylist())
        {
			if (audioService.isActive())
            {
				if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

				if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
				if (seekBar != null) seekBar.setMax(audioService.getDuration());
				final int length = audioService.getPosition();

				// For example, a position of 75000 ms becomes whatever TimeFormatter.format
				// returns for it; -1 means the position is unknown.
				if (length != -1)
                    setTimeText(TimeFormatter.format(length));
				else setTimeText("0:00");

				if (audioService.isPlaying())
                {
					// The progress runnable is posted through the time view, so it is scheduled
					// only once setTimeText has found that view.
					if (timeCurrentView != null)
						timeCurrentView.postDelayed(progressUpdater,1000);
				}
			} else setTimeText("0:00");

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the filename, so the playlist is handed to the manager through its
	 * static setter first.
	 */
	final void savePlaylist()
    {
        final Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.action.SAVE", null, this, Radio43581_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43581_playlist.json");
        Radio43581_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a playlist with the same id and mode but without tracks, then asks the manager to
     * fill it from the four resource arrays and save it under the playlist file. The refresh
     * spinner shows until the manager reports back.
     */
    final void expandPlaylist()
    {
        // Uses the application context for the intent rather than the activity.
        final Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.action.EXPAND",null,getApplicationContext(),Radio43581_PlaylistManager.class);
        final PlaylistBuilder builder = new PlaylistBuilder(this);
        final Playlist currentPlaylist = builder.setId("Radio43581/radio_playlist_303088_315366_43581").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

        // If the builder gives no playlist, a toast shows and the list is redrawn with the
        // playlist it already has.
        if (currentPlaylist != null)
        {
            Radio43581_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43581_track_files);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43581_track_titles);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43581_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43581_track_types);
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43581_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

	/**
	 * Only delegates; no request codes are handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
    {
		// Tracked before super, while the activity is still current.
		LifecycleTracker.trackBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches on the clicked view's id. Play, pause and stop send the service's actions; prev
	 * and next go through the service when it plays this playlist and otherwise move the local
	 * selection; the shuffle and repeat boxes toggle modes with a toast.
	 */
	@Override
	public void onClick(View v)
    {
		if (v != null)
        {
			final int id = v.getId();

			if (id == R.id.play)
            {
				if (audioService != null)
                {
					// The service gets this playlist before play, so a tap on play switches the
					// service over to this list.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					final Intent intent = new Intent(audioService.getPlayAction(),null,this,audioService.getClass());
					final int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;

					intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
					startService(intent);
                    Analytics.sendEvent("Radio", "Play", "Radio43581");
				}
			}
			else if (id == R.id.pause)
            {
				if (audioService != null)
                {
                    final Intent intent = new Intent(audioService.getPauseAction(),null,this,audioService.getClass());

                    startService(intent);
                }
			}
			else if (id == R.id.stop)
            {
				if (audioService != null)
                {
                    final Intent intent = new Intent(audioService.getStopAction(),null,this,audioService.getClass());

                    startService(intent);
                }
			}
			else if (id == R.id.prev)
            {
				if (isPlayingThisPlaylist())
                {
                    final Intent intent = new Intent(audioService.getPreviousAction(),null,this,audioService.getClass());

                    startService(intent);
                }
                else if (playlist != null)
                {
                    // Moves only the local selection; notifyDataSetChanged redraws the rows so the
                    // new current track shows.
                    playlist.previous();

                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();

                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
			else if (id == R.id.next)
            {
				if (isPlayingThisPlaylist())
                {
                    final Intent intent = new Intent(audioService.getNextAction(),null,this,audioService.getClass());

                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.next(AdvanceMode.MANUAL);

                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();

                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
			else if (id == R.id.indicator_shuffle_box)
            {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so each tap flips
                // between the two.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                else applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
			else if (id == R.id.indicator_repeat_box)
            {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF; with no playlist it starts from
				// OFF, so the first tap picks ONE_TRACK.
				final RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (repeatMode)
                {
                case OFF:
                    applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
    {
		// onCreateContextMenu uses the list row as the item id, so adding positionOffset gives the
		// playlist index; for example, an offset of 0 and row 4 give index 4.
		final int itemId = item.getItemId();

		// An id of -1 marks an item not added by this activity, so the default handling takes it.
		if (itemId == -1)
			return super.onContextItemSelected(item);

		final int pos = positionOffset + itemId;

		// Groups 1 to 4 and 6 match entries added by onCreateContextMenu; groups 11 to 19 cover
		// download, cache and playback actions, and each handled group returns true.
		switch (item.getGroupId())
        {
            case 1:
                if (ringtoneEnabled)
                    setItemAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if (notificationEnabled)
                    setItemAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if (alarmEnabled)
                    setItemAsSound(pos, RingtoneManager.TYPE_ALARM);
                break;

            case 4:
                if (shareEnabled)
                {
                    Intent intent = null;

                    if (playlist != null)
                    {
                        final AudioItem selected = playlist.getItem(pos);

                        if (selected != null)
                        {
                            String shareText = getItemDescription(selected);

                            // Falls back to the theme name when the description came back empty.
                            if (shareText.length() == 0)
                                shareText = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeColor));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if (intent != null)
                        startActivity(intent);
                }
                break;

            case 6:
                if (playlist != null)
                {
                    final AudioItem selected = playlist.getItem(pos);

                    if (selected != null)
                    {
                        selected.getSource().isLiveStream();
                        trackInfoItem = selected;
                        // The chosen item is stored first, because onPrepareDialog reads
                        // trackInfoItem to start the lookup for this dialog.
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case 11:
                if (playlist != null)
                {
                    final AudioItem selected = playlist.getItem(pos);

                    // Downloads only downloadable items that are not live streams. A bound cache
                    // service is called directly; otherwise a DOWNLOAD intent starts the service
                    // with the URI. Group 11 asks for auto-play and group 12 does not.
                    if (selected != null && selected.isDownloadable() && !selected.getSource().isLiveStream())
                    {
                        if (audioCacheService != null)
                            audioCacheService.requestDownload(selected.getUri(), false, true);
                        else
                        {
                            final Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", selected.getUri());
                            intent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", true);
                            startService(intent);
                        }

                        Analytics.sendEvent("Radio", "Play", "Radio43581");
                    }
                }
                break;

            case 12:
                if (playlist != null)
                {
                    final AudioItem selected = playlist.getItem(pos);

                    if (selected != null && selected.isDownloadable() && !selected.getSource().isLiveStream())
                    {
                        if (audioCacheService != null)
                            audioCacheService.requestDownload(selected.getUri(), false, false);
                        else
                        {
                            final Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", selected.getUri());
                            intent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; with no connection the selection is
                // ignored.
                if (playlist != null && audioCacheService != null)
                {
                    final AudioItem selected = playlist.getItem(pos);

                    if (selected != null)
                        audioCacheService.cancelDownload(selected.getUri());
                }
                break;

            // Both groups start playback of the chosen row the same way.
            case 14:
            case 15:
                playTrack(pos);
                Analytics.sendEvent("Radio", "Play", "Radio43581");
                break;

            case 16:
                // Pause and stop apply only when the chosen row is the current track of the
                // playlist the service is playing.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18:
                if (audioService != null && playlist != null)
                {
                    final boolean changed;

                    // For the current track in the service the playback rewinds and the stored
                    // progress resets to 0; for any other item only the cache's stored progress
                    // resets. The list is redrawn only if one of these happened.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.rewind();

                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getItemUri(pos), 0);

                        changed = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getItemUri(pos), 0);
                        changed = true;
                    }
                    else changed = false;

                    if (changed)
                    {
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                if (playlist != null)
                {
                    final AudioItem selected = playlist.getItem(pos);

                    if (selected != null)
                    {
                        // Deletes directly through a bound cache service, otherwise sends a DELETE
                        // intent with the URI.
                        if (audioCacheService != null)
                            audioCacheService.deleteCached(selected.getUri());
                        else
                        {
                            final Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", selected.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		// The layout must be set before any findViewById below.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null)
        {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout instead
			// of taking the stub's.
			stub.setInflatedId(-1);

			final View inflated = stub.inflate();

			// If inflating gives no view, the stub is hidden so the empty area takes no space.
			if (inflated == null)
				stub.setVisibility(View.GONE);
            else
            {
                final TextView title = (TextView)inflated.findViewById(R.id.track_title);

                if (title != null)
                {
                    try
                    {
                        // An IllegalArgumentException from the parser is ignored, so the title
                        // keeps the layout's color.
                        title.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e)
                    {
                    }
                }
            }
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		// Play, pause and stop get this activity as their click listener, which routes them to
		// onClick.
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

        Analytics.initTracking(this);

		// Resolved only while still -1, so an earlier value is kept.
		if (themeColor == -1)
            themeColor = ThemeUtils.getThemeId(this);

		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
        {
			ThemeUtils.configureActionBar(actionBar, false, sHomeAsUpChecker.shouldUseHomeAsUp(this, "list"));
			ThemeUtils.applyTheme(this, actionBar, themeColor);
		}

		final ListView list = getListView();

		// Long-pressing a row then calls onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null)
            BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43581_background_image);

		final View frosting = findViewById(R.id.background_frosting);

		// An ARGB color with alpha 0x7F, about half transparent, laid over the background image.
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);

		// Restores the track-info dialog's data, its scroll offset, the status title and the
		// refresh flags saved by onSaveInstanceState.
		if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_KEY_TRACK_SHOWING);
            trackInfoItem = savedInstanceState.getParcelable(BUNDLE_KEY_GETTING_TRACK_INFO);
            trackInfoTitle = savedInstanceState.getString(BUNDLE_KEY_TRACK_TITLE);
            trackInfoAlbum = savedInstanceState.getString(BUNDLE_KEY_TRACK_ALBUM);
            trackInfoArtist = savedInstanceState.getString(BUNDLE_KEY_TRACK_ARTIST);
            trackInfoYear = savedInstanceState.getString(BUNDLE_KEY_TRACK_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(BUNDLE_KEY_TRACK_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(BUNDLE_KEY_TRACK_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(BUNDLE_KEY_STATUS_TEXT);
            if (statusText != null) setTrackTitle(statusText);
            refreshPending = savedInstanceState.getBoolean(BUNDLE_KEY_PROGRESS_INDICATOR);
            needRefreshAction = savedInstanceState.getBoolean(BUNDLE_KEY_NEEDS_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_KEY_IS_EXPANDABLE);
        }

		needsReload = false;

        // When the manager is neither loading nor expanding, the activity decides here how to get
        // the playlist; otherwise it waits for the manager's broadcasts.
        if (!Radio43581_PlaylistManager.isLoadingOrExpanding(this))
        {
            // If we're not loading, then we need to check whether or not our playlist is expandable.

            playlistExpandable = Playlist.isExpandable(this, R.array.Radio43581_track_types, R.array.Radio43581_track_files);

            if (!playlistExpandable)
            {
                // If it's not expandable, then load it directly using PlaylistBuilder (i.e. we won't use PlaylistManager).

                final PlaylistBuilder builder = new PlaylistBuilder(this);

                // Builds the playlist straight from the four resource arrays with a fixed id, the
                // current shuffle mode and repeat off, then fills the list at once.
                playlist = builder.setId("Radio43581/radio_playlist_303088_315366_43581").setTracks(this, R.array.Radio43581_track_files, R.array.Radio43581_track_titles, R.array.Radio43581_track_descriptions, R.array.Radio43581_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshListAdapter(list);
            } else
            {
                // Expandable playlists keep the refresh item in the options menu.
                needRefreshAction = true;

                // If it's expandable, then use PlaylistManager.  A saved playlist is only
                // accepted if it is not too old; while track info is involved it is reloaded.

                startPlaylistLoad((showingTrackInfo || (trackInfoItem != null)) ? 0 : CACHE_AGE_MILLIS);
            }
        }
        else
        {
            // If we are loading, show the progress indicator while the playlist is expanding.

            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio43581_track_types, R.array.Radio43581_track_files);

            // Shows the spinner only while expanding; a plain load shows no progress.
            if (Radio43581_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

		// Volume keys then adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.trackCreate(this);
		ServiceHelper.init(this);

		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// Rotation is read only when the window manager returns a display.
		if (display != null) rotation = display.getRotation();
	}

	/**
	 * Adds an entry per enabled action with the list row as item id, so onContextItemSelected can
	 * add positionOffset back. The group ids match the cases handled there.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
		super.onCreateContextMenu(menu, v, menuInfo);

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu comes from the list registered in onCreate, so menuInfo is an
		// AdapterContextMenuInfo.
		final int pos = info.position + positionOffset;

        // An invalid index adds nothing, leaving the menu empty.
        if (playlist != null && playlist.isValidIndex(pos))
        {
            final AudioItem item = playlist.getItem(pos);

            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                // The track-info entry is added only when the item exists; a null item gets the
                // generic header and no track-info entry.
                menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else menu.setHeaderTitle(R.string.audio_context_menu_title);

            // You can't set someone's cell ringtone on a wifi-only device.
            if (ringtoneEnabled && hasTelephony())
                menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);

            if (notificationEnabled)
                menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);

            if (alarmEnabled)
                menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);

            if (shareEnabled)
                menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Managed dialogs are created once per id and reused; onPrepareDialog refills them each time
     * they are shown.
     */
    @Override
	protected Dialog onCreateDialog(int id)
    {
		Dialog dialog = null;

		switch (id)
        {
            case DIALOG_ERROR:
                dialog = DialogFactory.createDialog(this);
                break;

            case DIALOG_TRACK_INFO:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				// The view is kept in a field so onPrepareDialog and onSaveInstanceState can reach
				// its child views.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,null);
                builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, new DismissClickListener(this));
				builder.setOnCancelListener(new DismissCancelListener(this));
				dialog = builder.create();
			}
			break;

            case DIALOG_GETTING_TRACK_INFO:
			{
				// Cancelling this indeterminate dialog goes through CancelTaskListener, which gets
				// this activity.
				ProgressDialog progress = new ProgressDialog(this);

				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelTaskListener(this));
				dialog = progress;
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
		final MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets its intent when the menu is built, so the text reflects the
		// state at that moment.
		if (shareActionEnabled)
        {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null)
            {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();

				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		}
        else menu.removeItem(R.id.share);

		ThemeUtils.addCommonMenuItems(inflater, menu);

		// The refresh item is kept only for expandable playlists; a spinner asked for before the
		// menu existed is shown now.
		if (needRefreshAction)
        {
			refreshItem = menu.findItem(R.id.refresh);

			if (refreshPending)
				showRefreshProgress();
		}
        else
        {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		// Common menu items from ThemeUtils are added before returning.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
    {
        LifecycleTracker.trackDestroy(this);
        super.onDestroy();

        final AudioService service = audioService;

        // Cancels any running lookup so it stops working for a destroyed activity.
        if (trackInfoLoader != null)
        {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

		trackInfoItem = null;
		audioService = null;

        // Drops the background drawables so the loaded bitmap is no longer referenced by the view.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
    {
		// Maps the tapped row to a playlist index; a negative result plays nothing.
		final int itemPos = positionOffset + position;

		if (itemPos >= 0)
        {
			playTrack(itemPos);
            Analytics.sendEvent("Radio", "Play", "Radio43581");
		}

        super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean handled = false;

		switch (item.getItemId())
        {
            case R.id.refresh:
                // The scroll position is saved first, so refreshListAdapter can restore it after
                // the expanded list arrives.
                savePlaybackState();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio43581");
                Analytics.sendCustomEvent("Radio", "Refresh", null);
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            // The shuffle entries leave handled false, so the return line still lets ThemeUtils
            // and super see the item.
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat entries act only when a playlist exists; otherwise they fall through to
                // the later handlers.
                if (playlist != null)
                {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.stop:
                handled = true;

                if (audioService != null)
                {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            default:
                break;
		}

		// Unhandled items go to ThemeUtils first, then to super.
		return handled || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
    {
		LifecycleTracker.trackPause(this);
		super.onPause();
		// Saved in every onPause, so the position and current track are stored before the activity
		// can be killed.
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * For the track-info dialog, each section's heading, divider line and text are shown only when
	 * its field is non-empty. For the waiting dialog, a lookup task is started according to the
	 * item's kind.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
    {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO)
        {
			if (showingTrackInfo && trackInfoView != null)
            {
				// Populate the track info dialog's text views.
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (text != null)
                {
					// A missing or empty title shows the track_has_no_title text instead of hiding
					// the section.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						text.setText(trackInfoTitle);
					else text.setText(getString(R.string.track_has_no_title));
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);

				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (text != null)
                    {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
                else
                {
					if (heading != null)
						heading.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (text != null)
						text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (text != null)
                    {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
                else
                {
					if (heading != null)
						heading.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (text != null)
						text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
                    {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else
                {
					if (heading != null)
						heading.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
                    {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
                }
                else
                {
					if (heading != null)
						heading.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (text != null)
                    {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

						// Posting lets the scroll happen after the dialog has laid out its text.
						if (scrollView != null) scrollView.post(new ScrollRunnable(this, scrollView));
					}
				} else
                {
					if (heading != null)
						heading.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (text != null)
						text.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO)
        {
			final AudioItem item = trackInfoItem;

			if (item != null)
            {
				// Live streams get ArtworkTask on the URI; assets get AssetInfoTask on an asset
				// file descriptor; all other items get RemoteInfoTask on the URI. Each task is
				// stored in trackInfoLoader.
				if (item.getSource().isLiveStream())
				{
                    trackInfoItem = item;
					final Radio43581TrackInfoListener listener = new Radio43581TrackInfoListener(this, item);
                    ArtworkTask task = new ArtworkTask(listener);
					trackInfoLoader = task;
					task.execute(new String[]{item.getUri()});
				}
				else
				{
					trackInfoItem = item;
					MetadataInfoListener listener = new MetadataInfoListener(this, item);

					if (item.isAsset())
                    {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoLoader = task;

						try
                        {
							// The playlist folder, if non-empty, is prefixed: folder "audio" and
							// URI "a.mp3" give "audio/a.mp3".
							String filename = item.getUri();
							String path = playlist != null ? playlist.getFolder() : null;
							if (path != null && !"".equals(path))
								filename = path + "/" + filename;

							task.execute(getAssets().openFd(filename));
						} catch (IOException e)
                        {
							// When the asset cannot be opened, the task and item are cleared and
							// an error runnable is posted to run after this callback.
							e.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;

							if (mHandler != null)
								mHandler.post(new ErrorTrackInfoTask(this, item));
						}
					}
                    else
                    {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						trackInfoLoader = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else
            {
				// With no item, a runnable posted to the main handler shows the failure, and an
				// analytics event records it.
				if (mHandler != null)
					mHandler.post(new UnableToastRunnable(this));

                Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
        else if (id == DIALOG_ERROR)
			DialogFactory.prepareDialog(dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
    {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
    {
		super.onRestart();

        // Only expandable playlists resync on restart: an EXPANDED status runs the expansion
        // again, and a SAVED status reloads the saved file within the normal cache age.
        if (playlistExpandable)
        {
            LifecycleTracker.trackRestart();
            final PlaylistStatus status = Radio43581_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                startPlaylistLoad(CACHE_AGE_MILLIS);
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied in onResume rather than here.
		listState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
	}

	@Override
	protected void onResume()
    {
		super.onResume();

		// Applied once and cleared, so later resumes keep the user's current scroll.
		if (listState != null)
        {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.trackResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
    {
		// Marks the start of a configuration-change restart; onPause clears it again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
    {
		super.onSaveInstanceState(outState);

		// The list state is also kept in the field, besides the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(BUNDLE_KEY_LIST_STATE, listState);

		if (trackInfoItem != null)
			outState.putParcelable(BUNDLE_KEY_GETTING_TRACK_INFO, trackInfoItem);

		outState.putBoolean(BUNDLE_KEY_TRACK_SHOWING, showingTrackInfo);

        // The scroll offset is saved only while the track-info dialog is showing.
        if (showingTrackInfo && trackInfoView != null)
        {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(BUNDLE_KEY_TRACK_TITLE, trackInfoTitle);
		outState.putString(BUNDLE_KEY_TRACK_ALBUM, trackInfoAlbum);
		outState.putString(BUNDLE_KEY_TRACK_ARTIST, trackInfoArtist);
		outState.putString(BUNDLE_KEY_TRACK_YEAR, trackInfoYear);
		outState.putString(BUNDLE_KEY_TRACK_SHOUTCAST, trackInfoShoutcast);
		outState.putString(BUNDLE_KEY_TRACK_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(BUNDLE_KEY_PROGRESS_INDICATOR, refreshPending);
        outState.putBoolean(BUNDLE_KEY_NEEDS_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(BUNDLE_KEY_IS_EXPANDABLE, playlistExpandable);
        outState.putString(BUNDLE_KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleTracker.trackStart(this);
		ThemeUtils.updateActionBar(getSupportActionBar(), themeColor);
		playbackType = PodcastPreferences.getPlaybackMode(this);

		// Binds with the START action and player type 3 only when no connection exists or is
		// pending; bindRequested keeps this from repeating before the connection arrives.
		if (!serviceBound && !bindRequested)
        {
			bindRequested = true;
			Intent i = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
			bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Receives the service's state, now-playing text, position, track and error broadcasts.
		if (audioServiceReceiver == null)
        {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");

			filter.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio43581AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver,filter);
		}

		if (setRingtoneReceiver == null)
        {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio43581SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver,filter);
		}

		// Receives the manager's load, not-loaded, save, expand and error broadcasts for this
		// playlist.
		if (playlistManagerReceiver == null)
        {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio43581PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

		// Brings the buttons and time up to date right away if a connection already exists.
		updateNowPlayingUi();
		Analytics.trackActivityStart(this, "Radio");
	}

	@Override
	protected void onStop()
	{
		super.onStop();

        // Saves an expandable playlist on stop unless the manager is already saving or expanding
        // it.
        if (playlistExpandable && !Radio43581_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

		if (cacheSyncTask != null)
        {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound || bindRequested)
        {
			// Unbinds whenever a bind was requested, even if it never connected, then clears both
			// flags so the next onStart binds again.
			unbindService(serviceConnection);
			serviceBound = false;
            bindRequested = false;
		}

		if (audioServiceReceiver != null)
        {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
        {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

		// The views are found again on next use; a null title view also lets updateNowPlayingUi
		// rewrite the title.
		trackTitleView = null;
		seekBar = null;
		// Hides the spinner and drops any pending request so it does not reappear from a stale
		// flag.
		hideRefreshProgress();
		LifecycleTracker.trackStop(this);
		Analytics.trackActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint()
    {
        final AudioService audioService = this.audioService;
	}
}
