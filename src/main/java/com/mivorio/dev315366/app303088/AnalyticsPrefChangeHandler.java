package com.mivorio.dev315366.app303088;

import android.preference.Preference;

final class AnalyticsPrefChangeHandler implements android.preference.Preference.OnPreferenceChangeListener 
{
	AnalyticsPrefChangeHandler() { }

	@Override
	public final boolean onPreferenceChange(Preference preference, Object obj)
	{
		boolean optOut;

		// optOut is true when the box is being unchecked. "Disabled" is sent before the backend
		// call, and "Enabled" after it.
		optOut = true ^ ((Boolean)obj).booleanValue();
		if(optOut)
		{
			Analytics.trackEvent("Analytics", "Disabled in Prefs");
			com.google.analytics.tracking.android.v.a().c();
		}
		NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE;
		if(!optOut)
			Analytics.trackEvent("Analytics", "Enabled in Prefs");
		return true;
	}
}
