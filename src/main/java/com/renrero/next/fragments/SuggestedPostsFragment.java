package com.renrero.next.fragments;

import android.os.Bundle;
import android.view.View;

import com.vk.lists.EmptyView;
import com.vk.navigation.NavigationBuilder;
import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.NewsfeedContract;
import com.vk.newsfeed.presenters.SuggestsPresenter;
import com.renrero.next.R;

/**
 * The posts suggested to a wall (its "suggests" filter), as the postponed posts screen shows its own.
 */
public class SuggestedPostsFragment extends EntriesListFragment {

    @Override
    protected final NewsfeedContract.Presenter createPresenter() {
        return new SuggestsPresenter(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getToolbar().setTitle(R.string.suggested_posts_title);
        View emptyView = getPaginatedView().getEmptyView();
        if (emptyView instanceof EmptyView) {
            ((EmptyView) emptyView).setText(R.string.no_suggested_posts);
        }
    }

    public static final class SuggestedPostsBuilder extends NavigationBuilder {

        public SuggestedPostsBuilder(int ownerId) {
            super(SuggestedPostsFragment.class);
            args.putInt("owner_id", ownerId);
        }
    }
}
