package com.vk.im.ui.utils.recycler;

import android.support.v7.widget.RecyclerView;

/**
 * The rows' pool of a list of dialogs or members: keeps more rows of each type than the default
 * five, so a fast scroll makes fewer new rows.
 */
public final class DialogMembersRecycledPool extends RecyclerView.RecycledViewPool {

    private static final int MAX_PER_TYPE = 20;

    @Override
    public void putRecycledView(RecyclerView.ViewHolder scrap) {
        setMaxRecycledViews(scrap.getItemViewType(), MAX_PER_TYPE);
        super.putRecycledView(scrap);
    }
}
