/*
 * Routes clicks, long clicks, list-item clicks and popup dismissal from an ActivityChooserView
 * back into that view's state and data model. A click on the default button launches the default
 * activity. The overflow button opens the popup in launch mode, while a long click opens it in
 * default-selection mode. The isSelectingDefaultActivity flag set by those two paths decides what
 * a later item click does. Dismissal notifies the view's own listener and then the provider.
 */
package com.mivorio.dev315366.app303088;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserListener implements View.OnClickListener,
    View.OnLongClickListener, AdapterView.OnItemClickListener,
    PopupWindow.OnDismissListener {

	final ActivityChooserView chooser;

	private ChooserListener(final ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	/**
	 * The byte argument is never read; it only tells this constructor apart from the private one.
	 */
	ChooserListener(final ActivityChooserView chooser, final byte ignored) {
		this(chooser);
	}

	// Item rows either launch (or pick as default) an activity; the footer row expands the full list
	@Override
	public final void onItemClick(final AdapterView adapterview, final View view,
	                              final int position, final long l) {

		switch (((ActivityChooserAdapter) adapterview.getAdapter()).getItemViewType(position)) {

			case 0: {
				chooser.dismissPopup();
				if (chooser.isSelectingDefaultActivity) {
					// Row 0 is never passed to setDefaultActivity, so picking it only closes the
					// popup.
					if (position > 0) {
						chooser.adapter.getDataModel().setDefaultActivity(position);
					}
					return;
				}
				int adaptPos = position;
				// When the adapter hides the default activity, every row sits one below its model
				// index. For example, row 2 launches model activity 3.
				if (!chooser.adapter.getShowDefaultActivity()) {
					adaptPos++;
				}
				final Intent intent = chooser.adapter.getDataModel().chooseActivity(adaptPos);
				if (intent != null) {
					chooser.context.startActivity(intent);
				}
				return;
			}

			case 1:
				// Passing Integer.MAX_VALUE lets the popup list every activity instead of the
				// initial count.
				chooser.showPopup(Integer.MAX_VALUE);
				return;

			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public final void onClick(final View view) {
		if (view == chooser.defaultActivityButton) {
			chooser.dismissPopup();
			final Intent intent = chooser.adapter.getDataModel().chooseActivity(
			chooser.adapter.getDataModel().getActivityIndex(
			chooser.adapter.getDefaultActivity()));
			if (intent != null) {
				chooser.context.startActivity(intent);
			}
			return;
		}
		if (view == chooser.expandActivityOverflowButton) {
			// Clears any selection mode left by an earlier long click, so item clicks launch
			// activities.
			chooser.isSelectingDefaultActivity = false;
			chooser.showPopup(chooser.initialActivityCount);
			return;
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public final boolean onLongClick(final View view) {
		if (view != chooser.defaultActivityButton) {
			throw new IllegalArgumentException();
		}
		// With an empty adapter no popup opens, but the long click is still consumed.
		if (chooser.adapter.getCount() > 0) {
			chooser.isSelectingDefaultActivity = true;
			chooser.showPopup(chooser.initialActivityCount);
		}
		return true;
	}

	// PopupWindow.OnDismissListener
	@Override
	public final void onDismiss() {
		if (chooser.onDismissListener != null) {
			chooser.onDismissListener.onDismiss();
		}
		if (chooser.provider != null) {
			chooser.provider.subUiVisibilityChanged(false);
		}
	}
}
