/*
 * Wraps an inner adapter and appends at most one footer row after its items, showing either a
 * loading view or a retry view. The state field alone decides whether the footer exists, which
 * view type it has and how many rows the adapter reports. All other positions, bindings and view
 * lifecycle callbacks go straight to the inner adapter. Changes the inner adapter reports are
 * passed on with unchanged positions, which holds because the footer always sits after the last
 * inner item.
 */
package com.vk.lists;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A load more adapter that permits displaying a
 * "load more items" area based on a special view.
 */

public final class LoadMoreAdapter<T extends RecyclerView.Adapter & Clearable> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 0: no footer, 1: loading footer, 2: retry footer
    private int state = 0;

    /**
     * May be null; showRetry then returns without showing anything.
     */
    private final RetryViewFactory retryViewFactory;
    /**
     * May be null; showLoading then returns without showing anything.
     */
    private final ListLayoutProvider loadingViewFactory;
    private final LoadMoreListener retryListener;

    public final T innerAdapter;

    /**
     * True in the loading and retry states; this decides whether getItemCount adds one row.
     */
    public final boolean hasFooter() {
        return state == 2 || state == 1;
    }

    public LoadMoreAdapter(T innerAdapter, RetryViewFactory retryViewFactory, ListLayoutProvider loadingViewFactory, LoadMoreListener retryListener) {
        this.retryListener = retryListener;
        this.innerAdapter = innerAdapter;
        // childObserver is declared further down, but field initializers run before the
        // constructor body, so it is already set when registered here.
        this.innerAdapter.registerAdapterDataObserver(childObserver);
        this.retryViewFactory = retryViewFactory;
        this.loadingViewFactory = loadingViewFactory;
    }

    /**
     * Inner positions map one to one onto this adapter's positions because the footer comes after
     * them; moves are widened to a full change.
     */
    private final RecyclerView.AdapterDataObserver childObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public final void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public final void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    private final class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(Context context, ViewGroup parent, ListLayoutProvider provider) {
            super(provider.createView(context, parent));
            // The footer spans the full width of the list and takes the height its content needs.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private final class RetryViewHolder extends RecyclerView.ViewHolder {
        public RetryViewHolder(Context context, ViewGroup parent, RetryViewFactory factory, LoadMoreListener listener) {
            // The factory's view is cast to NetworkAwareFrameLayout to attach the retry listener,
            // so any other view type throws ClassCastException here.
            super(factory.createView(context, parent));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((NetworkAwareFrameLayout) itemView).setRetryClickListener(listener);
        }
    }

    /**
     * Shows the loading progress area
     */
    public final void showLoading() {
        if (state == 1 || loadingViewFactory == null) {
            return;
        }
        // hasFooter is read before the state changes: an existing footer row is changed in place,
        // otherwise a new row is inserted. Example: with 20 inner items in the retry state,
        // showLoading reports item 20 changed; with no footer, it reports an insert at 20.
        boolean shouldChange = hasFooter();
        state = 1;
        if (shouldChange) {
            notifyItemChanged(innerAdapter.getItemCount());
        } else {
            notifyItemInserted(innerAdapter.getItemCount());
        }
    }

    /**
     * Shows the retry view.
     */
    public final void showRetry() {
        if (state == 2 || retryViewFactory == null) {
            return;
        }
        // Same rule as showLoading: switching from loading to retry changes the row at the inner
        // count, while showing it from no footer inserts one there.
        boolean shouldChange = hasFooter();
        state = 2;
        if (shouldChange) {
            notifyItemChanged(innerAdapter.getItemCount());
        } else {
            notifyItemInserted(innerAdapter.getItemCount());
        }
    }

    /**
     * Hides the footer.
     */
    public final void hideFooter() {
        if (state != 0) {
            state = 0;
            // The footer sat at the inner count, e.g. position 20 with 20 inner items, so that row
            // is reported removed.
            notifyItemRemoved(innerAdapter.getItemCount());
        }
    }

    public final boolean isFooterPosition(int position) {
        // Only the last position counts as the footer, and only while one is shown. Example: 20
        // inner items plus a footer give 21 rows, with the footer at 20.
        return hasFooter() && position == (hasFooter() ? getItemCount() - 1 : -1);
    }

    @Override
    public final int getItemCount() {
        return hasFooter() ? innerAdapter.getItemCount() + 1 : innerAdapter.getItemCount();
    }

    @Override
    public final long getItemId(int position) {
        // The footer gets id -1; every other position asks the inner adapter for the id at the
        // same position.
        return isFooterPosition(position) ? -1 : innerAdapter.getItemId(position);
    }

    /**
     * Footer view types sit just below Integer.MAX_VALUE; any inner view type equal to one of
     * these would be created as a footer holder instead.
     */
    private static final int VIEW_TYPE_LOADING = Integer.MAX_VALUE - 50;
    private static final int VIEW_TYPE_RETRY = Integer.MAX_VALUE - 51;

    @Override
    public final int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            // Any footer state other than 1 is the retry state, since state 0 has no footer
            // position.
            if (state == 1) {
                return VIEW_TYPE_LOADING;
            } else {
                return VIEW_TYPE_RETRY;
            }
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are not bound; their views are fully set up when created.
        if (!isFooterPosition(position)) {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(parent.getContext(), parent, loadingViewFactory);
        } else if (viewType == VIEW_TYPE_RETRY) {
            return new RetryViewHolder(parent.getContext(), parent, retryViewFactory, retryListener);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * Called for every holder, footer holders included, even though the inner adapter did not
     * create those.
     */
    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewRecycled(holder);
    }

    @Override
    public final void setHasStableIds(boolean hasStableIds) {
        // The flag is set on both adapters so the inner ids passed through getItemId match this
        // adapter's setting.
        super.setHasStableIds(hasStableIds);
        innerAdapter.setHasStableIds(hasStableIds);
    }
}
