/*
 * Turns the held Playlist into a JSON object and back. save writes toJson's output as UTF-8 to a
 * private app file. load reads the whole file, parses it with fromJson, and replaces the held
 * playlist and timestamp. The volatile state moves from PENDING to RUNNING, then to FINISHED or
 * FAILED, and load checks it between reads so that a CANCELLED set on another thread stops it
 * early. readPlaylist returns whatever is held, which is null on the no-argument constructor until
 * a load succeeds.
 */
package com.mivorio.dev315366.app303088;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * Saves one playlist as JSON in the app's private files and reads it back, for the playlist
 * managers' worker threads. timestamp is when the playlist was built or expanded, and a save
 * keeps it, so a playlist reused daily still goes stale after the managers' maximum age.
 * A manager may set state to CANCELLED from another thread.
 */
public final class PlaylistStore {

	/**
	 * Volatile so that a CANCELLED written by another thread is seen by the read loop in load
	 * without further locking.
	 */
	public volatile TaskState state = TaskState.PENDING;
	public long timestamp;
	private Playlist playlist;

	public PlaylistStore() {
	}

	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
		this.timestamp = playlist.timestamp;
	}

	/**
	 * Throws FileNotFoundException when there is no such file.
	 */
	public void load(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		InputStream in = context.openFileInput(fileName);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// State is checked again after each chunk, so cancelling takes effect at the next
			// 8192-byte boundary; for example, a 20000-byte file is read as 8192, 8192 and then
			// 3616 bytes.
			for (int n = in.read(buffer); n != -1 && state != TaskState.CANCELLED; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			// A cancelled load returns without touching playlist or timestamp and leaves state at
			// CANCELLED; the finally block still closes the stream.
			if (state == TaskState.CANCELLED) {
				return;
			}
			// The text is decoded only after every chunk is collected, so a multi-byte UTF-8
			// character split across two chunks still decodes whole.
			playlist = fromJson(new JSONObject(bytes.toString("UTF-8")));
			timestamp = playlist.timestamp;
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			// FAILED is set before the wrap, so callers that catch the IOException can tell a
			// parse failure from a cancel.
			state = TaskState.FAILED;
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	public Playlist readPlaylist(Context context) {
		return playlist;
	}

	public void save(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		try {
			// The JSON is built and encoded before the file is opened, so a JSONException leaves
			// an existing file as it was; openFileOutput in MODE_PRIVATE replaces earlier content.
			byte[] json = toJson(playlist).toString().getBytes("UTF-8");
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(json);
			} finally {
				out.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		}
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	private static JSONObject toJson(Playlist playlist) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("version", 1);
		json.put("timestamp", playlist.timestamp);
		json.put("id", playlist.id);
		json.put("name", playlist.name);
		json.put("description", playlist.description);
		json.put("owner", playlist.owner);
		json.put("source", playlist.source.name());
		json.put("mode", playlist.playlistMode.name());
		json.put("repeat", playlist.repeatMode.name());
		json.put("currentIndex", playlist.currentIndex);
		json.put("playerState", playlist.playerState.name());
		// The header map is written as a nested object of string values, which fromJson walks key
		// by key.
		json.put("header", new JSONObject(playlist.header));
		JSONArray tracks = new JSONArray();
		for (AudioItem item : playlist.items) {
			JSONObject track = new JSONObject();
			track.put("uri", item.uri);
			track.put("title", item.title);
			track.put("description", item.description);
			track.put("type", item.type.name());
			track.put("artist", item.artist);
			track.put("album", item.album);
			track.put("year", item.year);
			tracks.put(track);
		}
		json.put("tracks", tracks);
		return json;
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		Playlist playlist = new Playlist();
		playlist.timestamp = json.getLong("timestamp");
		playlist.id = json.getString("id");
		// org.json's put drops a key whose value is null, so name, description and owner are read
		// with optString and come back null when absent; the other top-level fields are required
		// and getX throws if they are missing.
		playlist.name = json.optString("name", null);
		playlist.description = json.optString("description", null);
		playlist.owner = json.optString("owner", null);
		// Enums are read back by the name() that toJson wrote; an unknown name throws
		// IllegalArgumentException rather than JSONException.
		playlist.source = PlaylistSource.valueOf(json.getString("source"));
		playlist.playlistMode = PlaylistMode.valueOf(json.getString("mode"));
		playlist.repeatMode = RepeatMode.valueOf(json.getString("repeat"));
		playlist.currentIndex = json.getInt("currentIndex");
		playlist.playerState = PlayerState.valueOf(json.getString("playerState"));
		JSONObject header = json.getJSONObject("header");
		for (Iterator<String> keys = header.keys(); keys.hasNext();) {
			String key = keys.next();
			// Header values are read with getString, so each one comes back as a String.
			playlist.header.put(key, header.getString(key));
		}
		JSONArray tracks = json.getJSONArray("tracks");
		// Tracks are rebuilt in array order, so item positions keep matching the saved
		// currentIndex.
		for (int i = 0; i < tracks.length(); i++) {
			JSONObject track = tracks.getJSONObject(i);
			AudioItem item = new AudioItem(track.getString("uri"), track.getString("title"),
					track.getString("description"), TrackType.valueOf(track.getString("type")));
			item.artist = track.getString("artist");
			item.album = track.getString("album");
			item.year = track.getString("year");
			playlist.items.add(item);
		}
		return playlist;
	}
}
