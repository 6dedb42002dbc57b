/*
 * Folds a value into a running hash by multiplying by 37 and adding, descending into arrays
 * element by element.
 */
package com.mivorio.dev315366.app303088;

import java.lang.reflect.Array;

public final class HashUtils {
    public static int accumulateHash(int hash, final Object data) {
        if (data == null) {
            // A null adds nothing, e.g. hash 1 becomes 37.
            return hash * 37 + 0;
        }
        if (!data.getClass().isArray()) {
            hash *= 37;
            hash += data.hashCode();
            return hash;
        }
        // Nested arrays are walked recursively, so arrays with equal contents give equal hashes.
        for (int length = Array.getLength(data), i = 0; i < length; ++i) {
            hash = accumulateHash(hash, Array.get(data, i));
        }
        return hash;
    }
}
