package com.mivorio.dev315366.app303088;

/**
 * Owns the interstitial ad object. No ad service is built into this app, so none is ever created.
 */
final class InterstitialController {
	Object interstitialAd;

	void logEvent(String action) {
		Analytics.trackEvent("AdMob", action);
	}

	void onLoadFailed() {
	}

	void onClosed() {
	}
}
