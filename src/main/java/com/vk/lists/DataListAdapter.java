package com.vk.lists;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * An adapter that merges a number of items into another list
 * using {@link ItemDelegate} objects
 */

public abstract class DataListAdapter<T> extends BaseListAdapter<T, RecyclerView.ViewHolder> {

    /**
     * A delegate that allows us to display custom Views
     * in a list managed by a {@link DataListAdapter}
     */
    public interface ItemDelegate {

        /**
         * Check if this item should appear at the head
         * of another list. The list screens name it isFullWidth, isRecentHeader or isSectionItem.
         */
        default boolean matchesHead(Object nextTail) {
            return isFullWidth(nextTail) || isRecentHeader(nextTail) || isSectionItem(nextTail) || matchesItem2(nextTail);
        }

        /**
         * Check if this item should appear at the end
         * of another list. The list screens name it isSticky or isFullSpan.
         */
        default boolean matchesTail(Object prevTail) {
            return isSticky(prevTail) || isFullSpan(prevTail) || matchesItem(prevTail);
        }

        /**
         * Check if this item should appear between previous and the next items in some list.
         * The list screens name it isSameItem or canMergeWith.
         */
        default boolean matches(Object prev, Object next, int prevIndex, int nextIndex) {
            return isSameItem(prev, next, prevIndex, nextIndex) || canMergeWith(prev, next, prevIndex, nextIndex)
                    || matchesChange(prev, next, prevIndex, nextIndex);
        }

        /**
         * Creates a view holder that will be bound
         * to this object.
         */
        default RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createHeaderHolder(parent);
        }

        /**
         * Binds to a view holder previously returned
         * from {@link #createViewHolder(ViewGroup)}.
         */
        default void bindViewHolder(RecyclerView.ViewHolder vh) {
            bindHeaderHolder(vh);
        }

        /**
         * Return a constant identifying the VH
         * used with this object. The list screens name it getViewType, getItemType or getType.
         */
        default int viewType() {
            return getViewType();
        }

        default int getViewType() {
            return getItemType();
        }

        default int getItemType() {
            return getType();
        }

        default int getType() {
            return 0;
        }

        default boolean isFullWidth(Object item) {
            return false;
        }

        default boolean isRecentHeader(Object item) {
            return false;
        }

        default boolean isSectionItem(Object item) {
            return false;
        }

        default boolean isSticky(Object item) {
            return false;
        }

        default boolean isFullSpan(Object item) {
            return false;
        }

        default boolean isSameItem(Object prev, Object next, int prevIndex, int nextIndex) {
            return false;
        }

        default boolean canMergeWith(Object prev, Object next, int prevIndex, int nextIndex) {
            return false;
        }

        /** The notifications list's names: at the end, at the head, between two items. */
        default boolean matchesItem(Object prevTail) {
            return false;
        }

        default boolean matchesItem2(Object nextTail) {
            return false;
        }

        default boolean matchesChange(Object prev, Object next, int prevIndex, int nextIndex) {
            return false;
        }

