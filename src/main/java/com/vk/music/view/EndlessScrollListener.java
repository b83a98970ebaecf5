/*
 * The owner creates it with the list's LinearLayoutManager and a row threshold, then sets a
 * listener; onScrolled checks the last visible row after each downward scroll.
 */
package com.vk.music.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks its listener for more rows when a scroll brings the list's end within the given number of
 * rows.
 */
public final class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final LinearLayoutManager layoutManager;
    private final int threshold;
    @Nullable
    private LoadMoreListener listener;

    public EndlessScrollListener(@NonNull LinearLayoutManager layoutManager, int threshold) {
        this.layoutManager = layoutManager;
        this.threshold = threshold;
    }

    public void setLoadMoreListener(@Nullable LoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolls (dy > 0) with a listener set count. With 50 rows and threshold 5,
        // it fires once the last visible position is 44 or more, and again on every later scroll
        // event while that holds.
        if (listener != null && dy > 0
                && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1 - threshold) {
            listener.onLoadMore();
        }
    }
}
