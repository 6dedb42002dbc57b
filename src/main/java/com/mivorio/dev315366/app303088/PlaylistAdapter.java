/*
 * Feeds a ListView from a Playlist. Each position maps straight to the playlist item at the same
 * index. A row is inflated from the layout id given to the constructor, or reused when the list
 * offers one, and the mark follows the playlist's current index. setPlaylist swaps the backing
 * playlist and asks the list to redraw.
 */
package com.mivorio.dev315366.app303088;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's track list: title, description and a mark on the current track.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutResId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the values from its last position, so every field below is set on
		// each call, including turning the mark back off.
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
		AudioItem item = playlist.getItem(position);
		((TextView) row.findViewById(R.id.audio_row_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.audio_row_description)).setText(item.getDescription());
		// INVISIBLE rather than GONE keeps the mark's space, so rows with and without the mark
		// line up the same way.
		row.findViewById(R.id.audio_row_mark).setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
