/*
 * Relays each change reported to it onto a second adapter with the same positions and counts, so
 * that adapter's own observers hear of the same changes. Every callback keeps its range, except
 * that a move is widened to a full data-set change.
 */
package com.vk.lists;

import android.support.v7.widget.RecyclerView;

final class ForwardingObserver extends RecyclerView.AdapterDataObserver {

    final RecyclerView.Adapter adapter;
    final ObservableList.ItemFilter filter;

    ForwardingObserver(RecyclerView.Adapter adapter, ObservableList.ItemFilter filter) {
        this.adapter = adapter;
        this.filter = filter;
    }

    @Override
    public final void onChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        adapter.notifyItemRangeChanged(positionStart + 0, itemCount);
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        adapter.notifyItemRangeChanged(positionStart + 0, itemCount, payload);
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        int start = positionStart + 0;
        adapter.notifyItemRangeInserted(start, itemCount);

    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        // A move is not forwarded as a move: the whole data set is marked changed, so the target
        // adapter redraws every position instead of animating one shift.
        adapter.notifyDataSetChanged();

    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        int start = positionStart + 0;
        adapter.notifyItemRangeRemoved(start, itemCount);
    }
}
