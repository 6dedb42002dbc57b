/*
 * Holds a fixed reference to one PlayerController; no behavior itself.
 */
package com.mivorio.dev315366.app303088;

public final class PlayerHandle {
	final PlayerController owner;

	public PlayerHandle(PlayerController owner) {
		this.owner = owner;
	}
}
