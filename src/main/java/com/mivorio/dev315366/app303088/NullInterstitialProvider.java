/*
 * Inert AdNetworkBase subclass with the same bodies as NullBannerProvider: every boolean method
 * returns false and every layout id is 0, so nothing is initialized, added, loaded or ready.
 */
package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullInterstitialProvider extends AdNetworkBase {
	@Override
	public final boolean initialize(Activity host) {
		return false;
	}

	@Override
	public final boolean addAdView(Activity host, ViewGroup adContainer, AdSettings adSettings) {
		return false;
	}

	@Override
	protected final boolean loadAd(Activity host, View adView) {
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return 0;
	}

	@Override
	protected final boolean isReady() {
		return false;
	}

	@Override
	protected final int getAlternateLayoutId() {
		return 0;
	}
}
