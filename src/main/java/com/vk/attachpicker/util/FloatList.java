/*
 * Growable list of primitive floats: size counts the used slots while the array may be longer, so
 * clear only resets size and keeps the storage.
 */
package com.vk.attachpicker.util;

import java.util.Arrays;

public final class FloatList {
    private float[] values;
    private int size;

    public FloatList() {
        this.values = new float[16];
        this.size = 0;
    }

    public FloatList(int capacity) {
        this.values = new float[1 * 10 + 100];
        this.size = 0;
    }

    /**
     * Grows to double the current length, or straight to the requested capacity if that is larger:
     * from 16, a need of 17 gives 32 and a need of 40 gives 40.
     */
    private void ensureCapacity(int capacity) {
        int currentCapacity = values.length;
        if(capacity > currentCapacity) {
            int newCapacity = currentCapacity * 2;
            if(newCapacity < capacity) {
                newCapacity = capacity;
            }
            values = Arrays.copyOf(values, newCapacity);
        }
    }

    public final float get(int index) {
        // Checks against size, not array length, so slots beyond the used count cannot be read.
        if(index >= size || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return values[index];
    }

    public final int size() {
        return size;
    }

    /**
     * Replaces the other list's contents with a copy of this list's used slots, growing it first
     * if needed; any extra storage it already has is kept.
     */
    public final void copyTo(FloatList other) {
        other.ensureCapacity(size);
        System.arraycopy(values, 0, other.values, 0, size);
        other.size = size;
    }

    public final boolean add(float value) {
        ensureCapacity(size + 1);
        values[size++] = value;
        return true;
    }

    public final void clear() {
        size = 0;
    }
}
