package com.vk.im.ui.utils.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Tells a linear list's visible range whenever a scroll or layout changes it.
 */
public abstract class ScrollListenerBase extends RecyclerView.OnScrollListener {

    private int first = -1;
    private int last = -1;
    private int total = -1;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int f = lm.findFirstVisibleItemPosition();
        int l = lm.findLastVisibleItemPosition();
        int t = lm.getItemCount();
        if (f != first || l != last || t != total) {
            first = f;
            last = l;
            total = t;
            onVisibleRangeChanged(f, l, t);
        }
    }

    /**
     * By default tells it as the first visible position, how many positions show and the list's count.
     */
    public void onVisibleRangeChanged(int firstVisibleItemPosition, int lastVisibleItemPosition, int totalCountItems) {
        onScrolled(firstVisibleItemPosition, lastVisibleItemPosition - firstVisibleItemPosition + 1, totalCountItems);
    }

    public void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
