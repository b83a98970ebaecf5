/*
 * Presents a plain list as one run of items with no headers, no footer and no paging. A null list,
 * set through setItems or clear, reads as empty, but getItem still needs a set list and an
 * in-range position.
 */
package com.renrero.next.ui.util;

import android.support.annotation.Nullable;

import java.util.List;

public final class ListSegmenter implements Segmenter {

    private List items;

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final <T> T getItem(int position) {
        // The cast is unchecked, so the caller picks the element type, and a wrong choice fails
        // with ClassCastException where the value is used.
        return (T) items.get(position);
    }

    @Override
    public final void loadMore() {
    }

    @Nullable
    @Override
    public final Footer getFooter() {
        return null;
    }

    /**
     * Keeps a reference to the given list, not a copy, so later changes to it show through.
     * Returns this for chaining.
     */
    public final ListSegmenter setItems(List items) {
        this.items = items;
        return this;
    }

    public final void clear() {
        this.items = null;
    }

    @Override
    public final boolean isHeader(int position) {
        return false;
    }

    @Override
    public final int getSectionCount() {
        return 0;
    }

    @Override
    public final int getSectionLength(int section) {
        return items == null ? 0 : items.size();
    }

    @Override
    public final int getSectionIndex(int position) {
        return 0;
    }

    @Override
    public final int getHeaderPosition(int section) {
        return 0;
    }

    @Override
    public final CharSequence getHeader(int section) {
        return null;
    }
}
