/*
 * Robolectric tests of AudioService playback driven by intents: play, pause, stop, next, previous,
 * completion under each repeat mode, shuffle, stream titles, unknown sources and SoundboardService
 * restarts. ShadowMediaPlayer's media info provider makes every source except MISSING a one-second
 * clip that prepares in 100 ms, so tests advance the main looper by set times instead of waiting.
 * Results are read through the service's getters and its STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED
 * and ERROR broadcasts.
 */
package com.mivorio.dev315366.app303088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import streamhost.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private static final String EXTRA = "com.mivorio.dev315366.app303088.extra.";
	/**
	 * The one source the media info provider gives no info for, so preparing it fails.
	 */
	private static final String MISSING = "http://localhost:8000/missing.mp3";

	@Before
	public void registerMedia() {
		// The host's part: every source but MISSING is a 1 s clip prepared in 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(DataSource.toDataSource(MISSING)) ? null : new ShadowMediaPlayer.MediaInfo(1000, 100));
	}

	private static <T extends AudioService> T service(Class<T> serviceClass, String[] files, String[] types) {
		T service = Robolectric.buildService(serviceClass).create().get();
		// Titles One, Two and Three pair with the files by position, which is how later assertions
		// map tracks to now-playing text.
		service.setPlaylist(new PlaylistBuilder("Radio43576/playback_test", "Test").addTracks(files, new String[] {"One", "Two", "Three"}, new String[] {"", "", ""}, types).build());
		return service;
	}

	private static AudioService audioService() {
		return service(AudioService.class, new String[] {"http://localhost:8000/one.mp3", "http://localhost:8000/two.mp3", "http://localhost:8000/three.mp3"}, new String[] {"file", "file", "file"});
	}

	private static void send(AudioService service, String action, int trackIndex) {
		// The intent targets the service's own class; TRACK_INDEX picks the track, and -1 means
		// none was chosen.
		Intent intent = new Intent(action, null, RuntimeEnvironment.getApplication(), service.getClass());
		intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex);
		service.onStartCommand(intent, 0, 1);
	}

	private static List<String> broadcasts(String action, String extra) {
		List<String> values = new ArrayList<>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Only broadcasts carrying CATEGORY_DEFAULT count; their values are collected in send
			// order.
			if (intent.getAction().equals("com.mivorio.dev315366.app303088.broadcast." + action) && intent.hasCategory(Intent.CATEGORY_DEFAULT)) {
				values.add(intent.getStringExtra(EXTRA + extra));
			}
		}
		return values;
	}

	private static void idle(long millis) {
		// Advances the main looper clock, firing the player's timed prepare and completion events.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void playGivesPreparingThenPlayingAndTheNotification() {
		AudioService service = audioService();
		send(service, service.getPlayAction(), 0);
		// 100 ms is the prepare time, so the track is playing after this.
		idle(100);

		assertEquals(List.of("Preparing", "Playing"), broadcasts("STATE_CHANGED", "STATE"));
		assertEquals("One", service.getNowPlayingText());
		assertEquals("One", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
	}

	@Test
	public void playWithNoTrackChosenPlaysTheFirst() {
		AudioService service = audioService();
		send(service, service.getPlayAction(), -1);
		idle(100);

		assertEquals("One", service.getNowPlayingText());
	}

	@Test
	public void pauseTogglesAndStopStops() {
		AudioService service = audioService();
		send(service, service.getPlayAction(), 1);
		idle(100);
		send(service, service.getPauseAction(), 0);
		// Pause toggles: the first pauses, the second resumes to Playing.
		assertEquals(PlayerState.Paused, service.getState());
		send(service, service.getPauseAction(), 0);
		assertEquals(PlayerState.Playing, service.getState());

		send(service, service.getStopAction(), 0);
		assertEquals(PlayerState.Stopped, service.getState());
		assertTrue(shadowOf(service).isForegroundStopped());
		// Stop gives the audio focus back, so other apps can play on.
		assertSame(service.audioFocusHelper, shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void nextAndPreviousMoveThroughThePlaylist() {
		AudioService service = audioService();
		send(service, service.getPlayAction(), 0);
		idle(100);
		send(service, service.getNextAction(), 0);
		assertEquals(1, service.getPlaylist().getCurrentIndex());
		assertEquals("Two", service.getNowPlayingText());
		send(service, service.getPreviousAction(), 0);
		assertEquals(0, service.getPlaylist().getCurrentIndex());
		// Previous starts a new prepare, so the state stays Preparing until the looper runs.
		assertEquals(PlayerState.Preparing, service.getState());
	}

	@Test
	public void completionFollowsTheRepeatMode() {
		AudioService service = audioService();
		send(service, service.getPlayAction(), 1);
		// 1100 ms covers the 1000 ms clip plus 100 ms preparing the next, so with repeat OFF track
		// 1 ends and track 2 is current.
		idle(1100);
		assertEquals("OFF: on to the next track", 2, service.getPlaylist().getCurrentIndex());
		idle(1100);
		// Track 2 is the last, so its completion under OFF stops playback.
		assertEquals("OFF: the last track stops", PlayerState.Stopped, service.getState());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		send(service, service.getPlayAction(), 2);
		idle(1100);
		assertEquals(2, service.getPlaylist().getCurrentIndex());
		// ONE_TRACK restarts index 2 after it ends, caught here while preparing again.
		assertEquals(PlayerState.Preparing, service.getState());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		idle(1100);
		// ALL_TRACKS wraps from the last index, 2, back to 0.
		assertEquals(0, service.getPlaylist().getCurrentIndex());
		assertEquals(PlayerState.Preparing, service.getState());
	}

	@Test
	public void shuffleWithRepeatOffPlaysEachTrackOnceThenStops() {
		AudioService service = audioService();
		service.getPlaylist().setPlaylistMode(PlaylistMode.SHUFFLE);
		send(service, service.getPlayAction(), 1);
		// 3400 ms fits three 1100 ms cycles, 3300 ms, plus slack for the final stop.
		idle(3400);

		List<String> played = broadcasts("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT");
		assertEquals("Two", played.get(0));
		// Three texts covering all three titles means no track repeated, and the chosen track 1
		// played first.
		assertEquals(Set.of("One", "Two", "Three"), Set.copyOf(played));
		assertEquals(3, played.size());
		assertEquals(PlayerState.Stopped, service.getState());
	}

	@Test
	public void streamNowPlayingTextIsTheStreamTitle() throws Exception {
		StreamServer server = StreamServer.start(0, new File("stubs/clips"));
		try {
			String stream = "http://localhost:" + server.port + "/stream";
			AudioService service = service(AudioService.class, new String[] {stream}, new String[] {"stream"});
			send(service, service.getPlayAction(), 0);
			// The stream title comes over real HTTP rather than the looper clock, so this polls up
			// to 200 times at 50 ms for a name ending in .wav.
			for (int i = 0; i < 200 && !service.getNowPlayingText().endsWith(".wav"); i++) {
				Thread.sleep(50);
				idle(0);
			}
			assertTrue(List.of("clip1.wav", "clip2.wav").contains(service.getNowPlayingText()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void unknownSourceGivesError() {
		AudioService service = service(AudioService.class, new String[] {MISSING}, new String[] {"file"});
		send(service, service.getPlayAction(), 0);

		// No idle is needed: the failure is reported during play, leaving Stopped and one message
		// naming the title.
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals(List.of("Unable to play One."), broadcasts("ERROR", "ERROR_MESSAGE"));
	}

	@Test
	public void soundboardPlayWhilePlayingRestartsFromZero() {
		SoundboardService service = service(SoundboardService.class, new String[] {"http://localhost:8000/one.mp3"}, new String[] {"file"});
		send(service, service.getPlayAction(), 0);
		// 600 ms is 100 ms of preparing plus at least 500 ms of playing.
		idle(600);
		assertTrue(service.getPosition() >= 500);

		send(service, service.getPlayAction(), 0);
		idle(0);
		assertEquals(PlayerState.Playing, service.getState());
		// A second play of the same track restarts it at 0 without leaving Playing.
		assertEquals(0, service.getPosition());
	}
}
