/*
 * bindTo receives an activity and a view; refresh takes no arguments.
 */
package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.view.View;

public interface ViewCallback {
	void refresh();

	void bindTo(final Activity activity, final View view);
}
