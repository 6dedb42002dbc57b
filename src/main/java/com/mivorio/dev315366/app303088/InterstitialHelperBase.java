package com.mivorio.dev315366.app303088;

import android.content.Context;

/**
 * What was playing when an interstitial opened, so that its listener can resume it on close.
 */
class InterstitialHelperBase {
	static Context interstitialContext;
	static boolean audioWasPlaying;
	static boolean audioPausedForAd;
	static AudioItem pausedAudioItem;

	static void restoreAudio(Context context) {
		audioWasPlaying = false;
	}
}
