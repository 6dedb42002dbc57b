/*
 * Immutable record pairing an activity's ComponentName with a long time and a float weight; equals
 * and hashCode both cover all three fields, so equal instances hash alike and can serve as set or
 * map keys.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Holds the time and weight of an activity component.
 */
public final class ActivityTimeWeight {
	/** 
	 * The {@code ComponentName} of the activity (the string in the format "package/class")
	 */
	public final ComponentName activity;
	/**
	 * Time value of the activity
	 */
	public final long time;
	/**
	 * Weight of the activity
	 */
	public final float weight;

	public ActivityTimeWeight(ComponentName componentName, long setTime, float setWeight) {
		activity = componentName;
		time = setTime;
		weight = setWeight;
	}
	public ActivityTimeWeight(String componentName, long setTime, float setWeight) {
		// unflattenFromString returns null when the string cannot be parsed, leaving activity
		// null, which equals and hashCode handle explicitly.
		this(ComponentName.unflattenFromString(componentName), setTime, setWeight);
	}
	@Override
	public final boolean equals(Object receiver) {
        boolean result = true;
        // Same reference is equal at once; otherwise the null check, then the exact runtime class,
        // then each field decides.
        if (this != receiver) {
            if (receiver == null) {
                result = false;
            }
            else if (this.getClass() != receiver.getClass()) {
				result = false;
            }
            else {
            	ActivityTimeWeight activityEntry = (ActivityTimeWeight)receiver;
            	if (this.activity == null) {
					if (activityEntry.activity != null) result = false;
				}
				else if (!this.activity.equals(activityEntry.activity)) result = false;
				if (this.time != activityEntry.time) {
					result = false;
				}
				else if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(activityEntry.weight)) {
					result = false;
				}
            }
        }
        return result;
	}
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.activity == null) ? 0 : this.activity.hashCode());
		// Folds the high 32 bits into the low ones so both halves of the long affect the hash.
		result = prime * result + (int)(this.time ^ (this.time >>> 32));
		result = prime * result + Float.floatToIntBits(this.weight);
		return result;
	}
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("; activity:").append(this.activity);
		builder.append("; time:").append(this.time);
		// BigDecimal prints the float's exact binary value, so 0.1f shows as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(this.weight));
		builder.append("]");
		return builder.toString();
	}
}
