/*
 * Holds lookup tables that turn enum constants into small consecutive case numbers, one table per
 * enum, so a switch can branch on a fixed int rather than on the ordinal. Each table is sized by
 * its enum's values() length and filled once, in the static initializer, when the class is first
 * used.
 */
package com.mivorio.dev315366.app303088;

final class EnumSwitchMaps
{
    /**
     * Indexed by PlaylistStatus ordinal: ERROR_SAVING gives 1, ERROR_LOADING gives 2 and
     * ERROR_EXPANDING gives 3, while any other status stays 0.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError[];
    static final int $SwitchMap$com$mivorio$dev315366$app303088$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev315366$app303088$RepeatMode[];

    static 
    {
        $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError = new int[PlaylistStatus.values().length];
        // Each assignment sits in its own try, so a NoSuchFieldError on one constant leaves that
        // slot at 0 and the other slots are still filled.
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303088$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        // PlayerState maps as Preparing 1, Stopped 2, Playing 3 and Paused 4.
        $SwitchMap$com$mivorio$dev315366$app303088$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303088$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303088$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303088$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303088$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError _ex) { }
        // RepeatMode maps as OFF 1, ONE_TRACK 2 and ALL_TRACKS 3. Any other constant maps to 0 and
        // reaches a switch's default branch.
        $SwitchMap$com$mivorio$dev315366$app303088$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303088$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303088$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app303088$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
