package com.vk.im.engine.utils.collection;

import android.util.SparseArray;

/**
 * Helpers for {@link SparseArray}
 */
public final class SparseArrayUtils {

    /**
     * Puts every entry of from into to, replacing entries with the same key
     */
    public static <T> void putAll(SparseArray<T> to, SparseArray<? extends T> from) {
        for (int i = 0; i < from.size(); i++) {
            to.put(from.keyAt(i), from.valueAt(i));
        }
    }

    /**
     * Adds every key of array to keys
     */
    public static void collectKeys(SparseArray<?> array, IntCollection keys) {
        for (int i = 0; i < array.size(); i++) {
            keys.add(array.keyAt(i));
        }
    }
}
