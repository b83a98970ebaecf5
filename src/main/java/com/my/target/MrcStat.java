/*
 * A TimedStat whose type is always "mrcStat", built only through create, with an extra float
 * mrcValue that reads -1 until setMrcValue is called.
 */
package com.my.target;

import android.support.annotation.NonNull;

/**
 * A timed stat of type mrcStat with an extra value.
 */
public final class MrcStat extends TimedStat {

    private float mrcValue = -1;
    private float threshold = Float.MAX_VALUE;

    private MrcStat(@NonNull String type, @NonNull String data) {
        super(type, data);
    }

    @NonNull
    public static MrcStat create(@NonNull String data) {
        return new MrcStat("mrcStat", data);
    }

    public final float getMrcValue() {
        return this.mrcValue;
    }

    public final void setMrcValue(float mrcValue) {
        this.mrcValue = mrcValue;
    }
}
