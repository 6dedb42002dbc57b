/*
 * Shows an audio playlist in a list screen with play, pause and stop controls, and drives playback
 * through a bound AudioService by sending it action intents and reading its state directly. The
 * list either comes from resource arrays built in place or, when expandable, is loaded, expanded
 * and saved by Radio43590_PlaylistManager, which hands the list back through its static
 * current-playlist slot and reports results as broadcasts. The activity, its PlaylistAdapter and
 * the service can all end up holding the same Playlist object, so mode and index changes on one
 * are seen by the others. Service binding and the three broadcast receivers are set up in onStart
 * and torn down in onStop, and UI updates arrive mostly through AudioServiceReceiver. Track info
 * runs as a chain: a context-menu pick shows a progress dialog, onPrepareDialog starts a lookup
 * task, and its callback fills the trackInfo fields and shows the info dialog that onPrepareDialog
 * then populates.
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

public class Radio43590 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Used as the id of every playlist built here, both inline in onCreate and empty in
	 * expandPlaylist, so a rebuilt list carries the same id as the one it replaces.
	 */
	private static final String PLAYLIST_NAME = "Radio43590/radio_playlist_303088_315366_43590";
	/**
	 * One file name is sent with load, save and expand requests, so all three operate on the same
	 * stored list.
	 */
	private static final String SAVE_FILE_NAME = "Radio43590_playlist.json";

	/**
	 * Ids for showDialog, onCreateDialog and onPrepareDialog; DIALOG_PROGRESS is shown while track
	 * info is fetched and DIALOG_TRACK_INFO shows the result.
	 */
	private static final int DIALOG_DEFAULT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button should act as
	 * up.
	 */
	private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();
	private static boolean initialized = true;
	
	private ImageView backgroundImage;
	private TextView trackTitleView;
	/**
	 * Looked up lazily by setTimeText; stopProgressTimer and the ticker runnables read the field
	 * directly, so it stays null until the first setTimeText call.
	 */
	TextView timeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * The list shown by the adapter; null until built or loaded, and replaced by manager
	 * broadcasts or by the service's own instance when the service already holds the same
	 * playlist.
	 */
	Playlist playlist;
	/**
	 * Only ever cleared, when the cache service disconnects.
	 */
	PlaylistLoader shareTask;
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once.
	 */
	int themeId = -1;

	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * One Toast is created on first use and reused by showMessage, so a new message replaces the
	 * text of the one already on screen.
	 */
	private Toast statusToast = null;

	/**
	 * These flags gate both the entries added in onCreateContextMenu and the actions run in
	 * onContextItemSelected; each action checks its flag again.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Decides whether the action bar keeps its share item with a ShareActionProvider or drops it.
	 */
	private boolean shareEnabled = false;
	/**
	 * Blink phase for TimerCallback: each tick shows the time when true, hides it when false, then
	 * flips it.
	 */
	boolean resumeRequested = false;
	
	/**
	 * Posts the track-info error and retry runnables so they run after the current onPrepareDialog
	 * call has returned.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;

    /**
     * Used for every bindService and unbindService call on the audio service; its callback sets
     * audioService and serviceConnected.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnection2(this);

    /**
     * Its callback sets cacheService and bound and selects this screen's cache file.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

    private AudioServiceReceiver audioReceiver;

	private SetRingtoneReceiver ringtoneReceiver;
	
	private View trackInfoView;
	
	/**
	 * List view state saved in onSaveInstanceState, taken back in onRestoreInstanceState and
	 * applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Refresh action of the options menu; null before the menu is created or when the refresh
	 * action is removed, in which case showRefreshSpinner defers through progressWhenReady.
	 */
	private MenuItem refreshItem;
	private AsyncTask loadTask;

	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Added to adapter positions to turn them into playlist indices in onListItemClick and both
	 * context menu methods.
	 */
	private int listOffset;

	/**
	 * Blinks the time text while playback is paused; started on the Paused state, stopped on
	 * Preparing, Playing and Stopped.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new TimerCallback(this));

	/**
	 * Shows the service position and reposts itself every 1000 ms while the service reports
	 * playing.
	 */
	Runnable progressTicker = new ProgressTicker2(this);
	
	/**
	 * True from a bindService call until onStop unbinds; it stops onStart from binding a second
	 * time and makes onStop unbind even when the connection never completed.
	 */
	private boolean bindRequested = false;
	/**
	 * Whether the list is loaded and expanded by the playlist manager instead of being built in
	 * place; it decides between the two paths in onCreate, saving in onStop and reloading in
	 * onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Last text put into the track title, kept even when the view is missing so it survives in the
	 * saved state and can be compared with the no_track text.
	 */
	String statusText;
	/**
	 * True while the track info dialog is open; onCreate uses it to force a fresh load and
	 * onSaveInstanceState to keep the dialog's scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched; set by the context menu, read by onPrepareDialog and
	 * cleared by every callback that ends the lookup.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running lookup task, kept so the progress dialog's cancel and onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	private boolean retainingInstance;
	
	/**
	 * Set when a spinner is requested before the menu exists; onCreateOptionsMenu shows it once
	 * the refresh item is found.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps the refresh action; true only for expandable lists.
	 */
	private boolean needRefreshAction;
	/**
	 * When set, track 0 starts once both list and service are ready; updateListAdapter and the
	 * service connection each clear it after acting.
	 */
	boolean pendingListUpdate;

	/**
	 * The trackInfo strings hold the text for the info dialog; they are saved across recreation,
	 * and a null or empty value hides that section of the dialog.
	 */
	String trackInfoAlbum;

	String trackInfoDescription;

	String trackInfoYear;

	String trackInfoTitle;

	String trackInfoArtist;
	String trackInfoShoutcast;
	
	/**
	 * Vertical scroll of the info dialog, saved while the dialog shows and restored after layout
	 * by ScrollToEndTask.
	 */
	int trackInfoScrollY;

	/**
	 * Looked up lazily and set to null in onStop, so the next use looks it up again in the current
	 * layout.
	 */
	SeekBar seekBar;

	/**
	 * True between onServiceConnected and either onServiceDisconnected or onStop.
	 */
	boolean serviceConnected = false;

    /**
     * Null until the service connects and again after onDestroy; nearly every method checks it
     * before use.
     */
    AudioService audioService;
	/**
	 * Set and cleared by CacheServiceConnection6; download actions fall back to starting
	 * AudioCacheService with an intent while it is null.
	 */
	AudioCacheService cacheService;

	boolean bound;
	
	/**
	 * Builds the listening_to text for a track: title, then artist, album and year in parentheses,
	 * then the uri when the item shows it. Example: title "Song", artist "A", no album, year
	 * "1999" gives "Song (A, 1999)". Without a title only the uri is used; with neither the
	 * argument is empty. The result always goes through the listening_to format, even for a null
	 * track.
	 */
	private String describeTrack(final AudioItem track) {
		String msg = "";
		if (track != null) {
			// The title is assigned to msg inside the test; when it is null or empty the else-if
			// below overwrites msg with the uri.
			if ((msg = track.getTitle()) != null && msg.length() > 0) {
				final String artist = track.getArtist();
				final String album = track.getAlbum();
				final String year = track.getYear();
				final boolean haveArtist = artist != null && artist.length() > 0;
				final boolean haveAlbum = album != null && album.length() > 0;
				final boolean haveYear = year != null && year.length() > 0;
				// Parentheses appear only when at least one of the three parts is present, and the
				// present ones are joined by ", " in the order artist, album, year.
				if (haveArtist || haveAlbum || haveYear) {
					msg += " (";
					if (haveArtist) {
						msg += artist;
						if (haveAlbum) {
							msg += ", " + album;
						}
						if (haveYear) {
							msg += ", " + year;
						}
					} else if (haveAlbum) {
						msg += album;
						if (haveYear) {
							msg += ", " + year;
						}
					} else if (haveYear) {
						msg += year;
					}
					msg += ")";
				}
				if (track.showsUri()) {
					if (msg.length() > 0) {
						msg += " ";
					}
					msg += track.getUri();
				}
			} else if ((msg = track.getUri()) != null && msg.length() > 0) {
				msg = track.getUri();
			} else {
				msg = "";
			}
		}

		return getString(R.string.listening_to, msg);
	}
	
	/**
	 * The first call creates the adapter; later calls give the current playlist to the existing
	 * adapter, so the list view keeps one adapter across reloads.
	 */
	private void updateListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43590));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position saved by saveListPosition; with nothing saved both
			// values default to 0, the top of the list.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Playback of track 0 starts only when the service is idle; the flag is cleared either
			// way, so one request triggers this at most once.
			if (pendingListUpdate && playlist != null && audioService != null) {
				final boolean isCurrentTrackList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isIdle() && !isCurrentTrackList)) {
					// Start playing this list
					playTrack(0);
				}
				
				pendingListUpdate = false;
			}
		}
	}

	// Hands the refreshed playlist to the audio service, keeping its current track where possible
	private void syncServicePlaylist(Playlist newList) {
		// When the service's list is not identical to the activity's list but is the same
		// playlist, the service's current track is found in the new list and made current there; a
		// different playlist makes the method return with the service untouched. If the old index
		// still holds the service's current item it is reused as is; otherwise the item is
		// searched by equality, then by uri. Example: service on index 3 with item X, old index no
		// longer matching, X at 5 in the new list, so index 5 becomes current.
		if (audioService != null && newList != null) {
			Playlist oldList = audioService.getPlaylist();
			if (oldList != null) {
				Playlist.checkState();
				if (!oldList.isIdenticalTo(playlist)) {
					if (!oldList.isSamePlaylist(newList)) {
						return;
					}
					int index = oldList.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(oldList.getItem(index), audioService.getCurrentItem())) {
						AudioItem oldItem = audioService.getCurrentItem();
						if (oldItem != null) {
							index = newList.indexOf(oldItem);
							if (index == -1) {
								index = newList.indexOfUri(oldItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					
					// An index of -1, or one past the end of the new list, leaves the new list's
					// current index as it was.
					if (newList.isValidIndex(index)) {
						newList.setCurrentIndex(index);
					}
				}
				// The service's play state is copied so the new list shows the same playing or
				// paused mark as the old one.
				newList.setPlayerState(audioService.getState());
			}

			// Also reached when the service had no list at all; the new list is then handed over
			// without any index matching.
			audioService.setPlaylist(newList);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * False while the cache service is unbound or the uri is null or empty; otherwise true only if
	 * a file exists at the path the cache service maps the uri to.
	 */
	boolean isTrackCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Sets the mode on both the activity's list and the service's list, then stores the enum name
	 * under PLAYLIST_MODE in a named preferences file with a blocking commit. Menu calls pass a
	 * null message, so no toast appears for them.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist trackList = (audioService != null ? audioService.getPlaylist() : null);
		if (trackList != null) {
			trackList.setPlaylistMode(mode);
		}

		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
	            editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showMessage(msg);
		}
	}

	/**
	 * The service gets the mode first, then the activity's list, and the enum name goes under
	 * REPEAT_MODE in the same named preferences file as the playlist mode.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
	            editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showMessage(msg);
		}
	}

	private void showMessage(String msg) {
		if (msg != null && msg.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Pause is shown and play hidden only when active is true and the service is playing this
	 * activity's list; for example active true while the service holds another playlist still
	 * shows play.
	 */
	private void updatePlayControls(boolean active) {
		final boolean state = active && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (state) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (state) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The id is used both as playlist index and as adapter position, so the two must line up, and
	 * an adapter must already be set. Nothing is sent when the service is not bound; only the
	 * list's current index changes.
	 */
	private void playTrack(int id) {
		if (playlist != null) {
			playlist.setCurrentIndex(id);
		}

		final AudioItem item = (AudioItem)getListAdapter().getItem(id);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				// The service is started before any bind so it keeps running after this screen
				// unbinds in onStop.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", id);
				startService(intent);

				// Clearing the cached title view makes refreshPlaybackUi read the now-playing text
				// again, since it only sets the title when this view is null.
				trackTitleView = null;
				// When not yet connected the same intent binds, and onServiceConnected refreshes
				// the UI once the service arrives.
				if (!serviceConnected) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}
	
	private void setTimeText(String sTime) {
		if (timeView == null) {
			timeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeView != null) {
			timeView.setText(sTime);
		}
	}

	private void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * The timer stops only once timeView has been looked up, and leaves the time visible.
	 * setTimeText and refreshPlaybackUi do that lookup.
	 */
	private void stopProgressTimer() {
		if (progressTimer != null && timeView != null) {
			progressTimer.stop();
			// Making the time visible ends a blink phase that may have left it hidden.
			timeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the seek bar back to 0 and the time to "0:00", looking the seek bar up first when
	 * needed.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Loaded lists and the service on connect always get this repeat mode, OFF.
	 */
	private RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}
	
	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException, and setAsSound passes only these three.
	 */
	private String getSoundTypeName(final int soundType) {
		String name;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return name;
	}

	/**
	 * The checks run in order: external storage mounted, a list present, a valid index, not a live
	 * stream, and for ringtones isPhoneIdle true. Only after all pass is SetRingtoneService
	 * started with the item, the list's folder and the type; its outcome comes back as a broadcast
	 * to SetRingtoneReceiver.
	 */
	private void setAsSound(int id, int soundType) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Playlist list = playlist;
			if (list != null) {
				final AudioItem item = list.isValidIndex(id) ? list.getItem(id) : null;
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						CharSequence msg = getString(R.string.unable_to_set_live_stream,
								getSoundTypeName(soundType));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!isPhoneIdle() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", list.getFolder());
						intent.putExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			CharSequence msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * statusText is updated even when the view cannot be found, so saved state and later
	 * comparisons still see the new text.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved list, passing the allowed age through; the
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.action.LOAD", null, this, Radio43590_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", SAVE_FILE_NAME);
		intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}

	/**
	 * The list travels to the manager through its static setCurrentPlaylist, not in the intent, so
	 * it is set before startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.action.SAVE", null, this, Radio43590_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", SAVE_FILE_NAME);
		Radio43590_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Takes the mode from the activity's list first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}
	
	/**
	 * Builds an empty list with this screen's id and current shuffle mode, parks it as the
	 * manager's current list and sends the resource array ids the manager fills it from, asking it
	 * to save afterwards. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * broadcast. If the builder returns null the old list is rebound to the adapter and a toast is
	 * shown.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43590_PlaylistManager.class);
		Playlist newList = new PlaylistBuilder(this)
			.setId(PLAYLIST_NAME)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (newList != null) {
			Radio43590_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43590_track_files);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43590_track_titles);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43590_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43590_track_types);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", SAVE_FILE_NAME);
			intent.putExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		} else {
			int id = R.string.unable_to_expand_playlist;
			Toast.makeText(this, id, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Stores the first visible position and the pixel offset of its top, so setSelectionFromTop
	 * can restore the exact scroll; with no child on screen the offset is 0. The activity's own
	 * preferences are used, not the named file holding the modes.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor state = prefs.edit();
			if (state != null) {
				state.putInt("listIndex", index);
				state.putInt("listTop", top);
				if (playlist != null) {
					state.putString("playerState", playlist.getPlayerState().name());
					state.putInt("currentTrack", playlist.getCurrentIndex());
				}
				state.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a list exists and the service holds the same playlist;
	 * it says nothing about whether audio is actually playing.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Returns true when there is no telephony manager or the device reports any phone type other
	 * than NONE.
	 */
	private boolean isPhoneIdle() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * While the service is active the text is built from its now-playing text, skipped when it
	 * equals the no_track placeholder, plus the current item's uri when it shows it. Otherwise the
	 * list's current item is described. The theme name is the last fallback, used when nothing
	 * else produced text, for example with no current index.
	 */
	private Intent createShareIntent() {
		String msg = "";
		
		if (audioService != null && audioService.isActive()) {
			final String np = audioService.getNowPlayingText();
			if (np != null && np.length() > 0 && !np.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, np);
			}
			
			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += item.getUri();
			}
		} else {
			final Playlist list = playlist;
			if (list != null && list.getCurrentIndex() != -1) {
				msg = describeTrack(list.getCurrentItem());
			}
		}
		
		if (msg.length() == 0) {
			final String name = ThemeUtils.getThemeName(this, themeId);
			msg = getString(R.string.listening_to, name);
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
		return sendIntent;
	}
	
	/**
	 * Puts an indeterminate progress layout into the refresh action; before the menu exists it
	 * only remembers the request for onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * The pending flag is cleared even with no menu, so a later menu rebuild does not show a stale
	 * spinner.
	 */
	final void hideRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		
		progressWhenReady = false;
	}

	/**
	 * Does nothing unless the service is playing this activity's list. The title is filled only
	 * when the cached title view is null, the seek bar range becomes the track duration, a
	 * position of -1 shows "0:00", and while playing the ticker is posted to run in 1000 ms and
	 * keep itself going.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					String title = audioService.getNowPlayingText();
					setTrackTitle(title);
				}
				
				if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
				if (seekBar != null) seekBar.setMax(audioService.getDuration());
				int pos = audioService.getPosition();
				if (pos != -1) {
					setTimeText(TimeFormatter.format(pos));
				} else {
					setTimeText("0:00");
				}
				
				if (audioService.isPlaying()) {
					if (timeView != null) {
						timeView.postDelayed(progressTicker, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
	    	
			updatePlayControls(audioService.isPlaying());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The back press is recorded before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.trackBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands this list to the service first, so it becomes the service's list, then plays the
	 * current index, or 0 without a list, with the same player type 3 sent in onStart. Previous
	 * and next go to the service only while it plays this list; otherwise they step the local list
	 * and redraw so the marked current track moves.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app303088.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.sendEvent("Radio", "Play", "Radio43590");
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.prev:
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			// The shuffle and repeat boxes read playlist without a null check, so they expect a
			// list to exist.
			case R.id.indicator_shuffle_box: {
				if (playlist.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
				break;
			}
			case R.id.indicator_repeat_box:
				
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
				// each step.
				switch (playlist.getRepeatMode()) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * Menu item ids hold the adapter position, so listOffset is added to get the playlist index.
	 * Groups 1 to 4 match the entries added in onCreateContextMenu and recheck their allow flags,
	 * group 6 opens track info, and groups 11 to 19 act on downloads, playback and cached
	 * progress. Any other group, or an item id of -1, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean done = true;
		final int menuButtonClicked = item.getItemId();
		if (menuButtonClicked != -1) {
			int id = menuButtonClicked + listOffset;

			switch (item.getGroupId()) {
			case 1:	// Ringtone
				if (ringtoneAllowed) {
					setAsSound(id, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:	// Notification Sound
				if (notificationAllowed) {
					setAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:	// Alarm Sound
				if (alarmAllowed) {
					setAsSound(id, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: {	// Share
				Intent sendIntent = null;
				if (shareAllowed) {
					final Playlist list = playlist;
					if (list != null) {
						final AudioItem track = list.getItem(id);
						if (track != null) {
							String msg = describeTrack(track);
							
							if (msg.length() == 0) {
								final String name = ThemeUtils.getThemeName(this, themeId);
								msg = getString(R.string.listening_to, name);
							}
							
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
				}
			// Preview and download differ only in the autoplay flag; without a bound cache service
			// the same request is sent as a DOWNLOAD intent to AudioCacheService.
			case 11:
				//~ Preview Track
				if (playlist != null) {
					final AudioItem track = playlist.getItem(id);
					if (track != null && track.isDownloadable() && !track.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.requestDownload(track.getUri(), false, true);
						} else {
							final Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.sendEvent("Radio", "Play", "Radio43590");
					}
				}
				break;

			case 12:
				//~ Download Track
				if (playlist != null) {
					final AudioItem track = playlist.getItem(id);
					if (track != null && track.isDownloadable() && !track.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.requestDownload(track.getUri(), false, false);
						} else {
							final Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				//~ Cancel Download Track
				if (playlist != null && cacheService != null) {
					final AudioItem track = playlist.getItem(id);
					if (track != null) {
						cacheService.cancelDownload(track.getUri());
					}
				}
				break;

			case 14:
				//~ Play Track
				playTrack(id);
				Analytics.sendEvent("Radio", "Play", "Radio43590");
				break;

			case 15:
				//~ Play Track Now
				playTrack(id);
				Analytics.sendEvent("Radio", "Play", "Radio43590");
				break;

			// Pause and stop act only when the chosen row is the current track of the list the
			// service is playing.
			case 16:
				//~ Pause Track
				if (audioService != null && playlist != null) {
					final boolean isCurrentTrackList = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isCurrentTrackList && playlist.isCurrentIndex(id)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 17:
				//~ Stop Track
				if (audioService != null && playlist != null) {
					final boolean isCurrentTrackList = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isCurrentTrackList && playlist.isCurrentIndex(id)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			// For the current track of the service's list the service is rewound and the cached
			// progress set to 0; for any other row only the cached progress is reset, and only
			// with a bound cache service. The adapter redraws whenever something was reset.
			case 18:
				//~ Reset Track
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					final boolean isCurrentTrackList = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isCurrentTrackList && playlist.isCurrentIndex(id)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.rewind();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(id), 0);
						}
						refresh = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(id), 0);
						refresh = true;
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				//~ Delete Track
				if (playlist != null) {
					final AudioItem track = playlist.getItem(id);
					if (track != null) {
						if (cacheService != null) {
							cacheService.deleteCached(track.getUri());
						} else {
							final Intent intent = new Intent("com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Only the item is stored and the progress dialog shown; onPrepareDialog starts the
			// actual lookup.
			case 6: // Track Info
				if (playlist != null) {
					final AudioItem track = playlist.getItem(id);
					if (track != null) {
						track.getSource().isLiveStream();
						pendingTrackItem = track;
						showDialog(DIALOG_PROGRESS);
					}
				}
				break;
			default:
				done = false;
				break;
			}

		} else {
			done = false;
		}

		return done ? true : super.onContextItemSelected(item);
	}

	/**
	 * Inflates the radio controls into the stub, wires the buttons, applies the theme, restores
	 * saved track-info state and then either builds the list in place or asks the playlist manager
	 * for it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			final View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				
				// An invalid color string makes ColorParser throw IllegalArgumentException, which
				// is caught so the title keeps its layout color.
				final TextView title = (TextView)inflatedView.findViewById(R.id.track_title);
				if (title != null) {
					try {
						String color = "#bebebe";
						title.setTextColor(ColorParser.parseColor(color));
					} catch (IllegalArgumentException e) {
						// Invalid or unspecified color value
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.initTracking(this);

		if (themeId == -1) {
			themeId = ThemeUtils.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeUtils.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ThemeUtils.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio43590_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// trackInfoPending is true when a lookup was running or the info dialog was open when
		// state was saved.
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = (pendingTrackItem != null || showingTrackInfo);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When the manager is not already loading or expanding, an expandable list is requested
		// from it and any other list is built at once from the resource arrays. When it is busy,
		// for example after recreation, playlist stays null until its broadcast arrives, and only
		// the spinner is shown if it is expanding.
		pendingListUpdate = false;
		if (!Radio43590_PlaylistManager.isLoadingOrExpanding(this)) {
			String name = PLAYLIST_NAME;
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio43590_track_types, R.array.Radio43590_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; it becomes 0 when the track info
				// dialog was open or pending.
				long maxAgeMilliSecs = 24 * 60 * 60 * 1000;
				if (showingTrackInfo || trackInfoPending) {
					maxAgeMilliSecs = 0;
				}
				loadPlaylist(maxAgeMilliSecs);
			} else {
				playlist = new PlaylistBuilder(this)
					.setId(name)
					.setTracks(this,
							R.array.Radio43590_track_files,
							R.array.Radio43590_track_titles,
							R.array.Radio43590_track_descriptions,
							R.array.Radio43590_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				updateListAdapter(list);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio43590_track_types, R.array.Radio43590_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Radio43590_PlaylistManager.isExpanding(this)) {
				// Show the circular progress...
				showRefreshSpinner();
			}
		}
		
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.trackCreate(this);
		ServiceHelper.init(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	/**
	 * Each entry's item id is the adapter position, not the playlist index; onContextItemSelected
	 * adds listOffset again. Nothing is added for an invalid index, and the ringtone entry also
	 * needs isPhoneIdle at the time the menu is built.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int trackIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
    	    	menu.setHeaderTitle(item.getTitle());
		        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	        if (ringtoneAllowed && isPhoneIdle()) {
	        	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationAllowed) {
	        	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmAllowed) {
	        	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareAllowed) {
	        	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
		}
	}

	/**
	 * Runs once per id until removeDialog is called; the info view is kept in trackInfoView so
	 * onPrepareDialog can fill it. The progress dialog is removed by every callback that ends a
	 * lookup, so it is created afresh for each lookup.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		switch (id) {
	    case DIALOG_DEFAULT:
    		dlg = DialogFactory.createDialog(this);
	    	break;

	    case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	    	dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
				.setOnCancelListener(new TrackInfoCancelListener3(this))
                .create();
	    	break;

	    case DIALOG_PROGRESS: {
	    	ProgressDialog pd = new ProgressDialog(this);
	    	dlg = pd;
	        pd.setMessage(getString(R.string.getting_track_info));
	        pd.setIndeterminate(true);
	        pd.setOnCancelListener(new ProgressCancelListener(this));
	    	break;
	    }

	    default:
	        dlg = super.onCreateDialog(id);
	        break;
	    }

		return dlg;
	}

	/**
	 * The share item is removed unless shareEnabled is set. refreshItem is reset on every rebuild
	 * and found again only when the refresh action is kept, and a spinner requested earlier is
	 * applied here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
		        ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
		        provider.setShareHistoryFileName("share_history.xml");
		        provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeUtils.addCommonMenuItems(inflater, menu);
		
		refreshItem = null;
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshSpinner();
			}
		} else {
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running lookup and drops the service reference; unbinding already happened in
	 * onStop. The background drawables are released so the scaled bitmap can be freed.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.trackDestroy(this);
		super.onDestroy();

		final AudioService player = audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackItem = null;
		
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indices are skipped; any other row starts playing.
	 */
	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
			Analytics.sendEvent("Radio", "Play", "Radio43590");
		}
		super.onListItemClick(list, v, position, id);
	}
	
	/**
	 * Refresh saves the scroll position first so updateListAdapter can restore it once the
	 * expanded list arrives. The repeat items count as handled only when a list exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.share:
			Intent sendIntent = createShareIntent();
			startActivity(sendIntent);
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			Analytics.sendEvent("Radio", "Refresh", "Radio43590");
			Analytics.sendCustomEvent("Radio", "Refresh", null);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.goto_current_track:
			handled = true;
			if (playlist != null) {
				AudioService player = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		}
		
		return handled || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * The list position is saved on every pause so it is in place for the next updateListAdapter
	 * call.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.trackPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}
	
	/**
	 * The info dialog gets one section per field, and a null or empty field hides its heading,
	 * divider line and text. The progress dialog starts the lookup: a live stream uses
	 * ArtworkTask, an asset has its descriptor opened and read by AssetInfoTask, and anything else
	 * uses RemoteInfoTask. Error and retry runnables are posted so they run after this prepare
	 * call and its show have finished.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}

					View header = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					header = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					header = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					header = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					header = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);

							// The scroll restore is posted so it runs after the dialog has laid
							// out its text.
							ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								Runnable scrollTask = new ScrollToEndTask(this, scroller);
								scroller.post(scrollTask);
							}
						}
					} else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_PROGRESS) {
			final AudioItem item = pendingTrackItem;
			if (item != null) {
				final boolean live = item.getSource().isLiveStream();
				pendingTrackItem = item;
				if (live) {
					final TrackInfoCallback6 callback = new TrackInfoCallback6(this, item);
					final ArtworkTask task = new ArtworkTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					final TrackInfoDisplay callback = new TrackInfoDisplay(this, item);
					if (item.isAsset()) {
						final AssetInfoTask task2 = new AssetInfoTask(callback);
						trackInfoTask = task2;
						try {
							String path = item.getUri();
							// A non-empty list folder is put in front of the asset name; for
							// example folder "music" and uri "a.mp3" open "music/a.mp3".
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								path = assetFolder + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							task2.execute(afd);
						} catch (IOException iod) {
							iod.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new NoTrackInfoError(this, item));
							}
						}
					} else {
						final RemoteInfoTask task1 = new RemoteInfoTask(callback);
						trackInfoTask = task1;
						task1.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoRetry(this));
				}
				Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_DEFAULT) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable lists are checked again: EXPANDED status triggers a new expansion, SAVED a
	 * reload allowing one day of age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.trackRestart();
			final PlaylistStatus status = Radio43590_PlaylistManager.getLoadStatus(Radio43590.this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				final long maxAgeMilliSecs = 24 * 60 * 60 * 1000;
				loadPlaylist(maxAgeMilliSecs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The list state restored here is applied once and then dropped, so a later resume does not
	 * jump back to it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.trackResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The scroll offset is read only while the info dialog is showing; otherwise it is not written
	 * and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds with a START intent only when neither connected nor a bind pending. Each receiver is
	 * registered only when its field is null, so a second onStart without onStop does not register
	 * it twice. refreshPlaybackUi does nothing until the service is connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.trackStart(this);
		ThemeUtils.updateActionBar(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlaybackMode(this);
		
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev315366.app303088.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioReceiver == null) {
			IntentFilter ifs = new IntentFilter("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED");
			ifs.addAction("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED");
			ifs.addAction("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED");
			ifs.addAction("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED");
			ifs.addAction("com.mivorio.dev315366.app303088.broadcast.ERROR");
			ifs.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, ifs);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ifs = new IntentFilter("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET");
			ifs.addAction("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR");
			ifs.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ifs);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter ifs = new IntentFilter("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.PLAYLIST_LOADED");
			ifs.addAction("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			ifs.addAction("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.PLAYLIST_SAVED");
			ifs.addAction("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			ifs.addAction("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.ERROR");
			ifs.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);

			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, ifs);
			}
		}

		refreshPlaybackUi();
		Analytics.trackActivityStart(this, "Radio");
	}
	
	/**
	 * An expandable list is saved unless the manager is already saving or expanding. The service
	 * is unbound whenever it was bound or a bind was pending, receivers are unregistered and their
	 * fields cleared so onStart registers them again, and cached views are dropped so they are
	 * looked up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio43590_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (serviceConnected || bindRequested) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		
		LifecycleTracker.trackStop(this);
		Analytics.trackActivityStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		final AudioService player = audioService;
	}
	
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * Handles the playlist manager's broadcasts: a loaded or expanded list replaces the
		 * activity's list and is pushed to the service and the adapter.
		 */
		final Radio43590 radio;
		
		public PlaylistManagerReceiver(Radio43590 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before radio.playlist is replaced, so the service's list is compared
				// with the old list; a service with no list counts as current.
				boolean isCurrentTrackList = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
				// The default repeat mode and the shuffle mode shown until now are applied to the
				// new list.
				RepeatMode repeatMode = radio.getDefaultRepeatMode();
				// Read before the replacement because getPlaylistMode reads radio.playlist; read
				// afterwards it would return the new list's own mode instead of the one shown
				// until now.
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist newList = Radio43590_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					radio.playlist = newList;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);

					radio.updateListAdapter(radio.getListView());
					// The loaded list is saved again at once through the manager.
					radio.savePlaylist();

					if (isCurrentTrackList) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}

					radio.refreshPlaybackUi();

					// A service already paused on this list gets the blinking time straight away,
					// since no Paused broadcast will arrive for it.
					if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
						radio.startProgressTimer();
					}
				}
			} else if ("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved list could be loaded, so the list is built again by expansion.
				radio.expandPlaylist();
			} else if ("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isCurrentTrackList = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
				RepeatMode repeatMode = radio.getDefaultRepeatMode();
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist newList = Radio43590_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					radio.playlist = newList;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);

					// No save is requested here, because the expansion was sent with
					// SAVE_AFTER_EXPANDING.
					radio.updateListAdapter(radio.getListView());

					if (isCurrentTrackList) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
				}
				
				// The spinner is hidden even when the manager has no list to hand over.
				radio.hideRefreshSpinner();
			} else if ("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing done; not used here
			} else if ("com.mivorio.dev315366.app303088.Radio43590.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra holds an enum name; valueOf throws IllegalArgumentException for
				// an unknown name. Only ERROR_EXPANDING changes anything, by hiding the spinner.
				String status = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");
				if (status != null) {
					final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						radio.hideRefreshSpinner();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		/**
		 * Reads the two SetRingtoneService actions from its broadcasts without changing the
		 * screen.
		 */
		final Radio43590 radio;
		
		public SetRingtoneReceiver(Radio43590 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isSetRingtoneMsg = "com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals(action);
			if (!isSetRingtoneMsg) {
				boolean isErrorMsg = "com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio43590 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache service broadcasts are not acted on here
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Updates controls, seek bar, time and title from the audio service's broadcasts, ignoring
		 * all of them unless the service is playing this activity's list.
		 */
		final Radio43590 radio;
		
		public AudioServiceReceiver(Radio43590 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final boolean playingList = radio.isPlayingPlaylist();
			if (playingList) {
		    	if ("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(action)) {
					final String stateName = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");
					intent.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);
					// The state extra must name a PlayerState constant; valueOf throws
					// NullPointerException for a missing extra and IllegalArgumentException for an
					// unknown name.
					final PlayerState playerState = PlayerState.valueOf(stateName);
					switch (playerState) {
					// Preparing shows the now-playing text, switches to the pause button, stops
					// the blink and resets seek bar and time.
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						
						radio.updatePlayControls(true);
						radio.stopProgressTimer();
						
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					// Stopped resets seek bar and time, shows play and stops the blink, and clears
					// the title unless it already shows the no_track text.
					case Stopped:
						radio.resetSeekBar();
						radio.updatePlayControls(false);
						radio.stopProgressTimer();
		    	    	
		    	    	if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
		    	    		radio.setTrackTitle("");
		    	    	}
						break;
					// Playing refreshes the playback UI, which also starts the one-second ticker,
					// and stops the blink.
					case Playing:
						radio.refreshPlaybackUi();
						radio.updatePlayControls(true);
						radio.stopProgressTimer();
						break;
					// Paused shows the play button and starts the blink; the adapter below redraws
					// after every state change.
					case Paused:
						radio.updatePlayControls(false);
						radio.startProgressTimer();
						break;
					default:
						break;
					}
	
					BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
		    	} else if ("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(action)) {
					if (radio.seekBar != null) {
						// The position extra defaults to 0 when missing, which also sets the seek
						// bar to its start.
						int progress = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(progress);
						radio.setTimeText(TimeFormatter.format(progress));
					} else {
						int progress = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(progress));
					}
		    	} else if ("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// A null or empty text becomes the no_track text; a real text is blanked while
					// the service is stopped and the title shows something other than no_track.
					String text = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");
					if (text != null && text.length() != 0) {
						if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							text = "";
						}
					} else {
						text = radio.getString(R.string.no_track);
					}

					radio.setTrackTitle(text);
		    	} else if (!"com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(action)
		    			&& "com.mivorio.dev315366.app303088.broadcast.ERROR".equals(action)) {
		    		// An error message, when present, replaces the title.
		    		final String message = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
		    		if (message != null) {
		    			radio.setTrackTitle(message);
		    		}
		    	}
			}
	    }
	}

	// Connection to the audio service. Keeps the activity's list and the service's list in step
	// once the service is bound.
	static final class PlayerServiceConnection2 implements ServiceConnection {
		/**
		 * Shared by both callbacks; every field change goes directly into the activity.
		 */
		final Radio43590 radio;

		PlayerServiceConnection2(Radio43590 radio) {
			this.radio = radio;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder must be a ServiceBinder whose service is an AudioService, or the casts
			// throw ClassCastException.
			radio.audioService = (AudioService)((ServiceBinder)binder).getService();
			radio.serviceConnected = true;
			// The UI is refreshed before the lists are reconciled, so it reflects the service's
			// list as it was when bound.
			radio.refreshPlaybackUi();
			// The time starts blinking when the service is already paused on this list.
			if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
				radio.startProgressTimer();
			}
			if (radio.playlist != null && radio.audioService != null) {
				Playlist serviceList = radio.audioService.getPlaylist();
				// An empty service takes this list; a service on the same list hands over its
				// instance, so activity, adapter and service share one object.
				if (serviceList == null || serviceList.size() == 0) {
					// Both branches reset the service to the default repeat mode; a service
					// holding a different non-empty playlist is left alone.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
					radio.audioService.setRepeatMode(radio.getDefaultRepeatMode());
				} else if (radio.playlist.isSamePlaylist(serviceList)) {
					radio.playlist = serviceList;
					radio.audioService.refreshPlaylist();
					radio.audioService.setRepeatMode(radio.getDefaultRepeatMode());
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
				// A pending request starts track 0 once the service is there, then is cleared so
				// it runs only once.
				if (radio.pendingListUpdate) {
					radio.playTrack(0);
					radio.pendingListUpdate = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; the next onStart binds again once onStop has reset
			// bindRequested.
			radio.serviceConnected = false;
		}
	}

	// Connection to the audio cache service.
	static final class CacheServiceConnection6 implements ServiceConnection {
		final Radio43590 radio;

		CacheServiceConnection6(Radio43590 radio) {
			this.radio = radio;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder must be a ServiceBinder wrapping an AudioCacheService; the cache file is
			// switched straight away so later downloads use this screen's cache.
			radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
			radio.bound = true;
			radio.cacheService.switchCache("Radio43590_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			radio.bound = false;
			// Clearing cacheService sends later download and delete requests through startService
			// intents instead.
			radio.cacheService = null;
			radio.shareTask = null;
		}
	}

	// Blinks the current time: each run shows or hides it in turn.
	static final class TimerCallback implements Runnable {
		final Radio43590 radio;

		TimerCallback(Radio43590 radio) {
			this.radio = radio;
		}

		@Override
		public void run() {
			if (radio.timeView != null) {
				if (radio.resumeRequested) {
					radio.timeView.setVisibility(View.VISIBLE);
				} else {
					radio.timeView.setVisibility(View.INVISIBLE);
				}
				radio.resumeRequested = !radio.resumeRequested;
			}
		}
	}

	// Shows the service's position; reposts itself every second while audio is playing.
	static final class ProgressTicker2 implements Runnable {
		final Radio43590 radio;

		ProgressTicker2(Radio43590 radio) {
			this.radio = radio;
		}

		@Override
		public void run() {
			// A position of -1 still goes to the seek bar but shows "0:00" as text. The ticker
			// reposts itself on the seek bar when one exists, else on the time view, and stops
			// once the service is no longer playing.
			if (radio.audioService != null) {
				int pos = radio.audioService.getPosition();
				if (radio.seekBar != null) {
					radio.seekBar.setProgress(pos);
				}
				if (pos != -1) {
					radio.setTimeText(TimeFormatter.format(pos));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					if (radio.seekBar != null) {
						radio.seekBar.postDelayed(radio.progressTicker, 1000);
					} else {
						radio.timeView.postDelayed(radio.progressTicker, 1000);
					}
				}
			}
		}
	}

	// OK on the track info dialog.
	static final class TrackInfoOkListener implements DialogInterface.OnClickListener {
		final Radio43590 radio;

		TrackInfoOkListener(Radio43590 radio) {
			this.radio = radio;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clearing the flag keeps a later recreation from reopening the dialog or forcing a
			// fresh playlist load.
			radio.showingTrackInfo = false;
		}
	}

	// Back or an outside touch on the track info dialog.
	static final class TrackInfoCancelListener3 implements DialogInterface.OnCancelListener {
		final Radio43590 radio;

		TrackInfoCancelListener3(Radio43590 radio) {
			this.radio = radio;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			radio.showingTrackInfo = false;
		}
	}

	// Cancelling the progress dialog cancels the running lookup.
	static final class ProgressCancelListener implements DialogInterface.OnCancelListener {
		final Radio43590 radio;

		ProgressCancelListener(Radio43590 radio) {
			this.radio = radio;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Acts only while a lookup task exists: the task is cancelled, the item dropped and
			// the dialog removed so the next lookup builds a new one.
			if (radio.trackInfoTask != null) {
				radio.trackInfoTask.cancel(true);
				radio.pendingTrackItem = null;
				radio.trackInfoTask = null;
				radio.removeDialog(DIALOG_PROGRESS);
			}
		}
	}

	// Restores the saved scroll offset of the track info view after layout.
	static final class ScrollToEndTask implements Runnable {
		final Radio43590 radio;
		final ScrollView view;

		ScrollToEndTask(Radio43590 radio, ScrollView view) {
			this.radio = radio;
			this.view = view;
		}

		@Override
		public void run() {
			// Uses the offset restored from saved state, or 0 as set by the callbacks for a new
			// lookup.
			view.scrollTo(0, radio.trackInfoScrollY);
		}
	}

	// Shows the stream host's statistics (7.html) of a live stream in the track info dialog.
	static final class TrackInfoCallback6 implements StreamInfoListener {
		final Radio43590 radio;
		final AudioItem item;

		TrackInfoCallback6(Radio43590 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void onStreamInfo(StreamMetadata info) {
			// The progress dialog goes first, then the fields are filled and the info dialog
			// shown.
			radio.removeDialog(DIALOG_PROGRESS);
			radio.trackInfoTask = null;
			// Only the shared empty() instance counts as no info.
			if (info != null && info != StreamMetadata.empty()) {
				final String newLine = System.getProperty("line.separator");
				// With a song title the item title is followed by a blank line and the song; for
				// example "Station" and "Tune" give "Station", an empty line, then "Tune".
				if (info.getSongTitle().length() > 0) {
					radio.trackInfoTitle = item.getTitle() + newLine + newLine + info.getSongTitle();
				} else {
					radio.trackInfoTitle = item.getTitle();
				}
				// Lists online or offline, where any non-zero status counts as online, then
				// current and unique listeners, peak, maximum and bitrate, each on its own line.
				radio.trackInfoShoutcast = (info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + newLine +
					radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + newLine +
					radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newLine +
					radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newLine +
					radio.getString(R.string.metadata_bitrate, info.getBitrate());
			} else {
				radio.trackInfoTitle = item.getTitle();
				radio.trackInfoShoutcast = "";
			}
			// Artist, album and year are blanked so their sections stay hidden for streams.
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
			radio.trackInfoDescription = item.getDescription();
			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			radio.pendingTrackItem = null;
			radio.showDialog(DIALOG_TRACK_INFO);
			Analytics.sendCustomEvent("Radio", "Show Track Info", "7.html");
		}
	}

	// Shows the tags of an asset or remote file in the track info dialog.
	static final class TrackInfoDisplay implements TrackInfoListener {
		final Radio43590 radio;
		final AudioItem item;

		TrackInfoDisplay(Radio43590 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void onTrackInfo(TrackMetadata tags) {
			// The item title is used whatever the tags say, and the stream section is blanked for
			// files.
			radio.removeDialog(DIALOG_PROGRESS);
			radio.trackInfoTask = null;
			radio.trackInfoTitle = item.getTitle();
			// A null result leaves only the title; the tag fields are blanked.
			if (tags != null) {
				radio.trackInfoArtist = tags.getArtist();
				radio.trackInfoAlbum = tags.getAlbum();
				radio.trackInfoYear = tags.getYear();
			} else {
				radio.trackInfoArtist = "";
				radio.trackInfoAlbum = "";
				radio.trackInfoYear = "";
			}
			radio.trackInfoShoutcast = "";
			radio.trackInfoDescription = item.getDescription();
			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			radio.pendingTrackItem = null;
			radio.showDialog(DIALOG_TRACK_INFO);
			Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
		}
	}

	// An asset that cannot be opened: the dialog shows the title only.
	static final class NoTrackInfoError implements Runnable {
		final Radio43590 radio;
		final AudioItem item;

		NoTrackInfoError(Radio43590 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void run() {
			// Fills the dialog from the item alone, with title and description but every tag
			// section hidden.
			radio.removeDialog(DIALOG_PROGRESS);
			radio.trackInfoTask = null;
			radio.pendingTrackItem = null;
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
			radio.trackInfoShoutcast = "";
			radio.trackInfoDescription = item.getDescription();
			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			radio.showDialog(DIALOG_TRACK_INFO);
			Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
		}
	}

	// No item to look up: the progress dialog goes and a toast tells the user.
	static final class TrackInfoRetry implements Runnable {
		final Radio43590 radio;

		TrackInfoRetry(Radio43590 radio) {
			this.radio = radio;
		}

		@Override
		public void run() {
			// Removes the progress dialog and shows the unable_to_get_track_info toast; no info
			// dialog follows.
			radio.removeDialog(DIALOG_PROGRESS);
			Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
}
