/* Stand-in for the analytics SDK's crash reporter: logs the crash and hands it on. */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class s implements Thread.UncaughtExceptionHandler
{
	private final Thread.UncaughtExceptionHandler previous;

	public s(bn tracker, v dispatcher, Thread.UncaughtExceptionHandler previous, Context context)
	{
		this.previous = previous;
	}

	@Override public void uncaughtException(Thread thread, Throwable error)
	{
		Log.e(n.TAG, "crash", error);
		if (previous != null) {
			previous.uncaughtException(thread, error);
		}
	}
}
