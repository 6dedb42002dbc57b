/*
 * Robolectric tests of the audio cache: AudioCacheService takes DOWNLOAD, DELETE, SAVE_CACHE and
 * LOAD_CACHE intents and hands work to FileDownloader, AudioCacheSaver or AudioCacheLoader, whose
 * results come back as AudioCache broadcasts. A local StreamServer serves the clips folder. send,
 * run and broadcast reproduce what the system does: deliver a command, run whatever service it
 * started on the test thread, drain the main looper, then read the latest broadcast of a kind.
 * Other tests cover a download cancelled mid-body, using a host that holds back the rest of its
 * reply, and SetRingtoneService setting assets or remote files as default sounds.
 */
package com.mivorio.dev315366.app303088;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import streamhost.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * Prefix of every action, extra and broadcast name the cache code uses, e.g. P +
	 * "extra.FROM_URI".
	 */
	private static final String P = "com.mivorio.dev315366.app303088.";
	private static final File CLIP = new File("stubs/clips/clip1.wav");
	private StreamServer host;
	private String url;
	private Application app;
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the host pick a free port; it serves the clips folder, and url points at
		// clip1.wav there.
		host = StreamServer.start(0, CLIP.getParentFile());
		url = "http://localhost:" + host.port + "/clip1.wav";
		// External storage is marked mounted before the cache service is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	/** Sends an AudioCache action the way the screens do, then runs the service it started (if any) like the system. */
	private Intent send(String action, String extra, String value) {
		// Names are built as P + "AudioCache.action." + action and P + "extra." + extra, e.g.
		// DOWNLOAD with FROM_URI.
		Intent intent = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class).putExtra(P + "extra." + extra, value);
		cache.onStartCommand(intent, 0, 1);
		// The next started service is null when the cache answers a command itself without
		// starting work, as a cached DOWNLOAD does.
		return shadowOf(app).getNextStartedService();
	}

	private void run(Intent started) {
		// Dispatches by the started component's class name; anything other than FileDownloader or
		// AudioCacheSaver is run as AudioCacheLoader.
		if (started.getComponent().getClassName().endsWith("FileDownloader")) {
			// Calling onHandleIntent directly runs the worker's body synchronously on the test
			// thread.
			Robolectric.buildService(FileDownloader.class, started).create().get().onHandleIntent(started);
		} else if (started.getComponent().getClassName().endsWith("AudioCacheSaver")) {
			Robolectric.buildService(AudioCacheSaver.class, started).create().get().onHandleIntent(started);
		} else {
			Robolectric.buildService(AudioCacheLoader.class, started).create().get().onHandleIntent(started);
		}
		// Drains the main looper so posted broadcasts and cache-state updates land before the
		// assertions.
		ShadowLooper.idleMainLooper();
	}

	/** The last AudioCache broadcast of that kind, or null. */
	private Intent broadcast(String kind) {
		Intent found = null;
		// Scans the whole list so the latest matching broadcast wins over earlier ones.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ((P + "AudioCache.broadcast." + kind).equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}

	@Test
	public void downloadFetchesIntoCacheThenAnswersAlreadyInCache() throws Exception {
		run(send("DOWNLOAD", "FROM_URI", url));

		Intent downloaded = broadcast("DOWNLOADED");
		assertEquals(url, downloaded.getStringExtra(P + "extra.FROM_URI"));
		File file = new File(downloaded.getStringExtra(P + "extra.TO_PATH"));
		// The file must sit directly in the cache directory and match the source clip byte for
		// byte.
		assertEquals(cache.getCacheDirPath(), file.getParent());
		assertArrayEquals(Files.readAllBytes(CLIP.toPath()), Files.readAllBytes(file.toPath()));
		assertTrue(cache.getItem(url).isCached());
		assertEquals(CacheState.DOWNLOADED, cache.getItem(url).getState());

		// A second DOWNLOAD of a cached url starts no service and answers ALREADY_IN_CACHE with
		// the same path.
		assertNull(send("DOWNLOAD", "FROM_URI", url));
		assertEquals(file.getPath(), broadcast("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
	}

	@Test
	public void htmlAnswerIsRefusedWithError() {
		String page = "http://localhost:" + host.port + "/7.html";
		// 7.html is served as a page, which the downloader refuses on its content type.
		run(send("DOWNLOAD", "FROM_URI", page));

		Intent error = broadcast("ERROR");
		// The error broadcast names the url under extra FILE, not FROM_URI.
		assertEquals(page, error.getStringExtra(P + "extra.FILE"));
		assertEquals("Unacceptable content-type.", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
		assertNull(broadcast("DOWNLOADED"));
		assertEquals(CacheState.ERROR, cache.getStatus(page));
	}

	@Test
	public void deleteRemovesTheFile() throws Exception {
		run(send("DOWNLOAD", "FROM_URI", url));
		File file = new File(cache.getFilePath(url));
		assertTrue(file.exists());

		// DELETE is sent without run() and completes asynchronously, so the loop polls up to 200
		// times at 10 ms, about 2 s, for DELETED.
		send("DELETE", "FROM_URI", url);
		for (int i = 0; i < 200 && broadcast("DELETED") == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(file.exists());
		assertEquals(file.getPath(), broadcast("DELETED").getStringExtra(P + "extra.TO_PATH"));
		assertFalse(cache.isCached(url));
	}

	@Test
	public void saveThenLoadRestoresTheMap() {
		// An entry is put straight into the in-memory map with a path that need not exist, so only
		// the saved map matters.
		cache.setFilePath(url, "/somewhere/clip1.wav");
		cache.setFlag(url, true);
		run(send("SAVE_CACHE", "FILENAME", "test_cache.dat"));
		assertEquals("test_cache.dat", broadcast("SAVED").getStringExtra(P + "extra.FILENAME"));

		// Destroying and rebuilding the service empties its map, so a cached url afterwards proves
		// LOAD_CACHE restored it.
		cache.onDestroy();
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		assertFalse(cache.isCached(url));
		run(send("LOAD_CACHE", "FILENAME", "test_cache.dat"));
		assertNotNull(broadcast("LOADED"));
		assertTrue(cache.isCached(url));
		assertEquals("/somewhere/clip1.wav", cache.getFilePath(url));
	}

	/** A host that sends the first request 8 KiB of the body, the rest once released; the next requests get it whole. */
	private static ServerSocket holdingHost(byte[] body, CountDownLatch release) throws IOException {
		// Backlog 50 on loopback only; the accept loop runs until the test's try-with-resources
		// closes the socket.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			for (int n = 0; !server.isClosed(); n++) {
				try (Socket socket = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Skips the request headers up to the blank line; the request itself is not
					// examined.
					while (!request.readLine().isEmpty()) {
					}
					OutputStream out = socket.getOutputStream();
					out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/x-wav\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
					// Request n == 0 gets 8192 bytes, waits on the latch, then gets the other
					// 65536 - 8192 = 57344; later requests get the whole body at once.
					int first = n == 0 ? 8192 : body.length;
					out.write(body, 0, first);
					out.flush();
					if (n == 0) {
						release.await();
						out.write(body, first, body.length - first);
					}
				} catch (IOException | InterruptedException e) {
					// Any I/O failure, such as the server socket being closed, ends the host
					// thread.
					return;
				}
			}
		}).start();
		return server;
	}

	@Test
	public void downloadAfterACancelledOneFetchesTheWholeFile() throws Exception {
		// 64 KiB from a fixed seed keeps the body reproducible and larger than the first 8 KiB
		// chunk.
		byte[] body = new byte[64 * 1024];
		new Random(1).nextBytes(body);
		CountDownLatch release = new CountDownLatch(1);
		try (ServerSocket held = holdingHost(body, release)) {
			String heldUrl = "http://localhost:" + held.getLocalPort() + "/clip1.wav";
			Intent first = send("DOWNLOAD", "FROM_URI", heldUrl);
			FileDownloader downloader = Robolectric.buildService(FileDownloader.class, first).create().get();
			// The first download runs on its own thread because it blocks mid-body until the latch
			// is released.
			Thread running = new Thread(() -> downloader.onHandleIntent(first));
			running.start();
			// Waits up to about 2 s for DOWNLOADING so the cancel arrives while only part of the
			// body has come in.
			for (int i = 0; i < 200 && cache.getStatus(heldUrl) != CacheState.DOWNLOADING; i++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			// cancelDownload starts a service intent, which is then handed to the running
			// downloader's onStartCommand as the system would deliver it.
			cache.cancelDownload(heldUrl);
			Intent cancel = shadowOf(app).getNextStartedService();
			downloader.onStartCommand(cancel, 0, 2);
			// Releasing the host lets the blocked read finish so the downloader thread can end;
			// join waits at most 5 s.
			release.countDown();
			running.join(5000);
			ShadowLooper.idleMainLooper();
			assertEquals(CacheState.CANCELLED, cache.getStatus(heldUrl));

			run(send("DOWNLOAD", "FROM_URI", heldUrl));
			File file = new File(broadcast("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
			// A fresh download after the cancel must yield all 64 KiB, so nothing partial from the
			// cancelled run may be reused.
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		}
	}

	/** Sets item as the default sound of that type through SetRingtoneService; its answer's action. */
	private String setAs(AudioItem item, int type) {
		// The item, the asset folder Radio43576 and a RingtoneManager type travel as extras; the
		// last broadcast's action is the service's answer.
		Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra(P + "SetRingtoneService.AUDIO_ITEM", item)
				.putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "Radio43576")
				.putExtra(P + "SetRingtoneService.RINGTONE_TYPE", type);
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	private byte[] defaultSound(int type) throws Exception {
		// Reads the bytes behind the current default sound URI of that type through the content
		// resolver.
		try (InputStream copy = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, type))) {
			return copy.readAllBytes();
		}
	}

	@Test
	public void setRingtoneServiceSetsAnAssetOrAFileAsTheDefaultSound() throws Exception {
		// An ASSET item is read from assets/Radio43576/clip.wav and must become the ringtone byte
		// for byte.
		assertEquals(P + "SetRingtoneService.RINGTONE_SET", setAs(new AudioItem("clip.wav", "Clip", "", TrackType.ASSET), RingtoneManager.TYPE_RINGTONE));
		try (InputStream asset = app.getAssets().open("Radio43576/clip.wav")) {
			assertArrayEquals(asset.readAllBytes(), defaultSound(RingtoneManager.TYPE_RINGTONE));
		}

		byte[] clip = Files.readAllBytes(CLIP.toPath());
		AudioItem remote = new AudioItem(url, "Remote clip", "", TrackType.FILE);
		assertEquals(P + "SetRingtoneService.RINGTONE_SET", setAs(remote, RingtoneManager.TYPE_NOTIFICATION));
		assertArrayEquals(clip, defaultSound(RingtoneManager.TYPE_NOTIFICATION));

		// once downloaded, the file comes from the cache: the host is no longer needed
		run(send("DOWNLOAD", "FROM_URI", url));
		// With the host stopped, the alarm sound can only come from the cached copy.
		host.stop();
		assertEquals(P + "SetRingtoneService.RINGTONE_SET", setAs(remote, RingtoneManager.TYPE_ALARM));
		assertArrayEquals(clip, defaultSound(RingtoneManager.TYPE_ALARM));

		// a file that can't be fetched leaves no sound row behind
		assertEquals(P + "SetRingtoneService.ERROR", setAs(new AudioItem(url.replace("clip1", "gone"), "Gone", "", TrackType.FILE), RingtoneManager.TYPE_ALARM));
		// The failed fetch must delete exactly one row under the external audio media URI; the
		// trailing numeric row id is stripped before the paths are compared.
		List<Uri> deleted = shadowOf(app.getContentResolver()).getDeletedUris();
		assertEquals(1, deleted.size());
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath(), deleted.get(0).getPath().replaceFirst("/\\d+$", ""));
	}
}
