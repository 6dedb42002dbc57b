/*
 * Saved view state that carries one extra int, value, after the base view state.
 */
package com.mivorio.dev315366.app303088;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanelSavedState extends View.BaseSavedState
{
    int value;

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    private SlidingPanelSavedState(Parcel in) 
    {
        super(in);

        // The read order must match writeToParcel: the base state first, then this int.
        value = in.readInt();
    }

    // Package-level entry point for the creator, which cannot reach the private constructor
    SlidingPanelSavedState(Parcel in, byte marker) 
    {
        this(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) 
    {
        super.writeToParcel(out, flags);

        out.writeInt(value);
    }
}
