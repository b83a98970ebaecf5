/*
 * Shows a group's members in an alphabetically sectioned grid that also has a search mode. Pages
 * from GroupsGetMembers feed two segmenters: alphabetSegmenter for browsing, and searchIndex,
 * which matches names locally and fetches further pages from UsersSearch. setQuery flips the
 * searching flag, which picks the segmenter, switches pull-to-refresh and stops member paging. A
 * query set before the view exists is applied in onViewCreated once the recycler view is wired.
 */
package com.renrero.next.fragments.people;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.api.base.ApiRequest;
import com.vk.api.users.UsersSearch;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.api.groups.GroupsGetMembers;
import com.renrero.next.data.PaginatedList;
import com.renrero.next.data.VKList;
import com.renrero.next.fragments.paged.SegmentedFragment;
import com.renrero.next.fragments.search.TransliteratingSearchIndex;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.holder.UserHolder;
import com.renrero.next.ui.recyclerview.FastScroller;
import com.renrero.next.ui.recyclerview.GridLayoutBuilder;
import com.renrero.next.ui.util.PagedSegmenter;
import com.renrero.next.ui.util.SectionedSegmenter;
import com.renrero.next.ui.util.Segmenter;
import com.renrero.next.functions.Consumer;

public final class SearchableFriendsFragment extends SegmentedFragment<UserProfile> {
    /**
     * Created in onCreate and bound to the recycler view in onViewCreated; it is null before
     * onCreate runs, and setQuery checks for that.
     */
    private PagedSegmenter<UserProfile> searchIndex;
    private final SectionedSegmenter alphabetSegmenter = new SectionedSegmenter();
    private @Nullable String query;
    private FastScroller fastScroller;
    /**
     * True while a non-empty query is active; loadPage and getSegmenter both read it.
     */
    private boolean searching;

    public SearchableFriendsFragment() {
        // Passes 50 to the base constructor, the same count the search page source uses in
        // onCreate.
        super(50);
        setLayout(R.layout.friends_list);
    }

    private void updateScrollbar(boolean animate) {
        // Called on every mode switch and from onViewCreated, it hides the fast scroller and turns
        // on the plain scrollbar in either mode.
        if (fastScroller != null) {
                fastScroller.setVisibility(View.GONE);
        }
        if (recyclerView != null)
            recyclerView.setVerticalScrollBarEnabled(true);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateContentView(inflater, container, savedInstanceState);
        // The gutter steps with screen width: dp(12) from 600, dp(8) from 480, none below that.
        // Side padding starts at 924: at 1024 it is dp((1024 - 840 - 84) / 2) = dp(50), while at
        // 924 the formula gives 0, so the minimum dp(16) applies.
        gutter = screenWidth >= 600 ? me.brasavel.appkit.c.ViewHelper.dp(12) : screenWidth >= 480 ? me.brasavel.appkit.c.ViewHelper.dp(8) : 0;
        horizontalPadding = screenWidth >= 924 ? me.brasavel.appkit.c.ViewHelper.dp(Math.max(16, (screenWidth - 840 - 84) / 2)) : 0;
        return v;
    }

    private final class FriendsAdapter extends SegmentAdapter<UserProfile, BaseViewHolder<UserProfile>> {
        @Override
        public int getHeaderType() {
            return 0;
        }

        @Override
        public BaseViewHolder<UserProfile> createItemHolder(ViewGroup parent) {
            return UserHolder.createDefault(parent).setItemClickListener(clickListener);
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder holder, com.tonicartos.superslim.GridSLM.LayoutParams pos, int item) {
        }

        @Override
        public void bindItem(BaseViewHolder<UserProfile> holder, com.tonicartos.superslim.GridSLM.LayoutParams pos, int item) {
            super.bindItem(holder, pos, item);
            applyHeaderLayout(pos);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
            // Headers are empty plain views, so a section shows no visible heading row.
            return new BaseViewHolder(new View(parent.getContext())) {
                @Override
                public void bind(Object item) {
                }
            };
        }

        @Override
        public String getSectionTitle(int position, int section) {
            return getItem(position).sectionName;
        }
    }

    @Override
    protected void loadPage(int offset, int count) {
        // While searching, results come from searchIndex, so member paging is skipped, and loading
        // is cleared so that a later call can load again.
        if (searching) {
            loading = false;
            return;
        }
        int uid = getArguments().getInt("gid", 0);
        String filter = getArguments().getString("filter");
        currentRequest = new GroupsGetMembers(uid, offset, count, filter).setCallback(new FragmentApiCallback<UserProfile>(this) {
            @Override
            public void onSuccess(VKList<UserProfile> userProfiles) {
                super.onSuccess(userProfiles);
                // After the base callback has handled the page, both segmenters are rebuilt from
                // the whole items list and the adapter is refreshed in full.
                alphabetSegmenter.addItems(items, true);
                searchIndex.setItems(items);
                getAdapter().notifyDataSetChanged();
            }
        }).exec();
    }

