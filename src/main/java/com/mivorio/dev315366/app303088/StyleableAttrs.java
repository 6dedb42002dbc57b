/*
 * Re-exports the generated SlidingPanel styleable attribute array for package use.
 */
package com.mivorio.dev315366.app303088;

final class StyleableAttrs {
	static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
