/*
 * Backs a RecyclerView adapter with an ObservableList, forwarding each add, insert, replace,
 * remove and move call to that list and reading sizes and items straight from its backing items
 * field. The constructor registers a ForwardingObserver, built from this adapter and a new
 * ListObserver, on the list, so changes are reported through that observer rather than by these
 * methods. It also remembers the RecyclerView it is currently attached to.
 */
package com.vk.lists;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Clearable {

    /**
     * When a list is passed to the constructor it is kept as is, so changes made to it from
     * outside also reach the registered observer.
     */
    protected final ObservableList<T> items;
    /**
     * Null until onAttachedToRecyclerView runs, and null again after detaching from that same
     * view.
     */
    protected RecyclerView attachedRecyclerView;

    public BaseListAdapter() {
        this(new ObservableList<T>());
    }

    public BaseListAdapter(@Nullable ObservableList<T> list) {
        // A null argument gives the adapter its own empty list.
        items = list != null ? list : new ObservableList<T>();
        ListObserver listObserver = new ListObserver();
        // One observer is registered per constructor call, so two adapters built on one list each
        // register their own.
        items.registerObserver(new ForwardingObserver(this, listObserver));
    }

    @Override
    public void clear() {
        items.clear();
    }

    public void addAll(List<T> list) {
        items.addAll(list);
    }

    public final void prependAll(@NonNull List<T> list) {
        items.addAllFirst(list);
    }

    public final void add(T item) {
        items.add(item);
    }

    public final void prepend(T item) {
        items.addFirst(item);
    }

    public final int size() {
        // size and getItemCount read the same backing list, so they always return the same count.
        return items.items.size();
    }

    public final void insert(int index, T item) {
        items.addAt(index, item);
    }

    public final void insertAll(int index, @NonNull List<T> list) {
        items.addAllAt(index, list);
    }

    public final int indexOfMatching(ListUtils.Predicate2<T> predicate) {
        return ListUtils.indexOf(items.items, predicate);
    }

    public final T findMatching(ListUtils.Predicate2<T> predicate) {
        return items.findItem(predicate);
    }

    public final void replaceMatching(ListUtils.Predicate2<T> predicate, T item) {
        items.replaceItem(predicate, item);
    }

    public final void replaceMatching(ListUtils.Predicate2<T> predicate, ListUtils.Transformer<T> transformer) {
        items.updateItem(predicate, transformer);
    }

    public final void removeMatching(ListUtils.Predicate2<T> predicate) {
        items.removeItem(predicate);
    }

    public final void replace(int index, @NonNull List<T> list) {
        items.replaceRange(index, list);
    }

    public final void replace(T oldItem, T item) {
        // Finds the item to replace with an equalTo(oldItem) predicate, not by index.
        items.replaceItem(ListUtils.equalTo(oldItem), item);
    }

    public final void addAt(int fromIndex, int toIndex) {
        items.removeRange(fromIndex, toIndex);
    }

    public final void remove(int fromIndex, int toIndex) {
        items.move(fromIndex, toIndex);
    }

    public void removeItem(T item) {
        items.removeItem(ListUtils.equalTo(item));
    }

    public final void removeAt(int index) {
        items.removeAt(index);
    }

    public T getItem(int position) {
        return items.getItem(position);
    }

    public final int indexOf(T item) {
        // Linear scan that returns the first match or -1; for example, in [a, null, b]
        // indexOf(null) returns 1.
        for (int i = 0; i < items.items.size(); i++) {
            // Null-safe equality: a null slot matches only a null argument, otherwise equals
            // decides.
            if (items.items.get(i) == null ? item == null : items.items.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public final void addWithCallback(T item, ListUtils.Transformer<T> callback) {
        // Goes through updateItem with an equalTo(item) predicate rather than through add, so the
        // callback transforms matching items.
        items.updateItem(ListUtils.equalTo(item), callback);
    }

    public void setItems(@NonNull List<T> list) {
        items.setItems(list);
    }

    public void replaceAll(@NonNull List<T> list) {
        // Delegates to setItems so that a subclass override of setItems also applies here.
        setItems(list);
    }

    /**
     * Returns items.items itself, not a copy.
     */
    public ArrayList<T> getItems() {
        return items.items;
    }

    @Override
    public int getItemCount() {
        return items.items.size();
    }

    @Nullable
    public final RecyclerView getRecyclerView() {
        return attachedRecyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.attachedRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Clears the reference only when the detaching view is the remembered one, so a late
        // detach from an older view keeps the current reference.
        if(attachedRecyclerView == recyclerView) {
            attachedRecyclerView = null;
        }
    }
}
