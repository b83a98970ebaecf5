/*
 * Lists an owner's goods, or one album's goods, in a two-column grid, one GoodHolder per good,
 * bound from the base class's items list. loadPage sends GetMarketItems with the owner, the paging
 * window and the album, and FragmentApiCallback receives the result. The first load starts in
 * onViewCreated. AlbumFragmentBuilder puts the owner, an optional album and an optional title into
 * the arguments this fragment reads.
 */
package com.renrero.next.fragments.market;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.vk.dto.common.Good;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.R;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.api.market.GetMarketItems;
import com.renrero.next.fragments.PaddedListFragment;
import com.renrero.next.ui.holder.market.GoodHolder;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;

/**
 * The goods of an owner ("owner_id"), or of one of its albums ("album_id"), two to a row, a page
 * at a time.
 */
public class MarketFragment extends PaddedListFragment<Good> {
    private final GoodsAdapter adapter = new GoodsAdapter();

    private final class GoodsAdapter extends RecyclerView.Adapter<GoodHolder> implements SpanSizeLookup {
        @Override
        public GoodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GoodHolder(parent);
        }

        @Override
        public void onBindViewHolder(GoodHolder holder, int position) {
            // items belongs to PaddedListFragment and holds the goods loaded so far.
            holder.bindItem(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Each good is a card of its own.
         */
        @Override
        public int getSpanSize(int position) {
            return 6;
        }
    }

    public MarketFragment() {
        // The base class gets the layout and 24 as its page size.
        super(R.layout.market_fragment, 24);
    }

    @Override
    protected void loadPage(int offset, int count) {
        // Without setAlbumId, Bundle.getInt gives 0 for "album_id", and that 0 is what gets sent.
        currentRequest = new GetMarketItems(getArguments().getInt("owner_id"), offset, count, getArguments().getInt("album_id"))
                .setCallback(new FragmentApiCallback<Good>(this)).exec();
    }

    @Override
    protected RecyclerView.Adapter getRecyclerAdapter() {
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The grid has two columns.
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The layout may have no toolbar, and the title is optional, so both are checked.
        if (toolbar != null && getArguments().getString("title") != null) {
            toolbar.setTitle(getArguments().getString("title"));
        }
        // When the view is recreated, data that is loaded or still loading is not requested again.
        if (!loaded && !loading) loadData();
    }

    /**
     * Opens an owner's goods; with setAlbumId only that album's.
     */
    public static class AlbumFragmentBuilder extends NavigationBuilder {
        public AlbumFragmentBuilder(int ownerId) {
            super(MarketFragment.class);
            args.putInt("owner_id", ownerId);
        }

        /**
         * The setters return the builder so they can be chained, e.g. new
         * AlbumFragmentBuilder(ownerId).setAlbumId(5).setTitle(t).open(context).
         */
        public final AlbumFragmentBuilder setAlbumId(int albumId) {
            args.putInt("album_id", albumId);
            return this;
        }

        public final AlbumFragmentBuilder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public void open(Context context) {
            start(context);
        }
    }
}
