package com.mivorio.dev315366.app303088;

import android.content.Context;
import android.preference.PreferenceManager;

final class PodcastPreferences {
	static final String PLAYBACK_MODE = "playback_mode";

	/**
	 * The stored playback mode; STREAM until one is stored.
	 */
	static PlaybackMode getPlaybackMode(Context context) {
		return PlaybackMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PLAYBACK_MODE, PlaybackMode.STREAM.name()));
	}
}
