package com.mivorio.dev315366.app303088;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives back the audio focus for AudioService; a lost focus pauses the playback.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioService service;
	private final AudioManager audioManager;

	AudioFocusHelper(AudioService service) {
		this.service = service;
		this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	final boolean requestFocus(int streamType) {
		return this.audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	final void abandonFocus() {
		this.audioManager.abandonAudioFocus(this);
	}

	public final void onAudioFocusChange(int focusChange) {
		// Negative values are the losses (permanent, transient, transient with ducking).
		if (focusChange < 0) {
			this.service.focusState = FocusState.NoFocus;
			this.service.pauseIfPlaying();
		}
	}
}
