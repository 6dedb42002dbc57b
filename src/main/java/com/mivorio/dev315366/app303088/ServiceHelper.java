package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public final class ServiceHelper {
	private static final String VERSION_CODE = "version_code";

	/**
	 * Called at the end of every screen's onCreate. On the first start after the app's version
	 * code changes, the new code is recorded and dialog 0 (about) is shown.
	 */
	public static void init(Activity activity) {
		int versionCode;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getInt(VERSION_CODE, -1) != versionCode) {
			prefs.edit().putInt(VERSION_CODE, versionCode).commit();
			activity.showDialog(0);
		}
	}
}
