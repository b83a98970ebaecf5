/*
 * Wraps another RecyclerView adapter and forwards item counts, ids, view types, holder creation,
 * binding, and attach, detach and recycle callbacks to it, so a subclass can override only what it
 * changes. Data observers are registered on both this adapter and the delegate, so change
 * notifications raised by either reach the RecyclerView. Section queries go to the delegate when
 * it implements SectionIndexer.
 */
package me.brasavel.appkit.views;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import me.brasavel.appkit.api.SectionIndexer;

public class DelegatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
	@NonNull
	final RecyclerView.Adapter<RecyclerView.ViewHolder> delegate;

	DelegatingAdapter(@NonNull RecyclerView.Adapter<RecyclerView.ViewHolder> delegate){
		this.delegate=delegate;
		// Calls super directly because the override below forwards to the delegate; copying the
		// delegate's flag keeps both adapters in agreement about stable ids.
		super.setHasStableIds(delegate.hasStableIds());
	}

	@Override
	public final String getSectionTitle(int sect, int pos){
		if(delegate instanceof me.brasavel.appkit.api.SectionIndexer){
			return ((me.brasavel.appkit.api.SectionIndexer) delegate).getSectionTitle(sect, pos);
		}
		// A delegate that does no section indexing gives no title, and position sections default
		// to 0.
		return null;
	}

	@Override
	public final int getSectionForPosition(int pos){
		if(delegate instanceof me.brasavel.appkit.api.SectionIndexer){
			return ((me.brasavel.appkit.api.SectionIndexer) delegate).getSectionForPosition(pos);
		}
		return 0;
	}

	/**
	 * Holds no section state of its own, so there is nothing to clear here.
	 */
	@Override
	public final void invalidateSections(){
	}

	@Override
	public int getItemCount(){
		return delegate.getItemCount();
	}

	@Override
	public long getItemId(int pos){
		return delegate.getItemId(pos);
	}

	@Override
	public int getItemViewType(int pos){
		return delegate.getItemViewType(pos);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView){
		delegate.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos){
		delegate.onBindViewHolder(viewHolder, pos);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		return delegate.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView){
		delegate.onDetachedFromRecyclerView(recyclerView);
	}

	@Override
	public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder){
		return delegate.onFailedToRecycleView(holder);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder){
		delegate.onViewAttachedToWindow(holder);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder){
		delegate.onViewDetachedFromWindow(holder);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder){
		delegate.onViewRecycled(holder);
	}

	@Override
	public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer){
		// Registering on both means this adapter's own notify calls and the delegate's notify
		// calls each reach the same observer.
		super.registerAdapterDataObserver(observer);
		delegate.registerAdapterDataObserver(observer);
	}

	@Override
	public void setHasStableIds(boolean hasStableIds){
		delegate.setHasStableIds(hasStableIds);
	}

	@Override
	public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer){
		super.unregisterAdapterDataObserver(observer);
		delegate.unregisterAdapterDataObserver(observer);
	}
}
