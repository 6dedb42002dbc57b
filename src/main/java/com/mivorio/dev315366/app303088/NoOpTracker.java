/*
 * Stateless tracker object; the byte constructor ignores its argument and lets the holder build
 * it.
 */
package com.mivorio.dev315366.app303088;

public final class NoOpTracker {

	private NoOpTracker() 
	{
	}

	NoOpTracker(byte unused) {
		this();
	}
}
