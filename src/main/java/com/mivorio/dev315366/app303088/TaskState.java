package com.mivorio.dev315366.app303088;

/**
 * State of a PlaylistBuilder or PlaylistStore job. CANCELLED may be set from another thread.
 */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
