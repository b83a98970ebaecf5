/*
 * Wraps another RecyclerView adapter and forwards counts, ids, view types, holder creation,
 * binding, lifecycle callbacks and observer registration to it, so subclasses can override
 * selected calls while the delegate does the rest. Because observers are registered on the
 * delegate, change notifications must be raised on the delegate; notify calls on this wrapper
 * reach no observer.
 */
package com.renrero.next.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class DelegatingAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * Receives every forwarded call and is never reassigned after construction.
     */
    protected final RecyclerView.Adapter<T> delegate;

    public DelegatingAdapter(RecyclerView.Adapter<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getItemCount() {
        return delegate.getItemCount();
    }

    @Override
    public long getItemId(int i) {
        return delegate.getItemId(i);
    }

    @Override
    public int getItemViewType(int i) {
        return delegate.getItemViewType(i);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        delegate.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(T viewHolder, int i) {
        delegate.onBindViewHolder(viewHolder, i);
    }

    @Override
    public T onCreateViewHolder(ViewGroup viewGroup, int i) {
        return delegate.onCreateViewHolder(viewGroup, i);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        delegate.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(T viewHolder) {
        return delegate.onFailedToRecycleView(viewHolder);
    }

    @Override
    public void onViewAttachedToWindow(T viewHolder) {
        delegate.onViewAttachedToWindow(viewHolder);
    }

    @Override
    public void onViewDetachedFromWindow(T viewHolder) {
        delegate.onViewDetachedFromWindow(viewHolder);
    }

    @Override
    public void onViewRecycled(T viewHolder) {
        delegate.onViewRecycled(viewHolder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver adapterDataObserver) {
        // RecyclerView registers its observer here, so the delegate's own notify calls update the
        // list directly.
        delegate.registerAdapterDataObserver(adapterDataObserver);
    }

    @Override
    public void setHasStableIds(boolean b) {
        // hasStableIds is not forwarded, so RecyclerView reads this wrapper's own flag; setting
        // both keeps the wrapper and the delegate in agreement.
        super.setHasStableIds(b);
        delegate.setHasStableIds(b);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver adapterDataObserver) {
        delegate.unregisterAdapterDataObserver(adapterDataObserver);
    }
}
