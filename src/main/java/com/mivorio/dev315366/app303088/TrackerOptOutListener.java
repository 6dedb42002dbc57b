package com.mivorio.dev315366.app303088;

/**
 * Saves the inverse of the opt-out optedOut as "enable_analytics" through the tracker's app context.
 * If that context is null, nothing is saved.
 */
final class TrackerOptOutListener implements com.google.analytics.tracking.android.as
{

    final AnalyticsTracker tracker;

    TrackerOptOutListener(AnalyticsTracker analyticstracker)
    {
    	tracker = analyticstracker;
    }

    @Override
    public final void a(boolean optedOut)
    {
        boolean enabled;
        if(!optedOut)
            enabled = true;
        else
            enabled = false;
        Analytics.setAnalyticsEnabled(tracker.appContext, enabled);
    }
}
