/*
 * Shows a list of groups and switches to searching it while a query is typed. Two segmenters hold
 * the data: groupsSegmenter shows the plain list, and searchSegmenter filters the same items
 * locally through a transliterating index and fetches more matches page by page with SearchGroups.
 * The searching flag decides which one getSegmenter returns. search flips that flag only when the
 * query goes from empty to non-empty or back, reapplying the segmenter and turning refresh off
 * while searching. The list arrives through onGroupsLoaded, and searchSegmenter is bound to the
 * list view in onViewCreated.
 */
package com.renrero.next.fragments.groups;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.vk.api.base.ApiRequest;
import com.vk.core.util.AppContextHolder;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.R;
import com.renrero.next.api.groups.SearchGroups;
import com.renrero.next.api.models.Group;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.functions.Consumer;
import com.renrero.next.data.Groups;
import com.renrero.next.data.PaginatedList;
import com.renrero.next.fragments.paged.SegmentedFragment;
import com.renrero.next.fragments.search.TransliteratingSearchIndex;
import com.renrero.next.ui.holder.GroupViewHolder;
import com.renrero.next.ui.util.ListSegmenter;
import com.renrero.next.ui.util.PagedSegmenter;
import com.renrero.next.ui.util.Segmenter;

import java.util.ArrayList;

public final class GroupSearchFragment extends SegmentedFragment<Group> {
    /**
     * True while a non-empty query is active; it picks the segmenter that getSegmenter returns.
     */
    private boolean searching;
    private Consumer<Group> clickListener;
    private int userId;

    private PagedSegmenter<Group> searchSegmenter = new PagedSegmenter<>(new TransliteratingSearchIndex.IndexableBase<Group>() {
        @Override
        public boolean matches(String pattern, Group item) {
            // Local filtering defers to the group's own matching.
            return item.matches(pattern);
        }

        @Override
        public char[] keys(Group item) {
            // A null item gets a single zero key instead of being dereferenced.
            return item != null ? item.getIndexKeys() : new char[] {0};
        }
    }, new PagedSegmenter.PageSource<Group>() {
        @Override
        public ApiRequest<? extends PaginatedList<? extends Group>> fetchPage(String keyword, int offset, int limit) {
            // Builds the server request for one page of matches for the keyword, at the given
            // offset and limit.
            return new SearchGroups(keyword, offset, limit);
        }
    }, 50).setHeader(AppContextHolder.context.getString(R.string.search_global));
    private ListSegmenter groupsSegmenter = new ListSegmenter();
    /**
     * Defaults to true and is read on each search call, so a change takes effect from the next
     * query.
     */
    private boolean globalSearch = true;

    public GroupSearchFragment setOnGroupClickListener(@Nullable Consumer<Group> listener) {
        clickListener = listener;
        return this;
    }

    @Override
    protected void loadPage(int offset, int count) {
        // No paging from the base class: data comes only through onGroupsLoaded and
        // searchSegmenter's own page source.
        hasMore = false;
    }

    public void search(String query) {
        if(!TextUtils.isEmpty(query)) {
            // The mode switches only on the first non-empty query; typing further characters just
            // runs the search again.
            if(!searching) {
                searching = true;
                applySegmenter();
                setRefreshEnabled(false);
            }
            searchSegmenter.search(query, globalSearch);
        } else {
            // Clearing the query returns to the plain list and turns refresh back on.
            if(searching) {
                searching = false;
                applySegmenter();
                setRefreshEnabled(true);
            }
        }
    }

    public void onGroupsLoaded(ArrayList<Group> list) {
        // Each new list ends search mode and resets both segmenters.
        searching = false;
        items.clear();
        items.addAll(list);

        groupsSegmenter.clear();
        // groupsSegmenter gets the list that was passed in, and searchSegmenter gets the
        // fragment's items, which now hold the same groups.
        groupsSegmenter.setItems(list);
        searchSegmenter.clear();
        searchSegmenter.setItems(items);
        getAdapter().setSegmenter(groupsSegmenter);

        // Set before the view check so that onViewCreated can show the content later.
        loaded = true;
        if(recyclerView == null)
            return;

        applySegmenter();
        showContent();
        updateList();
    }

    public void setGlobalSearch(boolean v) {
        globalSearch = v;
    }

    @Override
    protected Segmenter getSegmenter() {
        return searching ? searchSegmenter : groupsSegmenter;
    }

    private final class SearchResultsAdapter extends SegmentedFragment<Group>.SegmentAdapter<Group, GroupViewHolder> {
        private Consumer<Group> clickListener = new Consumer<Group>() {
            @Override
            public void accept(Group g) {
                if(GroupSearchFragment.this.clickListener != null) {
                    GroupSearchFragment.this.clickListener.accept(g);
                } else {
                    // With no outer listener, open the group's profile under its negated id.
                    new ProfileActivities.ProfileBuilder(-g.id).open(getActivity());
                }
            }
        };

        @Override
        public int getHeaderType() {
            return 1;
        }

        @Override
        public GroupViewHolder createItemHolder(ViewGroup parent) {
            return new GroupViewHolder(parent).setClickListener(clickListener);
        }

        @Override
        public String getSectionTitle(int sectionIndex, int sectionCount) {
            return getItem(sectionIndex).name;
        }
    }

    @Override
    protected SegmentedFragment<Group>.SegmentAdapter<Group, ?> newAdapter() {
        return new SearchResultsAdapter();
    }

    @Override
    protected int getColumnCount() {
        // Two columns on tablets, one otherwise.
        return isTablet ? 2 : 1;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        userId = getArguments().getInt("user_id");
        // Refresh is on only for the signed-in user's own groups; search mode turns it off while a
        // query is active.
        setRefreshEnabled(AuthManager.isCurrentUser(userId));
    }

    @Override
    public void onRefresh() {
        // Refresh reloads the shared group store instead of fetching a page.
        Groups.reload(true);
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);
        // searchSegmenter needs the list, which exists only from here on.
        searchSegmenter.setAdapter(recyclerView);
        // Applies whichever segmenter the searching flag selects to the new view.
        applySegmenter();
        if(loaded)
            showContent();
    }
}
