package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network. A network that overrides nothing is inert: no layout, never ready, loads
 * nothing. AdFallbackManager sets callback and isFallback before a fallback network loads.
 */
public abstract class AdNetworkBase {
	ViewCallback callback;
	boolean isFallback;

	protected int getLayoutId() {
		return 0;
	}

	protected int getAlternateLayoutId() {
		return 0;
	}

	protected boolean isReady() {
		return false;
	}

	protected boolean loadAd(Activity activity, View view) {
		return false;
	}

	public boolean initialize(Activity activity) {
		return false;
	}

	public boolean addAdView(Activity activity, ViewGroup container, AdSettings settings) {
		return false;
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
