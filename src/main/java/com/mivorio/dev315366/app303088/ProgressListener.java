/*
 * Two callbacks: addBytes takes a byte count, and isComplete answers for a given total.
 */
package com.mivorio.dev315366.app303088;

interface ProgressListener {
	boolean isComplete(long totalBytes);

	void addBytes(long bytes);
}
