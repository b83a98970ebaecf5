/*
 * A set of distinct ints kept in ascending order inside an IntArrayList. indexOf binary-searches
 * that list, and contains, add and remove all rely on it, so each add or remove lands at the
 * position that keeps the order. get(i) therefore returns the i-th smallest member, and equals and
 * hashCode delegate to the backing list.
 */
package com.vk.im.engine.utils.collection;

import androidx.annotation.NonNull;

import com.vk.core.util.CompareUtils;

public final class IntArraySet implements IntSet {

    private final IntArrayList list;

    public IntArraySet() {
        this(0);
    }

    public IntArraySet(int initialCapacity) {
        this.list = new IntArrayList(initialCapacity);
    }

    public IntArraySet(@NonNull IntCollection collection) {
        this.list = new IntArrayList(collection.size());
        this.addAll(collection);
    }

    public static IntArraySet of(@NonNull int[] collection) {
        IntArraySet out = new IntArraySet(collection.length);
        // Each int is boxed and unboxed on the way to add; duplicates in the array collapse into
        // one member.
        for (Integer it : collection) {
            out.add(it);
        }
        return out;
    }

    /**
     * Binary search that returns the index of id, or -(insertion point + 1) when absent. Example:
     * in [2, 5, 9], searching 6 moves low to 2 and returns -3, which add turns back into position
     * 2.
     */
    private int indexOf(int id) {
        int low = 0;
        int high = list.size() - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midVal = list.elementAt(mid);
            // Only the sign of cmp steers the search toward the lower or upper half.
            int cmp = CompareUtils.compare(midVal, id);

            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        return -(low + 1);  // key not found
    }

    @Override
    public @NonNull String toDescription(@NonNull String separator) {
        return list.toDescription(separator);
    }

    public void addIf(int id, boolean condition) {
        if (condition) {
            add(id);
        }
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public boolean contains(int id) {
        return indexOf(id) >= 0;
    }

    @Override
    public boolean isNotEmpty() {
        return list.isNotEmpty();
    }

    @Override
    public boolean notContains(int id) {
        return !contains(id);
    }

    @Override
    public boolean removeAll(@NonNull IntCollection collection) {
        boolean removed = false;
        for (int i = 0; i < collection.size(); i++) {
            // |= tries every value even after one removal has succeeded, and reports whether any
            // removal happened.
            removed |= remove(collection.get(i));
        }
        return removed;
    }

    @Override
    public int get(int index) {
        return list.elementAt(index);
    }

    @Override
    public void forEach(@NonNull IntCollection.IdListener action) {
        list.forEach(action);
    }

    @Override
    public void addAll(@NonNull IntCollection collection) {
        for (int i = 0; i < collection.size(); i++) {
            add(collection.get(i));
        }
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void add(int id) {
        int idx = indexOf(id);
        // A found id yields a non-negative index and is skipped, so the set never holds
        // duplicates.
        if (idx < 0) {
            list.insert(-idx - 1, id);
        }
    }

    @Override
    public boolean remove(int id) {
        int idx = indexOf(id);
        if (idx >= 0) {
            list.removeAt(idx);
            return true;
        }
        return false;
    }

    @Override
    public @NonNull int[] toArray() {
        return list.toArray();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final IntArraySet dataA = this;
        final IntArraySet dataB = (IntArraySet) o;

        // Сначала проверяем только размер массива. Потом только все содержимое.

        final boolean isSizeEquals = dataA.list.size() == dataB.list.size();
        // Both lists are kept sorted, so equal members give equal lists whatever order they were
        // added in.
        final boolean isIntArrayEquals = dataA.list.equals(dataB.list);
        return isSizeEquals && isIntArrayEquals;
    }

    @Override
    public void ensureCapacity(int capacity) {
        list.ensureCapacity(capacity);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        return "IntArraySet{" +
                "mList=" + list +
                '}';
    }
}
