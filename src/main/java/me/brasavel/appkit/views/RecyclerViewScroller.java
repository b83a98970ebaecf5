/*
 * Lets code written for ListView's scroll callbacks and visible-range queries run on a
 * RecyclerView. Positions come from LinearLayoutManager when it is in use, otherwise from the
 * adapter positions of the first and last attached children. The scroll listener feeds those
 * values to an AbsListView.OnScrollListener.
 */
package me.brasavel.appkit.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

/**
 * Aids in converting from a ListView to a RecyclerView.
 */
public class RecyclerViewScroller {
	private RecyclerView recyclerView;

	public RecyclerViewScroller(RecyclerView recyclerView){
		this.recyclerView=recyclerView;
	}

	/**
	 * Result is the count of positions from first to last, e.g. first 3 and last 7 give 5. Without a
	 * LinearLayoutManager it falls back to attached children, and 0 when there is no adapter or
	 * child.
	 */
	public final int getVisibleCount(){
		RecyclerView.LayoutManager layout=recyclerView.getLayoutManager();
		int lastVisible;
		if(layout instanceof LinearLayoutManager){
			lastVisible=((LinearLayoutManager) layout).findLastVisibleItemPosition();
		}else{
			if(recyclerView.getAdapter()==null || recyclerView.getChildCount()==0){
				lastVisible=RecyclerView.NO_POSITION;
			}else{
				lastVisible=recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount()-1));
			}
		}
		return lastVisible==RecyclerView.NO_POSITION ? 0 : lastVisible-getFirstVisiblePosition()+1;
	}

	public final void setOnScrollListener(final AbsListView.OnScrollListener listener){
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
			@Override
			public final void onScrollStateChanged(RecyclerView view, int newState){
				int state;
				// Dragging maps to touch scroll and settling to fling; any other state yields -1
				// and is not reported.
				switch(newState){
					case RecyclerView.SCROLL_STATE_IDLE:
						state=AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
						break;
					case RecyclerView.SCROLL_STATE_DRAGGING:
						state=AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
						break;
					case RecyclerView.SCROLL_STATE_SETTLING:
						state=AbsListView.OnScrollListener.SCROLL_STATE_FLING;
						break;
					default:
						state=-1;
				}
				// Listeners get null for the AbsListView argument, so they must not use it.
				if(state!=-1)
					listener.onScrollStateChanged(null, state);
			}

			@Override
			public final void onScrolled(RecyclerView view, int dx, int dy){
				// Runs on every scroll and re-queries first position, visible count and total
				// items, with a total of 0 when no adapter is set.
				listener.onScroll(null, getFirstVisiblePosition(), getVisibleCount(), recyclerView.getAdapter()==null ? 0 : recyclerView.getAdapter().getItemCount());
			}
		});
	}

	public final int getFirstVisiblePosition(){
		RecyclerView.LayoutManager layout=recyclerView.getLayoutManager();
		if(layout instanceof LinearLayoutManager){
			// May return NO_POSITION when nothing is shown; getVisibleCount then returns 0.
			return ((LinearLayoutManager) layout).findFirstVisibleItemPosition();
		}
		if(recyclerView.getAdapter()==null){
			return 0;
		}
		if(recyclerView.getChildCount()==0){
			return 0;
		}
		// Takes the first attached child, which may be partly or wholly off screen.
		return recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
	}
}
