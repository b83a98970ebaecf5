package com.vk.music.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

/**
 * Keeps a paged list in step with its screen: after a configuration change the rows are laid out again, so that
 * the list's end (and its next page) is checked against the new size.
 */
final class PagingHelper {
    private final RecyclerView recyclerView;

    private PagingHelper(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Nothing for a list without a layout manager. */
    @Nullable
    static PagingHelper create(@NonNull RecyclerView recyclerView) {
        return recyclerView.getLayoutManager() == null ? null : new PagingHelper(recyclerView);
    }

    void reset() {
        recyclerView.requestLayout();
    }
}
