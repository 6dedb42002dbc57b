/*
 * Builds a plain-text share intent whose text is share_text formatted with the app name.
 */
package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.content.Intent;

public final class ShareTextFactory {

	/**
	 * A plain-text ACTION_SEND intent naming the app.
	 */
	public static Intent createShareIntent(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, activity.getString(R.string.app_name)));
		return intent;
	}
}
