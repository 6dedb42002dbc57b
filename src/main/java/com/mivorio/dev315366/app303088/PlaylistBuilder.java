package com.mivorio.dev315366.app303088;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a Playlist. The screens use it on the UI thread with the four string arrays of a plain
 * playlist; the playlist managers use it on their worker thread, where addTracks also expands
 * "feed" tracks: the RSS 2.0 feed is fetched and each item's enclosure becomes a "file" track.
 * cancel() may be called from another thread; build() then returns null.
 */
public final class PlaylistBuilder {

	private static final String FEED_ACCEPT = "application/rss+xml, application/xml, text/xml, */*";

	private String id;
	private String name;
	private String description;
	private String owner;
	private PlaylistSource source = PlaylistSource.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final Map<String, String> header = new HashMap<String, String>();
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private volatile TaskState state = TaskState.PENDING;
	private volatile boolean cancelled;

	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public PlaylistBuilder setId(String id) {
		this.id = id;
		return this;
	}

	public PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	public PlaylistBuilder setSource(PlaylistSource source) {
		this.source = source;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
		this.playlistMode = mode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode mode) {
		this.repeatMode = mode;
		return this;
	}

	/**
	 * One track per entry of the four parallel string arrays, as they are (no expansion).
	 */
	public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		Resources res = context.getResources();
		String[] files = res.getStringArray(filesResId);
		String[] titles = res.getStringArray(titlesResId);
		String[] descriptions = res.getStringArray(descriptionsResId);
		String[] types = res.getStringArray(trackTypesResId);
		for (int i = 0; i < files.length; i++) {
			items.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.parse(types[i])));
		}
		return this;
	}

	/**
	 * Like setTracks, but a "feed" entry is replaced by the items of the feed it names. A feed
	 * that cannot be read or parsed makes build() return null.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		state = TaskState.RUNNING;
		try {
			for (int i = 0; i < files.length && !cancelled; i++) {
				TrackType type = TrackType.parse(trackTypes[i]);
				if (type == TrackType.FEED) {
					addFeed(files[i]);
				} else {
					items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
		}
		return this;
	}

	public PlaylistBuilder addTracks(List<AudioItem> tracks) {
		items.addAll(tracks);
		return this;
	}

	private void addFeed(String feedUrl) throws IOException, XmlPullParserException {
		HttpURLConnection connection = HttpDownloadHelper.openConnectionWithRedirect(feedUrl, FEED_ACCEPT, null, 30000, 60000);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(connection.getInputStream(), null);
			boolean inItem = false;
			String title = "", description = "", url = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next()) {
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("item".equals(tag)) {
						inItem = true;
						title = description = "";
						url = null;
					} else if (inItem && "title".equals(tag)) {
						title = unescape(parser.nextText());
					} else if (inItem && "description".equals(tag)) {
						description = unescape(parser.nextText());
					} else if (inItem && "enclosure".equals(tag)) {
						url = parser.getAttributeValue(null, "url");
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
					inItem = false;
					if (url != null) {
						items.add(new AudioItem(UrlUtils.resolveUrl(url, feedUrl), title, description, TrackType.FILE));
					}
				}
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Feed text often carries HTML entities (escaped once more for XML), e.g. "&amp;eacute;".
	 */
	private static String unescape(String text) throws IOException {
		Reader reader = new UnescapingReader(new StringReader(text));
		StringBuilder sb = new StringBuilder();
		for (int ch = reader.read(); ch != -1; ch = reader.read()) {
			sb.append((char) ch);
		}
		return sb.toString().trim();
	}

	// Header properties copied by the playlist managers from the previous playlist.

	public PlaylistBuilder setImage(String value) {
		header.put("image", value);
		return this;
	}

	public PlaylistBuilder setType(String value) {
		header.put("type", value);
		return this;
	}

	public PlaylistBuilder setOptions(String value) {
		header.put("options", value);
		return this;
	}

	public PlaylistBuilder setSettings(String value) {
		header.put("settings", value);
		return this;
	}

	public PlaylistBuilder setDate(String value) {
		header.put("date", value);
		return this;
	}

	public PlaylistBuilder setCreator(String value) {
		header.put("creator", value);
		return this;
	}

	public PlaylistBuilder setInfo(String value) {
		header.put("info", value);
		return this;
	}

	public PlaylistBuilder setCategory(String value) {
		header.put("category", value);
		return this;
	}

	public PlaylistBuilder setPlaybackOptions(String value) {
		header.put("playbackOptions", value);
		return this;
	}

	public PlaylistBuilder setDisplayOptions(String value) {
		header.put("displayOptions", value);
		return this;
	}

	public PlaylistBuilder setSortOrder(String value) {
		header.put("sortOrder", value);
		return this;
	}

	/**
	 * Returns null when cancelled or when a feed failed.
	 */
	public Playlist build() {
		if (cancelled || state == TaskState.FAILED) {
			return null;
		}
		state = TaskState.FINISHED;
		Playlist playlist = new Playlist();
		playlist.id = id;
		playlist.name = name != null ? name : id;
		playlist.description = description;
		playlist.owner = owner;
		playlist.source = source;
		playlist.playlistMode = playlistMode;
		playlist.repeatMode = repeatMode;
		playlist.header.putAll(header);
		playlist.items.addAll(items);
		playlist.timestamp = System.currentTimeMillis();
		return playlist;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
