/*
 * Tests the two background fetch tasks on their own: ArtworkTask reading listener count, status,
 * bitrate and song title from a stream host, and AssetInfoTask reading an asset's tags through the
 * media metadata retriever. Each task hands its result to a callback that stores it in a field.
 * Each test waits on get() and then idles the main looper so the callback has run before the
 * assertions. A third test points ArtworkTask at a port with nothing listening and expects the
 * shared empty StreamMetadata.
 */
package com.mivorio.dev315366.app303088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import streamhost.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private StreamMetadata stats;
	private TrackMetadata tags;
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void artworkTaskReadsTheStreamHostsListenersAndSong() throws Exception {
		// Only clip1.wav is served, so the reported song title can only be clip1.wav.
		Files.copy(new File("stubs/clips/clip1.wav").toPath(), new File(dir.getRoot(), "clip1.wav").toPath());
		StreamServer server = StreamServer.start(0, dir.getRoot());
		String stream = "http://localhost:" + server.port + "/stream";
		try (InputStream listener = new URL(stream).openStream()) {
			// read() blocks until the host sends data on this connection, so the listener is open
			// when the stats are fetched.
			listener.read();
			new ArtworkTask(metadata -> stats = metadata).execute(stream).get();
			ShadowLooper.idleMainLooper();
		} finally {
			server.stop();
		}
		assertEquals(1, stats.getCurrentListeners());
		assertEquals(1, stats.getStatus());
		assertEquals(server.bitrate, stats.getBitrate());
		assertEquals("clip1.wav", stats.getSongTitle());
	}

	@Test
	public void assetInfoTaskReturnsTheAssetsTags() throws Exception {
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("Radio43576/clip.wav");
		// The metadata is keyed by this descriptor, offset and length, the same ones the task gets
		// from afd.
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		new AssetInfoTask(metadata -> tags = metadata).execute(afd).get();
		ShadowLooper.idleMainLooper();
		assertEquals("Some Artist", tags.getArtist());
		// No album was registered, so the task reports null.
		assertEquals(null, tags.getAlbum());
		assertEquals("1999", tags.getYear());
	}

	@Test
	public void unreachableStreamHostGivesEmptyStats() throws Exception {
		int port;
		// The socket is opened on a free port and then closed, leaving a port with nothing
		// listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		new ArtworkTask(metadata -> stats = metadata).execute("http://localhost:" + port + "/stream").get();
		ShadowLooper.idleMainLooper();
		// Compared by identity: an unreachable host yields the instance that
		// StreamMetadata.empty() returns.
		assertSame(StreamMetadata.empty(), stats);
	}
}
