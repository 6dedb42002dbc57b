/*
 * Feeds a list with one TextView row per title: the titles are read once in the constructor, and
 * getView reuses a recycled row when one is passed in, inflating a new one from the held activity
 * otherwise.
 */
package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Dashboard rows: one per entry of R.array.activity_000_titles. The rows are inflated from the
 * activity held between attachActivity and release.
 */
public final class ClassListAdapter extends BaseAdapter {
	private final String[] titles;
	/**
	 * Not final, because attachActivity can swap in a newer activity and release clears it.
	 */
	private Activity activity;

	public ClassListAdapter(Activity activity) {
		this.activity = activity;
		// Read only here, so attaching another activity later does not reload the titles.
		this.titles = activity.getResources().getStringArray(R.array.activity_000_titles);
	}

	public void attachActivity(Activity activity) {
		this.activity = activity;
	}

	public void release() {
		this.activity = null;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is re-labelled rather than inflated again.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) activity.getLayoutInflater().inflate(R.layout.dashboard_000_row, parent, false);
		}
		row.setText(titles[position]);
		return row;
	}
}
