/*
 * Shows a paged list in a UsableRecyclerView wrapped in a SwipeRefreshLayout, which becomes the
 * content view. Pull-to-refresh requests go to the inherited dataListener, and so does the count
 * of items left below the last visible row on each scroll. Once an adapter is set, its inserts,
 * removals and full changes re-run onPageLoaded while the list or the empty view shows, and
 * isListEmpty answers from its item count. applyLayout swaps in a linear or grid layout manager,
 * and span count lookups resize a grid's columns from the list's width after each layout pass.
 */
package com.vk.lists;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * A paginated list in a UsableRecyclerView (a tap on a row runs its holder's onClick()) under a pull-to-refresh layout.
 */
public class RecyclerPaginatedView extends AbstractPaginatedView {
    protected final RecyclerView recyclerView;
    protected final SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until setAdapter; each use here checks for null, and isListEmpty counts null as empty.
     */
    @Nullable
    private RecyclerView.Adapter adapter;

    /**
     * Only whole changes, inserts and removals are followed; range updates and moves keep the
     * observer's default empty handling, so changes that leave the count as it is never reach
     * onItemsChanged.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onItemsChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onItemsChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onItemsChanged();
        }
    };

    public RecyclerPaginatedView(Context context) {
        this(context, null);
    }

    public RecyclerPaginatedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new UsableRecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager manager = view.getLayoutManager();
                // Grids pass too, since GridLayoutManager extends LinearLayoutManager; other
                // managers, or a missing adapter or listener, report nothing.
                if (dataListener != null && manager instanceof LinearLayoutManager && adapter != null) {
                    int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    // Items left below the last visible one: with 50 items and position 44 last
                    // visible it reports 5. With nothing laid out the position is -1, and the full
                    // 50 is reported.
                    dataListener.onScrolled(adapter.getItemCount() - 1 - last);
                }
            }
        });
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.addView(recyclerView);
        // A pull goes to dataListener only when one is set; without it the gesture reaches no one.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (dataListener != null) {
                dataListener.onRefresh();
            }
        });
        setContentView(swipeRefreshLayout);
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Nullable
    public final RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /** The grid's column count, worked out again whenever the list's width changes. */
    public final void setSpanCountLookup(SpanCountLookup lookup) {
        // Reads the current layout manager at each layout change, so it also acts on a grid set up
        // later by applyLayout; each call adds one more listener, and none are removed here.
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Width in pixels, padding included; the floor of 1 keeps GridLayoutManager from a
                // span count below 1, which it rejects.
                int count = Math.max(1, lookup.getSpanCount(right - left));
                if (count != manager.getSpanCount()) {
                    manager.setSpanCount(count);
                }
            }
        });
    }

    public final void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup lookup) {
        // Reaches only the grid in place now: a linear manager ignores it, and a grid made later
        // by applyLayout gets only the builder's own lookup.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(lookup);
        }
    }

    /**
     * The new adapter must be non-null, since an observer is registered on it straight away; the
     * old one is unregistered first so its changes stop reaching onItemsChanged.
     */
    public final void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(observer);
        recyclerView.setAdapter(adapter);
    }

    public final void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        // Decorations pile up: each call adds one, and none are removed here.
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Items added or removed while the list or the empty view shows switch between the two.
     */
    private void onItemsChanged() {
        // When neither the list nor the empty view is visible nothing happens, so changes made
        // then switch no views.
        if (swipeRefreshLayout.getVisibility() == VISIBLE || emptyView.getVisibility() == VISIBLE) {
            onPageLoaded();
        }
    }

    @Override
    protected boolean isListEmpty() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    public void setSwipeRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    protected void applyLayout(LayoutBuilder builder) {
        // A linear layout ignores spanCount and both lookups, and lays items out in normal, not
        // reversed, order.
        if (builder.type == LayoutType.LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), builder.orientation, false));
            return;
        }
        // The builder's spanCount holds until a lookup replaces it at the first layout change.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), builder.spanCount, builder.orientation, false);
        if (builder.spanSizeLookup != null) {
            manager.setSpanSizeLookup(builder.spanSizeLookup);
        }
        final SpanCountLookup lookup = builder.spanCountLookup;
        if (lookup != null) {
            // Captures this manager rather than reading the current one, unlike
            // setSpanCountLookup; the same width rule and floor of 1 apply.
            recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                int count = Math.max(1, lookup.getSpanCount(right - left));
                if (count != manager.getSpanCount()) {
                    manager.setSpanCount(count);
                }
            });
        }
        recyclerView.setLayoutManager(manager);
    }
}
