/*
 * Holds items in a public ArrayList and reports each change to registered adapter observers
 * through the matching range callback, always after the list has been edited. Single edits report
 * a range of one, bulk edits report their whole range in one call, and clear and setItems report a
 * general change. Observers are called in registration order; edits made on items directly reach
 * no observer.
 */
package com.vk.lists;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of objects that reports its changes
 * to registered {@link RecyclerView.AdapterDataObserver}s
 */

public class ObservableList<T> {

    public interface ItemFilter {
    }

    /**
     * DataListAdapter reads this list directly but edits it through addAt and removeAt, so
     * observers still hear of those changes.
     */
    public final ArrayList<T> items = new ArrayList<>();
    private final ArrayList<RecyclerView.AdapterDataObserver> observers = new ArrayList<>();

    public final void clear() {
        items.clear();
        notifyDataChanged();
    }

    public final void removeAt(int index) {
        items.remove(index);
        dispatchRemoved(index);
    }

    public final void removeRange(int start, int count) {
        // Removes at the same index count times because each removal shifts later items down; e.g.
        // start 3, count 2 removes the items first at 3 and 4. Too few items throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < count; i++) {
            items.remove(start);
        }
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onItemRangeRemoved(start, count);
        }
    }

    public final void addAt(int index, T object) {
        items.add(index, object);
        dispatchInserted(index);
    }

    public final void addAllAt(int index, List<T> objects) {
        // Inserts in the given order, shifting later items up; one insert of objects.size() rows
        // is reported, with count 0 for an empty list.
        items.addAll(index, objects);

        int itemCount = objects.size();
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onItemRangeInserted(index, itemCount);
        }
    }

    public final void registerObserver(RecyclerView.AdapterDataObserver observer) {
        // Duplicate registrations are ignored so an observer is not told of a change twice.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Removes the specified element from this list
     * using the given equality handler
     */
    public final void removeItem(ListUtils.Predicate2<T> predicate2) {
        int index = ListUtils.indexOf(items, predicate2);
        // With no match the index is negative and nothing is removed or reported.
        if (index >= 0) {
            items.remove(index);
            dispatchRemoved(index);
        }
    }

    /**
     * Updates the specified element from this list
     * using the given equality handler
     */
    public final void updateItem(ListUtils.Predicate2<T> predicate2, ListUtils.Transformer<T> transformer) {
        int index = ListUtils.indexOf(items, predicate2);
        if (index >= 0) {
            // The transformer's result replaces the element and is reported as a change of one
            // row.
            items.set(index, transformer.transform(items.get(index)));
            dispatchChanged(index);
        }
    }

    /**
     * Replaces the specified element in
     * the list using the given equality handler
     */
    public final void replaceItem(ListUtils.Predicate2<T> predicate2, T with) {
        int index = ListUtils.indexOf(items, predicate2);
        if (index >= 0) {
            items.set(index, with);
            dispatchChanged(index);
        }
    }

    public final void add(T object) {
        addAt(items.size(), object);
    }

    public final void addAll(List<T> data) {
        addAllAt(this.items.size(), data);
    }

    public final int size() {
        return items.size();
    }

    public final T getItem(int position) {
        // Out-of-range positions give null instead of throwing, so null can mean either an
        // out-of-range position or a stored null.
        return position < 0 || position >= items.size() ? null : items.get(position);
    }

    /**
     * Returns an item satisfying the
     * predicate should such an item exist.
     */
    public final T findItem(ListUtils.Predicate2<T> predicate2) {
        int index = ListUtils.indexOf(items, predicate2);
        return index >= 0 ? getItem(index) : null;
    }

    private void dispatchChanged(int index) {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onItemRangeChanged(index, 1);
        }
    }

    private void dispatchInserted(int index) {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onItemRangeInserted(index, 1);
        }
    }

    private void dispatchRemoved(int index) {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onItemRangeRemoved(index, 1);
        }
    }

    /**
     * Moves the element at what to to, shifting those between. It is reported as one item moved
     * from what to to.
     */
    public final void move(int what, int to) {
        // remove returns the element, which is inserted at to in the shortened list; e.g.
        // [A,B,C,D] with move(0,2) gives [B,C,A,D].
        this.items.add(to, this.items.remove(what));
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onItemRangeMoved(what, to, 1);
        }
    }

    public final void replaceRange(int offset, List<T> items) {
        int w = 0;
        for (T item : items) {
            // Overwrites in place starting at offset, so the size never changes; any position at
            // or past the end throws IndexOutOfBoundsException.
            this.items.set(offset + w, item);
            w += 1;
        }
        int count = items.size();
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onItemRangeChanged(offset, count);
        }
    }

    public final void addFirst(T item) {
        this.items.add(0, item);
        dispatchInserted(0);
    }

    public final void addAllFirst(List<T> items) {
        addAllAt(0, items);
    }

    public final void notifyDataChanged() {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onChanged();
        }
    }

    /**
     * Replaces the contents with the given items
     * and notifies the observers
     */
    public final void setItems(List<T> items) {
        // Clears and refills the same list object, so references to the items field stay valid;
        // one onChanged covers both steps.
        this.items.clear();
        this.items.addAll(items);
        notifyDataChanged();
    }


}
