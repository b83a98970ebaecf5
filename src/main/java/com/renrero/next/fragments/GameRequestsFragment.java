/*
 * Shows a list of game invitation requests. They come from the "requests" argument built by
 * newInstance or, when that key is absent, from an apps request. Loaded items are written back
 * into the arguments, so a later attach reuses them instead of loading again. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, removes a request when it is
 * deleted elsewhere. Once the view exists and the requests are loaded, a task two seconds later
 * updates the holders' backgrounds and marks the requests as viewed, at most once per fragment
 * instance.
 */
package com.renrero.next.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.dto.games.GameRequest;
import com.renrero.next.R;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.apps.AppsRequestBuilder;
import com.renrero.next.data.GameLauncher;
import com.renrero.next.ui.drawables.RequestBgDrawable;
import com.renrero.next.ui.holder.apps.GameRequestHolder;
import com.renrero.next.utils.BundleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.brasavel.appkit.c.ViewHelper;
import me.brasavel.appkit.views.ListDividerDecoration;
import me.brasavel.appkit.views.UsableRecyclerView;

public class GameRequestsFragment extends BaseListFragment<GameRequest>{
	private RequestsAdapter adapter;
	/**
	 * Removes the request carried by a delete intent and redraws the list; the event is ignored
	 * while the adapter or the item list does not exist yet.
	 */
	private BroadcastReceiver deleteReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			if("com.vkontakte.android.games.DELETE_REQUEST".equals(intent.getAction()) && adapter!=null && items!=null){
				items.remove(GameLauncher.requestFromIntent(intent));
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Background drawables created for each view holder, held weakly so this list does not keep
	 * them alive; they are handed to GameLauncher once and then cleared.
	 */
	private ArrayList<WeakReference<RequestBgDrawable>> bgDrawables=new ArrayList<>();
	/**
	 * Guards the delayed task so that backgrounds and viewed marks are sent at most once.
	 */
	private boolean statsSent;
	/**
	 * Set by both load paths; the delayed task does nothing until it is true.
	 */
	private boolean requestsLoaded;

	public GameRequestsFragment(){
		super(100);
		setRefreshEnabled(false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		setTitle(R.string.games_invites_title);
		ArrayList<GameRequest> requests=null;
		// getArguments() is dereferenced without a null check, so the fragment needs an arguments
		// bundle such as the one from newInstance. Each parcelable is cast, so every element must
		// be a GameRequest.
		if(getArguments().containsKey("requests")){
			ArrayList<Parcelable> parcelables=getArguments().getParcelableArrayList("requests");
			requests=new ArrayList<GameRequest>(parcelables.size());
			for(Parcelable p:parcelables)
				requests.add((GameRequest) p);
		}
		// Passed-in requests are shown directly; loading starts only when none were passed.
		if(requests!=null)
			onItemsLoaded(requests);
		else
			loadData();
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		// Tying the receiver to onCreate and onDestroy, not to the view, keeps deletions applied
		// to items even while the view is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteReceiver, new IntentFilter("com.vkontakte.android.games.DELETE_REQUEST"));
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v=super.onCreateContentView(inflater, container, savedInstanceState);
		recyclerView.setPadding(0, ViewHelper.dp(8.0F), 0, ViewHelper.dp(8.0F));
		ListDividerDecoration div=new ListDividerDecoration(inflater.getContext().getResources().getDrawable(R.drawable.divider_game_feed), ViewHelper.dp(0.5f));
		div.setFilter(new ListDividerDecoration.ItemFilter() {
			@Override
			public boolean shouldDecorate(int pos){
				// No divider follows the last item: with 3 items, positions 0 and 1 are decorated
				// and position 2 is not.
				return pos<items.size()-1;
			}
		});
		recyclerView.addItemDecoration(div);
		return v;
	}

	@Override
	protected void loadPage(int offset, int count){
		// offset and count are not used, so every page request sends the same call.
		currentRequest=new AppsRequestBuilder().setCallback(new ApiCallback(this) {
			@Override
			public void onSuccess(Object o) {
				List<GameRequest> result=(List<GameRequest>) o;
				onDataLoaded(result, result.isEmpty());
				// Marking the data as loaded and scheduling here covers the network path;
				// onItemsLoaded covers the argument path.
				requestsLoaded=true;
				scheduleStatsSend();
			}
		}).exec();
	}

	@Override
	public void onItemsLoaded(List<GameRequest> result) {
		super.onItemsLoaded(result);
		// Writing the items back under "requests" lets onAttach restore them without a new request
		// when the fragment is attached again.
		if(getArguments()!=null)
			getArguments().putParcelableArrayList("requests", items);
		requestsLoaded=true;
		scheduleStatsSend();
	}

	@Override
	protected RecyclerView.Adapter getRecyclerAdapter(){
		if(adapter==null)
			adapter=new RequestsAdapter();
		return adapter;
	}

	/**
	 * Returns only the arguments bundle, not a fragment. A null list leaves out "requests", which
	 * makes onAttach load from the network.
	 */
	public static Bundle newInstance(ArrayList<GameRequest> requests, @NonNull String visitSource){
		Bundle args=new Bundle();
		if(requests!=null)
			args.putParcelableArrayList("requests", requests);
		args.putString("visitSource", visitSource);
		return args;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Also scheduled here because scheduleStatsSend posts nothing before a view exists. When
		// items arrive in onAttach, before any view, only this later call actually posts the task.
		scheduleStatsSend();
	}

	/**
	 * Posts the stats task on the root view with a 2000 ms delay. Several posts may be pending at
	 * once, and statsSent lets only the first one that finds the fragment resumed and loaded do
	 * the work.
	 */
	private void scheduleStatsSend(){
		View v=getView();
		if(v!=null)
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					// If the fragment is not resumed or the data is not loaded when the delay
					// ends, this run is dropped, and only a later schedule call can post another.
					if(!isResumed() || !requestsLoaded)
						return;
					if(!statsSent){
						GameLauncher.updateBackgrounds(bgDrawables);
						bgDrawables.clear();
						if(adapter!=null && items!=null){
							// A copy of the items is passed, so later removals by the delete
							// receiver do not change the list given to GameLauncher.
							ArrayList<GameRequest> reqs=new ArrayList<GameRequest>();
							reqs.addAll(items);
							getContext();
							GameLauncher.markRequestsViewed(reqs);
						}
						statsSent=true;
					}
				}
			}, 2000);
	}

	/**
	 * Reads the fragment's items list directly, so any change to items needs a notify call, as the
	 * delete receiver makes.
	 */
	final class RequestsAdapter extends UsableRecyclerView.a_2{

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((GameRequestHolder) holder).bindItem(items.get(position));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each holder gets its own new background drawable and the visit source from the
			// arguments, with "direct" when none is stored.
			GameRequestHolder holder=new GameRequestHolder(parent.getContext(), BundleUtils.getString(getArguments(), "visitSource", "direct"), new RequestBgDrawable());
			// Recorded so that the delayed stats task can update every background created before
			// it runs.
			bgDrawables.add(new WeakReference<>(holder.background));
			return holder;
		}
	}
}
