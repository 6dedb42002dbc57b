/*
 * Robolectric tests in which every test loops over the three screens in SCREENS. open finds each
 * screen's dashboard row by its simple class name, taps it and builds the started activity. For
 * Radio43586 it can save a playlist before the activity is set up, and it delivers service intents
 * once setup is done. Expected rows come from the screen's own resource arrays through array and
 * playlist. The stream host serves the stubs/clips folder, whose two clips the expandable feed
 * entry turns into rows. Track-info tests wait for dialog 2 with trackInfo and close it with
 * close, so each show prepares it again.
 */
package com.mivorio.dev315366.app303088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import streamhost.StreamServer;

/**
 * Radio43583, Radio43585 and Radio43586 as the dashboard opens them, with the stream-host stand-in
 * in-process on a free port, where StationPort sends the port 8000 that the resources name.
 * Radio43586, an expandable page, loads its saved playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensB1Test {
	private static final List<Class<? extends SherlockListActivity>> SCREENS = Arrays.asList(Radio43583.class, Radio43585.class, Radio43586.class);
	private final Application app = RuntimeEnvironment.getApplication();
	private StreamServer host;
	private AudioService service;
	private ActivityController<? extends SherlockListActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Serves the stubs/clips folder itself, so both clip1.wav and clip2.wav are on offer.
		host = StreamServer.start(0, new File("stubs/clips"));
		StationPort.redirectTo(host.port);
		// The host's part: every source is a one-minute track, prepared at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() throws Exception {
		StationPort.clear();
		host.stop();
	}

	/**
	 * Reads the string array named after the screen plus "_track_" plus the given name.
	 * getIdentifier gives 0 for a missing array, and getStringArray then throws
	 * Resources.NotFoundException.
	 */
	private static String[] array(SherlockListActivity screen, String name) {
		String page = screen.getClass().getSimpleName();
		return screen.getResources().getStringArray(screen.getResources().getIdentifier(page + "_track_" + name, "array", screen.getPackageName()));
	}

	/** The screen's playlist from its four arrays (the feed expanded from the stand-in). */
	private static Playlist playlist(SherlockListActivity screen) {
		// For Radio43586, substring(5) gives "43586", so the playlist path is
		// "Radio43586/radio_playlist_303088_315366_43586", built in the same form as in
		// PlaylistTest.
		String page = screen.getClass().getSimpleName();
		return new PlaylistBuilder(page + "/radio_playlist_303088_315366_" + page.substring(5), page)
				.addTracks(array(screen, "files"), array(screen, "titles"), array(screen, "descriptions"), array(screen, "types")).build();
	}

	/** Taps the screen's dashboard row and builds the activity that the tap started, with a new AudioService to bind. */
	private <T extends SherlockListActivity> T open(Class<T> screenClass, boolean savedPlaylist) throws Exception {
		// A new service per open. The shadow application hands its binder to the screen's
		// bindService.
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		// The row is the screen's position in activity_000_classes; indexOf gives -1 if the name
		// is missing.
		int row = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes)).indexOf(screenClass.getSimpleName());
		dashboard.getListView().performItemClick(null, row, row);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		// The controller is built but not yet set up, so a saved playlist can be written before
		// the screen's create runs.
		ActivityController<T> screen = Robolectric.buildActivity(screenClass, intent);
		if (savedPlaylist && screen.get().getClass() == Radio43586.class) {
			// When savedPlaylist is false nothing is written here, and the screen reads whatever
			// it saved itself on an earlier stop.
			new PlaylistStore(playlist(screen.get())).save(app, "Radio43586_playlist.json");
		}
		// setup runs create through resume. The controller is kept for saveInstanceState and for
		// the lifecycle calls in the restart test.
		controller = screen.setup();
		ServiceIntents.deliver(service);
		return screen.get();
	}

	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private void click(SherlockListActivity screen, int id) {
		screen.findViewById(id).performClick();
		ServiceIntents.deliver(service);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Only builds the item; each caller passes it to onContextItemSelected.
	 */
	private static RoboMenuItem contextItem(int group, int row) {
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		return item;
	}

	/** The time view's visibilities over 1.5 s. */
	private static Set<Integer> visibilities(View time) {
		// Six samples taken 250 ms apart. A set holding both visibilities means the view blinked.
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 6; i++) {
			idle(250);
			seen.add(time.getVisibility());
		}
		return seen;
	}

	@Test
	public void showsTheRowsOfItsPlaylist() throws Exception {
		for (Class<? extends SherlockListActivity> screenClass : SCREENS) {
			SherlockListActivity screen = open(screenClass, true);
			// For Radio43586, the feed entry at index 3 is replaced by clip1.wav and clip2.wav is
			// appended, giving 5 rows.
			List<String> expected = new java.util.ArrayList<>(Arrays.asList(array(screen, "titles")));
			if (screen instanceof Radio43586) {
				// the saved playlist: its feed entry expanded into the stand-in's clips
				expected.set(3, "clip1.wav");
				expected.add("clip2.wav");
			}
			ListView list = screen.getListView();
			assertEquals(expected.size(), list.getAdapter().getCount());
			for (int i = 0; i < expected.size(); i++) {
				assertEquals(expected.get(i), text(list.getAdapter().getView(i, null, list), R.id.audio_row_title));
			}
		}
	}

	@Test
	public void tappedRowPlaysAndTheTimeBlinksOnlyWhilePaused() throws Exception {
		for (Class<? extends SherlockListActivity> screenClass : SCREENS) {
			SherlockListActivity screen = open(screenClass, true);
			screen.getListView().performItemClick(null, 0, 0);
			ServiceIntents.deliver(service);
			// Preparation takes no time here, so the whole 2500 ms is playing time.
			idle(2500);
			View controls = screen.getWindow().getDecorView();
			assertEquals("Clip", text(controls, R.id.track_title));
			assertEquals("0:02", text(controls, R.id.time_current));
			assertEquals(60000, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
			View time = screen.findViewById(R.id.time_current);
			assertEquals(Set.of(View.VISIBLE), visibilities(time));

			// Pausing makes the time blink; here the play button, not a second pause click, makes
			// it steady again.
			click(screen, R.id.pause);
			assertEquals(Set.of(View.VISIBLE, View.INVISIBLE), visibilities(time));
			click(screen, R.id.play);
			assertEquals(Set.of(View.VISIBLE), visibilities(time));
		}
	}

	@Test
	public void transportButtonsDriveTheService() throws Exception {
		for (Class<? extends SherlockListActivity> screenClass : SCREENS) {
			SherlockListActivity screen = open(screenClass, true);
			View controls = screen.getWindow().getDecorView();
			// on binding the service took the screen's playlist: next starts its first track
			click(screen, R.id.next);
			assertEquals(PlayerState.Playing, service.getState());
			assertEquals("Clip", text(controls, R.id.track_title));
			// From the first track, next moves to index 1.
			click(screen, R.id.next);
			assertEquals(1, service.getPlaylist().getCurrentIndex());
			click(screen, R.id.prev);
			assertEquals("Clip", text(controls, R.id.track_title));
			// Pausing shows the play button and hides the pause button with GONE; play swaps them
			// back.
			click(screen, R.id.pause);
			assertEquals(PlayerState.Paused, service.getState());
			assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
			click(screen, R.id.play);
			assertEquals(PlayerState.Playing, service.getState());
			assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
			// Stopping clears the track title to an empty string.
			click(screen, R.id.stop);
			assertEquals(PlayerState.Stopped, service.getState());
			assertEquals("", text(controls, R.id.track_title));
		}
	}

	@Test
	public void shuffleAndRepeatFromTheBoxesAndTheMenu() throws Exception {
		for (Class<? extends SherlockListActivity> screenClass : SCREENS) {
			SherlockListActivity screen = open(screenClass, true);
			Playlist playlist = service.getPlaylist();
			click(screen, R.id.indicator_shuffle_box);
			assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
			// A toast confirms each mode change; the repeat-all text comes from the
			// repeating_all_songs resource.
			assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
			click(screen, R.id.indicator_shuffle_box);
			assertEquals(PlaylistMode.SEQUENTIAL, playlist.getPlaylistMode());
			assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());

			click(screen, R.id.indicator_repeat_box);
			assertEquals(RepeatMode.ONE_TRACK, playlist.getRepeatMode());
			click(screen, R.id.indicator_repeat_box);
			assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
			assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
			click(screen, R.id.indicator_repeat_box);
			assertEquals(RepeatMode.OFF, playlist.getRepeatMode());

			shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
			assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
			shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
			assertEquals(RepeatMode.ONE_TRACK, playlist.getRepeatMode());
			// The chosen repeat mode is stored by enum name under REPEAT_MODE in the preferences
			// file named after AudioActivity.
			assertEquals("ONE_TRACK", app.getSharedPreferences("com.mivorio.dev315366.app303088.AudioActivity", 0).getString("REPEAT_MODE", null));
			if (screen instanceof Radio43586) {
				// a refresh rebuilds the playlist from its feed and keeps the shuffle
				shadowOf(screen).clickMenuItem(R.id.refresh);
				ServiceIntents.deliver(service);
				// Checks the screen's own playlist field, which the refresh replaced, not the
				// service's playlist.
				assertEquals(PlaylistMode.SHUFFLE, ((Radio43586) screen).playlist.getPlaylistMode());
			}
		}
	}

	/** Shows the track info of a row as its context menu does, and waits for dialog 2. */
	private AlertDialog trackInfo(SherlockListActivity screen, int row) throws Exception {
		// Polls up to 250 times with 20 ms sleeps, about 5 s. It skips the ProgressDialog shown
		// during the fetch and returns the first other dialog that is showing.
		screen.onContextItemSelected(contextItem(6, row));
		for (int i = 0; i < 250; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		throw new AssertionError("no track info for row " + row);
	}

	/**
	 * OK on dialog 2. Robolectric's showDialog prepares a dialog only when it creates it, so the
	 * dialog is then removed: the next show prepares it again, as Android does.
	 */
	private static void close(SherlockListActivity screen, AlertDialog dialog) {
		// Presses OK, then runs the looper so the click's dismissal completes before the dialog is
		// removed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		screen.removeDialog(2);
	}

	@Test
	public void trackInfoForItsStreamAssetAndFile() throws Exception {
		for (Class<? extends SherlockListActivity> screenClass : SCREENS) {
			SherlockListActivity screen = open(screenClass, true);
			// The artist tag is keyed on the remote clip's port-8000 URL.
			ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://localhost:8000/clip1.wav"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some Artist");

			AlertDialog stream = trackInfo(screen, 1);
			// The title splits on newlines. The first part is the stream's name and the last part
			// is the current song, which can be either served clip.
			String[] title = text(stream.getWindow().getDecorView(), R.id.title_text).split("\n");
			assertEquals("Live stream", title[0]);
			assertTrue(Set.of("clip1.wav", "clip2.wav").contains(title[title.length - 1]));
			String stats = text(stream.getWindow().getDecorView(), R.id.shoutcast_text);
			assertTrue(stats, stats.startsWith(screen.getString(R.string.metadata_status_online)));
			// No client holds the stream in this class, so the listeners text is formatted with 0
			// and 0.
			assertTrue(stats, stats.contains(screen.getString(R.string.metadata_current_listeners, 0, 0)));
			close(screen, stream);

			AlertDialog asset = trackInfo(screen, 0);
			assertEquals("Clip", text(asset.getWindow().getDecorView(), R.id.title_text));
			assertEquals(array(screen, "descriptions")[0], text(asset.getWindow().getDecorView(), R.id.description_text));
			close(screen, asset);

			AlertDialog file = trackInfo(screen, 2);
			assertEquals("Some Artist", text(file.getWindow().getDecorView(), R.id.artist_text));
			// the fetch is over: no pending item is kept for a recreation
			Bundle state = new Bundle();
			// Writes the state a recreation would receive, to check that no GettingTrackInfo entry
			// is left.
			controller.saveInstanceState(state);
			assertFalse(state.containsKey("GettingTrackInfo"));
			close(screen, file);

			// without an item the progress dialog gives way to a toast
			screen.showDialog(3);
			// Runs the looper so the dialog request can give way to the toast.
			ShadowLooper.idleMainLooper();
			assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void recreatedWhileItsPlaylistLoadsAPendingAssetInfoShowsTheItemAlone() throws Exception {
		// Builds the screen directly instead of through the dashboard, with a saved state holding
		// a pending AudioItem under GettingTrackInfo.
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		Intent intent = new Intent(app, Radio43586.class);
		Bundle state = new Bundle();
		state.putParcelable("GettingTrackInfo", new AudioItem("clip.wav", "Clip", "", TrackType.ASSET));
		// the feed playlist is still being loaded by its manager, so the screen has none yet
		Radio43586 screen = Robolectric.buildActivity(Radio43586.class, intent).create(state).start().postCreate(state).resume().visible().get();
		// With no playlist loaded yet, dialog 3 shows the pending item's own title.
		screen.showDialog(3);
		ShadowLooper.idleMainLooper();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Clip", text(info.getWindow().getDecorView(), R.id.title_text));
	}

	@Test
	public void sharingARowSendsItsText() throws Exception {
		for (Class<? extends SherlockListActivity> screenClass : SCREENS) {
			SherlockListActivity screen = open(screenClass, true);
			// Group 4 on row 2. The expected URI is read from the adapter's item, so it matches
			// whatever the screen holds.
			screen.onContextItemSelected(contextItem(4, 2));
			Intent send = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("text/plain", send.getType());
			String uri = ((AudioItem) screen.getListAdapter().getItem(2)).getUri();
			assertEquals(screen.getString(R.string.listening_to, "Remote clip " + uri), send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void expandablePlaylistIsKeptAcrossARestart() throws Exception {
		Radio43586 screen = open(Radio43586.class, true);
		// Plays row 4, clip2.wav. Destroying the screen and delivering again lets the stop-time
		// intents reach the old service.
		screen.getListView().performItemClick(null, 4, 4);
		ServiceIntents.deliver(service);
		controller.pause().stop().destroy();
		ServiceIntents.deliver(service);

		// a new process: a new service, and the screen loads what it saved on stop
		Radio43586 again = open(Radio43586.class, false);
		// The screen restores the five expanded rows and the current index 4 that it saved on
		// stop.
		assertEquals(5, again.getListAdapter().getCount());
		assertEquals("clip2.wav", ((AudioItem) again.getListAdapter().getItem(4)).getTitle());
		assertEquals(4, again.playlist.getCurrentIndex());
	}
}
