package com.renrero.next.fragments;

import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.NewsfeedContract;
import com.vk.newsfeed.presenters.CommentsPresenter;

/** The notifications tab's second page. */
public final class CommentsFragments {

    private CommentsFragments() {
    }

    /** The posts the user commented on, as the news feed shows posts. */
    public static final class CommentsFragment extends EntriesListFragment {
        @Override
        protected NewsfeedContract.NewsfeedView createPresenter() {
            return new CommentsPresenter(this);
        }
    }
}
