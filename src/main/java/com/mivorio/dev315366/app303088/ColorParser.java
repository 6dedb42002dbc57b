package com.mivorio.dev315366.app303088;

import android.graphics.Color;

/**
 * "#rrggbb" or "#aarrggbb" (or a colour name) as a colour int; IllegalArgumentException on bad input.
 */
final class ColorParser {

	static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