        default RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
            throw new UnsupportedOperationException();
        }

        default void bindHeaderHolder(RecyclerView.ViewHolder vh) {
        }
    }

    /**
     * Registration order matters: the first pending delegate that matches a slot takes it.
     */
    private final ArrayList<ItemDelegate> delegates = new ArrayList<>();
    /**
     * Maps an adapter position that holds a null placeholder to the delegate drawn there.
     */
    private final SparseArray<ItemDelegate> positionDelegates = new SparseArray<>();
    /**
     * Set while updateRange runs. Its own removeAt and addAt calls notify dataObserver, which
     * calls updateRange again, and this flag stops that nested pass.
     */
    private boolean updating = false;

    public DataListAdapter() {
        // The adapter watches its own notifications, so every change re-runs delegate placement
        // near the changed range.
        registerAdapterDataObserver(dataObserver);
    }

    public DataListAdapter(ObservableList<T> items) {
        super(items);
        registerAdapterDataObserver(dataObserver);
    }

    @Override
    public final int getItemViewType(int position) {
        // A null item marks a slot owned by a delegate.
        if (getItem(position) != null) {
            return getViewType(position);
        } else {
            ItemDelegate delegate = positionDelegates.get(position);
            if (delegate != null) {
                return delegate.viewType();
            }
        }
        // Fallback for a null slot with no recorded delegate. That type then reaches
        // createViewHolder, so subclass types should not reuse it.
        return Integer.MAX_VALUE;
    }

    /**
     * Called upon item type
     * request at a non-delegated zone
     */
    public abstract int getViewType(int position);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItem(position) != null) {
            onBindItemViewHolder(holder, position);
        } else {
            ItemDelegate delegate = positionDelegates.get(position);
            if (delegate != null) {
                delegate.bindViewHolder(holder);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only delegates currently placed are checked, and they are checked first. A subclass type
        // equal to a delegate's viewType would get the delegate's holder.
        for (int i = 0; i < positionDelegates.size(); i++) {
            ItemDelegate itemDelegate = positionDelegates.valueAt(i);
            if (itemDelegate.viewType() == viewType) {
                return itemDelegate.createViewHolder(parent);
            }
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    /**
     * Called upon request to
     * create a VH at a non-delegated zone
     */
    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Called upon request to bind a VH
     * at a non-delegated zone
     */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Adds the delegate if it is not registered yet
     * and refreshes the whole range.
     */
    public final void removeMatching(ItemDelegate obj) {
        if (!delegates.contains(obj)) {
            delegates.add(obj);
            refreshAll();
        }
    }

    /**
     * Removes the delegate and refreshes
     * the whole range if it was registered.
     */
    public final void indexOfMatching(ItemDelegate delegate) {
        if (delegates.remove(delegate)) {
            refreshAll();
        }
    }

    /**
     * Updates the range between the given values.
     */
    public final void updateRange(int a, int b) {
        // Nested call from our own addAt/removeAt notifications.
        if (updating) {
            return;
        }

        // With no delegates and no placed delegate, or an empty list, no pass runs and
        // onUpdateFinished is not called.
        if ((delegates.size() == 0 && positionDelegates.size() == 0) || size() == 0) {
            return;
        }

        updating = true;

        ArrayList<T> items = this.items.items;
        // Clamp the window to the list. For example, an insert at 3 of 2 items gives
        // updateRange(-7, 15), which becomes 0..min(15, size).
        int firstAffectedIndex = a < 0 ? 0 : a;
        int lastAffectedIndex = b > items.size() ? items.size() : b;

        // Pending holds the delegates not yet placed, so each delegate fills at most one slot.
        pendingDelegates.clear();

        for (int i = 0; i < delegates.size(); i++) {
            pendingDelegates.add(delegates.get(i));
        }

        // Walk backwards so removals do not shift indices still to be visited. Placeholders inside
        // the window are dropped for re-evaluation, and the window end moves down to stay on the
        // same item. Placeholders outside it keep their delegate.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) == null) {
                if (i <= lastAffectedIndex && i >= firstAffectedIndex) {
                    lastAffectedIndex--;
                    positionDelegates.remove(i);
                    this.items.removeAt(i);
                } else {
                    // Previously locked delegate
                    pendingDelegates.remove(positionDelegates.get(i));
                }
            }
        }

        // i may equal size, which is the tail slot after the last item. The loop stops early once
        // every delegate is placed.
        for (int i = firstAffectedIndex; i <= lastAffectedIndex && i <= items.size(); i++) {
            if (pendingDelegates.size() <= 0) {
                break;
            }
            // Head slot: the first item may be null if the removals emptied the list.
            if (i == 0) { // TOP
                T first = i < items.size() ? items.get(i) : null;
                ItemDelegate delegate = null;
                for (int w = 0; w < pendingDelegates.size(); w++) {
                    if (pendingDelegates.get(w).matchesHead(first)) {
                        delegate = pendingDelegates.remove(w);
                        break;
                    }
                }
                if (delegate != null) {
                    // Inserting shifts later items right, so the window end moves with them. On
                    // the next step, prev is this placeholder (null).
                    this.items.addAt(i, null);
                    positionDelegates.put(i, delegate);
                    lastAffectedIndex++;
                }
            } else if (i == items.size()) {
                T last = i > 0 ? items.get(i - 1) : null;
                ItemDelegate delegate = null;
                for (int w = 0; w < pendingDelegates.size(); w++) {
                    if (pendingDelegates.get(w).matchesTail(last)) {
                        delegate = pendingDelegates.remove(w);
                        break;
                    }
                }
                if (delegate != null) {
                    this.items.addAt(i, null);
                    positionDelegates.put(i, delegate);
                    lastAffectedIndex++;
                }
            } else { // Mid
                // Gap between items i-1 and i. Indices are -1 when a side is missing.
                T prev = null;
                T next = null;
                int prevIndex = -1;
                int nextIndex = -1;
                if (i > 0) {
                    prevIndex = i - 1;
                    prev = items.get(prevIndex);
                }
                if (i < items.size()) {
                    nextIndex = i;
                    next = items.get(nextIndex);
                }
                ItemDelegate delegate = null;
                for (int w = 0; w < pendingDelegates.size(); w++) {
                    if (pendingDelegates.get(w).matches(prev, next, prevIndex, nextIndex)) {
                        delegate = pendingDelegates.remove(w);
                        break;
                    }
                }
                if (delegate != null) {
                    this.items.addAt(i, null);
                    positionDelegates.put(i, delegate);
                    lastAffectedIndex++;
                }
            }
        }


        // Runs only after a pass that actually ran.
        onUpdateFinished();

        updating = false;
    }

    /**
     * Widens each changed range by 10 on both sides so neighbouring gaps are re-matched.
     */
    private final int rangeMargin = 10;

    private final ArrayList<ItemDelegate> pendingDelegates = new ArrayList<>();

    /**
     * A full change or any move re-places delegates over the whole list.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public final void onChanged() {
            refreshAll();
        }

        @Override
        public final void onItemRangeChanged(int positionStart, int itemCount) {
            updateRange(positionStart - rangeMargin, positionStart + itemCount + rangeMargin);
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            shiftPositionDelegates(positionStart, itemCount);
            updateRange(positionStart - rangeMargin, positionStart + itemCount + rangeMargin);
        }

        @Override
        public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refreshAll();
        }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            shiftPositionDelegates(positionStart, -itemCount);
            updateRange(positionStart - rangeMargin, positionStart + itemCount + rangeMargin);
        }
    };

    /**
     * Moves recorded placeholder positions after delta items change at start.
     * Positions inside a removed range are dropped.
     */
    private void shiftPositionDelegates(int start, int delta) {
        SparseArray<ItemDelegate> shifted = new SparseArray<>();
        for (int k = 0; k < positionDelegates.size(); k++) {
            int key = positionDelegates.keyAt(k);
            if (key < start) {
                shifted.put(key, positionDelegates.valueAt(k));
            } else if (delta > 0 || key >= start - delta) {
                shifted.put(key + delta, positionDelegates.valueAt(k));
            }
        }
        positionDelegates.clear();
        for (int k = 0; k < shifted.size(); k++) {
            positionDelegates.put(shifted.keyAt(k), shifted.valueAt(k));
        }
    }

    /**
     * Called upon update finished
     */
    public void onUpdateFinished() {
    }

    /**
     * Refreshes everything (updates
     * the whole range)
     */
    public final void refreshAll() {
        // The upper bound equals size, so the tail slot is included.
        updateRange(0, this.items.items.size());
    }
}
