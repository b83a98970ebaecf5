/*
 * A TimedStat whose type is always "ovvStat", made only through create, with an active flag that
 * starts false and changes only through setActive.
 */
package com.my.target;

import android.support.annotation.NonNull;

/**
 * A timed stat of type ovvStat with an active flag.
 */
public final class OvvStat extends TimedStat {

    private boolean active;

    private OvvStat(@NonNull String type, @NonNull String data) {
        super(type, data);
    }

    @NonNull
    public static OvvStat create(@NonNull String data) {
        return new OvvStat("ovvStat", data);
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }
}
