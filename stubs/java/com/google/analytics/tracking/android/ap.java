/* Stand-in for the analytics SDK's tracker factory: keeps the opt-out flag, sends nothing. */
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap
{
	private static ap instance;
	private boolean optOut;

	public static synchronized ap a(Context context)
	{
		if (instance == null) {
			instance = new ap();
		}
		return instance;
	}

	public bn a(String trackingId)
	{
		return n.b();
	}

	public void a(as callback)
	{
		callback.a(optOut);
	}

	public void b(boolean optOut)
	{
		this.optOut = optOut;
	}
}
