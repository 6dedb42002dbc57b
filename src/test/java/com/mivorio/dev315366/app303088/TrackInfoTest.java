package com.mivorio.dev315366.app303088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import java.net.ServerSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private StreamMetadata stats;
	private TrackMetadata tags;

	@Test
	public void assetInfoTaskReturnsTheAssetsTags() throws Exception {
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("Radio43576/clip.wav");
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		AssetInfoTask task = new AssetInfoTask(metadata -> tags = metadata);
		task.execute(afd).get();
		ShadowLooper.idleMainLooper();
		assertEquals("Some Artist", tags.getArtist());
		assertEquals(null, tags.getAlbum());
		assertEquals("1999", tags.getYear());
	}

	@Test
	public void unreachableStreamHostGivesEmptyStats() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ArtworkTask task = new ArtworkTask(metadata -> stats = metadata);
		task.execute("http://localhost:" + port + "/stream").get();
		ShadowLooper.idleMainLooper();
		assertSame(StreamMetadata.empty(), stats);
	}
}
