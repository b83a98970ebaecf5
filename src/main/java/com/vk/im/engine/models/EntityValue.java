/*
 * Wraps a possibly absent value with two independent flags, missing and expired, that callers read
 * and set alongside the value. The no-argument constructor, of(null) and reset all produce the
 * same empty state: missing true, expired false and a null value. A non-null value gives an
 * available entry.
 */
package com.vk.im.engine.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The wrapper for values which can be missing, expired or available
 *
 * @param <V> Type of values
 */
public final class EntityValue<V> {

    private boolean missing;

    private boolean expired;

    private V value;

    public EntityValue() {
        missing = true;
        expired = false;
        value = null;
    }

    /**
     * Creates an available entry: missing and expired are both false.
     */
    public EntityValue(@NonNull V val) {
        missing = false;
        expired = false;
        value = val;
    }

    /**
     * Sets all three fields as given with no consistency check, so a null value with missing false
     * is accepted.
     */
    public EntityValue(V val, boolean missingVal, boolean expiredVal) {
        missing = missingVal;
        expired = expiredVal;
        value = val;
    }

    public static <V> EntityValue<V> of(@Nullable V val) {
        if (val == null) {
            return new EntityValue<>();
        } else {
            return new EntityValue<>(val);
        }
    }

    /**
     * Copies the two flags and the value reference; the value object itself is shared, not cloned.
     */
    public final void copyFrom(EntityValue<V> src) {
        expired = src.expired;
        missing = src.missing;
        value = src.value;
    }

    public final void setValue(V val) {
        value = val;
    }

    public final void setMissing(boolean val) {
        missing = val;
    }

    public final boolean isMissing() {
        return missing;
    }

    public final void setExpired(boolean val) {
        expired = val;
    }

    public final boolean isExpired() {
        return expired;
    }

    public final boolean isMissingOrExpired() {
        return missing || expired;
    }

    @Nullable
    public final V getValue() {
        return value;
    }

    public final void reset() {
        missing = true;
        expired = false;
        value = null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than getClass(), which gives the same result here because the
        // class is final.
        if (!(o instanceof EntityValue)) {
            return false;
        }

        EntityValue that = (EntityValue) o;

        if (missing != that.missing) {
            return false;
        }
        if (expired != that.expired) {
            return false;
        }
        return ((value != null) ? value.equals(that.value) : (that.value == null));
    }

    @Override
    public final int hashCode() {
        // Combines the same three fields as equals, so equal entries give equal hashes; for
        // example, missing with a null value hashes to (1*31+0)*31+0 = 961.
        int result = (missing ? 1 : 0);
        result = 31 * result + (expired ? 1 : 0);
        result = 31 * result + ((value != null) ? value.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "EntityValue{" +
                "mIsMissed=" + missing +
                ", mIsExpired=" + expired +
                ", mCached=" + value +
                '}';
    }
}
