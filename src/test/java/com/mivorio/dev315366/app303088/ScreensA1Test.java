/*
 * Robolectric integration tests that open each of the first three dashboard screens through
 * open(row). open creates an AudioService, registers its binder for bindService, taps the
 * dashboard row and builds the activity from the intent that the tap started. Each test then
 * clicks views, menu items or context items, calling ServiceIntents.deliver so the service handles
 * the intents the screen sent. It advances the main looper with idle so that timers and the 100 ms
 * preparation run, then asserts on service state and on-screen text. The fields host, service and
 * controller are shared by the helpers and are replaced on each open or restart.
 */
package com.mivorio.dev315366.app303088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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
import org.robolectric.shadows.util.DataSource;
import streamhost.StreamServer;

/**
 * Radio43576, Radio43577 and Radio43578 as the dashboard opens them (rows 0 to 2), bound to a real
 * AudioService, their playlist managers and service intents delivered as Android would, and the
 * stream host stand-in serving clip1.wav in-process on a free port, where StationPort sends the
 * port 8000 that the screens' arrays name.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensA1Test {
	/**
	 * Gives each test a fresh folder for the stream host to serve; the rule deletes it after the
	 * test.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private StreamServer host;
	private AudioService service;
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() throws Exception {
		// The clip is copied in before the host starts, so the host has one file to serve. The
		// extra "clip1.wav" row expected for dashboard row 0 depends on it.
		Files.copy(new File("stubs/clips/clip1.wav").toPath(), dir.getRoot().toPath().resolve("clip1.wav"));
		// Port 0 lets the system pick a free port; host.port reports the one chosen, so the
		// redirect below must come after the start.
		host = StreamServer.start(0, dir.getRoot());
		StationPort.redirectTo(host.port);
		// The host's part: every source is a 5 s clip, prepared in 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 100));
	}

	@After
	public void tearDown() throws Exception {
		// Undoes setUp: the port redirection is cleared before the host stops. DataSource.reset
		// drops the descriptor transform that a test may have set, so it does not carry into the
		// next test.
		StationPort.clear();
		host.stop();
		DataSource.reset();
	}

	/** Taps dashboard row `row` and sets up the screen that tap started, bound to a fresh AudioService. */
	private Activity open(int row) {
		// A new service for every open, so state left from an earlier row in the same loop does
		// not leak. The shadow application hands this service's binder to the screen's
		// bindService.
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), service.onBind(null));
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		// With a null view, the row is passed as both position and id.
		dashboard.getListView().performItemClick(null, row, row);
		// Pops the intent the tap started. Building the activity with it gives the screen whatever
		// extras the dashboard put in.
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		controller = Robolectric.buildActivity(classOf(started), started).setup();
		// Delivered after setup, so the intents the screen sent while starting reach the service
		// before the test acts.
		ServiceIntents.deliver(service);
		return controller.get();
	}

	/**
	 * Resolves the started component's class name to an Activity class; a missing class fails the
	 * test as an AssertionError.
	 */
	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Moves the main looper clock forward by the given time and runs the work that falls due in
	 * that window; the timing assertions depend on it.
	 */
	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Polls up to 500 times with a 10 ms sleep, about 5 s, and runs main-looper tasks in between
	 * so that work done on other threads can post its results. The test fails if the condition is
	 * still false.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Assumes the screen is a ListActivity whose adapter holds AudioItem rows.
	 */
	private static List<String> rows(Activity screen) {
		ListAdapter adapter = ((android.app.ListActivity) screen).getListAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((AudioItem) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Calls onContextItemSelected directly with a menu item of the given group, using the row as
	 * the item id. Below, group 6 asks for track info and group 4 shares.
	 */
	private static void contextItem(Activity screen, int group, int row) {
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
	}

	/** Visibilities of the elapsed time over two seconds. */
	private static Set<Integer> timeVisibility(Activity screen) {
		// Eight samples taken 250 ms apart. Because they go into a set, a blinking view gives
		// {VISIBLE, INVISIBLE} and a steady one gives {VISIBLE}.
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 8; i++) {
			idle(250);
			seen.add(screen.findViewById(R.id.time_current).getVisibility());
		}
		return seen;
	}

	@Test
	public void dashboardRowsOpenTheScreensWithTheirPlaylists() {
		// Only the row 0 screen adds the file served from the folder after its three fixed rows.
		assertEquals(List.of("Clip", "Live stream", "Remote clip", "clip1.wav"), rows(open(0)));
		assertEquals(List.of("Clip", "Live stream", "Remote clip"), rows(open(1)));
		assertEquals(List.of("Clip", "Live stream", "Remote clip"), rows(open(2)));
	}

	@Test
	public void tappedRowPlaysAndTheTimeBlinksOnlyWhilePaused() {
		for (int row = 0; row < 3; row++) {
			Activity screen = open(row);
			((android.app.ListActivity) screen).getListView().performItemClick(null, 0, 0);
			ServiceIntents.deliver(service);
			// 100 ms is the preparation time from the media info provider, so after it the track
			// plays and its title shows.
			idle(100);
			assertEquals("Clip", text(screen, R.id.track_title));
			idle(1000);
			// One more second of looper time gives an elapsed time of 0:01. The seek bar's max is
			// the 5000 ms duration from the provider.
			assertEquals("0:01", text(screen, R.id.time_current));
			assertEquals(5000, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
			assertEquals(Set.of(View.VISIBLE), timeVisibility(screen));

			// The pause button toggles: the first click pauses, and the second click below
			// resumes.
			click(screen, R.id.pause);
			ServiceIntents.deliver(service);
			assertEquals(PlayerState.Paused, service.getState());
			assertEquals(Set.of(View.VISIBLE, View.INVISIBLE), timeVisibility(screen));

			click(screen, R.id.pause);
			ServiceIntents.deliver(service);
			assertEquals(Set.of(View.VISIBLE), timeVisibility(screen));

			click(screen, R.id.stop);
			ServiceIntents.deliver(service);
			// Even after a further second of looper time, stop leaves the elapsed time at 0:00.
			idle(1000);
			assertEquals("0:00", text(screen, R.id.time_current));
			// Ends this screen's lifecycle before the loop opens the next row.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void controlsDriveTheService() {
		for (int row = 0; row < 3; row++) {
			Activity screen = open(row);
			// The service holds this playlist from the start: next plays its first track.
			click(screen, R.id.next);
			ServiceIntents.deliver(service);
			idle(100);
			assertEquals(PlayerState.Playing, service.getState());
			assertEquals("Clip", service.getNowPlayingText());
			click(screen, R.id.pause);
			ServiceIntents.deliver(service);
			assertEquals(PlayerState.Paused, service.getState());
			click(screen, R.id.play);
			ServiceIntents.deliver(service);
			assertEquals(PlayerState.Playing, service.getState());

			// Index 1 is the live stream row.
			click(screen, R.id.next);
			ServiceIntents.deliver(service);
			// (the stream's own title soon replaces its now-playing text)
			assertEquals(1, service.getPlaylist().getCurrentIndex());
			// prev leaves the stream and plays the clip at index 0 again.
			click(screen, R.id.prev);
			ServiceIntents.deliver(service);
			assertEquals("Clip", service.getNowPlayingText());

			click(screen, R.id.stop);
			ServiceIntents.deliver(service);
			assertEquals(PlayerState.Stopped, service.getState());
			assertEquals("0:00", text(screen, R.id.time_current));
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void shuffleAndRepeatFromTheBoxesAndTheMenu() {
		for (int row = 0; row < 3; row++) {
			Activity screen = open(row);
			Playlist playlist = service.getPlaylist();
			// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, OFF and the shuffle box toggles
			// SHUFFLE and SEQUENTIAL. No intents are delivered here, yet the service's playlist
			// object already shows each change.
			click(screen, R.id.indicator_repeat_box);
			assertEquals(RepeatMode.ONE_TRACK, playlist.getRepeatMode());
			click(screen, R.id.indicator_repeat_box);
			assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
			click(screen, R.id.indicator_repeat_box);
			assertEquals(RepeatMode.OFF, playlist.getRepeatMode());
			click(screen, R.id.indicator_shuffle_box);
			assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
			click(screen, R.id.indicator_shuffle_box);
			assertEquals(PlaylistMode.SEQUENTIAL, playlist.getPlaylistMode());

			// The menu items set a mode directly instead of cycling it.
			shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
			assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
			shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
			assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void trackInfoForTheStreamTheAssetAndTheFile() throws Exception {
		// Opening /stream and reading one byte keeps one client connected. The stream's track info
		// then shows metadata_current_listeners formatted with 1 and 1.
		InputStream listener = new URL("http://localhost:" + host.port + "/stream").openStream();
		listener.read(); // one listener on the stream host from here on
		// The album tag is keyed on the port-8000 URL with an empty header map, the data source
		// the retriever is given for the remote clip row.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://localhost:8000/clip1.wav", new HashMap<String, String>()),
				MediaMetadataRetriever.METADATA_KEY_ALBUM, "Remote Album");
		// Each opening of an asset gives a new descriptor: the tags are registered by the asset's offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		for (int row = 0; row < 3; row++) {
			Activity screen = open(row);
			// Each screen opens its own clip.wav asset. Its start offset, fed through the
			// transform above, gives the "asset@offset" source that the artist tag must be
			// registered under.
			long offset = screen.getAssets().openFd(screen.getClass().getSimpleName() + "/clip.wav").getStartOffset();
			ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + offset), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Clip Artist");

			// The stream row's title joins the row name and the current song with two line
			// separators.
			View stream = trackInfo(screen, 1, "Live stream" + System.lineSeparator() + System.lineSeparator() + "clip1.wav");
			assertTrue(text(stream, R.id.shoutcast_text).contains(screen.getString(R.string.metadata_current_listeners, 1, 1)));
			assertEquals("The station's live stream", text(stream, R.id.description_text));

			assertEquals("Clip Artist", text(trackInfo(screen, 0, "Clip"), R.id.artist_text));
			assertEquals("Remote Album", text(trackInfo(screen, 2, "Remote clip"), R.id.album_text));
			controller.pause().stop().destroy();
		}
		// The listener stays open through every row so the count stays at one.
		listener.close();
	}

	/** Context item "Track info" on a row: the lookup runs, then dialog 2 shows the result under the title. */
	private View trackInfo(Activity screen, int row, String title) throws InterruptedException {
		// The lookup finishes off the main thread, so the wait succeeds only once the latest
		// dialog holds the scroll view with the expected title.
		contextItem(screen, 6, row);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.scrollview) != null
				&& title.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.scrollview), R.id.title_text)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is dismissed before it is removed. The returned scroll view keeps its texts
		// for the caller to read.
		dialog.dismiss();
		// Robolectric prepares a managed dialog only when it creates it; Android prepares it on every showDialog.
		screen.removeDialog(2);
		return dialog.findViewById(R.id.scrollview);
	}

	@Test
	public void sharingARowSendsItsText() {
		for (int row = 0; row < 3; row++) {
			Activity screen = open(row);
			// Group 4 on row 1 shares the live stream. The port is matched by pattern because the
			// host picks it at start.
			contextItem(screen, 4, 1);
			Intent share = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, share.getAction());
			String text = share.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.matches("Listening to Live stream http://localhost:[0-9]+/stream"));
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void expandablePlaylistIsKeptAcrossARestartAndRefreshReExpandsIt() throws Exception {
		// Stops the screen and then the host before the restart. The rows that follow can come
		// only from what the screen kept, because the host is down.
		Activity screen = open(0);
		controller.pause().stop();
		ServiceIntents.deliver(service);
		host.stop();
		controller.restart();
		ServiceIntents.deliver(service);
		assertEquals(List.of("Clip", "Live stream", "Remote clip", "clip1.wav"), rows(screen));

		// A second clip and a new host on a fresh port. The redirect must follow, or the refresh
		// would still reach the stopped host's port.
		Files.copy(new File("stubs/clips/clip2.wav").toPath(), dir.getRoot().toPath().resolve("clip2.wav"));
		host = StreamServer.start(0, dir.getRoot());
		StationPort.redirectTo(host.port);
		// The screen is resumed before its menu is used, then the refresh adds the clip2.wav row.
		controller.resume();
		shadowOf(screen).clickMenuItem(R.id.refresh);
		ServiceIntents.deliver(service);
		assertEquals(List.of("Clip", "Live stream", "Remote clip", "clip1.wav", "clip2.wav"), rows(screen));
	}
}
