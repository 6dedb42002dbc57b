/*
 * Null-tolerant equality helpers for objects and longs.
 */
package com.mivorio.dev315366.app303088;

public final class ValueEquality {
    public static boolean objectsEqual(final Object o1, final Object o2) {
        // Two nulls are equal; a null and a non-null are not.
        return (o1 == null) ? (o2 == null) : o1.equals(o2);
    }
    
    public static boolean longsEqual(final long i1, final long i2) {
        return i1 == i2;
    }
}
