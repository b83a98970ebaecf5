package com.renrero.next.ui.widget.cards;

import android.support.v7.widget.RecyclerView;

/**
 * The adapter of one page of a SubPagerOfList: its title is the page's tab, and it hears its
 * list's scrolling (to load more near the end).
 */
public abstract class CardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract String getSection();

    public abstract void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
