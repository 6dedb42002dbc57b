package com.mivorio.dev315366.app303088;

import java.util.Locale;

/**
 * Kind of a track, from the R.array.*_track_types entries: a live stream URL, a file under
 * assets/&lt;playlist folder&gt;/, a remote audio file, or an RSS feed whose enclosures become file
 * tracks.
 */
public enum TrackType {
	STREAM, ASSET, FILE, FEED;

	static TrackType parse(String type) {
		return valueOf(type.trim().toUpperCase(Locale.US));
	}

	public boolean isLiveStream() {
		return this == STREAM;
	}

	public boolean isLocal() {
		return this == ASSET;
	}
}
