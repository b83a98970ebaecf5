/*
 * RecyclerView adapter over an in-memory list of ListItem values, with one holder type that binds
 * each item and reports to the listener given at construction.
 */
package com.vk.text.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.text.ListItem;

import java.util.ArrayList;
import java.util.List;

public final class ItemAdapter extends RecyclerView.Adapter {
    private final ItemListener listener;
    private final List<ListItem> mItems = new ArrayList<>();

    public ItemAdapter(ItemListener listener) {
        this.listener = listener;
    }

    public final void clearItems() {
        this.mItems.clear();
        notifyDataSetChanged();
    }

    public final void addItems(List<ListItem> list) {
        // Only the appended range is announced: with 3 items and 2 added, rows 3 and 4 are
        // notified.
        int start = this.mItems.size();
        this.mItems.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public final int getItemCount() {
        return this.mItems.size();
    }

    /**
     * The cast holds because onCreateViewHolder always returns an ItemViewHolder and ignores the
     * view type.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((ItemViewHolder) viewHolder).bind(this.mItems.get(i));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(viewGroup, this.listener);
    }
}
