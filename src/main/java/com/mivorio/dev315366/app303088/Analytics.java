package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Sends tracking calls to up to three backends, each chosen by a static flag. With the values
 * below, only the googleEnabled branches run.
 */
public final class Analytics {

	/**
	 * These flags are private and never assigned in this class, so isEnabled() always returns true
	 * here.
	 */
	private static boolean googleEnabled = true;
	private static boolean trackerEnabled = false;
	private static boolean noOpEnabled = false;

	static void trackActivityStop(Activity paramActivity) 
	{
		if (googleEnabled) com.google.analytics.tracking.android.n.a().b(paramActivity);
		if (trackerEnabled) AnalyticsTracker.getInstance().sendHeartbeat();
		// Reading NoOpTrackerHolder.INSTANCE only forces that holder class to load and build its
		// instance.
		if (noOpEnabled) { NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE; }
	}
	
	static void trackActivityStart(Activity paramActivity, String analyticsLabel)
	{
		if (googleEnabled) com.google.analytics.tracking.android.n.a().a(paramActivity);
		if (trackerEnabled) AnalyticsTracker.getInstance().trackScreen(analyticsLabel);
		if (noOpEnabled) { NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE; }
	}

	static void initTracking(Context paramContext) 
	{
		if (googleEnabled) com.google.analytics.tracking.android.n.a().a(paramContext);
		if (trackerEnabled) AnalyticsTracker.getInstance().init(paramContext);
		if (noOpEnabled) { NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE; }
	}
	
	/**
	 * A null context or null preferences is ignored. commit() writes synchronously before
	 * returning.
	 */
	static void setAnalyticsEnabled(Context paramContext, boolean paramBoolean)
	{
		if (paramContext == null) return;
		SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
		if (localSharedPreferences == null) return;
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putBoolean("enable_analytics", paramBoolean);
		localEditor.commit();
	}

	static void setupPreferences(SherlockPreferenceActivity paramPreferenceActivity) 
	{
		// When no backend is enabled, the analytics preference screen is not added at all.
		if (!isEnabled()) return;
		paramPreferenceActivity.addPreferencesFromResource(R.xml.analytics_prefs);
		// The checkbox key must match "enable_analytics", the key that isEnabledInPrefs and
		// setAnalyticsEnabled use.
		CheckBoxPreference localCheckBoxPreference = (CheckBoxPreference)paramPreferenceActivity.findPreference("enable_analytics");
		if (localCheckBoxPreference == null) return;
		SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramPreferenceActivity);
		if (localSharedPreferences == null) return;
		AnalyticsPrefsListener localAnalyticsPrefsListener = new AnalyticsPrefsListener(localSharedPreferences, localCheckBoxPreference);
		// Listeners are attached only for the tracker or no-op backend. With only Google enabled,
		// the checkbox gets no change listener here.
		if (trackerEnabled)
		{
			AnalyticsTracker.getInstance().setOptOutListener(localAnalyticsPrefsListener);
			localCheckBoxPreference.setOnPreferenceChangeListener(new AnalyticsPrefChangeListener());
		} else if (noOpEnabled)
		{
			NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE;
			localCheckBoxPreference.setOnPreferenceChangeListener(new AnalyticsPrefChangeHandler());
		}
	}

	static void trackScreen(String analyticsLabel) 
	{
		if (googleEnabled)
		{
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().c(analyticsLabel);
		}
	}
	
	/**
	 * The event goes to both the Google and the custom tracker with a null label.
	 */
	static void trackEvent(String paramString1, String paramString2) 
	{
		sendEvent(paramString1, paramString2, null);
		sendCustomEvent(paramString1, paramString2, null);
		resetNoOpTracker();
	}
	
	static void sendEvent(String paramString1, String paramString2, String paramString3) 
	{
		if (googleEnabled)
		{
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().a(paramString1, paramString2, paramString3, null);
		}
	}

	static boolean isEnabled() 
	{
		return googleEnabled||trackerEnabled||noOpEnabled;
	}

	static void resetNoOpTracker() {
		if (noOpEnabled) { NoOpTracker noOpTracker = NoOpTrackerHolder.INSTANCE; }
	}
	
	static void sendCustomEvent(String paramString1, String paramString2, String paramString3)
	{
		if (!trackerEnabled) return;
		AnalyticsTracker.getInstance();
		// The custom tracker is skipped while AnalyticsTracker reports itself disabled.
		if(!AnalyticsTracker.isDisabled()) AnalyticsTracker.getInstance().sendEvent(paramString1, paramString2, paramString3, null);
	}

	static boolean isEnabledInPrefs(Context paramContext) {
		if (paramContext == null) return false;
		SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
		if (localSharedPreferences == null) return false;
		// Defaults to true, so analytics counts as on until it is explicitly turned off.
		return localSharedPreferences.getBoolean("enable_analytics", true);
	}

	/**
	 * AdMob events use category "AdMob" with a fixed action string per outcome.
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
