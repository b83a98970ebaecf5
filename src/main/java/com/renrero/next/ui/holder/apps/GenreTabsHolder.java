/*
 * Shows a pager of genre tabs, each tab a vertical list of applications that grows page by page.
 * bind receives a SubPagerOfList.ArrayListWithIndex of GenreTab, asks each tab for its adapter and
 * gives all of them to the SubPagerOfList. When the pager is ready, the parent RecyclerView is
 * scrolled to the list's index. Each GenreTab builds its adapter and an AppsLoader on its first
 * getAdapter call. When the adapter's onScrolled sees the end near, it calls the tab's loadMore.
 * The loader then fetches the next page, and its onLoaded replaces the tab's items and the
 * adapter's list, dropping the loader footer when nothing more is left.
 */
package com.renrero.next.ui.holder.apps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.dto.games.GameGenre;
import com.renrero.next.R;
import com.renrero.next.api.apps.AppsLoader;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.data.CatalogInfo;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.holder.misc.LoaderHolder;
import com.renrero.next.ui.widget.SubPagerOfList;
import com.renrero.next.ui.widget.cards.CardsAdapter;

import java.util.ArrayList;
import java.util.List;

public final class GenreTabsHolder extends BaseViewHolder {

    @NonNull
    private final String section;
    private SubPagerOfList pager;

    public GenreTabsHolder(@NonNull ViewGroup parent, @NonNull String section) {
        super(R.layout.apps_genre_tabs, parent);
        this.section = section;
        pager = (SubPagerOfList) findView(R.id.pager);

    }

    /**
     * View type 0 is an application row; type 1 is the loader footer, placed at position
     * items.size() while hasFooter is set.
     */
    private final static class GenreAppsAdapter extends CardsAdapter implements InstalledAppHolder.AppSource {
        private ArrayList<ApiApplication> items;
        @NonNull
        private final String ref;
        @NonNull
        private final HorizontalBlockHolder.BlockListener callback;
        private final Context context;
        private boolean hasFooter = false;
        private final String section;

        public GenreAppsAdapter(@NonNull ArrayList<ApiApplication> initial, @Nullable String section, @NonNull Context context, boolean hasFooter, @NonNull HorizontalBlockHolder.BlockListener callback, @NonNull String ref) {
            // The footer is always shown initially
            this.hasFooter = true;
            this.items = initial;
            this.section = section;
            this.context = context;
            this.callback = callback;
            this.ref = ref;
        }

        @Override
        public final String getSection() {
            return section;
        }


        @Override
        public final void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Request more items when close to the end of the list
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                // The column count is not used by GenreTab.loadMore, so 0 is passed.
                callback.loadMore(0);
            }
        }

        /**
         * The loader's hasMore flag arrives here; false removes the footer row.
         */
        public final void setItems(@NonNull ArrayList<ApiApplication> items, boolean hasFooter) {
            this.items = items;
            this.hasFooter = hasFooter;
            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            // The footer adds one row after the applications.
            if (hasFooter)
                return items.size() + 1;
            else
                return items.size();
        }

        @Override
        public final int getItemViewType(int position) {
            if (hasFooter) {
                if (position < items.size())
                    return 0;
                else
                    return 1;
            } else return 0;
        }

        @Override
        public final ArrayList<ApiApplication> getApps() {
            return items;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer rows need no binding.
            int type = getItemViewType(position);
            if (type == 0)
                ((InstalledAppHolder) holder).bindItem(items.get(position));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // The adapter passes itself as the AppSource, so a row click opens the card with
                // this adapter's current list; ref is the holder's section string.
                InstalledAppHolder holder = new InstalledAppHolder(this, context, ref);
                holder.itemView.setClickable(true);
                // InstalledAppHolder is its own click listener and routes to the same handler as a
                // row click.
                holder.itemView.setOnClickListener(holder);
                holder.itemView.setBackgroundResource(R.drawable.highlight);
                return holder;
            }
            return new LoaderHolder(parent);
        }
    }

    public static final class GenreTab implements HorizontalBlockHolder.BlockListener {

        @Nullable
        public final GameGenre genre;
        /**
         * items is replaced by each load, and the adapter receives the same new list.
         */
        public ArrayList<ApiApplication> items;
        public GenreAppsAdapter adapter;
        private AppsLoader loader = null;

        public GenreTab(@Nullable GameGenre genre, @NonNull ArrayList<ApiApplication> items) {
            this.genre = genre;
            this.items = items;
        }

        /**
         * The adapter and loader are created on the first call only; later calls return the same
         * adapter and ignore their arguments.
         */
        public final GenreAppsAdapter getAdapter(@NonNull Context context, @NonNull String section) {
            if (adapter == null) {
                String title;
                // A null genre stands for the downloaded-games tab, titled from resources and
                // cataloged by title instead of by genre.
                if (genre == null) title = context.getString(R.string.games_downloaded);
                else title = genre.name;
                // The title goes into the adapter's section slot, and the holder's section goes
                // into its ref slot.
                adapter = new GenreAppsAdapter(items, title, context, true, this, section);
                CatalogInfo info = genre == null ? new CatalogInfo(title) : new CatalogInfo(genre);
                loader = new AppsLoader(items, info, false) {
                    @Override
                    public final void onLoaded(ArrayList<ApiApplication> list, boolean hasMore) {
                        // Reads the tab's adapter field when the page arrives, not when the loader
                        // was created.
                        GenreAppsAdapter adapter = GenreTab.this.adapter;
                        GenreTab.this.items = list;
                        adapter.setItems(list, hasMore);
                    }
                };
            }
            return adapter;
        }

        @Override
        public final void loadMore(int columns) {
            // Before getAdapter has run the loader is null, so the call does nothing.
            if (loader != null) loader.loadNext();
        }
    }

    @Override
    public final void bind(Object item) {
        // Unchecked cast: the bound item must be a SubPagerOfList.ArrayListWithIndex of GenreTab.
        final SubPagerOfList.ArrayListWithIndex<GenreTab> arr = (SubPagerOfList.ArrayListWithIndex<GenreTab>) item;

        List<CardsAdapter> adapters = new ArrayList<>();
        for (GenreTab genre : arr) {
            adapters.add(genre.getAdapter(itemView.getContext(), section));
        }

        pager.setAdapters(adapters, R.dimen.app_item_height, null, new SubPagerOfList.ScrollCallback() {
            @Override
            public void onReady() {
                ((RecyclerView) GenreTabsHolder.this.getParent()).scrollToPosition(arr.index);
            }
        });
    }
}
