/*
 * Builds the games screen from one catalogue request. loadPage asks AppsGetCatalog for count apps
 * from offset 0 and turns the answer into two rows: a horizontal block of the user's apps and a
 * row of genre tabs. Requests for more apps in the block go through installedLoader. That loader
 * is rebuilt on every load and pushes each next batch into the block's adapter. The adapter picks
 * the holder by row type: BlockData gets a HorizontalBlockHolder, and anything else gets a
 * GenreTabsHolder.
 */
package com.renrero.next.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.dto.games.GameGenre;
import com.renrero.next.R;
import com.renrero.next.api.apps.AppsGetCatalog;
import com.renrero.next.api.apps.AppsLoader;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.data.CatalogInfo;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.holder.apps.GenreTabsHolder;
import com.renrero.next.ui.holder.apps.HorizontalBlockHolder;
import com.renrero.next.ui.widget.SubPagerOfList;

import java.util.ArrayList;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * The games catalogue (apps.getCatalog): the user's games as a horizontal block, then the
 * catalogue's genres as tabs, the first of them the downloaded games.
 */
public class GamesFragment extends BaseListFragment<Object> {

    private AppsLoader installedLoader;

    public GamesFragment() {
        super(20);
        // Pull-to-refresh is off, so the only load trigger shown is the call in onAttach.
        setRefreshEnabled(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setTitle(R.string.menu_games);
        // Loading starts on attach, before any view exists, so the catalogue is requested each
        // time the fragment attaches.
        loadData();
    }

    @Override
    protected void loadPage(int offset, int count) {
        final CatalogInfo installed = new CatalogInfo(getString(R.string.installed_games_title));
        // The offset argument is not used, and the request always starts at 0. A failure shows the
        // exception's message through showError.
        currentRequest = new AppsGetCatalog(installed, 0, count).observe().subscribe(result -> {
            ArrayList<Object> rows = new ArrayList<>();
            final HorizontalBlockHolder.BlockData block = new HorizontalBlockHolder.BlockData(R.string.installed_games_title, 1,
                    columns -> installedLoader.loadNext(), result.apps, installed, "games", true);
            installedLoader = new AppsLoader(result.apps, installed, false) {
                @Override
                public void onLoaded(ArrayList<ApiApplication> list, boolean hasMore) {
                    block.adapter.setItems(list);
                }
            };
            rows.add(block);
            SubPagerOfList.ArrayListWithIndex<GenreTabsHolder.GenreTab> tabs = new SubPagerOfList.ArrayListWithIndex<>();
            // The first tab has a null genre and precedes one tab per catalogue genre. For
            // example, three genres give four tabs.
            tabs.add(new GenreTabsHolder.GenreTab(null, new ArrayList<>()));
            for (GameGenre genre : result.genres) tabs.add(new GenreTabsHolder.GenreTab(genre, new ArrayList<>()));
            // Records the tabs row's position in rows. Here it is 1, because the block already
            // sits at 0.
            tabs.index = rows.size();
            rows.add(tabs);
            onDataLoaded(rows, false);
        }, e -> showError(e.getMessage()));
    }

    @Override
    protected RecyclerView.Adapter getRecyclerAdapter() {
        return new UsableRecyclerView.a_2() {
            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Type 0 is the app block and type 1 is every other row, which here is only the
                // tabs list.
                return items.get(position) instanceof HorizontalBlockHolder.BlockData ? 0 : 1;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((BaseViewHolder) holder).bindItem(items.get(position));
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return viewType == 0 ? new HorizontalBlockHolder(parent.getContext(), "games") : new GenreTabsHolder(parent, "games");
            }
        };
    }
}
