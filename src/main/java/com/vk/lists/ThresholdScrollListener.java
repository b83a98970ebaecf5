package com.vk.lists;

import android.support.v7.widget.RecyclerView;

/**
 * Maps vertical scrolling to loads: positive dy calls loadNext and negative dy calls loadPrevious.
 * A delta of 2 or less does nothing.
 */
abstract class ThresholdScrollListener extends RecyclerView.OnScrollListener {

    private int loadThreshold = 2; // vertical scroll delta that has to be exceeded before loading is triggered

    public abstract void loadNext();
    public abstract void loadPrevious();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (Math.abs(dy) > loadThreshold) {
            if (dy > 0) {
                loadNext();
            } else {
                loadPrevious();
            }
        }
    }
}
