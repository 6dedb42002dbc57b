/*
 * Maps each listed enum constant's ordinal to a case number starting at 1, so a switch can branch
 * on a stable int whatever order the constants are declared in. Each table is sized from its
 * enum's values().length, so any constant not listed reads 0 and takes the default case. Every
 * assignment has its own try that swallows NoSuchFieldError, so a constant missing at run time
 * leaves only its own slot at 0 while the rest still fill. SwitchMapHolderB holds the same tables.
 */
package com.mivorio.dev315366.app303088;

// Ordinal lookup tables for switch statements over PlaylistError, PlayerState and RepeatMode.
final class SwitchMapHolderA {
    /**
     * Indexed by PlaylistStatus ordinal: ERROR_SAVING gives 1, ERROR_LOADING 2 and ERROR_EXPANDING
     * 3; e.g. if ERROR_LOADING had ordinal 5, slot 5 would hold 2.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError = new int[PlaylistStatus.values().length];
    /**
     * Indexed by PlayerState ordinal: Preparing 1, Stopped 2, Playing 3, Paused 4; any other state
     * reads 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app303088$PlayerState;
    /**
     * Indexed by RepeatMode ordinal: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app303088$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev315366$app303088$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app303088$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303088$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303088$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303088$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev315366$app303088$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app303088$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303088$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303088$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
