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

    public abstract void onVisibleRangeChanged(int firstVisibleItemPosition, int lastVisibleItemPosition, int totalCountItems);
}
