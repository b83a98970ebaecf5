/*
 * A Stat with the fixed type "playheadReachedValue" that carries a value and a previous value,
 * both -1 until set.
 */
package com.my.target;

import android.support.annotation.NonNull;

/**
 * Stat of type playheadReachedValue with its value and a previous value.
 */
public final class PlayheadStat extends Stat {

    /**
     * Stats.mergeScaled reads a non-negative previous value as a percentage. It converts that
     * percentage into value and then resets this field to -1.
     */
    private float previousValue = -1;
    private float value = -1;

    private PlayheadStat(@NonNull String data) {
        super("playheadReachedValue", data);
    }

    @NonNull
    public static PlayheadStat create(@NonNull String data) {
        return new PlayheadStat(data);
    }

    public final float getValue() {
        return this.value;
    }

    public final void setValue(float value) {
        this.value = value;
    }

    public final float getPreviousValue() {
        return this.previousValue;
    }

    public final void setPreviousValue(float previousValue) {
        this.previousValue = previousValue;
    }

    @Override
    public final String toString() {
        return "ProgressStat{value=" + this.value + ", pvalue=" + this.previousValue + '}';
    }
}
