/*
 * Defers an activity launch so it can be posted and run later. Each run() starts the stored intent
 * from the stored context.
 */
package com.mivorio.dev315366.app303088;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {

	private final Context context;
	private final Intent intent;

	public StartActivityRunnable(final Context context, final Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	@Override
	public final void run() {
		context.startActivity(intent);
	}
}
