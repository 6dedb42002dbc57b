/*
 * Stand-in for the analytics SDK's entry class (the real SDK is not served by any reachable
 * registry). It only logs what the app hands it; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class n
{
	static final String TAG = "AnalyticsStandIn";
	private static final n INSTANCE = new n();
	private static final bn TRACKER = new bn();

	public static n a()
	{
		return INSTANCE;
	}

	public static bn b()
	{
		return TRACKER;
	}

	public void a(Context context)
	{
		Log.i(TAG, "init " + context.getPackageName());
	}

	public void a(Activity activity)
	{
		Log.i(TAG, "activity start " + activity.getClass().getSimpleName());
	}

	public void b(Activity activity)
	{
		Log.i(TAG, "activity stop " + activity.getClass().getSimpleName());
	}
}
