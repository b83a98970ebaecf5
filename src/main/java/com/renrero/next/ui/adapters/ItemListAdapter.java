package com.renrero.next.ui.adapters;

import java.util.ArrayList;
import java.util.List;

import me.brasavel.appkit.views.UsableRecyclerView;

public abstract class ItemListAdapter<H, T extends UsableRecyclerView.m> extends UsableRecyclerView.a_2<T> implements me.brasavel.appkit.c.c.a_2<H>, UsableRecyclerView.h {
    /**
     * items backs getItemCount, so after changing it call g_(), which runs notifyDataSetChanged.
     */
    protected ArrayList<H> items = new ArrayList<>();
    protected boolean finished = false;
    protected me.brasavel.appkit.c.c<H> loader;
    UsableRecyclerView recyclerView;

    public ItemListAdapter(List<H> items, UsableRecyclerView list, int perPage) {
        // The loader gets this adapter and perPage; the next line hands it the initial list with
        // true.
        loader = new me.brasavel.appkit.c.c<>(this, perPage);
        loader.a(items, true);
        this.recyclerView = list;
    }

    @Override
    public final boolean A_() {
        return false;
    }

    @Override
    public final void d() {
        items.clear();
    }

    @Override
    public final void g() {
        loader.d();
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
        return items.size();
    }
}
