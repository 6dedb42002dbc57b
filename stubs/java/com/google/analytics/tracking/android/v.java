/* Stand-in for the analytics SDK's dispatcher: there is nothing queued to dispatch. */
package com.google.analytics.tracking.android;

import android.util.Log;

public class v
{
	private static final v INSTANCE = new v();

	public static v a()
	{
		return INSTANCE;
	}

	public void a(int periodSeconds)
	{
		Log.i(n.TAG, "dispatch period " + periodSeconds);
	}

	public void c()
	{
		Log.i(n.TAG, "dispatch");
	}
}
