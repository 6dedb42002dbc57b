/*
 * Parcelable.Creator for Playlist: rebuilds one from a Parcel through Playlist's two-argument
 * constructor and allocates typed arrays.
 */
package com.mivorio.dev315366.app303088;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator<Playlist> {
	PlaylistCreator() {
	}

	public final Playlist createFromParcel(Parcel source) {
		return new Playlist(source, (byte) 0);
	}

	public final Playlist[] newArray(int size) {
		return new Playlist[size];
	}
}
