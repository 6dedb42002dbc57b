/*
 * Singleton, reached through TrackerHolder, that wraps a Google Analytics instance and a tracker
 * created in init, and sends screens and events through them. The static flags gate most calls:
 * init sets up only when initialized is true, trackScreen and sendHeartbeat need disabled to be
 * false, and sendEvent needs a tracker and initialized.
 */
package com.mivorio.dev315366.app303088;

import android.content.Context;

import com.google.analytics.tracking.android.ap;
import com.google.analytics.tracking.android.as;
import com.google.analytics.tracking.android.bn;
import com.google.analytics.tracking.android.v;

public final class AnalyticsTracker
{

    private bn gaTracker;
    Context appContext;
    private static boolean initialized = false;
    private ap gaInstance;
    private static boolean disabled = true;

    private AnalyticsTracker()
    {
    }

    AnalyticsTracker(byte unused)
    {
        this();
    }

    public static AnalyticsTracker getInstance()
    {
        return TrackerHolder.INSTANCE;
    }

    public final void init(Context context)
    {
        // byte0 is 1 only when appContext was null on entry. Since appContext and the tracker are
        // set together, the opt-out listener, the dispatch setting and the exception handler are
        // installed at most once.
        byte byte0 = 0;
        if(appContext == null)
            byte0 = 1;
        if(context != null && initialized)
        {
            appContext = context.getApplicationContext();
            gaInstance = com.google.analytics.tracking.android.ap.a(context);
            gaTracker = gaInstance.a("UA-XXXXXXXX-X");
            gaTracker.a(true);
            gaTracker.b("4.4.1");
        }
        if(byte0 != 0 && gaTracker != null)
        {
            setOptOutListener(new TrackerOptOutListener(this));
            v.a().a(300);
            // The current default handler is passed into the new one, which then replaces it as
            // the process-wide default.
            Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.s(gaTracker, v.a(), Thread.getDefaultUncaughtExceptionHandler(), appContext));
        }
    }

    public final void setOptOutListener(as callback)
    {
        if(gaInstance != null)
            gaInstance.a(callback);
    }

    public final void trackScreen(String s)
    {
        if(!disabled && gaTracker != null && initialized && !disabled)
            gaTracker.c(s);
    }

    public static boolean isDisabled()
    {
        return disabled;
    }

    public final void sendEvent(String s, String s1, String s2, Long l)
    {
        if(gaTracker != null && initialized)
        {
            // A null label is replaced by the package name, so every event sent from here carries
            // a label.
            if(s2 == null)
                s2 = "com.mivorio.dev315366.app303088";
            gaTracker.a(s, s1, s2, l);
        }
    }

    public final void setOptOut(boolean flag)
    {
        if(gaInstance != null)
            gaInstance.b(flag);
    }

    /**
     * Sends an event with empty strings and a value of 0, and only while disabled is false.
     */
    public final void sendHeartbeat()
    {
        if(disabled)
            return;
        sendEvent("", "", "", Long.valueOf(0L));
    }
}
