/*
 * Builds the About dialog and refreshes its message each time it is prepared, so the text always
 * shows the current app name and version.
 */
package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Dialog id 0 of every screen: the app's name and version.
 */
public final class DialogFactory {

	public static Dialog createDialog(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.about)
				.setMessage(aboutText(activity))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * Runs before each showing, so a reused dialog gets freshly built text.
	 */
	public static void prepareDialog(Dialog dialog) {
		((AlertDialog) dialog).setMessage(aboutText(dialog.getContext()));
	}

	private static String aboutText(Context context) {
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Shown when the package manager cannot find this app's own package.
			version = "?";
		}
		return context.getString(R.string.about_text, context.getString(R.string.app_name), version);
	}
}
