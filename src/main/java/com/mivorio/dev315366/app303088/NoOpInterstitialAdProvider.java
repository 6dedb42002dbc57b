/*
 * Interstitial ad provider that does nothing: each operation returns false and both layout ids are
 * 0.
 */
package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpInterstitialAdProvider extends AdNetworkBase
{
	@Override
	public final boolean initialize(final Activity contentActivity) {
		return false;
	}
	
	@Override
	protected final boolean isReady() {
		return false;
	}
	
	@Override
	protected final boolean loadAd(final Activity contentActivity, final View contentView) {
		return false;
	}
	
	@Override
	protected final int getLayoutId() {
		return 0;
	}
	
	@Override
	protected final int getAlternateLayoutId() {
		return 0;
	}
	
	@Override
	public final boolean addAdView(final Activity contentActivity, final ViewGroup parent, final AdSettings loadListener) {
		return false;
	}
}
