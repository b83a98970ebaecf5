/*
 * Runs a news search screen on top of EntriesListFragment and answers the presenter's trend calls.
 * setTrends fills the existing child views of trends_block, and showTrends and hideTrends toggle
 * the trends view. A tap on a trend passes its text to the abstract onTrendClicked. Automatic
 * loading is turned off through the arguments, so loading more is driven by the scroll listener
 * instead.
 */
package com.renrero.next.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.dto.discover.trends.TrendItem;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.NewsSearchContract;
import com.renrero.next.R;
import com.renrero.next.ViewUtils;

public abstract class NewsSearchFragment extends EntriesListFragment implements NewsSearchContract.NewsSearchPresenter {

	/**
	 * One listener serves every trend view; it reads the query from the view's tag, which
	 * setTrends sets to the trend text.
	 */
	private final View.OnClickListener trendClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			onTrendClicked((String)v.getTag());
		}
	};

	@NonNull
	@Override
	protected final View inflateView(@NonNull LayoutInflater inflater, ViewGroup container){
		return inflater.inflate(R.layout.news_search_fragment, container, false);
	}

	@Override
	public final void showTrends(){
		View rootView = getView();
		// getView() is null before the view is created or after it is destroyed, so the call does
		// nothing then.
		if(rootView!=null){
			ViewUtils.setVisibility(rootView.findViewById(R.id.trends), View.VISIBLE);
		}
	}

	@Override
	public final void hideTrends(){
		View rootView = getView();
		if(rootView!=null){
			ViewUtils.setVisibility(rootView.findViewById(R.id.trends), View.GONE);
		}
	}

	@Override
	public final void setTrends(TrendItem[] trends){
		View rootView = getView();
		if(rootView==null || trends==null)
			return;

		ViewGroup trendsBlock = (ViewGroup) rootView.findViewById(R.id.trends_block);
		if(trendsBlock!=null){
			// Child 0 of trends_block is skipped and slot i uses child i+1. For example, with 4
			// children and 2 trends, children 1 and 2 show trends 0 and 1, and child 3 is hidden.
			for(int i=0;i<trendsBlock.getChildCount()-1;i++){
				View trendView = trendsBlock.getChildAt(i+1);

				if(i<trends.length){
					trendView.setTag(i<trends.length ? trends[i].getText() : null);
					trendView.setOnClickListener(trendClickListener);
					trendView.setVisibility(View.VISIBLE);

					TextView text = (TextView) trendView.findViewById(R.id.text);
					TextView caption = (TextView) trendView.findViewById(R.id.caption);

					ViewUtils.setTextOrHide(text, trends[i].getText(), true);
					ViewUtils.setTextOrHide(caption, trends[i].getCaption(), true);
				}else{
					trendView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		RecyclerPaginatedView pagedView = getPaginatedView();
		if(pagedView!=null){
			pagedView.setSwipeRefreshEnabled(false);
			RecyclerView recyclerView = pagedView.getRecyclerView();
			if(recyclerView!=null){
				recyclerView.addOnScrollListener(new ScrollListener());
			}
		}

		return view;
	}

	public abstract void onTrendClicked(String query);

	@Override
	public void setArguments(Bundle args) {
		// Every bundle passed in gets no_autoload forced to true before the base class sees it, so
		// args must not be null.
		args.putBoolean("no_autoload", true);
		super.setArguments(args);
	}

	// Loads more once after each scroll gesture starts moving the list
	private final class ScrollListener extends RecyclerView.OnScrollListener {
		/**
		 * Set again by each change to a non-idle state, such as dragging and then settling. The
		 * next scroll event clears it, so loadMore runs once per such change.
		 */
		private boolean scrolling = false;

		@Override
		public final void onScrollStateChanged(RecyclerView v, int state) {
			scrolling = state != RecyclerView.SCROLL_STATE_IDLE;
		}

		@Override
		public final void onScrolled(RecyclerView v, int dx, int dy) {
			if(!scrolling) return;
			scrolling = false;
			loadMore();
		}
	}

}
