package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.content.Context;

final class ContextSupport {

	/**
	 * A context is supported unless it is an activity that is finishing.
	 */
	static boolean isSupported(Context context) {
		return !(context instanceof Activity) || !((Activity) context).isFinishing();
	}
}
