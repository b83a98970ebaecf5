/*
 * Static shortcuts that hand off to IntCollections for empty lists and sets and for converting
 * collections of Numbers, plus a one-element IntArraySet built directly.
 */
package com.vk.im.engine.utils.collection;

import java.util.Collection;

/**
 * Factories of int collections
 */
public final class IntCollectionUtils {

    public static IntList emptyList() {
        return IntCollections.getEmptyIntList();
    }

    public static IntSet emptySet() {
        return IntCollections.getEmptyIntSequence();
    }

    public static IntList listFromCollection(Collection<? extends Number> data) {
        return IntCollections.ofCollection(data);
    }

    public static <N extends Number> IntArraySet setFromCollection(Collection<N> data) {
        return IntCollections.toIntSet(data);
    }

    public static IntArraySet single(int id) {
        // Capacity 1 fits exactly the single id added next.
        final IntArraySet set = new IntArraySet(1);
        set.add(id);
        return set;
    }
}
