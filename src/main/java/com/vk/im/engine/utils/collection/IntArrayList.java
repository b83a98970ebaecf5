/*
 * A growable list of primitive ints held in elementData, where only the first size slots are live.
 * Removal shifts later elements left and zeroes the vacated slot, and insertion shifts them right
 * after ensuring room. A list made with the no-argument constructor shares the EMPTY_DATA array
 * until its first add allocates at least INITIAL_CAPACITY slots. equals and hashCode look only at
 * the live slots.
 */
package com.vk.im.engine.utils.collection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.utils.JoinUtils;

import java.io.Serializable;
import java.util.Arrays;

public class IntArrayList implements IntList, Serializable {

    static final long serialVersionUID = -3829940375012763820L;
    private static final int INITIAL_CAPACITY = 10;
    /**
     * grow caps new capacities at this limit unless the requested minimum itself is larger, in
     * which case Integer.MAX_VALUE is used.
     */
    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;
    /**
     * Shared sentinel, checked by reference to detect a list whose storage has not been allocated
     * yet.
     */
    private static final int[] EMPTY_DATA = {};
    private int[] elementData = EMPTY_DATA;

    private int size;

    public IntArrayList() {
    }

    /**
     * A capacity of 0 allocates a separate empty array, not the sentinel, so growth runs 1, 2, 3,
     * 4, 6 and so on instead of jumping to 10. A negative capacity throws.
     */
    public IntArrayList(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        }
        this.elementData = new int[initialCapacity];
    }

    public static @NonNull IntArrayList of(int value) {
        IntArrayList out = new IntArrayList(1);
        out.add(value);
        return out;
    }

    private void ensureCapacityInternal(int minCapacity) {
        // Only the sentinel gets the minimum bump: the first add to a default-constructed list
        // allocates 10 slots, not 1.
        if (elementData == EMPTY_DATA) {
            minCapacity = Math.max(INITIAL_CAPACITY, minCapacity);
        }

        grow(minCapacity);
    }

    private void grow(int minCapacity) {
        // overflow-conscious code
        final int oldCapacity = elementData.length;
        if (minCapacity - oldCapacity > 0) {
            // overflow-conscious code
            int newCapacity = oldCapacity + (oldCapacity >> 1);
            // Growth is by half the old capacity: 10 becomes 15, then 22. If that still falls
            // short, for example addAll needing 40 slots from 10, minCapacity is used as is.
            if (newCapacity - minCapacity < 0) {
                newCapacity = minCapacity;
            }
            if (newCapacity - MAX_ARRAY_SIZE > 0) {
                // A negative minCapacity means the size-plus-count sum overflowed int, so no array
                // can hold it.
                if (minCapacity < 0) {
                    throw new OutOfMemoryError();
                } else {
                    newCapacity = minCapacity > MAX_ARRAY_SIZE ? Integer.MAX_VALUE : MAX_ARRAY_SIZE;
                }
            }
            elementData = Arrays.copyOf(elementData, newCapacity);
        }
    }

    private String outOfBoundsMessage(int index) {
        return "Index: " + index + ", Size: " + size;
    }

    @Override
    public final @NonNull String toDescription(@NonNull String separator) {
        return JoinUtils.toDescription(this, separator);
    }

    /**
     * location may equal size, which appends. Example: inserting 9 at 1 into [1, 2, 3] moves the 2
     * trailing values right, giving [1, 9, 2, 3].
     */
    public final void insert(int location, int object) {
        if (location > size || location < 0) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(location));
        }

        int numMoved = size - location;
        ensureCapacityInternal(size + 1);
        System.arraycopy(elementData, location, elementData, location + 1, numMoved);
        elementData[location] = object;
        size++;
    }

    @Override
    public final void forEach(@NonNull IdListener action) {
        for (int i = 0; i < size; i++) {
            action.onItem(elementAt(i));
        }
    }

    @Override
    public final void addAll(@NonNull IntCollection collection) {
        // Reserves room for all incoming values once, so the add calls below do not trigger
        // repeated grows.
        ensureCapacity(size + collection.size());
        for (int i = 0; i < collection.size(); i++) {
            add(collection.get(i));
        }
    }

    @Override
    public final boolean isEmpty() {
        return size == 0;
    }

    @Override
    public final boolean contains(int o) {
        int findIndex = -1;
        for (int i = 0; i < size; i++) {
            if (o == elementData[i]) {
                findIndex = i;
                break;
            }
        }
        return findIndex >= 0;
    }

    @Override
    public final void ensureCapacity(int minimumCapacity) {
        // For a list still on the sentinel, requests of 10 or fewer are ignored because the first
        // add allocates 10 anyway; otherwise grow enlarges only when the request exceeds the
        // current length.
        int minExpand = (elementData != EMPTY_DATA)
                // any size if not default element table
                ? 0
                // larger than default for default empty table. It's already supposed to be
                // at default size.
                : INITIAL_CAPACITY;

        if (minimumCapacity > minExpand) {
            grow(minimumCapacity);
        }
    }

    public final int elementAt(int index) {
        // Only the upper bound is checked; a negative index reaches the array access, which throws
        // ArrayIndexOutOfBoundsException.
        if (index >= size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }

        return elementData[index];
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final IntArrayList dataA = this;
        final IntArrayList dataB = (IntArrayList) o;
        // Not compare array size
        if (dataA.size != dataB.size) {
            return false;
        }

        final int[] a = dataA.elementData;
        final int[] a2 = dataB.elementData;
        // Sharing one backing array with an equal size means identical contents, so the element
        // loop is skipped.
        if (a == a2) {
            return true;
        }
        if (a == null || a2 == null) {
            return false;
        }
        // compare current size
        for (int i = 0; i < size; i++) {
            if (a[i] != a2[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = size;
        // only the used part of the array, as in equals
        result = 31 * result + Arrays.hashCode(Arrays.copyOf(this.elementData, size));
        return result;
    }

    @Override
    public final boolean isNotEmpty() {
        return !isEmpty();
    }

    @Override
    public final boolean notContains(int id) {
        return !contains(id);
    }

    @Override
    public final boolean removeAll(@NonNull IntCollection collection) {
        boolean isModified = false;
        // Each value in collection removes at most one occurrence: removing {5} from [5, 5] leaves
        // [5].
        for (int i = 0; i < collection.size(); i++) {
            boolean isRemoved = remove(collection.get(i));
            if (isRemoved) {
                isModified = true;
            }
        }
        return isModified;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "[]";
        }
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < size; i++) {
            sb.append(elementAt(i));
            sb.append(", ");
        }
        // Drops the trailing ", " so [1, 2] prints as "[1, 2]".
        sb.setLength(sb.length() - 2);
        sb.append(']');
        return sb.toString();
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final int get(int index) {
        return elementAt(index);
    }

    @Override
    public final void clear() {
        // Zeroes the live slots but keeps the allocated capacity.
        for (int i = 0; i < size; i++) {
            elementData[i] = 0;
        }
        size = 0;
    }

    @Override
    public final void add(int object) {
        ensureCapacityInternal(size + 1);
        elementData[size++] = object;
    }

    public final int removeAt(int location) {
        int oldValue;
        if (location >= size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(location));
        }
        oldValue = elementData[location];
        int numMoved = size - location - 1;
        if (numMoved > 0) {
            // Example: removeAt(0) on [7, 8, 9] shifts to [8, 9, 9]; the last slot is then zeroed
            // and size becomes 2.
            System.arraycopy(elementData, location + 1, elementData, location, numMoved);
        }
        elementData[--size] = 0;
        return oldValue;
    }

    @Override
    public final boolean remove(int object) {
        boolean modif = false;
        for (int i = 0; i < size; i++) {
            if (object == elementData[i]) {
                // Only the first matching occurrence is removed.
                fastRemove(i);
                modif = true;
                break;
            }
        }
        return modif;
    }

    private void fastRemove(int index) {
        int numMoved = size - index - 1;
        if (numMoved > 0) {
            System.arraycopy(elementData, index + 1, elementData, index, numMoved);
        }
        elementData[--size] = 0;
    }

    @Override
    public final int[] toArray() {
        // Returns a new array holding exactly the live elements.
        return Arrays.copyOf(elementData, size);
    }
}
