package com.mivorio.dev315366.app303088;

/**
 * Told each action that becomes PlayerController's pending action.
 */
public interface PlayerCallback {
	void onPendingAction(PlayerAction action);
}
