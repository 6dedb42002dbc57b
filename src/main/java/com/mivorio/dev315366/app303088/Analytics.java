/*
 * Sends tracking calls to up to three backends chosen by static flags: the Google Analytics
 * library reached through n, AnalyticsTracker, and NoOpTracker, which is only fetched and never
 * called. The user's choice is kept as the boolean "enable_analytics" in the default
 * SharedPreferences. When any backend is on, setupPreferences adds that checkbox to a preference
 * screen, with a change listener that matches the active backend.
 */
package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public final class Analytics {

	/**
	 * None of the three flags is reassigned in this class, so googleEnabled stays true and the
	 * other two stay false.
	 */
	private static boolean googleEnabled = true;
	private static boolean trackerEnabled = false;
	private static boolean noOpEnabled = false;

	static void trackActivityStop(Activity activity) 
	{
		if (googleEnabled) com.google.analytics.tracking.android.n.a().b(activity);
		if (trackerEnabled) AnalyticsTracker.getInstance().sendHeartbeat();
		if (noOpEnabled) { NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE; }
	}
	
	static void trackActivityStart(Activity activity, String analyticsLabel)
	{
		if (googleEnabled) com.google.analytics.tracking.android.n.a().a(activity);
		if (trackerEnabled) AnalyticsTracker.getInstance().trackScreen(analyticsLabel);
		if (noOpEnabled) { NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE; }
	}

	static void initTracking(Context context) 
	{
		if (googleEnabled) com.google.analytics.tracking.android.n.a().a(context);
		if (trackerEnabled) AnalyticsTracker.getInstance().init(context);
		if (noOpEnabled) { NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE; }
	}
	
	/**
	 * A null context or null preferences return without writing; commit writes synchronously
	 * before returning.
	 */
	static void setAnalyticsEnabled(Context context, boolean enabled)
	{
		if (context == null) return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("enable_analytics", enabled);
		editor.commit();
	}

	/**
	 * If findPreference finds nothing under the "enable_analytics" key, nothing is wired.
	 * trackerEnabled takes precedence over noOpEnabled; with neither set, the
	 * AnalyticsPrefsListener built below is not attached to anything.
	 */
	static void setupPreferences(SherlockPreferenceActivity preferenceActivity) 
	{
		if (!isEnabled()) return;
		preferenceActivity.addPreferencesFromResource(R.xml.analytics_prefs);
		CheckBoxPreference checkBox = (CheckBoxPreference)preferenceActivity.findPreference("enable_analytics");
		if (checkBox == null) return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preferenceActivity);
		if (prefs == null) return;
		AnalyticsPrefsListener prefsListener = new AnalyticsPrefsListener(prefs, checkBox);
		if (trackerEnabled)
		{
			AnalyticsTracker.getInstance().setOptOutListener(prefsListener);
			checkBox.setOnPreferenceChangeListener(new AnalyticsPrefChangeListener());
		} else if (noOpEnabled)
		{
			NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE;
			checkBox.setOnPreferenceChangeListener(new AnalyticsPrefChangeHandler());
		}
	}

	/**
	 * Only the Google backend records a screen here; in this class, AnalyticsTracker.trackScreen
	 * is reached only from trackActivityStart.
	 */
	static void trackScreen(String analyticsLabel) 
	{
		if (googleEnabled)
		{
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().c(analyticsLabel);
		}
	}
	
	/**
	 * Sends the same category and action, with a null label, to the Google backend and to
	 * AnalyticsTracker. AnalyticsTracker.sendEvent then fills the null label with the package
	 * name.
	 */
	static void trackEvent(String category, String action) 
	{
		sendEvent(category, action, null);
		sendCustomEvent(category, action, null);
		resetNoOpTracker();
	}
	
	static void sendEvent(String category, String action, String label) 
	{
		if (googleEnabled)
		{
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().a(category, action, label, null);
		}
	}

	static boolean isEnabled() 
	{
		return googleEnabled||trackerEnabled||noOpEnabled;
	}

	static void resetNoOpTracker() {
		if (noOpEnabled) { NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE; }
	}
	
	/**
	 * Needs trackerEnabled to be true and AnalyticsTracker.isDisabled() to be false; the
	 * getInstance call before the check only fetches the singleton.
	 */
	static void sendCustomEvent(String category, String action, String label)
	{
		if (!trackerEnabled) return;
		AnalyticsTracker.getInstance();
		if(!AnalyticsTracker.isDisabled()) AnalyticsTracker.getInstance().sendEvent(category, action, label, null);
	}

	/**
	 * A missing key counts as enabled, so the default is true; a null context or null preferences
	 * give false.
	 */
	static boolean isEnabledInPrefs(Context context) {
		if (context == null) return false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs == null) return false;
		return prefs.getBoolean("enable_analytics", true);
	}

	/**
	 * These three helpers send fixed "AdMob" events through trackEvent, so they reach the same
	 * backends as any other event.
	 */
	static void trackAdMobClicked() {
		trackEvent("AdMob", "Clicked");
	}

	static void trackAdMobReceived() {
		trackEvent("AdMob", "Received");
	}

	static void trackAdMobFailed() {
		trackEvent("AdMob", "Failed (Nothing Received)");
	}

}
