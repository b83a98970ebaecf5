/*
 * Lists one game's feed entries. loadPage fetches the game's card by the appId argument and hands
 * the card's feed list to the base list. A lazily made adapter then binds each entry to a
 * GameFeedHolder. Arguments are built by createArgs. Each holder gets launch info made of the
 * visitSource argument (or "direct" when it is absent) and the fixed label "feed".
 */
package com.renrero.next.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.dto.games.GameFeedEntry;
import com.renrero.next.R;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.apps.GameCardRequest;
import com.renrero.next.ui.holder.apps.GameFeedHolder;
import com.renrero.next.utils.BundleUtils;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * A game's whole feed (its card shows the first entries): what the user's friends did in it, newest first; a row
 * opens the game.
 */
public class GameFeedFragment extends BaseListFragment<GameFeedEntry> {
    private FeedAdapter adapter;

    public GameFeedFragment() {
        super(100);
    }

    public static Bundle createArgs(String visitSource, int appId) {
        Bundle args = new Bundle();
        args.putString("visitSource", visitSource);
        args.putInt("appId", appId);
        return args;
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        setTitle(R.string.games_feed);
        // Loading is started from onCreate, so the request is issued before any view is created.
        loadData();
    }

    @Override
    protected void loadPage(int offset, int count) {
        // Offset and count are ignored: each call fetches the whole card and passes its feed list
        // in one go. Without an appId argument, getInt yields 0.
        currentRequest = new GameCardRequest(getArguments().getInt("appId")).setCallback(new ApiCallback<GameCardRequest.AppData>(this) {
            @Override
            public void onSuccess(GameCardRequest.AppData data) {
                onItemsLoaded(data.feed);
            }
        }).exec();
    }

    @Override
    protected RecyclerView.Adapter getRecyclerAdapter() {
        // Created on the first call and reused, so every later call returns the same adapter over
        // the shared items list.
        if (adapter == null) {
            adapter = new FeedAdapter();
        }
        return adapter;
    }

    final class FeedAdapter extends UsableRecyclerView.a_2 {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((GameFeedHolder) holder).bindItem(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same holder type. BundleUtils.getString falls back to "direct"
            // when visitSource was not supplied.
            return new GameFeedHolder(parent, false).setLaunchInfo(false, BundleUtils.getString(getArguments(), "visitSource", "direct"), "feed");
        }
    }
}
