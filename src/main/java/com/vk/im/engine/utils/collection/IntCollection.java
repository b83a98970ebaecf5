/*
 * Declares size, membership, index, add and remove operations on primitive ints; forEach pushes
 * each id to an IdListener, and toArray and toDescription export the contents.
 */
package com.vk.im.engine.utils.collection;

import androidx.annotation.NonNull;

/**
 * Collection of primitive ints
 */
public interface IntCollection {

    int size();

    boolean isEmpty();

    boolean isNotEmpty();

    boolean contains(int id);

    boolean notContains(int id);

    /**
     * Indexed from 0 to size() - 1, which is how JoinUtils reads the elements.
     */
    int get(int index);

    void add(int element);

    void addAll(@NonNull IntCollection collection);

    boolean remove(int id);

    boolean removeAll(@NonNull IntCollection collection);

    void clear();

    void ensureCapacity(int capacity);

    void forEach(@NonNull IdListener action);

    @NonNull
    int[] toArray();

    @NonNull
    String toDescription(@NonNull String separator);

    /**
     * Receives each id of a collection
     */
    interface IdListener {
        void onItem(int id);
    }
}
