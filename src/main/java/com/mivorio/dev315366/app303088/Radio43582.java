/*
 * A list activity that shows a radio playlist with play, pause, stop, previous and next controls
 * and hands playback to a bound AudioService. onStart binds the service and registers three
 * receivers that call back into this class's package-private methods. onStop saves the playlist,
 * unbinds and unregisters them. A playlist that cannot be expanded is built at once from resource
 * arrays. An expandable one is loaded or expanded by Radio43582_PlaylistManager through
 * startService, and the result comes back as a broadcast. A long press opens per-track actions
 * such as share, track info and cache downloads. UI state lives in the saved-instance Bundle, and
 * list position and modes live in SharedPreferences.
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
 * The audio service, the receivers and the connection callbacks drive the screen by calling the
 * package-private fields and methods below.
 */
@SuppressWarnings("all")
public class Radio43582 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Marks themeId as not yet resolved; onCreate swaps it for the value from
	 * ThemeUtils.getThemeId.
	 */
	private static final int NO_THEME = -1;
	private static boolean globalFlag = true;
	/**
	 * Static, so every instance shares one checker; onCreate asks it whether the "list" screen
	 * shows home-as-up.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	int themeId = NO_THEME;

	/**
	 * Re-read from PodcastPreferences in each onStart.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;

	boolean instanceFlag = false;

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.trackBackPressed( this );

		super.onBackPressed();

	}

	/** Called when a view has been clicked. */
	@Override
	public void onClick( View v ) {
		// Both button clicks and the shuffle and repeat indicator boxes come through here; the
		// view id picks the action.
		if( v != null ) {
			int viewId = v.getId();

			if( viewId == R.id.play ) {
				if( audioService != null ) {
					// The playlist is pushed into the service before the play intent, so the
					// service plays this list and not whatever it held before.
					audioService.setPlaylist( playlist );
					audioService.refreshPlaylist();

					Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
					// With no playlist the service is asked for track 0. Player type 3 matches the
					// value sent with the bind intent in onStart.
					intent.putExtra( "com.mivorio.dev315366.app303088.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0 );
					intent.putExtra( "com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3 );
					startService( intent );

					Analytics.sendEvent( "Radio", "Play", "Radio43582" );
				}
			} else if( viewId == R.id.pause ) {
				if( audioService != null ) {
					Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
					startService( intent );
				}
			} else if( viewId == R.id.stop ) {
				if( audioService != null ) {
					Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
					startService( intent );
				}
			} else if( viewId == R.id.prev ) {
				// If the service plays this list, the service moves to the previous track. If not,
				// only the local current index changes, and the adapter is told so the highlighted
				// row moves.
				if( isCurrentPlaylistActive() ) {
					Intent intent = new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() );
					startService( intent );
				} else if( playlist != null ) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
			} else if( viewId == R.id.next ) {
				if( isCurrentPlaylistActive() ) {
					Intent intent = new Intent( audioService.getNextAction(), null, this, audioService.getClass() );
					startService( intent );
				} else if( playlist != null ) {
					playlist.next( AdvanceMode.MANUAL );

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
			} else if( viewId == R.id.indicator_shuffle_box ) {
				// Each tap toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
				// is treated as shuffle on.
				if( getPlaylistMode() == PlaylistMode.SEQUENTIAL ) {
					setPlaylistMode( PlaylistMode.SHUFFLE, "Shuffle is on." );
				} else {
					setPlaylistMode( PlaylistMode.SEQUENTIAL, "Shuffle is off." );
				}
			} else if( viewId == R.id.indicator_repeat_box ) {
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
				// mode counts as OFF, so the first tap asks for ONE_TRACK.
				switch( playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF ) {
					case OFF:
						setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
						break;

					case ONE_TRACK:
						setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
						break;

					case ALL_TRACKS:
						setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
						break;
				}

			}
		}
	}

	/**
	 * With these values the context menu adds only the share item, and the ringtone, notification
	 * and alarm handlers do nothing. shareMenuEnabled false removes the share action from the
	 * options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;

	private ImageView backgroundImage;
	private TextView trackTitle;

	@Override
	public boolean onContextItemSelected( android.view.MenuItem item ) {
		int itemId = item.getItemId();
		boolean handled;

		// Items added in onCreateContextMenu carry the row's adapter position as their id, so -1
		// marks an item this activity did not add.
		if( itemId != -1 ) {
			// menu item ids hold the list position of the row
			int index = listOffset + itemId;

			// The group id picks the action. Several branches only act when their enabling flag or
			// the needed service or playlist exists, and they still report the item handled.
			switch( item.getGroupId() ) {
				case CONTEXT_MENU_RINGTONE:
					if( ringtoneEnabled ) {
						setAsRingtone( index, RingtoneManager.TYPE_RINGTONE );
					}
					break;

				case CONTEXT_MENU_NOTIFICATION:
					if( notificationEnabled ) {
						setAsRingtone( index, RingtoneManager.TYPE_NOTIFICATION );
					}
					break;

				case CONTEXT_MENU_ALARM:
					if( alarmEnabled ) {
						setAsRingtone( index, RingtoneManager.TYPE_ALARM );
					}
					break;

				case CONTEXT_MENU_SHARE:
					if( shareEnabled ) {
						Intent intent = null;

						AudioItem item2 = null;
						if( playlist != null ) {
							item2 = playlist.getItem( index );
							if( item2 != null ) {
								String text = getNowPlayingText( item2 );
								if( text.length() == 0 ) {
									// The fallback share text names the theme when the item's text
									// is empty.
									text = getString( R.string.listening_to, ThemeUtils.getThemeName( this, themeId ) );
								}

								intent = new Intent( Intent.ACTION_SEND );
								intent.setType( "text/plain" );
								intent.putExtra( Intent.EXTRA_TEXT, text );
							} else {
								Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
							}
						} else {
							Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
						}

						if( intent != null ) {
							startActivity( intent );
						}
					}
					break;

				case CONTEXT_MENU_INFORMATION:
					if( playlist != null ) {
						AudioItem selectedItem = playlist.getItem( index );
						if( selectedItem != null ) {
							selectedItem.getSource().isLiveStream();

							// Must be set before showDialog, because onPrepareDialog for
							// DIALOG_GETTING_TRACK_INFO reads pendingItem to choose and start the
							// lookup task.
							pendingItem = selectedItem;
							showDialog( DIALOG_GETTING_TRACK_INFO );
						}
					}
				    break;

				// Only downloadable items that are not live streams are fetched. A bound cache
				// service takes the request directly, otherwise a DOWNLOAD intent starts
				// AudioCacheService; here autoplay is true.
				case CONTEXT_MENU_DOWNLOAD:
					if( playlist != null ) {
						AudioItem downloadItem = playlist.getItem( index );
						if( downloadItem != null ) {
							if( downloadItem.isDownloadable() ) {
								if( !downloadItem.getSource().isLiveStream() ) {
									if( audioCacheService != null ) {
										audioCacheService.requestDownload( downloadItem.getUri(), false, true );
									} else {
										Intent intent2 = new Intent( "com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
										intent2.putExtra( "com.mivorio.dev315366.app303088.extra.FROM_URI", downloadItem.getUri() );
										intent2.putExtra( "com.mivorio.dev315366.app303088.extra.AUTOPLAY", true );
										startService( intent2 );
									}

									Analytics.sendEvent( "Radio", "Play", "Radio43582" );
								}
							}
						}
					}
					break;

				// Same path as CONTEXT_MENU_DOWNLOAD, except that autoplay is false, so the file
				// is only cached.
				case CONTEXT_MENU_DOWNLOAD_ONLY:
					if( playlist != null ) {
						AudioItem downloadItem = playlist.getItem( index );
						if( downloadItem != null ) {
							if( downloadItem.isDownloadable() ) {
								if( !downloadItem.getSource().isLiveStream() ) {
									if( audioCacheService != null ) {
										audioCacheService.requestDownload( downloadItem.getUri(), false, false );
									} else {
										Intent intent2 = new Intent( "com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
										intent2.putExtra( "com.mivorio.dev315366.app303088.extra.FROM_URI", downloadItem.getUri() );
										intent2.putExtra( "com.mivorio.dev315366.app303088.extra.AUTOPLAY", false );
										startService( intent2 );
									}
								}
							}
						}
					}
					break;

				case CONTEXT_MENU_CANCEL_DOWNLOAD:
					// Cancelling needs the bound cache service; there is no intent fallback as
					// there is for download and delete.
					if( playlist != null && audioCacheService != null ) {
						AudioItem downloadItem = playlist.getItem( index );
						if( downloadItem != null ) {
							audioCacheService.cancelDownload( downloadItem.getUri() );
						}
					}
					break;

				case CONTEXT_MENU_PLAY:
					playTrack( index );

					Analytics.sendEvent( "Radio", "Play", "Radio43582" );
					break;

				// Resume and play both restart the row through playTrack.
				case CONTEXT_MENU_RESUME:
					playTrack( index );

					Analytics.sendEvent( "Radio", "Play", "Radio43582" );
					break;

				case CONTEXT_MENU_PAUSE:
					if( audioService != null ) {
						boolean playingTrack = false;
						// Pause is sent only when the row is the current track of the playlist the
						// service holds; autoplay is switched off first.
						if( playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( index ) ) {
							playingTrack = true;
						}

						if( playingTrack ) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay( false );

							Intent intent2 = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
							startService( intent2 );
						}
					}
					break;

				case CONTEXT_MENU_STOP:
					if( audioService != null ) {
						boolean stoppingTrack = false;
						if( playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( index ) ) {
							stoppingTrack = true;
						}

						if( stoppingTrack ) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay( false );

							Intent intent2 = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
							startService( intent2 );
						}
					}
					break;

				// Resets a track's saved position to zero. If the row is the service's current
				// track, the service also rewinds. The rows are redrawn only when something
				// changed: either the rewind happened or the cache service reset the saved
				// position.
				case CONTEXT_MENU_ZERO:
					if( audioService != null && playlist != null ) {
						boolean refreshList = false;

						boolean sameTrack = false;
						if( playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( index ) ) {
							sameTrack = true;
						}

						if( sameTrack ) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay( false );
							audioService.rewind();

							refreshList = true;

							if( audioCacheService != null ) {
								audioCacheService.setProgress( playlist.getItemUri( index ), 0 );
							}
						} else {
							if( audioCacheService != null ) {
								audioCacheService.setProgress( playlist.getItemUri( index ), 0 );

								refreshList = true;
							}
						}

						if( refreshList ) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if( adapter != null ) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case CONTEXT_MENU_DELETE:
					if( playlist != null ) {
						AudioItem downloadItem = playlist.getItem( index );
						if( downloadItem != null ) {
							if( audioCacheService != null ) {
								audioCacheService.deleteCached( downloadItem.getUri() );
							} else {
								Intent intent2 = new Intent( "com.mivorio.dev315366.app303088.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
								intent2.putExtra( "com.mivorio.dev315366.app303088.extra.FROM_URI", downloadItem.getUri() );
								startService( intent2 );
							}
						}
					}
					break;

				default:
					// Groups this activity does not know return super's answer directly, skipping
					// the handled flag below.
					return super.onContextItemSelected( item );
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected( item );
		}

		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

    setContentView( R.layout.audio_list );

    // The music_controls stub is replaced by the radio control layout. NO_ID keeps the stub's id
    // off the inflated root, so lookups by the inner ids (play, pause, seekbar) still work.
    ViewStub stub = (ViewStub) findViewById( R.id.music_controls );
    if( stub != null ) {
      stub.setLayoutResource( R.layout.radio_controls );
      stub.setInflatedId( View.NO_ID );


      View inflatedView = stub.inflate();
      if( inflatedView != null ) {
				TextView trackTextView = (TextView) inflatedView.findViewById( R.id.track_title );
				if( trackTextView != null ) {
					try {
						trackTextView.setTextColor( ColorParser.parseColor( "#bebebe" ) );
					} catch( IllegalArgumentException e ) {
						// Invalid color string - use default
					}
				}
			} else {
        // If inflation produced nothing, the stub is hidden so it takes no space.
        stub.setVisibility( View.GONE );
			}
    }

		// Buttons may already be cached by updatePlayPauseButtons; each one found routes its
		// clicks to onClick.
		if( play == null ) {
			play = (ImageButton) findViewById( R.id.play );
		}

		if( play != null ) {
			play.setOnClickListener( this );
		}

		if( pause == null ) {
			pause = (ImageButton) findViewById( R.id.pause );
		}

		if( pause != null ) {
			pause.setOnClickListener( this );
		}

		if( stop == null ) {
			stop = (ImageButton) findViewById( R.id.stop );
		}

		if( stop != null ) {
			stop.setOnClickListener( this );
		}

		boolean retrievingTrackInfo = false;

    Analytics.initTracking( this );

		if( themeId == NO_THEME ) {
			themeId = ThemeUtils.getThemeId( this );
		}

		final ActionBar actionBar = getSupportActionBar();
		if( actionBar != null ) {
			ThemeUtils.configureActionBar( actionBar, false, homeAsUpChecker.shouldUseHomeAsUp( this, "list" ) );
			ThemeUtils.applyTheme( this, actionBar, themeId );
		}

		ListView listView = getListView();
		// Long presses on rows open the menu that onCreateContextMenu builds.
		registerForContextMenu( listView );

		backgroundImage = (ImageView) findViewById( R.id.background_image );
		if( backgroundImage != null ) {
			BitmapLoader.loadScaledBitmap( backgroundImage, getResources(), R.drawable.radio43582_background_image );
		}

		View frostingView = findViewById( R.id.background_frosting );
		if( frostingView != null ) {
			frostingView.setBackgroundColor( 0x7f333333 );
		}

		boolean playlistIsLoadingOrExpanding;

		if( savedInstanceState != null ) {
			// Restores the track-info dialog state. A non-null pendingItem means a lookup was
			// running, which keeps loadPlaylist from using the default age.
			showingTrackInfo = savedInstanceState.getBoolean( KEY_SHOWING_TRACK_INFO );
			pendingItem = savedInstanceState.getParcelable( KEY_GETTING_TRACK_INFO );
			if( pendingItem != null ) {
				retrievingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString( KEY_TRACK_INFO_TITLE );
			trackInfoAlbum = savedInstanceState.getString( KEY_TRACK_INFO_ALBUM );
			trackInfoArtist = savedInstanceState.getString( KEY_TRACK_INFO_ARTIST );
			trackInfoYear = savedInstanceState.getString( KEY_TRACK_INFO_YEAR );
			trackInfoShoutcast = savedInstanceState.getString( KEY_TRACK_INFO_SHOUTCAST );
			trackInfoDescription = savedInstanceState.getString( KEY_TRACK_INFO_DESCRIPTION );
			trackInfoScrollY = savedInstanceState.getInt( KEY_TRACK_INFO_SCROLL_Y, 0 );

			// The restored status text is put straight back into the title view so it survives
			// rotation.
			statusText = savedInstanceState.getString( KEY_STATUS_TEXT );
			if( statusText != null ) {
				setTrackTitle( statusText );
			}

			startProgressWhenReady = savedInstanceState.getBoolean( KEY_START_PROGRESS_WHEN_ACTION_READY );
			needRefreshAction = savedInstanceState.getBoolean( KEY_NEED_REFRESH_ACTION );
			playlistExpandable = savedInstanceState.getBoolean( KEY_PLAYLIST_IS_EXPANDABLE );
		}

		needsSync = false;

		// If the manager is already loading or expanding, its broadcast will deliver the playlist,
		// so no new request is started.
		playlistIsLoadingOrExpanding = Radio43582_PlaylistManager.isLoadingOrExpanding( this );
		if( !playlistIsLoadingOrExpanding ) {
			playlistExpandable = Playlist.isExpandable( this, R.array.Radio43582_track_types, R.array.Radio43582_track_files );

			if( playlistExpandable ) {
				needRefreshAction = true;

				// The maximum age is DEFAULT_PLAYLIST_AGE, one day or 86,400,000 ms. It is 0 while
				// the track-info dialog is shown or its lookup is running.
				loadPlaylist( (!showingTrackInfo && !retrievingTrackInfo) ? DEFAULT_PLAYLIST_AGE : 0 );
			} else {
				// A playlist that cannot be expanded is built here from four parallel resource
				// arrays and shown at once, with no trip through the manager.
				playlist = new PlaylistBuilder( this ).setId( "Radio43582/radio_playlist_303088_315366_43582" )
					.setTracks( this, R.array.Radio43582_track_files, R.array.Radio43582_track_titles, R.array.Radio43582_track_descriptions, R.array.Radio43582_track_types )
					.setSource( PlaylistSource.AUTOMATIC )
					.setPlaylistMode( getPlaylistMode() )
					.setRepeatMode( RepeatMode.OFF )
					.setOwner( this.getClass().getName() )
					.build();

				refreshList( listView );
			}
		} else {
			// A restored Bundle already holds playlistExpandable and needRefreshAction, so they
			// are recomputed only on a fresh start.
			if( savedInstanceState == null ) {
				playlistExpandable = Playlist.isExpandable( this, R.array.Radio43582_track_types, R.array.Radio43582_track_files );
				needRefreshAction = playlistExpandable;
			}

			// An expansion still running from before shows the spinner again; if the menu does not
			// exist yet, showRefreshProgress saves the request for it.
			if( Radio43582_PlaylistManager.isExpanding( this ) ) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		LifecycleTracker.trackCreate( this );

		ServiceHelper.init( this );

		Display display = ((WindowManager) getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
		if( display != null ) {
			// Cached once per creation; a rotation recreates the activity and reads it again.
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		super.onCreateContextMenu( menu, v, menuInfo );

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Playlist index of the pressed row; listOffset shifts adapter positions to playlist
		// indexes.
		int index = listOffset + info.position;

		// Invalid indexes and a missing playlist get only super's items. Each item added uses the
		// adapter position, not the index, as its id, and onContextItemSelected adds listOffset
		// back.
		if( playlist != null && playlist.isValidIndex( index ) ) {
			AudioItem item = playlist.getItem( index );
			if( item != null ) {
				menu.setHeaderTitle( item.getTitle() );
				menu.add( CONTEXT_MENU_INFORMATION, info.position, 0, R.string.audio_context_menu_track_info );
			} else {
				menu.setHeaderTitle( R.string.audio_context_menu_title );
			}

			// The ringtone item also needs telephony, unlike the notification and alarm items.
			if( ringtoneEnabled && hasPhoneService() ) {
				menu.add( CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone );
			}

			if( notificationEnabled ) {
				menu.add( CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound );
			}

			if( alarmEnabled ) {
				menu.add( CONTEXT_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound );
			}

			if( shareEnabled ) {
				menu.add( CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share );
			}
		}
	}

	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog = null;

		// showDialog creates each id once and reuses it. onPrepareDialog fills the content each
		// time the dialog is shown, through the kept trackInfoView.
		switch( id ) {
			case DIALOG_ERROR:
				dialog = DialogFactory.createDialog( this );
				break;

			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from( this ).inflate( R.layout.audio_track_info, null );

				dialog = new AlertDialog.Builder( this )
					.setTitle( R.string.track_info_dialog_title )
					.setView( trackInfoView )
					.setPositiveButton( android.R.string.ok, new ShowDialogClickListener( this ) )
					.setOnCancelListener( new ShowDialogCancelListener( this ) )
					.create();
				break;

			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog( this );
				dialog = progressDialog;

				progressDialog.setMessage( getString( R.string.getting_track_info ) );
				progressDialog.setIndeterminate( true );
				progressDialog.setOnCancelListener( new CancelTrackLoadListener( this ) );
				break;

			default:
				dialog = super.onCreateDialog( id );
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate( R.menu.radio_list_options_menu, menu );

		// The share provider gets a fresh share intent built from the current track when the menu
		// is created.
		if( shareMenuEnabled ) {
			MenuItem shareItem = menu.findItem( R.id.share );
			if( shareItem != null ) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName( "share_history.xml" );

				Intent shareIntent = createShareIntent();
				shareActionProvider.setShareIntent( shareIntent );
			}
		} else {
			menu.removeItem( R.id.share );
		}

		ThemeUtils.addCommonMenuItems( inflater, menu );

		// The refresh item exists only for expandable playlists. A spinner requested before the
		// menu existed (startProgressWhenReady) is shown now.
		if( needRefreshAction ) {
			refreshItem = menu.findItem( R.id.refresh );
			if( startProgressWhenReady ) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem( R.id.refresh );
		}

		return super.onCreateOptionsMenu( menu );
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.trackDestroy( this );

		super.onDestroy();

		AudioService service = audioService;

		// The lookup task is cancelled and the service reference dropped, so late callbacks find
		// no task or item to work on.
		if( trackInfoTask != null ) {
			trackInfoTask.cancel( true );
			trackInfoTask = null;
		}
		pendingItem = null;

		audioService = null;

		// Drawables are detached from the background view so the loaded bitmap is not held by the
		// destroyed activity.
		if( backgroundImage != null ) {
			backgroundImage.setImageDrawable( null );
			backgroundImage.setBackgroundDrawable( null );
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick( ListView l, View v, int position, long id ) {
		// Same position-to-index mapping as the context menu; negative results are ignored.
		int index = listOffset + position;

		if( index >= 0 ) {
			playTrack( index );

			Analytics.sendEvent( "Radio", "Play", "Radio43582" );
		}

		super.onListItemClick( l, v, position, id );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean handled = false;

		switch( item.getItemId() ) {
			case R.id.stop:
				if( audioService != null ) {
					Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
					startService( intent );
				}

				handled = true;
				break;

			case R.id.refresh:
				// The scroll position is saved first so refreshList restores it when the expanded
				// playlist arrives.
				saveListPosition();

				expandPlaylist();

				Analytics.sendEvent( "Radio", "Refresh", "Radio43582" );
				Analytics.sendCustomEvent( "Radio", "Refresh", null );
				handled = true;

				break;

			case R.id.share:
				Intent intent = createShareIntent();
				startActivity( intent );

				handled = true;
				break;

			// The shuffle items leave handled false, so the item is also passed to ThemeUtils and
			// then to super.
			case R.id.shuffle_mode_on:
				setPlaylistMode( PlaylistMode.SHUFFLE, null );
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode( PlaylistMode.SEQUENTIAL, null );
				break;

			case R.id.repeat_mode_off:
				if( playlist != null ) {
					setRepeatMode( RepeatMode.OFF, null );
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if( playlist != null ) {
					setRepeatMode( RepeatMode.ONE_TRACK, null );
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if( playlist != null ) {
					setRepeatMode( RepeatMode.ALL_TRACKS, null );
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				if( playlist != null ) {
					AudioService service = audioService;
				}

				// The no_current_track toast shows whether or not a playlist exists.
				Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();

				handled = true;
				break;
		}

		// Unhandled items go first to ThemeUtils for the common menu items, then to the framework.
		if( !handled ) {
			handled = ThemeUtils.handleMenuItem( this, item );
		}

		if( !handled ) {
			handled = super.onOptionsItemSelected( item );
		}

		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.trackPause( this );

		super.onPause();

		// Saves the list position and player state on every pause, so refreshList can restore them
		// later.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog( int id, Dialog dialog ) {
		super.onPrepareDialog( id, dialog );

		if( id == DIALOG_TRACK_INFO ) {
			// For each optional field (artist, album, year, shoutcast, description), the heading,
			// divider and text are shown together when the field is non-empty and hidden together
			// otherwise. The title falls back to the track_has_no_title string.
			if( showingTrackInfo && trackInfoView != null ) {
				TextView titleTextView = (TextView) trackInfoView.findViewById( R.id.title_text );
				if( titleTextView != null ) {
					if( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
						titleTextView.setText( trackInfoTitle );
					} else {
						titleTextView.setText( getString( R.string.track_has_no_title ) );
					}
				}

				View artistHeadingView = trackInfoView.findViewById( R.id.artist_heading );
				View artistLineView = trackInfoView.findViewById( R.id.artist_line );
				TextView artistTextView = (TextView) trackInfoView.findViewById( R.id.artist_text );

				if( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
					if( artistHeadingView != null ) {
						artistHeadingView.setVisibility( View.VISIBLE );
					}
					if( artistLineView != null ) {
						artistLineView.setVisibility( View.VISIBLE );
					}
					if( artistTextView != null ) {
						artistTextView.setText( trackInfoArtist );
						artistTextView.setVisibility( View.VISIBLE );
					}
				} else {
					if( artistHeadingView != null ) {
						artistHeadingView.setVisibility( View.GONE );
					}
					if( artistLineView != null ) {
						artistLineView.setVisibility( View.GONE );
					}
					if( artistTextView != null ) {
						artistTextView.setVisibility( View.GONE );
					}
				}

				View albumHeadingView = trackInfoView.findViewById( R.id.album_heading );
				View albumLineView = trackInfoView.findViewById( R.id.album_line );
				TextView albumTextView = (TextView) trackInfoView.findViewById( R.id.album_text );

				if( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
					if( albumHeadingView != null ) {
						albumHeadingView.setVisibility( View.VISIBLE );
					}
					if( albumLineView != null ) {
						albumLineView.setVisibility( View.VISIBLE );
					}
					if( albumTextView != null ) {
						albumTextView.setText( trackInfoAlbum );
						albumTextView.setVisibility( View.VISIBLE );
					}
				} else {
					if( albumHeadingView != null ) {
						albumHeadingView.setVisibility( View.GONE );
					}
					if( albumLineView != null ) {
						albumLineView.setVisibility( View.GONE );
					}
					if( albumTextView != null ) {
						albumTextView.setVisibility( View.GONE );
					}
				}

				View yearHeadingView = trackInfoView.findViewById( R.id.year_heading );
				View yearLineView = trackInfoView.findViewById( R.id.year_line );
				TextView yearTextView = (TextView) trackInfoView.findViewById( R.id.year_text );

				if( trackInfoYear != null && trackInfoYear.length() > 0 ) {
					if( yearHeadingView != null ) {
						yearHeadingView.setVisibility( View.VISIBLE );
					}
					if( yearLineView != null ) {
						yearLineView.setVisibility( View.VISIBLE );
					}
					if( yearTextView != null ) {
						yearTextView.setText( trackInfoYear );
						yearTextView.setVisibility( View.VISIBLE );
					}
				} else {
					if( yearHeadingView != null ) {
						yearHeadingView.setVisibility( View.GONE );
					}
					if( yearLineView != null ) {
						yearLineView.setVisibility( View.GONE );
					}
					if( yearTextView != null ) {
						yearTextView.setVisibility( View.GONE );
					}
				}

				View shoutcastHeadingView = trackInfoView.findViewById( R.id.shoutcast_heading );
				View shoutcastLineView = trackInfoView.findViewById( R.id.shoutcast_line );
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );

				if( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
					if( shoutcastHeadingView != null ) {
						shoutcastHeadingView.setVisibility( View.VISIBLE );
					}
					if( shoutcastLineView != null ) {
						shoutcastLineView.setVisibility( View.VISIBLE );
					}
					if( shoutcastTextView != null ) {
						shoutcastTextView.setText( trackInfoShoutcast );
						shoutcastTextView.setVisibility( View.VISIBLE );
					}
				} else {
					if( shoutcastHeadingView != null ) {
						shoutcastHeadingView.setVisibility( View.GONE );
					}
					if( shoutcastLineView != null ) {
						shoutcastLineView.setVisibility( View.GONE );
					}
					if( shoutcastTextView != null ) {
						shoutcastTextView.setVisibility( View.GONE );
					}
				}

				View descriptionHeadingView = trackInfoView.findViewById( R.id.description_heading );
				View descriptionLineView = trackInfoView.findViewById( R.id.description_line );
				TextView descriptionTextView = (TextView) trackInfoView.findViewById( R.id.description_text );

				if( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
					if( descriptionHeadingView != null ) {
						descriptionHeadingView.setVisibility( View.VISIBLE );
					}
					if( descriptionLineView != null ) {
						descriptionLineView.setVisibility( View.VISIBLE );
					}
					if( descriptionTextView != null ) {
						descriptionTextView.setText( trackInfoDescription );
						descriptionTextView.setVisibility( View.VISIBLE );

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById( R.id.scrollview );
						if( scrollView != null ) {
								// Posted so the scroll runs after the dialog has laid out its
								// content; the task receives the activity, which holds the
								// trackInfoScrollY offset.
								scrollView.post( new Radio43582ScrollToPositionTask( this, scrollView ) );
							}
					}
				} else {
					if( descriptionHeadingView != null ) {
						descriptionHeadingView.setVisibility( View.GONE );
					}
					if( descriptionLineView != null ) {
						descriptionLineView.setVisibility( View.GONE );
					}
					if( descriptionTextView != null ) {
						descriptionTextView.setVisibility( View.GONE );
					}
				}
			}
		} else if( id == DIALOG_GETTING_TRACK_INFO ) {
			// Runs on every show of the progress dialog and starts one lookup for pendingItem.
			// Live streams go to ArtworkTask. Bundled assets are read from a file descriptor.
			// Anything else is fetched by URI.
			AudioItem trackInfoItem = pendingItem;
			if( trackInfoItem != null ) {
				if( trackInfoItem.getSource().isLiveStream() ) {
					pendingItem = trackInfoItem;

					ArtworkTask t = new ArtworkTask( new Radio43582TrackInfoListener( this, trackInfoItem ) );
					trackInfoTask = t;
					t.execute( trackInfoItem.getUri() );
				} else {
					pendingItem = trackInfoItem;

					Radio43582TrackInfoCallback cb = new Radio43582TrackInfoCallback( this, trackInfoItem );
					if( trackInfoItem.isAsset() ) {
						AssetInfoTask t = new AssetInfoTask( cb );
						trackInfoTask = t;

						try {
							String url = trackInfoItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder: folder "audio" and
							// URI "a.mp3" open "audio/a.mp3"; a null or empty folder leaves the
							// URI as it is.
							if( folder != null && !"".equals( folder ) ) {
								url = folder + "/" + url;
							}
							AssetFileDescriptor afd = getAssets().openFd( url );
							t.execute( afd );
						} catch( IOException e ) {
							e.printStackTrace();

							// If the asset cannot be opened, the lookup state is cleared and the
							// error task is posted, so it runs after this dialog has finished
							// preparing.
							trackInfoTask = null;
							pendingItem = null;

							if( handler != null ) {
								handler.post( new Radio43582TrackInfoErrorTask( this, trackInfoItem ) );
							}
						}
					} else {
						RemoteInfoTask t = new RemoteInfoTask( cb );
						trackInfoTask = t;
						t.execute( trackInfoItem.getUri() );
					}
				}
			} else {
				// Showing the dialog with no pending item reports the failure through the handler
				// and analytics.
				if( handler != null ) {
					handler.post( new UnableToGetInfoTask( this ) );
				}

				Analytics.sendCustomEvent( "Radio", "Show Track Info", "Error (AudioItem null)" );
			}
		} else if( id == DIALOG_ERROR ) {
			DialogFactory.prepareDialog( dialog );
		}
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists reload on restart. An EXPANDED status expands again, and a
		// SAVED status loads with the one-day age. Any other status does nothing.
		if( playlistExpandable ) {
			LifecycleTracker.trackRestart();

			PlaylistStatus status = Radio43582_PlaylistManager.loadStatus( this );
			if( status == PlaylistStatus.EXPANDED ) {
				expandPlaylist();
			} else if( status == PlaylistStatus.SAVED ) {
				loadPlaylist( DEFAULT_PLAYLIST_AGE );
			}
		}
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );

		// Applied in onResume, once the adapter exists, not here.
		listState = savedInstanceState.getParcelable( "listState" );
	}

	@Override
	protected void onResume() {
		super.onResume();

		if( listState != null ) {
			getListView().onRestoreInstanceState( listState );
			// Cleared so a restored scroll state is applied only once.
			listState = null;
		}

		LifecycleTracker.trackResume( this );
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// onPause sets this back to false.
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );

		listState = getListView().onSaveInstanceState();
		outState.putParcelable( "listState", listState );

		// Written only when a lookup is pending, so onCreate sees null and does not treat the
		// restart as a running lookup.
		if( pendingItem != null ) {
			outState.putParcelable( KEY_GETTING_TRACK_INFO, pendingItem );
		}

		outState.putBoolean( KEY_SHOWING_TRACK_INFO, showingTrackInfo );

		// The live scroll offset is read only while the dialog shows. Otherwise the key is not
		// written, and onCreate's getInt falls back to 0.
		if( showingTrackInfo && trackInfoView != null ) {
			View scrollView = trackInfoView.findViewById( R.id.scrollview );
			if( scrollView != null ) {
				trackInfoScrollY = scrollView.getScrollY();

				outState.putInt( KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY );
			}
		}

		outState.putString( KEY_TRACK_INFO_TITLE, trackInfoTitle );
		outState.putString( KEY_TRACK_INFO_ALBUM, trackInfoAlbum );
		outState.putString( KEY_TRACK_INFO_ARTIST, trackInfoArtist );
		outState.putString( KEY_TRACK_INFO_YEAR, trackInfoYear );
		outState.putString( KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast );
		outState.putString( KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription );

		outState.putBoolean( KEY_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady );
		outState.putBoolean( KEY_NEED_REFRESH_ACTION, needRefreshAction );
		outState.putBoolean( KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

		outState.putString( KEY_STATUS_TEXT, statusText );
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.trackStart( this );

		ThemeUtils.updateActionBar( getSupportActionBar(), themeId );

		playbackMode = PodcastPreferences.getPlaybackMode( this );

		// bindRequested stops a second bind while one is pending, before the connection has set
		// serviceBound.
		if( !serviceBound && !bindRequested ) {
			bindRequested = true;

			Intent intent = new Intent( "com.mivorio.dev315366.app303088.audio.action.START", null, this, AudioService.class );
			intent.putExtra( "com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 3 );
			bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
		}

		// Each receiver is created only when null. onStop unregisters it and nulls it, so each
		// start and stop pair registers it once.
		if( audioServiceReceiver == null ) {
			IntentFilter filter = new IntentFilter( "com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED" );
			filter.addAction( "com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			filter.addAction( "com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED" );
			filter.addAction( "com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED" );
			filter.addAction( "com.mivorio.dev315366.app303088.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );

			audioServiceReceiver = new AudioServiceReceiver( this );

			if( audioServiceReceiver != null ) {
				registerReceiver( audioServiceReceiver, filter );
			}
		}

		if( ringtoneReceiver == null ) {
			IntentFilter filter = new IntentFilter( "com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET" );
			filter.addAction( "com.mivorio.dev315366.app303088.SetRingtoneService.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );

			ringtoneReceiver = new SetRingtoneReceiver( this );

			if( ringtoneReceiver != null ) {
				registerReceiver( ringtoneReceiver, filter );
			}
		}

		if( playlistManagerReceiver == null ) {
			IntentFilter filter = new IntentFilter( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			filter.addAction( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			filter.addAction( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			filter.addAction( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			filter.addAction( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );

			playlistManagerReceiver = new PlaylistManagerReceiver( this );

			if( playlistManagerReceiver != null ) {
				registerReceiver( playlistManagerReceiver, filter );
			}
		}

		// Brings the controls in line with the service if it is already bound; otherwise nothing
		// changes until the service is bound.
		updatePlaybackUi();

		Analytics.trackActivityStart( this, "Radio" );
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the expandable playlist unless the manager is saving or expanding it right now.
		if( playlistExpandable && !Radio43582_PlaylistManager.isSavingOrExpanding( this ) ) {
			savePlaylist();
		}

		if( cacheStateTask != null ) {
			cacheStateTask.cancel( true );
			cacheStateTask = null;
		}

		// A pending bind is also unbound, so a request that has not yet connected is released.
		if( serviceBound || bindRequested ) {
			unbindService( audioConnection );
			serviceBound = false;
			bindRequested = false;
		}

		if( audioServiceReceiver != null ) {
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}

		if( ringtoneReceiver != null ) {
			unregisterReceiver( ringtoneReceiver );
			ringtoneReceiver = null;
		}

		if( playlistManagerReceiver != null ) {
			unregisterReceiver( playlistManagerReceiver );
			playlistManagerReceiver = null;
		}

		// The cached views are dropped so the setters look them up again after the next start.
		trackTitle = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleTracker.trackStop( this );

		Analytics.trackActivityStop( this );
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Keys for the saved-instance Bundle, read back in onCreate.
	 */
	private static final String KEY_STATUS_TEXT = "StatusText";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * ONE_HOUR is 3,600,000 ms, so ONE_DAY and the default playlist age are 86,400,000 ms.
	 */
	private static final long ONE_HOUR = 60L * 60L * 1000L;
	private static final long ONE_DAY = 24L * ONE_HOUR;
	private static final long DEFAULT_PLAYLIST_AGE = ONE_DAY;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// context menu group ids
	private static final int CONTEXT_MENU_RINGTONE = 1;
	/**
	 * Passed as the group id in menu.add; the item id carries the row position instead.
	 */
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_INFORMATION = 6;
	private static final int CONTEXT_MENU_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_ONLY = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_RESUME = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_ZERO = 18;
	private static final int CONTEXT_MENU_DELETE = 19;

	/**
	 * Non-null only between onStart and onStop.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Created with the activity on the main thread, so posted error tasks run on the UI thread.
	 */
	private final Handler handler = new Handler();

	private CacheStateUpdateTask cacheStateTask;

	PlaylistLoader playlistLoader;

	/**
	 * The item whose info is being fetched; saved across rotation so the lookup can restart.
	 */
	AudioItem pendingItem;
	View trackInfoView;
	/**
	 * The running info lookup; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog, saved in onSaveInstanceState and restored after the
	 * dialog is laid out.
	 */
	int trackInfoScrollY;

	// The three track-info resets around the dialog switch: the lookup task, the dialog's scroll
	// offset and the pending item.
	static void resetTrackInfoFields( Radio43582 radio ) {
		// Only drops the reference; cancelling the task is left to the caller, as onDestroy does.
		radio.trackInfoTask = null;
	}

	static void applyTrackInfoViews( Radio43582 radio ) {
		// Sets the dialog scroll offset back to the top.
		radio.trackInfoScrollY = 0;
	}

	static void hideTrackInfoLoading( Radio43582 radio ) {
		// Clears the pending lookup item, so a later show or save sees no lookup in progress.
		radio.pendingItem = null;
	}

	/**
	 * Checked together with bindRequested before binding in onStart and playTrack and before
	 * unbinding in onStop.
	 */
	boolean serviceBound = false;

	private boolean bindRequested = false;

	/**
	 * Null until the service is bound and again after onDestroy; most callers check for null
	 * first.
	 */
	AudioService audioService;

	private boolean retainingConfig;

	Playlist playlist;

	/**
	 * When true, refreshList starts track 0 if the service is idle or active on another playlist,
	 * then clears the flag. onCreate sets it false.
	 */
	boolean needsSync;

	/**
	 * The last text passed to setTrackTitle. It is saved in the Bundle, and the receivers compare
	 * it with the no_track string.
	 */
	String statusText;

	boolean stateFlag;

	// Toggles the elapsed time on and off while it blinks.
	boolean hasPendingDialog;

	boolean cacheBound;

	AudioCacheService audioCacheService;

	/**
	 * Added to adapter positions to get playlist indexes; at its default of 0 the two match.
	 */
	private int listOffset;

	private Parcelable listState;

	/**
	 * Records a spinner request made before refreshItem existed, for onCreateOptionsMenu to carry
	 * out.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	private MenuItem refreshItem;

	/**
	 * Saved in the Bundle; it decides whether onStop saves and onRestart reloads the playlist.
	 */
	private boolean playlistExpandable;

	TextView timeCurrent;
	SeekBar seekBar;
	private ImageButton play;
	private ImageButton pause;
	private ImageButton stop;

	private Toast toast = null;

	/**
	 * -1 until onCreate reads the display's rotation.
	 */
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new Radio43582AudioServiceConnection( this );
	private ServiceConnection audioCacheConnection = new Radio43582CacheServiceConnection( this );

	/**
	 * Started while paused and stopped by stopProgressTicker.
	 */
	ProgressTicker progressTicker = new ProgressTicker( new Radio43582BlinkRunnable( this ) );
	/**
	 * Posted on timeCurrent one second after updatePlaybackUi finds the service playing.
	 */
	Runnable positionRunnable = new Radio43582ProgressUpdater( this );

	/**
	 * Builds the share text for an item. The title is followed by any artist, album and year in
	 * brackets, then the URI when the item shows it. Title "Song", artist "A" and year "1999" give
	 * "Song (A, 1999)". With no title the URI is used, and with neither the text is empty. The
	 * result always goes through the listening_to format string.
	 */
	private String getNowPlayingText( AudioItem audioItem ) {
		String nowPlayingText = "";

		if( audioItem != null ) {
			nowPlayingText = audioItem.getTitle();
			if( nowPlayingText == null || nowPlayingText.length() <= 0 ) {
				nowPlayingText = audioItem.getUri();
				if( nowPlayingText == null || nowPlayingText.length() <= 0 ) {
					nowPlayingText = "";
				} else {
					nowPlayingText = audioItem.getUri();
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();

				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);

				if( hasArtist || hasAlbum || hasYear ) {
					nowPlayingText = nowPlayingText + " (";

					if( hasArtist ) {
						nowPlayingText = nowPlayingText + artist;

						if( hasAlbum ) {
							nowPlayingText = nowPlayingText + ", " + album;
						}

						if( hasYear ) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					} else if( hasAlbum ) {
						nowPlayingText = nowPlayingText + album;

						if( hasYear ) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					} else if( hasYear ) {
						nowPlayingText = nowPlayingText + year;
					}

					nowPlayingText = nowPlayingText + ")";
				}

				if( audioItem.showsUri() ) {
					if( nowPlayingText.length() > 0 ) {
						nowPlayingText = nowPlayingText + " ";
					}

					nowPlayingText = nowPlayingText + audioItem.getUri();
				}
			}
		}

		nowPlayingText = getString( R.string.listening_to, nowPlayingText );

		return nowPlayingText;
	}

	private void setAsRingtone( int index, int type ) {
		// Needs mounted external storage, since the service given the item and folder writes the
		// sound file. Live streams are refused. A phone ringtone also needs telephony, while
		// notification and alarm sounds do not.
		if( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
			if( playlist != null ) {
				AudioItem item = null;

				if( playlist.isValidIndex( index ) ) {
					item = playlist.getItem( index );
				} else {
					item = null;
				}

				if( item != null ) {
					if( item.getSource().isLiveStream() ) {
						Toast.makeText( this, getString( R.string.unable_to_set_live_stream, getRingtoneLabel( type ) ), Toast.LENGTH_LONG ).show();
					} else if( hasPhoneService() || (type != RingtoneManager.TYPE_RINGTONE) ) {
						Intent intent = new Intent( this, SetRingtoneService.class );
						intent.putExtra( "com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM", item );
						intent.putExtra( "com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
						intent.putExtra( "com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", type );
						startService( intent );
					} else {
						Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
					}
				} else {
					Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
				}
			} else {
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
			}
		} else {
			Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, getRingtoneLabel( type ) ), Toast.LENGTH_LONG ).show();
		}
	}

	private void loadPlaylist( long maxAge ) {
		// The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
		// receiver expand the playlist instead.
		Intent intent = new Intent( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.action.LOAD", null, this, Radio43582_PlaylistManager.class );
		intent.putExtra( "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43582_playlist.json" );
		intent.putExtra( "com.mivorio.dev315366.app303088.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
		startService( intent );
	}

	void refreshList( ListView l ) {
		if( l != null ) {
			// The first call creates the adapter; later calls only swap its playlist, keeping one
			// adapter for the activity's life.
			if( getListAdapter() == null ) {
				setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_radio43582 ) );
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if( adapter != null ) {
					adapter.setPlaylist( playlist );
				}
			}

			SharedPreferences prefs = getPreferences( MODE_PRIVATE );
			if( prefs != null ) {
				// Uses the listIndex and listTop that saveListPosition wrote, and defaults to the
				// top when none were saved.
				int index = prefs.getInt( "listIndex", 0 );
				int top = prefs.getInt( "listTop", 0 );

				getListView().setSelectionFromTop( index, top );
			}

			if( needsSync && playlist != null && audioService != null ) {
				boolean sameAsCurrentPlaylist = false;

				if( playlist.isSamePlaylist( audioService.getPlaylist() ) ) {
					sameAsCurrentPlaylist = true;
				}

				// Starts track 0 when the service is idle, or when it is playing some other
				// playlist.
				if( audioService.isIdle() || (audioService.isActive() && !sameAsCurrentPlaylist) ) {
					playTrack( 0 );
				}

				needsSync = false;
			}
		}
	}

	private void setPlaylistMode( PlaylistMode mode, String toast ) {
		if( playlist != null ) {
			// The activity's and the service's playlists may be separate objects, so both are
			// updated before the mode is saved.
			playlist.setPlaylistMode( mode );
		}

		Playlist serviceList = null;

		if( audioService != null ) {
			serviceList = audioService.getPlaylist();
		}

		if( serviceList != null ) {
			serviceList.setPlaylistMode( mode );
		}

		SharedPreferences prefs = getSharedPreferences( AUDIO_ACTIVITY_PREFS, Context.MODE_PRIVATE );
		if( prefs != null ) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if( prefsEditor != null ) {
				prefsEditor.putString( PREFS_PLAYLIST_MODE, mode.name() );
				// commit writes synchronously, so the saved mode is on disk before the toast
				// shows.
				prefsEditor.commit();
			}
		}

		if( toast != null && toast.length() > 0 ) {
			showToast( toast );
		}
	}

	private void setRepeatMode( RepeatMode mode, String toast ) {
		// The service gets the new mode first, then the local list, then the preference file, in
		// the same way as setPlaylistMode.
		if( audioService != null ) {
			audioService.setRepeatMode( mode );
		}

		if( playlist != null ) {
			playlist.setRepeatMode( mode );
		}

		SharedPreferences prefs = getSharedPreferences( AUDIO_ACTIVITY_PREFS, Context.MODE_PRIVATE );
		if( prefs != null ) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if( prefsEditor != null ) {
				prefsEditor.putString( PREFS_REPEAT_MODE, mode.name() );
				prefsEditor.commit();
			}
		}

		if( toast != null && toast.length() > 0 ) {
			showToast( toast );
		}
	}

	/**
	 * The preference file and keys under which setPlaylistMode and setRepeatMode save the chosen
	 * modes.
	 */
	private static final String AUDIO_ACTIVITY_PREFS = "com.mivorio.dev315366.app303088.AudioActivity";
	private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";

	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService( TELEPHONY_SERVICE );
		// Assumes telephony when the manager is unavailable; only PHONE_TYPE_NONE counts as no
		// phone.
		boolean hasService = true;

		if( telephonyManager != null ) {
			if( telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ) {
				hasService = false;
			}
		}

		return hasService;
	}

	private void showToast( String message ) {
		if( message != null && message.length() > 0 ) {
			// A single Toast is reused, so quick repeated taps replace its text instead of
			// queueing several toasts.
			if( toast == null ) {
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}

			if( toast != null ) {
				toast.setText( message );
				toast.show();
			}
		}
	}

	private Intent createShareIntent() {
		String shareText = null;

		// While the service is active, the text comes from its now-playing text, with empty or
		// no_track treated as none. The URI is appended when the item shows it; with no text it is
		// appended without a leading space.
		if( audioService != null && audioService.isActive() ) {
			String trackTitle = audioService.getNowPlayingText();
			if( trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals( getString( R.string.no_track ) ) ) {
				shareText = getString( R.string.listening_to, trackTitle );
			} else {
				shareText = "";
			}

			AudioItem item = audioService.getCurrentItem();
			if( item != null ) {
				if( item.showsUri() ) {
					if( shareText.length() > 0 ) {
						shareText = shareText + " ";
					}
					shareText = shareText + item.getUri();
				}
			}
		} else {
			// When the service is inactive, the local current item is used; a current index of -1
			// means no item.
			if( playlist != null && playlist.getCurrentIndex() != -1 ) {
				shareText = getNowPlayingText( playlist.getCurrentItem() );
			} else {
				shareText = "";
			}
		}

		// Any empty result falls back to naming the theme.
		if( shareText.length() == 0 ) {
			shareText = getString( R.string.listening_to, ThemeUtils.getThemeName( this, themeId ) );
		}

		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "text/plain" );
		intent.putExtra( Intent.EXTRA_TEXT, shareText );

		return intent;
	}

	private void showRefreshProgress() {
		if( refreshItem != null ) {
			// If the menu has not been created yet, the request is stored for onCreateOptionsMenu.
			refreshItem.setActionView( R.layout.actionbar_indeterminate_progress );
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	void hideRefreshProgress() {
		if( refreshItem != null ) {
			refreshItem.setActionView( null );
		}
		// Cleared in both branches, so a stored request cannot show the spinner after it was
		// hidden.
		startProgressWhenReady = false;
	}

	boolean isCurrentPlaylistActive() {
		boolean currentPlaylistActive = false;

		if( audioService != null ) {
			// Ownership is decided by isSamePlaylist, not by object identity, so a reloaded copy
			// of this list still counts.
			if( playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) ) {
				currentPlaylistActive = true;
			}
		}

		return currentPlaylistActive;
	}

	PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		// The local playlist's mode wins, then the service's, then SEQUENTIAL.
		if( mode == null ) {
			if( playlist != null ) {
				mode = playlist.getPlaylistMode();
			} else if( audioService != null ) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	void savePlaylist() {
		Intent intent = new Intent( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.action.SAVE", null, this, Radio43582_PlaylistManager.class );
		intent.putExtra( "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43582_playlist.json" );
		// Must be set before startService, because the manager takes the playlist from this static
		// field rather than from the intent.
		Radio43582_PlaylistManager.setCurrentPlaylist( playlist );
		startService( intent );
	}

	void expandPlaylist() {
		Intent intent = new Intent( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43582_PlaylistManager.class );
		// An empty playlist carrying this list's id and modes is handed over through the static
		// field. The manager fills it from the resource arrays, saves it, and reports
		// PLAYLIST_EXPANDED, where the receiver hides the spinner.
		Playlist p = new PlaylistBuilder( this ).setId( "Radio43582/radio_playlist_303088_315366_43582" ).setSource( PlaylistSource.AUTOMATIC ).setPlaylistMode( getPlaylistMode() ).setRepeatMode( RepeatMode.OFF ).setOwner( this.getClass().getName() ).build();
		if( p != null ) {
			Radio43582_PlaylistManager.setCurrentPlaylist( p );

			intent.putExtra( "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43582_track_files );
			intent.putExtra( "com.mivorio.dev315366.app303088.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43582_track_titles );
			intent.putExtra( "com.mivorio.dev315366.app303088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43582_track_descriptions );
			intent.putExtra( "com.mivorio.dev315366.app303088.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43582_track_types );
			intent.putExtra( "com.mivorio.dev315366.app303088.PlaylistManager.extra.FILENAME", "Radio43582_playlist.json" );
			intent.putExtra( "com.mivorio.dev315366.app303088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService( intent );

			showRefreshProgress();
		} else {
			Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
			// If no playlist could be built, the existing list is shown again.
			refreshList( getListView() );
		}
	}

	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt( 0 );
		// Stores the first visible row and its pixel offset. Row 12 scrolled 30 px past the top
		// saves listIndex 12 and listTop -30, which setSelectionFromTop restores exactly.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences( MODE_PRIVATE );
		if( prefs != null ) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if( prefsEditor != null ) {
				prefsEditor.putInt( "listIndex", index );
				prefsEditor.putInt("listTop", top);

				if( playlist != null ) {
					// Also saves the playlist's player state and current track.
					prefsEditor.putString( "playerState", playlist.getPlayerState().name() );
					prefsEditor.putInt( "currentTrack", playlist.getCurrentIndex() );
				}

				prefsEditor.commit();
			}
		}
	}

	void updatePlaybackUi() {
		// Nothing is updated unless the service is bound and holds this playlist.
		if( audioService != null && isCurrentPlaylistActive() ) {
			if( audioService.isActive() ) {
				// A null trackTitle, which playTrack and onStop cause, makes this refresh the
				// title from the service.
				if( trackTitle == null ) {
					setTrackTitle( audioService.getNowPlayingText() );
				}

				if( seekBar == null ) seekBar = (SeekBar) findViewById( R.id.seekbar );
				// The seek bar's range is the track duration. A position of -1 shows "0:00".
				if( seekBar != null ) seekBar.setMax( audioService.getDuration() );
				int position = audioService.getPosition();
				if( position != -1 ) {
					setTimeText( TimeFormatter.format( position ) );
				} else {
					setTimeText( "0:00" );
				}

				if( audioService.isPlaying() ) {
					long delay = 1000;

					if( timeCurrent != null ) {
						// The position update needs timeCurrent to have been found, or no update
						// is scheduled.
						timeCurrent.postDelayed( positionRunnable, delay );
					}
				}
			} else {
				setTimeText( "0:00" );
			}

			updatePlayPauseButtons( audioService.isPlaying() );
		}
	}

	void updatePlayPauseButtons( boolean isPlaying ) {
		// Playing counts only for this playlist, so another list playing still shows the play
		// button.
		boolean playing = (isPlaying && isCurrentPlaylistActive());

		if( play == null ) {
			play = (ImageButton) findViewById( R.id.play );
		}

		if( play != null ) {
			if( playing ) {
				play.setVisibility( View.GONE );
			} else {
				play.setVisibility( View.VISIBLE );
			}
		}

		if( pause == null ) {
			pause = (ImageButton) findViewById( R.id.pause );
		}

		if( pause != null ) {
			if( playing ) {
				pause.setVisibility( View.VISIBLE );
			} else {
				pause.setVisibility( View.GONE );
			}
		}
	}

	void playTrack( int index ) {
		if( playlist != null ) {
			playlist.setCurrentIndex( index );
		}

		// Needs the adapter that refreshList sets; getListAdapter() must not be null here.
		AudioItem item = (AudioItem) getListAdapter().getItem( index );
		if( item != null && audioService != null ) {
			audioService.setPlaylist( playlist );
			audioService.refreshPlaylist();
			audioService.setAutoPlay( false );

			Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
			intent.putExtra( "com.mivorio.dev315366.app303088.extra.TRACK_INDEX", index );
			startService( intent );

			// Cleared so the next updatePlaybackUi writes the new track's title.
			trackTitle = null;

			// If the service is not bound yet, the play intent is reused to bind; the UI then
			// updates once the service connects, not here.
			if( !serviceBound ) {
				bindRequested = true;

				bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Hands a reloaded playlist to the service while keeping its place. If the service's list is
	 * another copy of the same playlist, the current index carries over: the old index if it still
	 * points at the service's current item, otherwise that item is looked up by identity and then
	 * by URI. A different playlist returns at once and the service keeps its own list.
	 */
	void syncPlaylist( Playlist newPlaylist ) {
		if( audioService != null && newPlaylist != null ) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if( oldPlaylist != null ) {
				if( !oldPlaylist.isIdenticalTo( playlist ) ) {
					if( oldPlaylist.isSamePlaylist( newPlaylist ) ) {
						int index = -1;

						int tempIndex = oldPlaylist.getCurrentIndex();
						if( tempIndex != -1 ) {
							AudioItem oldItem = oldPlaylist.getItem( tempIndex );
							if( !AudioItem.isSame( oldItem, audioService.getCurrentItem() ) ) {
								tempIndex = -1;
							}
						}
						if( tempIndex == -1 ) {
							AudioItem item = audioService.getCurrentItem();
							if( item != null ) {
								index = newPlaylist.indexOf( item );
								if( index == -1 ) {
									index = newPlaylist.indexOfUri( item.getUri() );
								}
							}
						} else {
							index = tempIndex;
						}

						if( newPlaylist.isValidIndex( index ) ) {
							newPlaylist.setCurrentIndex( index );
						}
					} else {
						return;
					}
				}

				// The new list takes the service's player state, so rows show the right playing
				// state.
				newPlaylist.setPlayerState( audioService.getState() );
			}

			audioService.setPlaylist( newPlaylist );
			audioService.refreshPlaylist();
		}
	}

	void setTimeText( String text ) {
		// The view is looked up lazily and cached until onStop clears it.
		if( timeCurrent == null ) {
			timeCurrent = (TextView) findViewById( R.id.time_current );
		}

		if( timeCurrent != null ) {
			timeCurrent.setText( text );
		}
	}

	private String getRingtoneLabel( int type ) {
		String label = "";

		switch( type ) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString( R.string.ringtone );
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString( R.string.notification_sound );
				break;

			case RingtoneManager.TYPE_ALARM:
				label = getString( R.string.alarm_sound );
				break;

			default:
				// Only the three RingtoneManager types have labels; any other type throws.
				throw( new IllegalArgumentException( "Invalid type: " + type ) );
		}

		return label;
	}

	void setTrackTitle( String title ) {
		// Recorded even when the view is missing, so the text is saved and restored later.
		statusText = title;

		if( trackTitle == null ) {
			trackTitle = (TextView) findViewById( R.id.track_title );
		}

		if( trackTitle != null ) {
			trackTitle.setText( title );
		}
	}

	// Whether a cached copy of the given URL exists on disk
	boolean isCached( String url ) {
		// False whenever the cache service is unbound or the URL is empty.
		return audioCacheService != null && url != null && url.length() > 0 && new File( audioCacheService.getFilePath( url ) ).exists();
	}

	void startProgressTicker() {
		if( progressTicker != null ) {
			progressTicker.start();
		}
	}

	void stopProgressTicker() {
		// Needs timeCurrent to have been found; otherwise the ticker is not stopped.
		if( progressTicker != null && timeCurrent != null ) {
			progressTicker.stop();
			// Makes the time visible again, since the ticker may have left it hidden.
			timeCurrent.setVisibility( View.VISIBLE );
		}
	}

	void resetProgress() {
		if( seekBar == null ) {
			seekBar = (SeekBar) findViewById( R.id.seekbar );
		}

		if( seekBar != null ) {
			seekBar.setProgress( 0 );
		}

		// Sets the seek bar and the elapsed time back to zero, looking the seek bar up lazily like
		// the other setters.
		setTimeText( "0:00" );
	}
}
