/*
 * Holds the single NoOpTracker, built when this class is first initialized.
 */
package com.mivorio.dev315366.app303088;

final class NoOpTrackerHolder {
	public static final NoOpTracker INSTANCE = new NoOpTracker((byte) 0);
}
