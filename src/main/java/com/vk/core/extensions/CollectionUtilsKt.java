/*
 * Static helpers that join several collections into one new list in argument order, and turn a
 * boolean into 1 for true or 0 for false.
 */
package com.vk.core.extensions;

import java.util.ArrayList;
import java.util.Collection;

public final class CollectionUtilsKt {
    /**
     * With no collections the loop never runs and an empty list is returned; duplicates across
     * inputs are kept.
     */
    public static final <T> ArrayList<T> concat(Collection<? extends T>... $receiver) {
        ArrayList<T> concatenated = new ArrayList<>();
        int i = 0;
        int length = $receiver.length;
        while (i < length) {
            concatenated.addAll($receiver[i]);
            i++;
        }
        return concatenated;
    }

    public static final int toInt(boolean $receiver) {
        return $receiver ? 1 : 0;
    }
}
