package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks every screen calls. Resume, pause and destroy go on to the ad manager; the root
 * layout is handed to it for a banner.
 */
public final class LifecycleTracker {

	public static void trackCreate(Activity activity) {
	}

	public static void trackStart(Activity activity) {
	}

	public static void trackResume(Activity activity) {
		AdFallbackManager.onActivityResume(activity);
	}

	public static void trackPause(Activity activity) {
		AdFallbackManager.onActivityPause(activity);
	}

	public static void trackStop(Activity activity) {
	}

	public static void trackDestroy(Activity activity) {
		AdFallbackManager.onActivityDestroy(activity);
	}

	public static void trackRestart() {
	}

	public static void trackBackPressed(Activity activity) {
	}

	public static void initRootLayout(Activity activity, LinearLayout rootView) {
		new AdFallbackManager().bindTo(activity, rootView);
	}

	public static void recordLaunch() {
	}

	/**
	 * Runs the launch at once.
	 */
	public static void launch(Activity activity, Runnable launch) {
		launch.run();
	}
}
