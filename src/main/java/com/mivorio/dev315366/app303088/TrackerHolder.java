/*
 * Holds the AnalyticsTracker singleton, created when this class is first initialized.
 */
package com.mivorio.dev315366.app303088;

final class TrackerHolder
{
	public static final AnalyticsTracker INSTANCE = new AnalyticsTracker((byte) 0);
}
