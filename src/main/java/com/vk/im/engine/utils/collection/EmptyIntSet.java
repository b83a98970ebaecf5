/*
 * An IntSet that is always empty. Unlike EmptyIntList, clear, remove and removeAll succeed quietly
 * as no-ops, with removals returning false. add and addAll throw Kotlin's NotImplementedError, and
 * get throws IndexOutOfBoundsException for any index.
 */
package com.vk.im.engine.utils.collection;

import androidx.annotation.NonNull;

import kotlin.NotImplementedError;

public final class EmptyIntSet implements IntSet {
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
        return false;
    }

    @Override
    public @NonNull String toDescription(@NonNull String separator) {
        return "";
    }

    @Override
    public int get(int index) {
        // No index is valid in an empty set, so every call throws.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void forEach(@NonNull IntCollection.IdListener action) {

    }

    @Override
    public void addAll(@NonNull IntCollection collection) {
        throw new NotImplementedError();
    }

    @Override
    public void clear() {
    }

    @Override
    public void add(int element) {
        throw new NotImplementedError();
    }

    @Override
    public boolean remove(int id) {
        return false;
    }

    @Override
    public @NonNull int[] toArray() {
        // The loop bound is zero, so get is never called and an empty array is returned.
        final int[] array = new int[size()];
        for (int i = 0; i < size(); i++) {
            array[i] = get(i);
        }
        return array;
    }

    @Override
    public void ensureCapacity(int capacity) {
    }

    @Override
    public String toString() {
        return "EmptySet()";
    }
}
