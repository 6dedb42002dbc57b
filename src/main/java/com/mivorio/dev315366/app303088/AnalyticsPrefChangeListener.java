package com.mivorio.dev315366.app303088;

import android.preference.Preference;

final class AnalyticsPrefChangeListener implements android.preference.Preference.OnPreferenceChangeListener
{
	@Override
	public final boolean onPreferenceChange(Preference preference, Object obj)
	{
		// optOut is true when the box is being unchecked. "Disabled" is sent before opting out, and
		// "Enabled" only after opting back in.
		boolean optOut = !((Boolean)obj).booleanValue();
		if(optOut)
		{
			Analytics.trackEvent("Analytics", "Disabled in Prefs");
			com.google.analytics.tracking.android.v.a().c();
		}
		AnalyticsTracker.getInstance().setOptOut(optOut);
		if(!optOut)
			Analytics.trackEvent("Analytics", "Enabled in Prefs");
		// Returning true lets the checkbox keep its new value.
		return true;
	}
}
