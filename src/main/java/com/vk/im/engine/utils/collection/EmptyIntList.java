/*
 * An IntList that is always empty. Its queries report size zero, contain nothing and forEach does
 * nothing. get and every mutating method except ensureCapacity throw
 * UnsupportedOperationException.
 */
package com.vk.im.engine.utils.collection;

import androidx.annotation.NonNull;

public final class EmptyIntList implements IntList {

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean contains(int id) {
        return false;
    }

    @Override
    public boolean isNotEmpty() {
        return false;
    }

    @Override
    public boolean notContains(int id) {
        return true;
    }

    @Override
    public boolean removeAll(@NonNull IntCollection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public @NonNull String toDescription(@NonNull String separator) {
        return "";
    }

    @Override
    public int get(int index) {
        // Throws UnsupportedOperationException for every index, rather than an index-range
        // exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public void forEach(@NonNull IntCollection.IdListener action) {

    }

    @Override
    public void addAll(@NonNull IntCollection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(int element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(int id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public @NonNull int[] toArray() {
        // size() is zero, so the loop never runs and get is never reached; the result is a new
        // zero-length array.
        final int[] array = new int[size()];
        for (int i = 0; i < size(); i++) {
            array[i] = get(i);
        }
        return array;
    }

    /**
     * Accepted as a no-op, since nothing is ever stored.
     */
    @Override
    public void ensureCapacity(int capacity) {
    }

    @Override
    public String toString() {
        return "EmptyIntList{}";
    }
}
