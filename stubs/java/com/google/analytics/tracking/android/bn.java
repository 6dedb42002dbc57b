/* Stand-in for the analytics SDK's tracker: logs screens and events, sends nothing. */
package com.google.analytics.tracking.android;

import android.util.Log;

public class bn
{
	public void c(String screen)
	{
		Log.i(n.TAG, "screen " + screen);
	}

	public void a(String category, String action, String label, Long value)
	{
		Log.i(n.TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void a(boolean flag)
	{
		Log.i(n.TAG, "flag " + flag);
	}

	public void b(String version)
	{
		Log.i(n.TAG, "version " + version);
	}
}
