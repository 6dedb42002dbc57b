/*
 * Turns the opt-out flag passed to a into "enable_analytics" set to the opposite value, commits it
 * to the shared preferences, and sets the checkbox to match.
 */
package com.mivorio.dev315366.app303088;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

final class AnalyticsPrefsListener implements com.google.analytics.tracking.android.as
{
	final SharedPreferences preferences;
	final CheckBoxPreference preference;

	AnalyticsPrefsListener(SharedPreferences sharedpreferences, CheckBoxPreference checkboxpreference)
	{
		preferences = sharedpreferences;
		preference = checkboxpreference;
	}

	/**
	 * Example: optedOut true stores false and unchecks the box. The preference is committed before
	 * the checkbox changes.
	 */
	@Override
	public final void a(boolean optedOut)
	{
		boolean enabled;
		android.content.SharedPreferences.Editor editor;
		if(!optedOut)
			enabled = true;
		else
			enabled = false;
		editor = preferences.edit();
		editor.putBoolean("enable_analytics", enabled);
		editor.commit();
		preference.setChecked(enabled);
	}

}
