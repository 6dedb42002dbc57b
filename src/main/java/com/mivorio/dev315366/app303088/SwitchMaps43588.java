/*
 * Holds three int tables indexed by enum ordinal, filled once when the class initializes. Each
 * listed constant maps to a case number starting at 1, and every other slot stays 0. Each table is
 * sized from values().length, so any ordinal of that enum is a valid index.
 */
package com.mivorio.dev315366.app303088;

/**
 * Ordinal lookup tables for switches over the playlist error, player state and repeat mode enums.
 * Constants missing at runtime are skipped.
 */
final class SwitchMaps43588 {
    /**
     * This table is indexed by PlaylistStatus ordinals, with the three listed error constants
     * mapped to 1, 2 and 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app303088$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app303088$RepeatMode;

    static {
        try {
            // Each assignment has its own try, so if one constant is absent at runtime
            // (NoSuchFieldError), its slot stays 0 and the others are still filled.
            $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Every PlayerState constant not listed here reads 0, which no case number uses.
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
        // Each RepeatMode is mapped in declaration order here: OFF to 1, ONE_TRACK to 2 and
        // ALL_TRACKS to 3.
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
