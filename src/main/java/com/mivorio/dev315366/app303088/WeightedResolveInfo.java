/*
 * Pairs a resolved activity with a float weight so that a list of them sorts heaviest first.
 * equals and hashCode use only the weight, so entries for different activities with the same
 * weight are equal.
 */
package com.mivorio.dev315366.app303088;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * A resolved activity with a weight; instances sort by descending weight.
 */
public final class WeightedResolveInfo implements Comparable {

    public final ResolveInfo resolveInfo;

    /**
     * Left at 0 by the constructor and set afterwards; because hashCode depends on it, changing it
     * moves an instance's hash.
     */
    public float weight;

    final AppList appList;

    public WeightedResolveInfo(final AppList appList, final ResolveInfo resolveInfo) {
        this.appList = appList;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(final Object o) {
        // For non-negative weights the int bit patterns rise with the value, so subtracting this
        // from the other puts heavier entries first; e.g. this 1.0 (1065353216) against other 2.0
        // (1073741824) gives 8388608, so 1.0 sorts after 2.0.
        return Float.floatToIntBits(((WeightedResolveInfo) o).weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(final Object o) {
        final boolean b = true;
        boolean b2;
        if (this == o) {
            b2 = b;
        }
        else if (o == null) {
            b2 = false;
        }
        else if (this.getClass() != o.getClass()) {
            b2 = false;
        }
        else {
            b2 = b;
            // Weights are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ,
            // which matches hashCode.
            if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(((WeightedResolveInfo) o).weight)) {
                b2 = false;
            }
        }
        return b2;
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.weight) + 31;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, e.g. 0.1f appears as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(this.weight));
        sb.append("]");
        return sb.toString();
    }
}
