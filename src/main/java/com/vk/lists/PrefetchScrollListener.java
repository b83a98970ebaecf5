/*
 * Prefetches pages around the visible range of a RecyclerView. onScrolled reads the first and last
 * visible positions and the item total, taken from the ItemCounter or else from the adapter. It
 * clamps those values and passes on only changes, letting the threshold check in the superclass
 * call loadNext or loadPrevious. These request up to prefetchCount positions from the PageLoader.
 * Requests are skipped while a fling is settling, and the last direction is repeated once
 * scrolling becomes idle.
 */
package com.vk.lists;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

public class PrefetchScrollListener extends ThresholdScrollListener {

    private final int prefetchCount;
    private final PageLoader pageLoader;
    private final ItemCounter itemCounter;

    /**
     * Last state seen in onScrollStateChanged; while it is SETTLING, both load methods return
     * without loading.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Direction of the latest load call, reused when scrolling goes idle.
     */
    private boolean scrollingUp = false;

    /**
     * -1 until the first onScrolled that changes the positions; with lastVisible and itemTotal
     * both -1, loadNext breaks on its first pass because -1 >= -1.
     */
    protected int itemTotal = -1;
    protected int firstVisible = -1;
    protected int lastVisible = -1;

    public PrefetchScrollListener(int prefetchCount, @Nullable PageLoader pageLoader, @Nullable ItemCounter itemCounter) {
        super();
        this.prefetchCount = prefetchCount;
        this.pageLoader = pageLoader;
        this.itemCounter = itemCounter;
    }

    @Override
    public final void loadNext() {
        scrollingUp = false;
        if (itemTotal == 0 || scrollState == RecyclerView.SCROLL_STATE_SETTLING) return;
        // Starts at lastVisible itself; for example, lastVisible 10, prefetchCount 3 and itemTotal
        // 12 load 10 and 11, then stop at 12.
        for (int i = 0; i < prefetchCount; i++) {
            int pos = lastVisible + i;
            if (pos >= itemTotal) break;
            loadPage(pos);
        }
    }

    public void loadPage(int index) {
        if (pageLoader != null) {
            try {
                // Loader exceptions are swallowed so one failed page does not stop the remaining
                // prefetches or the scroll callback.
                pageLoader.loadPage(index);
            } catch (Exception ignored) { }
        }
    }

    @Override
    public final void loadPrevious() {
        scrollingUp = true;
        if (itemTotal == 0 || scrollState == RecyclerView.SCROLL_STATE_SETTLING) return;
        for (int i = 0; i < prefetchCount; i++) {
            // For example, firstVisible 1 with prefetchCount 3 loads 1 and 0, then stops at -1.
            int pos = firstVisible - i;
            if (pos < 0) break;
            loadPage(pos);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The new state is stored before the check, so the load below sees IDLE rather than the
        // earlier SETTLING.
        scrollState = newState;
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            if (scrollingUp) {
                loadPrevious();
            } else {
                loadNext();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstVisible = RecyclerUtils.findFirstVisible(recyclerView);
        int lastVisible = RecyclerUtils.findLastVisible(recyclerView);
        int itemTotal;
        if (itemCounter != null) {
            itemTotal = itemCounter.count();
        } else {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            itemTotal = adapter.getItemCount();
        }

        // clamp first/last visible item indexes to the valid range
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        if (lastVisible < 0) {
            lastVisible = 0;
        } else if (lastVisible >= itemTotal) {
            lastVisible = itemTotal - 1;
        }

        // Scrolls that leave the visible range and total unchanged stop here, so no threshold
        // check or load follows.
        if (this.itemTotal == itemTotal && this.firstVisible == firstVisible && this.lastVisible == lastVisible) {
            return;
        }

        this.itemTotal = itemTotal;
        this.firstVisible = firstVisible;
        this.lastVisible = lastVisible;
        // call super after all indexes calculated
        super.onScrolled(recyclerView, dx, dy);
    }
}
