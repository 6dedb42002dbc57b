package com.mivorio.dev315366.app303088;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helper methods to swap a View for another dynamically
 */
public final class LayoutSwapper {

	/**
	 * Uses View.getContext() to obtain a LayoutInflater instance in order
	 * to replace the specified View with the specified layoutId and position it
	 * within the same ViewGroup the original View was in (ie the same position
	 * in the parent view)
	 *
	 * If the View, the LayoutInflater or the View's parent cannot be found null is returned.
	 *
	 * @param view The View to be replaced
	 * @param layoutId The layoutId of the newly inflated View to insert in the
	 * same position that <code>view</code> occupies now
	 * @return the newly inflated View, or null if nothing was replaced
	 */
	public static View replaceWithLayout(final View view, final int layoutId) {
		if (view != null) {
			final Context context = view.getContext();
			final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (inflater != null) {
				final ViewGroup parent = (ViewGroup)view.getParent();

				if (parent != null) {
					// The index must be read before removeView, since the view is no longer a
					// child afterwards.
					final int index = parent.indexOfChild(view);

					parent.removeView(view);

					// attachToRoot false gives the parent's layout params without adding it, so
					// addView places it once at the old index.
					final View replacement = inflater.inflate(layoutId, parent, false);
					parent.addView(replacement, index);
					return replacement;
				}
			}
		}
		return null;
	}
}
