package com.renrero.next.ui.adapters;

import java.util.ArrayList;
import java.util.List;

import me.brasavel.appkit.views.UsableRecyclerView;

public abstract class ItemListAdapter<H> extends UsableRecyclerView.a_2 implements me.brasavel.appkit.c.c.a_2<H>, UsableRecyclerView.h {
    /**
     * displayItems backs getItemCount, so after changing it call g_(), which runs notifyDataSetChanged.
     */
    protected ArrayList<H> displayItems = new ArrayList<>();
    protected boolean finished = false;
    protected me.brasavel.appkit.c.c<H> preloader;
    UsableRecyclerView recyclerView;

    public ItemListAdapter(List<H> items, UsableRecyclerView list, int perPage) {
        // The loader gets this adapter and perPage; the next line hands it the initial list with
        // true.
        preloader = new me.brasavel.appkit.c.c<>(this, perPage);
        preloader.a(items, true);
        this.recyclerView = list;
    }

    @Override
    public final boolean A_() {
        return false;
    }

    @Override
    public final void d() {
        displayItems.clear();
    }

    @Override
    public final void g() {
        preloader.d();
    }

    @Override
    public final boolean z_() {
        return finished;
    }

    @Override
    public final void h() {
    }

    @Override
    public final void g_() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }
}
