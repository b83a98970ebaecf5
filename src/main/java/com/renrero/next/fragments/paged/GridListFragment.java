/*
 * Provides a base for paged lists laid out as a grid, where subclasses supply the adapter and the
 * column count. The layout manager starts with one span, and updateSpanCount swaps in getSpanCount
 * once the list has a width and again after configuration changes. Padding and the spacing
 * decoration are rebuilt from the screen width whenever the activity is created or the
 * configuration changes. The nested GridAdapter gives each item position flags that the decoration
 * and span lookup read, with hooks for full-row items, view types and section names.
 */
package com.renrero.next.fragments.paged;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renrero.next.grid.SpanSizeProvider;
import com.renrero.next.fragments.BaseListFragment;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.recyclerview.GridLayoutBuilder;
import com.renrero.next.ui.recyclerview.ItemFlagsProvider;

import me.brasavel.appkit.c.ViewHelper;
import me.brasavel.appkit.views.UsableRecyclerView;

public abstract class GridListFragment<T> extends BaseListFragment<T> {

    private GridAdapter<?> adapter;
    private RecyclerView.ItemDecoration itemDecoration;
    SpanSizeProvider spanSizeProvider;

    public GridListFragment(int perPage) {
        super(perPage);
    }

    private void updateItemDecoration() {
        // The old decoration is removed before a new one is made, so repeated calls after
        // configuration changes do not stack spacing.
        recyclerView.removeItemDecoration(itemDecoration);
        itemDecoration = createItemDecoration();
        if (itemDecoration != null)
            recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected final RecyclerView.Adapter getRecyclerAdapter() {
        return getAdapter();
    }

    protected GridLayoutBuilder createItemDecoration() {
        GridLayoutBuilder builder = new GridLayoutBuilder(null, !isTablet);
        int padding = 0;
        // Example: at width 1000 the base padding is 12 dp, the top padding 20 dp, and the sides
        // add max(16, (1000-924)/2 = 38) dp; for widths 924 to 957 the extra side padding stays at
        // the 16 dp floor.
        if (screenWidth >= 600) {
            padding += ViewHelper.dp(12.0f);
        } else if (screenWidth >= 480) {
            padding += ViewHelper.dp(8.0f);
        }
        int topPadding = padding + ViewHelper.dp(8.0f);
        // On wide screens the list gets extra horizontal padding to keep the content centered
        int sidePadding = padding;
        if (screenWidth >= 924) {
            sidePadding += ViewHelper.dp(Math.max(16, (screenWidth-840-84)/2));
        }
        recyclerView.setPadding(sidePadding, topPadding, sidePadding, padding);
        // The decoration gets the same padding as the list, but without the wide-screen side
        // extra.
        builder.setPadding(padding, topPadding, padding, padding);
        return builder;
    }

    protected abstract GridAdapter<?> createAdapter();

    public final void updateSpanCount(final boolean force) {
        // The width is read now, before the next layout, so the listener can tell whether layout
        // changed it.
        final int w = recyclerView.getWidth();
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Acts when the width has changed, or when forced and the list already has a
                // width; otherwise the listener stays registered and checks again on the next
                // layout pass.
                if (recyclerView != null && (recyclerView.getWidth() != w || recyclerView.getWidth() > 0 && force)) {
                    GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                    if (lm != null) {
                        lm.setSpanCount(getSpanCount());
                        lm.requestLayout();
                        // All items are rebound after the span count changes.
                        getAdapter().notifyDataSetChanged();
                    }
                    // Removed only after acting, including when there is no layout manager, so
                    // each call handles one width change.
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }

        });
    }

    protected abstract int getSpanCount();

    public final GridAdapter<?> getAdapter() {
        if (adapter == null) adapter = createAdapter();
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateItemDecoration();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateItemDecoration();
        updateSpanCount(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Replaces the one-span start set in createLayoutManager once the list has been laid out
        // with a width.
        updateSpanCount(false);
    }

    @Override
    protected final RecyclerView.LayoutManager createLayoutManager() {
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(final int position) {
                // Full-row items take all spans: with 3 columns a full-row item gets 3, and other
                // items get the provider's size, or 1 without a provider.
                if (getAdapter().isFullSpan(position))
                    return manager.getSpanCount();
                if (spanSizeProvider != null) {
                    SpanSizeProvider provider = spanSizeProvider;
                    manager.getSpanCount();
                    return provider.getSpanSize();
                }
                return 1;
            }
        });
        return manager;
    }

    public abstract class GridAdapter<VH extends BaseViewHolder> extends UsableRecyclerView.a_2 implements ItemFlagsProvider {

        protected GridAdapter() {
        }

        // 2 marks the first item, 4 the last one, 1 any other item
        @Override
        public int getItemFlags(final int position) {
            // A position one past the last item gets no flags at all.
            if (position == getItemCount()) {
                return 0;
            }
            int flags = 0;
            // A single-item list sets both bits, giving 6 rather than 2 or 4.
            if (position == 0) {
                flags |= 0x2;
            }
            if (position == getItemCount() - 1) {
                flags |= 0x4;
            }
            if (flags == 0) {
                flags = 1;
            }
            return flags;
        }

        // The item's place in its block for the decorations, and its view type, unless a
        // subclass says otherwise.
        public int getSpanSize(int position) {
            return getItemFlags(position);
        }

        /**
         * Whether the item takes the whole row of the grid.
         */
        public boolean isFullSpan(int position) {
            return false;
        }

        /**
         * The item's place for a divider decoration, read from its flags: 2 opens a block, 1 and
         * 4 (a row inside it or its last row) are in one, 0 is outside any block.
         */
        public int getBlockType(int position) {
            // Example: flags 6 or 2 give 2, flags 1 or 4 give 1, and flags 0 give 0.
            int flags = getSpanSize(position);
            if ((flags & 0x2) != 0)
                return 2;
            return (flags & 0x5) != 0 ? 1 : 0;
        }

        public int getViewType(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return getViewType(position);
        }

        public String getSectionName(int section, int position) {
            return null;
        }

        public void onBindItem(VH holder, final int position) {
            holder.bindItem(items.get(position));
        }

        @Override
        public int getItemCount() {
            // A null item list counts as empty, so getItemFlags and the span lookup see zero
            // items.
            return items == null ? 0 : items.size();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            onBindItem((VH) holder, position);
        }

    }

}