    private final Consumer<UserProfile> clickListener = new Consumer<UserProfile>() {
        @Override
        public void accept(UserProfile item) {
            new ProfileActivities.ProfileBuilder(item.uid).start(getActivity());
        }
    };

    public void setQuery(String query) {
        // The query is stored before the null check, so a query set before onCreate is applied
        // later when onViewCreated calls setQuery.
        this.query = query;
        if (searchIndex == null) return;
        if (!TextUtils.isEmpty(query)) {
            // The mode-switch steps run only when the query changes between empty and non-empty,
            // and every non-empty query still reaches search; a null query counts as empty.
            if (!searching) {
                searching = true;
                setRefreshEnabled(false);
                updateItemDecoration();
                updateList();
                updateScrollbar(false);
            }
            searchIndex.search(query, true);
        } else {
            if (searching) {
                searching = false;
                setRefreshEnabled(true);
                updateItemDecoration();
                updateList();
                updateScrollbar(false);
            }
        }
    }

    @Override
    protected Segmenter getSegmenter() {
        return searching ? searchIndex : alphabetSegmenter;
    }

    @Override
    protected SegmentAdapter<UserProfile, BaseViewHolder<UserProfile>> newAdapter() {
        return new FriendsAdapter();
    }

    @Override
    protected int getColumnCount() {
        // The available width is divided by dp(160) on screens 600 or wider, and otherwise by
        // itself, which gives 1. If either value is 0, as it is before layout, the product check
        // returns 1 and avoids dividing by zero. For example, 1000 px with dp(160) = 320 px gives
        // 3 columns.
        int availableWidth = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        int maxColumnWidth = screenWidth >= 600 ? me.brasavel.appkit.c.ViewHelper.dp(160) : availableWidth;
        return (availableWidth * maxColumnWidth == 0) ? 1 : availableWidth / maxColumnWidth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshEnabled(true);
        final int uid = getArguments().getInt("gid", 0);
        final String fromList = getArguments().getString("from_list");
        // Local matching is a prefix test against the lowercased full, first or last name. The
        // keys are the lowercased first letters of the first and last names, with a space for an
        // empty name, so "Anna Lee" gives {'a', 'l'}.
        searchIndex = new PagedSegmenter<UserProfile>(new TransliteratingSearchIndex.IndexableBase() {
            @Override
            public boolean matches(String querystring, Object item) {
                UserProfile u = (UserProfile) item;
                return u.fullName.toLowerCase().startsWith(querystring) || u.firstName.toLowerCase().startsWith(querystring) || u.lastName.toLowerCase().startsWith(querystring);
            }

            @Override
            public char[] keys(Object item) {
                UserProfile u = (UserProfile) item;
                return new char[]{TextUtils.isEmpty(u.firstName) ? ' ' : Character.toLowerCase(u.firstName.charAt(0)), TextUtils.isEmpty(u.lastName) ? ' ' : Character.toLowerCase(u.lastName.charAt(0))};
            }
        }, new PagedSegmenter.PageSource<UserProfile>() {
            // Further results come from UsersSearch with the stored from_list value and group id,
            // 50 per page.
            @Override
            public ApiRequest<? extends PaginatedList<? extends UserProfile>> fetchPage(String query, int offset, int count) {
                return new UsersSearch.Request(query, fromList, uid, offset, count);
            }
        }, 50);
        searchIndex.setHeader(getContext().getString(R.string.search_results));
    }

    @Override
    public void onViewCreated(final View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // This runs after super so that recyclerView exists. The search index is bound before
        // updateList and loading, and setQuery then applies any query stored earlier.
        fastScroller = (FastScroller) contentView.findViewById(R.id.fast_scroller);
        fastScroller.attach(recyclerView, (TextView) contentView.findViewById(R.id.section_title_popup));
        searchIndex.setAdapter(recyclerView);
        updateList();
        if (!loaded) {
            loadData();
        }
        setQuery(query);
        updateScrollbar(false);
    }

    @Override
    protected GridLayoutBuilder createItemDecoration() {
        final GridLayoutBuilder items = new GridLayoutBuilder(null, !isTablet);
        int topPadding = me.brasavel.appkit.c.ViewHelper.dp(8);
        // The sides get horizontalPadding plus gutter, the top a fixed dp(8) and the bottom the
        // gutter; the decoration spacing repeats the same values.
        recyclerView.setPadding(horizontalPadding + gutter, topPadding, horizontalPadding + gutter, gutter);
        items.setSpacing(gutter, topPadding, gutter, gutter);
        return items;
    }
}
