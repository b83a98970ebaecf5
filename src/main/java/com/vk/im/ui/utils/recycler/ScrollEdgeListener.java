package com.vk.im.ui.utils.recycler;

import android.support.v7.widget.RecyclerView;

/**
 * Tells the direction of a scroll once it has moved more than touchSlop pixels that way; byDrag
 * says the user's finger moves the list (not a fling or a scroll by code).
 */
public abstract class ScrollEdgeListener extends RecyclerView.OnScrollListener {

    private final int touchSlop;
    private int scrolled = 0;

    public ScrollEdgeListener(int touchSlop) {
        this.touchSlop = touchSlop;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A change of direction starts the count again.
        if ((scrolled > 0 && dy < 0) || (scrolled < 0 && dy > 0)) {
            scrolled = 0;
        }
        scrolled += dy;
        if (Math.abs(scrolled) > touchSlop) {
            boolean byDrag = recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING;
            if (scrolled > 0) {
                onScrollDown(byDrag);
            } else {
                onScrollUp(byDrag);
            }
            scrolled = 0;
        }
    }

    public abstract void onScrollUp(boolean byDrag);

    public abstract void onScrollDown(boolean byDrag);
}
