package com.vk.text.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.text.ListItem;

/**
 * A row that shows a ListItem's text and hands a tap on to the listener.
 */
final class ItemViewHolder extends RecyclerView.ViewHolder {
    private ListItem item;

    ItemViewHolder(ViewGroup parent, ItemListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    void bind(ListItem item) {
        this.item = item;
        ((TextView) itemView).setText(item.text);
    }
}
