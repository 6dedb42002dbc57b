/*
 * Inverts ContextSupport.isSupported for callers that test the unsupported case.
 */
package com.mivorio.dev315366.app303088;

import android.content.Context;

public final class ContextChecks {
	public static boolean isNotSupported(final Context context) {
		return !ContextSupport.isSupported(context);
	}
}
