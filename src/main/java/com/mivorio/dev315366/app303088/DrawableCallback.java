/*
 * Single-method callback that hands a loaded Drawable to its receiver.
 */
package com.mivorio.dev315366.app303088;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	void onDrawableLoaded(Drawable drawable);
}
