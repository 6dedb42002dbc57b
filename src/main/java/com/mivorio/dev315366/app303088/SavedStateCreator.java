/*
 * Rebuilds SlidingPanelSavedState from a Parcel through its package-level constructor. The byte
 * argument only selects that constructor.
 */
package com.mivorio.dev315366.app303088;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<SlidingPanelSavedState> {

	@Override
	public SlidingPanelSavedState createFromParcel(Parcel in) {
		return new SlidingPanelSavedState(in, (byte) 0);
	}

	@Override
	public SlidingPanelSavedState[] newArray(int size) {
		return new SlidingPanelSavedState[size];
	}
}
