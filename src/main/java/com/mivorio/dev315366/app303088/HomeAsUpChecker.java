/*
 * Decides once whether an activity shows home-as-up: yes unless the startup mode is "none" and no
 * parent activity is declared. The first answer is cached, so later arguments are ignored.
 */
package com.mivorio.dev315366.app303088;

import android.app.Activity;

public final class HomeAsUpChecker {
	private boolean homeAsUpChecked;
	private boolean homeAsUpResult;

	public final boolean shouldUseHomeAsUp(Activity activity, String startupMode) {
		if (!this.homeAsUpChecked) {
			String str = "shouldUseHomeAsUp called from ";
			new StringBuilder(String.valueOf(str)).append(activity);
			this.homeAsUpResult = !"none".equals(startupMode) || android.support.v4.app.NavUtils.getParentActivityName(activity) != null;
			this.homeAsUpChecked = true;
		}
		return this.homeAsUpResult;
	}
}
