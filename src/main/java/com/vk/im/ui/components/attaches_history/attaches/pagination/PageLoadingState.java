/*
 * Holds one snapshot of a paged list: the loaded items plus flags for whether more pages exist, a
 * refresh is running and loading has finished. All fields are final, so any change means a new
 * object made by a subclass's copyWith.
 */
package com.vk.im.ui.components.attaches_history.attaches.pagination;

import com.vk.core.serialize.Serializer;

import java.util.List;

public abstract class PageLoadingState<T> extends Serializer.StreamParcelableAdapter {
    private final boolean finished;
    private final List<T> items;
    private final boolean refreshing;
    private final boolean hasNext;

    public abstract PageLoadingState<T> copyWith(List<? extends T> items, Boolean hasNext, Boolean refreshing, Boolean finished);

    /**
     * The list is stored as given, not copied. The unchecked cast only widens its element type so
     * that getItems can return List<T>.
     */
    @SuppressWarnings("unchecked")
    public PageLoadingState(List<? extends T> items, boolean hasNext, boolean refreshing, boolean finished) {
        this.items = (List<T>) items;
        this.hasNext = hasNext;
        this.refreshing = refreshing;
        this.finished = finished;
    }

    public List<T> getItems() {
        return this.items;
    }

    public boolean getHasNext() {
        return this.hasNext;
    }

    public boolean isRefreshing() {
        return this.refreshing;
    }

    public boolean isFinished() {
        return this.finished;
    }

    // each set bit of mask replaces the matching argument with null
    public static PageLoadingState copy$default(PageLoadingState pageLoadingState, List list, Boolean hasNext, Boolean refreshing, Boolean finished, int mask, Object unused) {
        // Example: mask 5 sets bits 1 and 4, so copyWith gets null for the list and for
        // refreshing, and gets the given hasNext and finished. The last argument is never read.
        return pageLoadingState.copyWith((mask & 1) != 0 ? null : list, (mask & 2) != 0 ? null : hasNext, (mask & 4) != 0 ? null : refreshing, (mask & 8) != 0 ? null : finished);
    }
}
