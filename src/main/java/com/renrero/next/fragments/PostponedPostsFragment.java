/*
 * Shows postponed wall posts in the shared newsfeed entries list, driven by a PostponedPresenter
 * made in createPresenter. After the base view is built, it adds a spacing decoration that asks
 * the presenter's adapter for the item count and view types. It also sets the toolbar title and
 * the empty-state text, and the nested builder opens the screen with an owner id argument.
 */
package com.renrero.next.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vk.lists.BaseListAdapter;
import com.vk.lists.EmptyView;
import com.vk.navigation.NavigationBuilder;
import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.NewsfeedContract;
import com.vk.newsfeed.presenters.PostponedPresenter;
import com.renrero.next.R;

import me.brasavel.appkit.c.ViewHelper;

public class PostponedPostsFragment extends EntriesListFragment {

    private NewsfeedContract.Presenter presenter;

    @Override
    protected final NewsfeedContract.Presenter createPresenter() {
        // Kept in a field because the item decoration below reads the adapter through it on every
        // offset pass.
        presenter = new PostponedPresenter(this);
        return presenter;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = getRecyclerView();
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Extra bottom gap after the last item and before every item of view type 0
            @Override
            public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                final int position = recyclerView.getChildAdapterPosition(view);
                BaseListAdapter adapter = presenter.getAdapter();
                final int count = adapter.getItemCount();
                // With 5 items, position 4 gets the 8 dp gap here, and position 2 gets it only if
                // item 3 has view type 0.
                if (position == count - 1) {
                    outRect.bottom = ViewHelper.dp(8.0f);
                    return;
                }
                if (position + 1 < count && adapter.getItemViewType(position + 1) == 0) {
                    outRect.bottom = ViewHelper.dp(8.0f);
                }
            }
        });
        getToolbar().setTitle(R.string.postponed_posts_title);
        View emptyView = getPaginatedView().getEmptyView();
        // The text is set only when the paginated view's empty view is an EmptyView; any other
        // view is left as it is.
        if (emptyView instanceof EmptyView) {
            ((EmptyView)emptyView).setText(R.string.no_postponed_posts);
        }
    }

    public static final class PostponedPostsBuilder extends NavigationBuilder {

        public PostponedPostsBuilder(int ownerId) {
            super(PostponedPostsFragment.class);
            args.putInt("owner_id", ownerId);
        }
    }

}
