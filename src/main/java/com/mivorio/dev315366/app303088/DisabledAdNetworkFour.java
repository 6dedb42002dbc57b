/*
 * AdNetworkBase whose operations all do nothing: both layout ids are 0, and isReady, loadAd,
 * initialize and addAdView all return false without touching their arguments.
 */
package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdNetworkFour extends AdNetworkBase {
	@Override
	protected final int getLayoutId()
	{
		return 0;
	}

	@Override
	protected final int getAlternateLayoutId()
	{
		return 0;
	}

	@Override
	protected final boolean isReady()
	{
		return false;
	}

	@Override
	protected final boolean loadAd(Activity activity, View view)
	{
		return false;
	}

	@Override
	public final boolean initialize(Activity activity)
	{
		return false;
	}

	@Override
	public final boolean addAdView(Activity activity, ViewGroup viewgroup, AdSettings adsettings)
	{
		return false;
	}

}
