/*
 * Robolectric tests that run each of the four player screens through the same scenarios: the
 * playlist rows, playback and the blinking time, the transport buttons, the shuffle and repeat
 * toggles, the track-info dialogs, sharing, and a reopened screen taking over a playing playlist.
 * Each test loops over SCREENS and uses the screen's simple name as the assertion message, so a
 * failure names the screen. The open helper taps the dashboard row, binds the screen to an
 * AudioService and keeps that service in a field. After every action that starts a service,
 * ServiceIntents.deliver must run so the change reaches that service before the assertions read
 * it. setUp starts a local stream host and sends URLs for localhost:8000 to it, and tearDown
 * undoes this.
 */
package com.mivorio.dev315366.app303088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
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

/** Player screens Radio43587-Radio43590, each opened from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ScreensB2Test {
	/**
	 * Order matters: index i is dashboard row FIRST_ROW + i and also the i-th entry of
	 * activity_000_titles.
	 */
	private static final Class<?>[] SCREENS = {Radio43587.class, Radio43588.class, Radio43589.class, Radio43590.class};
	/** Dashboard row of Radio43587; the others follow. */
	private static final int FIRST_ROW = 10;

	private final Application app = RuntimeEnvironment.getApplication();
	private StreamServer server;
	/**
	 * Set by open on each call; the tests deliver intents to this service and read its state, so
	 * it always belongs to the screen opened most recently.
	 */
	private AudioService service;

	@Before
	public void setUp() throws IOException {
		// The host's part: every source plays a 60 s clip prepared in 100 ms; asset files read as "asset".
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 100));
		// Every file-descriptor data source maps to the key "asset", so a test can register asset
		// metadata under DataSource.toDataSource("asset") without knowing the descriptor.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		// Port 0 lets the system choose a free port; server.port then holds it, and StationPort
		// sends URLs naming localhost:8000 there.
		server = StreamServer.start(0, new File("stubs/clips"));
		StationPort.redirectTo(server.port);
	}

	@After
	public void tearDown() throws IOException {
		// Removes the redirect, the host and the descriptor transform, so later test classes run
		// without them.
		StationPort.clear();
		server.stop();
		DataSource.reset();
	}

	/** Taps the screen's dashboard row and builds the screen from that intent, bound to the given service. */
	private ActivityController<? extends Activity> open(int screen, AudioService audioService) {
		service = audioService;
		// The dashboard is fully set up so its list and adapter exist before the row is tapped.
		ActivityController<Dashboard_000> dashboard = Robolectric.buildActivity(Dashboard_000.class).setup();
		ListView rows = dashboard.get().getListView();
		// For example, screen 2 (Radio43589) is row 10 + 2 = 12.
		int row = FIRST_ROW + screen;
		// performItemClick needs a row view, so one is built from the adapter; the position and
		// the id are both the row.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		// The intent the tap started is reused to build the screen, so the screen receives the
		// same extras it would get on a device.
		Intent intent = shadowOf(dashboard.get()).getNextStartedActivity();
		// The dashboard is torn down before the screen is created, as when the user leaves it.
		dashboard.pause().stop().destroy();
		// Robolectric answers a bind to AudioService with this binder, so the screen's bindService
		// reaches the same instance the tests inspect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(intent));
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(SCREENS[screen].asSubclass(Activity.class), intent).setup();
		// Starting the screen queues service intents; delivering them now loads the screen's
		// playlist into the service before any test step.
		ServiceIntents.deliver(service);
		return controller;
	}

	private ActivityController<? extends Activity> open(int screen) {
		// Each call creates a fresh service; only the reopen test passes in an existing one.
		return open(screen, Robolectric.buildService(AudioService.class).create().get());
	}

	private static void idle(long millis) {
		// Moves the main looper's clock forward by millis and runs the callbacks due in that span;
		// playback time and the blink timer advance only through this.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static RoboMenuItem contextItem(int group, int row) {
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		return item;
	}

	/** Picks "Track info" on a row and waits for the info dialog the fetch opens. */
	private static View trackInfo(Activity screen, int row) throws InterruptedException {
		// Context group 6 is Track info, and the item id is the row, as contextItem builds it.
		screen.onContextItemSelected(contextItem(6, row));
		// Polls at most 250 times with a 20 ms sleep, about 5 s, because the info is fetched off
		// the main thread.
		for (int i = 0; i < 250; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A ProgressDialog is also an AlertDialog, so it is excluded; the title_text view
			// marks the info dialog's layout.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) {
				// The scroll view is taken before the dialog is dismissed, and its texts can still
				// be read afterwards.
				View view = dialog.findViewById(R.id.scrollview);
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				ShadowLooper.idleMainLooper();
				// Android prepares a managed dialog on every show, Robolectric only when it creates it.
				screen.removeDialog(2);
				return view;
			}
			Thread.sleep(20);
			// Runs the fetch's result callback once it has been posted back to the main thread.
			ShadowLooper.idleMainLooper();
		}
		throw new AssertionError(screen.getClass().getSimpleName() + ": no track info for row " + row);
	}

	@Test
	public void rowsShowTheScreensPlaylist() {
		for (int i = 0; i < SCREENS.length; i++) {
			SherlockListActivity screen = (SherlockListActivity) open(i).get();
			String name = SCREENS[i].getSimpleName();
			// The action bar title must equal this screen's entry in the same titles array that
			// the dashboard rows use.
			assertEquals(name, screen.getResources().getStringArray(R.array.activity_000_titles)[FIRST_ROW + i], screen.getSupportActionBar().getTitle());
			ListView list = screen.getListView();
			// Each screen has three rows: Clip, Live stream and Remote clip; row 1 is the live
			// stream.
			assertEquals(name, 3, list.getAdapter().getCount());
			View row = list.getAdapter().getView(1, null, list);
			assertEquals(name, "Live stream", text(row, R.id.audio_row_title));
			assertEquals(name, "The live stream of the stream host.", text(row, R.id.audio_row_description));
		}
	}

	@Test
	public void tappedRowPlaysAndTheTimeBlinksOnlyWhilePaused() {
		for (int i = 0; i < SCREENS.length; i++) {
			ActivityController<? extends Activity> controller = open(i);
			SherlockListActivity screen = (SherlockListActivity) controller.get();
			String name = SCREENS[i].getSimpleName();
			ListView list = screen.getListView();
			// Tapping row 0 plays "Clip".
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			ServiceIntents.deliver(service);
			// 100 ms matches the prepare time set in setUp, so the player reaches Playing.
			idle(100);
			assertEquals(name, PlayerState.Playing, service.getState());
			assertEquals(name, "Clip", text(screen.getWindow().getDecorView(), R.id.track_title));
			idle(2500);
			// After about 2.5 s more of playback, the current time reads 0:02.
			assertEquals(name, "0:02", text(screen.getWindow().getDecorView(), R.id.time_current));
			// The seek bar's maximum is the 60000 ms duration that setUp gives every source.
			assertEquals(name, 60000, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
			View time = screen.findViewById(R.id.time_current);
			assertEquals(name, View.VISIBLE, time.getVisibility());
			idle(500);
			// While playing, the time view stays VISIBLE from one 500 ms step to the next.
			assertEquals(name + " playing", View.VISIBLE, time.getVisibility());

			click(screen, R.id.pause);
			ServiceIntents.deliver(service);
			assertEquals(name, PlayerState.Paused, service.getState());
			// While paused, the time view toggles every 500 ms: it differs after one step and is
			// back after two.
			int before = time.getVisibility();
			idle(500);
			assertNotEquals(name + " paused", before, time.getVisibility());
			idle(500);
			assertEquals(name + " paused", before, time.getVisibility());

			click(screen, R.id.play);
			ServiceIntents.deliver(service);
			assertEquals(name, PlayerState.Playing, service.getState());
			idle(500);
			assertEquals(name + " playing again", View.VISIBLE, time.getVisibility());
			idle(500);
			assertEquals(name + " playing again", View.VISIBLE, time.getVisibility());
			// Destroying the screen unbinds it before the next screen is opened.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void transportButtonsDriveTheService() {
		for (int i = 0; i < SCREENS.length; i++) {
			ActivityController<? extends Activity> controller = open(i);
			Activity screen = controller.get();
			String name = SCREENS[i].getSimpleName();
			// The service holds this playlist since the bind, so next starts its first track.
			click(screen, R.id.next);
			ServiceIntents.deliver(service);
			assertEquals(name, "Clip", service.getCurrentItem().getTitle());
			click(screen, R.id.next);
			ServiceIntents.deliver(service);
			// Each next moves one row down the list: Clip, then Live stream, then Remote clip.
			assertEquals(name, "Live stream", service.getCurrentItem().getTitle());
			click(screen, R.id.next);
			ServiceIntents.deliver(service);
			assertEquals(name, "Remote clip", service.getCurrentItem().getTitle());
			click(screen, R.id.prev);
			ServiceIntents.deliver(service);
			idle(100);
			assertEquals(name, "Live stream", service.getCurrentItem().getTitle());
			click(screen, R.id.pause);
			ServiceIntents.deliver(service);
			assertEquals(name, PlayerState.Paused, service.getState());
			// Pausing shows the play button; playing shows the pause button again.
			assertEquals(name, View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
			click(screen, R.id.play);
			ServiceIntents.deliver(service);
			assertEquals(name, PlayerState.Playing, service.getState());
			assertEquals(name, View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
			click(screen, R.id.stop);
			ServiceIntents.deliver(service);
			assertEquals(name, PlayerState.Stopped, service.getState());
			// Stopping clears the track title and brings back the play button.
			assertEquals(name, "", text(screen.getWindow().getDecorView(), R.id.track_title));
			assertEquals(name, View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void shuffleAndRepeatFromTheBoxesAndTheMenu() {
		for (int i = 0; i < SCREENS.length; i++) {
			Activity screen = open(i).get();
			String name = SCREENS[i].getSimpleName();
			Playlist playlist = service.getPlaylist();
			// The shuffle box switches between SHUFFLE and SEQUENTIAL, and it toasts when it is
			// switched on.
			click(screen, R.id.indicator_shuffle_box);
			assertEquals(name, PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
			assertEquals(name, "Shuffle is on.", ShadowToast.getTextOfLatestToast());
			click(screen, R.id.indicator_shuffle_box);
			assertEquals(name, PlaylistMode.SEQUENTIAL, playlist.getPlaylistMode());
			// Successive clicks on the repeat box give ONE_TRACK, then ALL_TRACKS, then OFF.
			click(screen, R.id.indicator_repeat_box);
			assertEquals(name, RepeatMode.ONE_TRACK, playlist.getRepeatMode());
			click(screen, R.id.indicator_repeat_box);
			assertEquals(name, RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
			assertEquals(name, screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
			click(screen, R.id.indicator_repeat_box);
			assertEquals(name, RepeatMode.OFF, playlist.getRepeatMode());

			// The menu items set a mode directly instead of toggling it.
			shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
			assertEquals(name, PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
			shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
			assertEquals(name, RepeatMode.ONE_TRACK, playlist.getRepeatMode());
		}
	}

	@Test
	public void trackInfoForTheStreamTheAssetAndTheFile() throws Exception {
		// The "asset" key matches the descriptor transform in setUp; the file URL names port 8000,
		// as the resources do, not server.port.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Asset Artist");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://localhost:8000/clip1.wav"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "File Album");
		// One listener on the stand-in's stream.
		try (InputStream listener = new URL("http://localhost:" + server.port + "/stream").openStream()) {
			for (int i = 0; i < SCREENS.length; i++) {
				Activity screen = open(i).get();
				String name = SCREENS[i].getSimpleName();

				View stream = trackInfo(screen, 1);
				// The title is the row title followed by the song the host reports, clip1.wav or
				// clip2.wav, depending on which clip is streaming.
				assertTrue(name, text(stream, R.id.title_text).matches("Live stream\\s+clip[12]\\.wav"));
				// The count of 1 comes from the listener connection opened above.
				assertTrue(name, text(stream, R.id.shoutcast_text).contains(screen.getString(R.string.metadata_current_listeners, 1, 1)));
				// Each kind of source hides the fields it has no data for, as the GONE checks
				// below show.
				assertEquals(name, View.GONE, stream.findViewById(R.id.artist_text).getVisibility());

				View asset = trackInfo(screen, 0);
				assertEquals(name, "Clip", text(asset, R.id.title_text));
				assertEquals(name, "Asset Artist", text(asset, R.id.artist_text));
				assertEquals(name, "A short clip stored with the app.", text(asset, R.id.description_text));
				assertEquals(name, View.GONE, asset.findViewById(R.id.shoutcast_text).getVisibility());

				View file = trackInfo(screen, 2);
				assertEquals(name, "Remote clip", text(file, R.id.title_text));
				assertEquals(name, "File Album", text(file, R.id.album_text));
				assertEquals(name, View.GONE, file.findViewById(R.id.artist_text).getVisibility());
			}
		}
	}

	@Test
	public void sharingARowSendsItsText() {
		for (int i = 0; i < SCREENS.length; i++) {
			Activity screen = open(i).get();
			// Context group 4 shares the row.
			screen.onContextItemSelected(contextItem(4, 1));
			Intent send = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, send.getAction());
			// The shared text keeps the port-8000 URL from the resources, not the redirected port.
			assertEquals(SCREENS[i].getSimpleName(), "Listening to Live stream http://localhost:8000/stream", send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void reopenedScreenTakesOverThePlayingPlaylist() {
		for (int i = 0; i < SCREENS.length; i++) {
			ActivityController<? extends Activity> first = open(i);
			ListView list = ((SherlockListActivity) first.get()).getListView();
			// The first screen starts Remote clip at row 2 before it is destroyed.
			list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
			ServiceIntents.deliver(service);
			first.pause().stop().destroy();

			// The screen is reopened on the same service, which is still holding the playlist.
			SherlockListActivity screen = (SherlockListActivity) open(i, service).get();
			String name = SCREENS[i].getSimpleName();
			// Checks identity: the reopened screen's adapter must hold the service's own playlist
			// items.
			assertTrue(name, screen.getListAdapter().getItem(2) == service.getPlaylist().getItem(2));
			list = screen.getListView();
			// The mark shows on the row of the track that the service is playing.
			assertEquals(name, View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.audio_row_mark).getVisibility());
		}
	}
}
