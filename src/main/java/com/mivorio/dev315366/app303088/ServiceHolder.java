package com.mivorio.dev315366.app303088;

/**
 * Holds the ticker that a RefreshRunnable restarts.
 */
final class ServiceHolder {
	ProgressTicker client;
}
