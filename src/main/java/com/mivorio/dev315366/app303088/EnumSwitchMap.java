/*
 * Builds three int tables indexed by enum ordinal, one each for PlaylistStatus, PlayerState and
 * RepeatMode, where each listed constant maps to a case number from 1 upward. Any ordinal that is
 * not listed keeps 0, which matches no case.
 */
package com.mivorio.dev315366.app303088;

// Ordinal lookup tables for switches over these enums.
final class EnumSwitchMap {
	/**
	 * This table is named StorageError but is sized and indexed by PlaylistStatus, so
	 * PlaylistStatus.ERROR_SAVING maps to 1 and ERROR_EXPANDING to 3.
	 */
	static final int[] $SwitchMap$com$mivorio$dev315366$app303088$StorageError = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev315366$app303088$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev315366$app303088$RepeatMode;

	static {
		try {
			// If a constant is absent at run time, its lookup throws NoSuchFieldError; that entry
			// then stays 0, and setup of the rest continues.
			$SwitchMap$com$mivorio$dev315366$app303088$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app303088$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app303088$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// Each table is sized to its enum's values().length, so every ordinal is in range; for
		// example, PlayerState.Paused maps to 4.
		$SwitchMap$com$mivorio$dev315366$app303088$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$mivorio$dev315366$app303088$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app303088$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app303088$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app303088$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$mivorio$dev315366$app303088$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev315366$app303088$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app303088$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app303088$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
