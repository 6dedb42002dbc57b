/*
 * Robolectric tests of Radio43576_PlaylistManager's LOAD, SAVE, EXPAND and CANCEL actions, checked
 * through the broadcasts it sends and the static current playlist. Manager overrides the resources
 * so string-array ids 1 to 4 return arrays the test sets, letting expand() feed any files and
 * track types as the screen's resources would. Feed tests serve RSS and clips from a temporary
 * folder through StreamServer; an unreachable port comes from opening and closing a socket.
 * Broadcasts are read from the end of the shadow application's list.
 */
package com.mivorio.dev315366.app303088;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import streamhost.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Actions and broadcasts start with PREFIX, extras with EXTRA; FILE is the playlist file every
	 * request names.
	 */
	private static final String PREFIX = "com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.";
	private static final String EXTRA = "com.mivorio.dev315366.app303088.PlaylistManager.extra.";
	private static final String FILE = "Radio43576_playlist.json";

	/** Radio43576's manager, serving the four track arrays the test gives (ids 1 to 4) as the screen's resources would. */
	public static class Manager extends Radio43576_PlaylistManager {
		/**
		 * Set by expand() before each EXPAND and indexed by id - 1: id 1 files, 2 titles, 3
		 * descriptions, 4 track types.
		 */
		static String[][] arrays;

		@Override
		public Resources getResources() {
			Resources res = super.getResources();
			// Wraps the same assets, display metrics and configuration; only getStringArray is
			// replaced.
			return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
				@Override
				public String[] getStringArray(int id) {
					return arrays[id - 1];
				}
			};
		}
	}

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private StreamServer server;
	/**
	 * A new manager per test, but the current playlist is static on Radio43576_PlaylistManager, so
	 * tests set it explicitly.
	 */
	private final Manager manager = Robolectric.buildService(Manager.class).create().get();

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void loadOfAbsentFileIsNotFound() {
		// Nothing was saved in this test, so LOAD finds no file and answers PLAYLIST_NOT_LOADED
		// with status NOT_FOUND.
		send("LOAD");
		Intent result = lastBroadcast();
		assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", result.getAction());
		assertEquals("NOT_FOUND", result.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void savedPlaylistLoadsWithTheSameTracks() {
		Radio43576_PlaylistManager.setCurrentPlaylist(playlist("a.wav", "http://localhost:8000/stream", "b.wav"));
		send("SAVE");
		assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
		// Clearing the current playlist shows that LOAD, not leftover state, restores the three
		// uris in order.
		Radio43576_PlaylistManager.setCurrentPlaylist(null);
		send("LOAD");
		assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
		assertEquals(List.of("a.wav", "http://localhost:8000/stream", "b.wav"), uris(Radio43576_PlaylistManager.getCurrentPlaylist()));
	}

	@Test
	public void playlistOlderThanMaxAgeIsStale() {
		Playlist old = playlist("a.wav");
		// 86400000 ms is one day, so the timestamp is one day and one minute old, which LOAD must
		// report as STALE.
		old.timestamp = System.currentTimeMillis() - 86400000L - 60000L;
		Radio43576_PlaylistManager.setCurrentPlaylist(old);
		send("SAVE");
		send("LOAD");
		assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void feedExpandsIntoItsClipsAndIsSaved() throws Exception {
		// The assertions expect feed.xml on this host to list these two clips as enclosures.
		Files.copy(new File("stubs/clips/clip1.wav").toPath(), dir.getRoot().toPath().resolve("clip1.wav"));
		Files.copy(new File("stubs/clips/clip2.wav").toPath(), dir.getRoot().toPath().resolve("clip2.wav"));
		server = StreamServer.start(0, dir.getRoot());
		String host = "http://localhost:" + server.port + "/";
		expand(new String[] { "clip.wav", host + "feed.xml" }, new String[] { "asset", "feed" });
		// EXPANDED is second to last and SAVED last, since SAVE_AFTER_EXPANDING saves right after
		// expanding.
		assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", broadcast(-2).getAction());
		assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
		Radio43576_PlaylistManager.setCurrentPlaylist(null);
		send("LOAD");
		Playlist loaded = Radio43576_PlaylistManager.getCurrentPlaylist();
		// The asset track keeps first place; the feed entry is replaced by its clips, each a FILE
		// track titled by its file name.
		assertEquals(List.of("clip.wav", host + "clip1.wav", host + "clip2.wav"), uris(loaded));
		assertEquals("clip2.wav", loaded.getItem(2).getTitle());
		assertEquals(TrackType.FILE, loaded.getItem(2).getSource());
	}

	@Test
	public void relativeEnclosureResolvesAndEntitiesAreUnescaped() throws Exception {
		// The title is doubly escaped: XML parsing yields &amp;, which the manager unescapes again
		// to give "Rock & Roll".
		Files.writeString(dir.getRoot().toPath().resolve("feed.xml"), "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
				+ "<item><title>Rock &amp;amp; Roll</title><enclosure url=\"clips/one.wav\" type=\"audio/x-wav\"/></item></channel></rss>");
		server = StreamServer.start(0, dir.getRoot());
		String host = "http://localhost:" + server.port + "/";
		expand(new String[] { host + "feed.xml" }, new String[] { "feed" });
		AudioItem item = Radio43576_PlaylistManager.getCurrentPlaylist().getItem(0);
		// The relative enclosure url resolves against the feed's own url.
		assertEquals(host + "clips/one.wav", item.getUri());
		assertEquals("Rock & Roll", item.getTitle());
	}

	@Test
	public void unreachableFeedIsAnExpandingError() throws Exception {
		int port;
		// Closing the socket leaves a port with nothing listening, so fetching the feed fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		expand(new String[] { "http://localhost:" + port + "/feed.xml" }, new String[] { "feed" });
		Intent result = lastBroadcast();
		assertEquals(PREFIX + "broadcast.ERROR", result.getAction());
		assertEquals("ERROR_EXPANDING", result.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void cancelledExpandEndsCancelledWithOneError() {
		// CANCEL goes through onStartCommand before EXPAND runs, so the expansion ends at once
		// with a single CANCELLED_EXPANDING broadcast.
		manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
		expand(new String[] { "clip.wav" }, new String[] { "asset" });
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, broadcasts.size());
		assertEquals("CANCELLED_EXPANDING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
		// loadStatus reads the status back, so the cancelled outcome is also kept beyond the
		// broadcast.
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio43576_PlaylistManager.loadStatus(RuntimeEnvironment.getApplication()));
	}

	/** As the screen does it: the empty working playlist first, then EXPAND with the four array ids and save. */
	private void expand(String[] files, String[] types) {
		// Titles and descriptions are blank for every file.
		String[] texts = new String[files.length];
		Arrays.fill(texts, "");
		Manager.arrays = new String[][] { files, texts, texts, types };
		// EXPAND fills this empty working playlist, so only its id is set beforehand.
		Radio43576_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(RuntimeEnvironment.getApplication())
				.setId("Radio43576/radio_playlist_303088_315366_43576").build());
		manager.onHandleIntent(new Intent(PREFIX + "action.EXPAND")
				.putExtra(EXTRA + "FILES_RES_ID", 1).putExtra(EXTRA + "TITLES_RES_ID", 2)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3).putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4)
				.putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
	}

	private void send(String action) {
		// LOAD and SAVE name the same FILE, so a SAVE followed by a LOAD round-trips.
		manager.onHandleIntent(new Intent(PREFIX + "action." + action).putExtra(EXTRA + "FILENAME", FILE));
	}

	private static Playlist playlist(String... files) {
		String[] types = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			// URLs starting with http become stream tracks and anything else an asset; the file
			// strings double as titles and descriptions.
			types[i] = files[i].startsWith("http") ? "stream" : "asset";
		}
		return new PlaylistBuilder("Radio43576/radio_playlist_303088_315366_43576", "Radio43576").addTracks(files, files, files, types).build();
	}

	private static List<String> uris(Playlist playlist) {
		List<String> uris = new ArrayList<String>();
		for (AudioItem item : playlist.getTracks()) {
			uris.add(item.getUri());
		}
		return uris;
	}

	private static Intent broadcast(int fromEnd) {
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// fromEnd is negative: -1 gives the last broadcast, -2 the one before it.
		return broadcasts.get(broadcasts.size() + fromEnd);
	}

	private static Intent lastBroadcast() {
		return broadcast(-1);
	}
}
