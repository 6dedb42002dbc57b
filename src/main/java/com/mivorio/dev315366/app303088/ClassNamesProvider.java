package com.mivorio.dev315366.app303088;

import android.content.Context;

/**
 * Gives the class names that the dashboard's rows open, relative to the package.
 */
public interface ClassNamesProvider {
	String[] getClassNamesArray(Context context);
}
