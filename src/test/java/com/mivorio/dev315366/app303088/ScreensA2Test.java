/*
 * Parameterized Robolectric tests that run every test once for each screen name and dashboard row
 * pair. Before each test, openFromTheDashboard starts a StreamServer over a temporary folder
 * holding clip1.wav, binds a new AudioService and taps the screen's row. It then builds the
 * started screen, which the tests drive through its rows, transport buttons, mode boxes, menu and
 * context items. click delivers the service's intents itself, and the dialog tests poll the main
 * looper while lookups on other threads complete.
 */
package com.mivorio.dev315366.app303088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import streamhost.StreamServer;

/** Radio43579 to Radio43582, each opened from the dashboard row that starts it, with the stream host stand-in in-process. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensA2Test {
	/**
	 * The remote clip row's URI as the screens name it, on port 8000 before redirection. It keys
	 * the album tag and appears in the share text.
	 */
	private static final String FILE_URL = "http://localhost:8000/clip1.wav";

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		// Each pair is a screen's simple class name and the dashboard row that opens it; the name
		// is checked against the class the row starts.
		return Arrays.asList(new Object[][] {{"Radio43579", 3}, {"Radio43580", 4}, {"Radio43581", 5}, {"Radio43582", 6}});
	}

	private final String name;
	private final int row;
	private final Application app = RuntimeEnvironment.getApplication();
	private StreamServer server;
	private AudioService service;
	private SherlockListActivity screen;

	public ScreensA2Test(String name, int row) {
		this.name = name;
		this.row = row;
	}

	@Before
	public void openFromTheDashboard() throws Exception {
		// One clip, so the song the stand-in streams is always clip1.wav.
		File dir = Files.createTempDirectory("streamhost").toFile();
		// deleteOnExit removes files in reverse order of registration. The clip registered after
		// the folder is therefore deleted first, leaving the folder empty when its turn comes.
		dir.deleteOnExit();
		Files.copy(new File("stubs/clips/clip1.wav").toPath(), new File(dir, "clip1.wav").toPath());
		new File(dir, "clip1.wav").deleteOnExit();
		// Port 0 picks a free port, which the redirect then points port 8000 at.
		server = StreamServer.start(0, dir);
		StationPort.redirectTo(server.port);
		// The host's part: every source is a one-minute clip prepared in 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 100));
		// A new service per test, handed to the screen's bindService through the shadow
		// application.
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));

		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		ListView rows = dashboard.getListView();
		// The click passes a real row view built by the adapter, along with the row as position
		// and id.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		Intent opened = shadowOf(dashboard).getNextStartedActivity();
		// asSubclass fails at once if the started class is not a SherlockListActivity.
		screen = (SherlockListActivity) Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(SherlockListActivity.class), opened).setup().get();
		// Runs the tasks that are already due without moving the clock.
		idle(0);
	}

	@After
	public void stopTheStandIn() throws IOException {
		// The redirection is cleared before the host stops, and DataSource.reset drops the
		// descriptor transform that a test may set.
		StationPort.clear();
		server.stop();
		DataSource.reset();
	}

	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private TextView text(int id) {
		return (TextView) screen.findViewById(id);
	}

	/**
	 * Delivers right after the click, so tests that use this helper never call deliver themselves.
	 */
	private void click(int id) {
		screen.findViewById(id).performClick();
		ServiceIntents.deliver(service);
	}

	/**
	 * The row position becomes the item id. Group 6 is used for track info and group 4 for
	 * sharing.
	 */
	private void contextItem(int group, int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
	}

	@Test
	public void showsTheRowsOfItsPlaylist() {
		assertEquals(name, screen.getClass().getSimpleName());
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());
		// The adapter's view for row 2 carries the remote clip's title.
		View remote = list.getAdapter().getView(2, null, list);
		assertEquals("Remote clip", ((TextView) remote.findViewById(R.id.audio_row_title)).getText().toString());
	}

	@Test
	public void tappedRowPlaysAndTheTimeBlinksOnlyWhilePaused() {
		ListView list = screen.getListView();
		// Taps row 2, the remote clip; after the 100 ms preparation it is playing.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		ServiceIntents.deliver(service);
		idle(100);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Remote clip", text(R.id.track_title).getText().toString());
		idle(2500);
		assertEquals("0:02", text(R.id.time_current).getText().toString());
		// The seek bar's max is the 60000 ms duration from the media info provider.
		assertEquals(60000, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());

		// Pausing starts the blink, so within one 500 ms step the visibility must differ from its
		// value at the moment of the pause.
		click(R.id.pause);
		TextView time = text(R.id.time_current);
		int before = time.getVisibility();
		idle(500);
		assertNotEquals(before, time.getVisibility());

		// The second pause click resumes. The time view must be visible right away and still
		// visible after another 500 ms.
		click(R.id.pause);
		idle(100);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(View.VISIBLE, time.getVisibility());
		idle(500);
		assertEquals(View.VISIBLE, time.getVisibility());
	}

	@Test
	public void playPauseStopPreviousNext() {
		// next selects the first track and play makes sure it is playing; the 100 ms wait covers
		// its preparation.
		click(R.id.next);
		click(R.id.play);
		idle(100);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Clip", service.getNowPlayingText());
		click(R.id.pause);
		assertEquals(PlayerState.Paused, service.getState());
		click(R.id.play);
		assertEquals(PlayerState.Playing, service.getState());
		// next moves to index 1 and prev back to 0.
		click(R.id.next);
		assertEquals(1, service.getPlaylist().getCurrentIndex());
		click(R.id.prev);
		assertEquals(0, service.getPlaylist().getCurrentIndex());
		click(R.id.stop);
		assertEquals(PlayerState.Stopped, service.getState());
	}

	@Test
	public void shuffleAndRepeatFromTheBoxesAndTheMenu() {
		Playlist playlist = service.getPlaylist();
		// The shuffle box toggles between SHUFFLE and SEQUENTIAL, and the repeat box cycles OFF,
		// ONE_TRACK, ALL_TRACKS, OFF.
		click(R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
		click(R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SEQUENTIAL, playlist.getPlaylistMode());

		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, playlist.getRepeatMode());
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, playlist.getRepeatMode());

		// The menu items set the modes directly on the service's playlist.
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
		shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
	}

	/** Opens the track-info dialog of a row and waits for the lookup to fill it. */
	private View trackInfo(int position) throws InterruptedException {
		// Robolectric prepares a managed dialog only when it creates it.
		screen.removeDialog(2);
		// The context item starts the lookup. The loop polls up to 200 times with 20 ms sleeps
		// until the latest dialog is showing with its scroll view.
		contextItem(6, position);
		for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.scrollview) != null); i++) {
			Thread.sleep(20);
			idle(0);
		}
		// Fails if the dialog never appeared in about four seconds of polling.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
	}

	private static String text(View dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void playingTheStreamShowsItsTitleAndTheTrackInfoTheStandInsListenersAndSong() throws Exception {
		ListView list = screen.getListView();
		// Taps the stream row. The loop waits until the title shows the song the host streams,
		// clip1.wav, instead of the row's name.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ServiceIntents.deliver(service);
		for (int i = 0; i < 200 && !text(R.id.track_title).getText().toString().equals("clip1.wav"); i++) {
			Thread.sleep(20);
			idle(0);
		}
		assertEquals("clip1.wav", text(R.id.track_title).getText().toString());
		View info = trackInfo(1);
		// The dialog title joins the stream's name and its song with two newlines.
		assertEquals("Live stream\n\nclip1.wav", text(info, R.id.title_text));
		assertTrue(text(info, R.id.shoutcast_text).contains(screen.getString(R.string.metadata_current_listeners, 1, 1)));
		assertEquals("The live stream of the stream host.", text(info, R.id.description_text));
	}

	@Test
	public void trackInfoOfTheAssetAndTheFileShowsTheirTags() throws Exception {
		// Any asset file descriptor the screen opens is the one source "asset".
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		// The artist tag is registered for "asset", the source every opened asset maps to, and the
		// album tag for the file's URL.
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Asset Artist");
		ShadowMediaMetadataRetriever.addMetadata(FILE_URL, MediaMetadataRetriever.METADATA_KEY_ALBUM, "File Album");
		assertEquals("Asset Artist", text(trackInfo(0), R.id.artist_text));
		assertEquals("File Album", text(trackInfo(2), R.id.album_text));
	}

	@Test
	public void sharingARowSendsItsText() {
		// Group 4 on row 2 shares the remote clip. The text is listening_to formatted with its
		// title and URL.
		contextItem(4, 2);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(screen.getString(R.string.listening_to, "Remote clip " + FILE_URL), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
