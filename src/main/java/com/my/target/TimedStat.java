/*
 * A Stat carrying a value and a last value, both -1 until set, plus an integer timeout that starts
 * at 0. The constructor is package-private, so subclasses must live in this package.
 * Stats.mergeScaled treats a non-negative last value as a percentage and converts it into value.
 */
package com.my.target;

import android.support.annotation.NonNull;

/**
 * The Abstract class that represents one of the time-related <b>Stat</b><br>
 * Subclasses , {@link OvvStat} {@link MrcStat}
 */
public abstract class TimedStat extends Stat {

    private float lastValue = -1;
    private int timeout;
    private float value = -1;

    TimedStat(@NonNull String type, @NonNull String data) {
        super(type, data);
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final float getValue() {
        return this.value;
    }

    public final void setValue(float value) {
        this.value = value;
    }

    public final void setLastValue(float lastValue) {
        this.lastValue = lastValue;
    }

    public final float getLastValue() {
        return this.lastValue;
    }

    public final int getTimeout() {
        return this.timeout;
    }
}
