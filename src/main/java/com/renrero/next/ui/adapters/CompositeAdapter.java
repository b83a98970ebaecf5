/*
 * Presents several RecyclerView adapters as one list, added in constructor order, and answers
 * span-size queries by asking whichever child adapter covers a position.
 */
package com.renrero.next.ui.adapters;

import android.support.v7.widget.RecyclerView;

import com.renrero.next.ui.recyclerview.SpanSizeLookup;

public class CompositeAdapter extends me.brasavel.appkit.c.MergeRecyclerAdapter implements SpanSizeLookup {

	public CompositeAdapter(RecyclerView.Adapter... adapters) {
		super();
		for (RecyclerView.Adapter adapter : adapters)
			addAdapter(adapter);
	}

	/**
	 * Children that do not implement SpanSizeLookup always report 0.
	 */
	@Override
	public int getSpanSize(int i) {
		// Global positions are converted with getLocalPosition before the child is asked.
		RecyclerView.Adapter adapter = getAdapterForPosition(i);
		if(adapter instanceof SpanSizeLookup)
			return ((SpanSizeLookup) adapter).getSpanSize(getLocalPosition(i));
		return 0;
	}
}
