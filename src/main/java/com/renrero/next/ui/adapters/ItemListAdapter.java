/*
 * Abstract RecyclerView adapter whose row count is the size of displayItems, with paging handed to
 * a Preloader created at perPage and primed with the constructor's items. Scrolling to the last
 * item asks the preloader for more, and the Preloader callbacks clear or refresh the list;
 * subclasses supply holders and binding.
 */
package com.renrero.next.ui.adapters;

import java.util.ArrayList;
import java.util.List;

import me.brasavel.appkit.views.UsableRecyclerView;

public abstract class ItemListAdapter<H> extends UsableRecyclerView.a_2 implements me.brasavel.appkit.c.Preloader.Callback<H>, UsableRecyclerView.h {
    /**
     * displayItems backs getItemCount, so after changing it call updateList(), which runs notifyDataSetChanged.
     */
    protected ArrayList<H> displayItems = new ArrayList<>();
    protected boolean finished = false;
    protected me.brasavel.appkit.c.Preloader<H> preloader;
    UsableRecyclerView recyclerView;

    public ItemListAdapter(List<H> items, UsableRecyclerView list, int perPage) {
        preloader = new me.brasavel.appkit.c.Preloader<>(this, perPage);
        preloader.onDataLoaded(items, true);
        this.recyclerView = list;
    }

    @Override
    public final boolean isRefreshing() {
        return false;
    }

    @Override
    public final void onClearItems() {
        displayItems.clear();
    }

    @Override
    public final void onScrolledToLastItem() {
        preloader.onScrolledToLastItem();
    }

    @Override
    public final boolean isDataLoading() {
        // Reports the finished flag as the loading state; nothing here sets it, so it stays false
        // unless a subclass changes it.
        return finished;
    }

    @Override
    public final void onPageLoaded() {
    }

    @Override
    public final void updateList() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }
}
