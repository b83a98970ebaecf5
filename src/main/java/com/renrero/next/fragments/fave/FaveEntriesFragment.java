/*
 * Shows the favourites news feed by plugging a FaveNewsfeedPresenter into the shared entries list
 * screen. Once the base class has built the view, it hides the app bar and its shadow.
 */
package com.renrero.next.fragments.fave;

import android.os.Bundle;
import android.view.View;

import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.NewsfeedContract;
import com.vk.newsfeed.presenters.FaveNewsfeedPresenter;
import com.renrero.next.R;

public final class FaveEntriesFragment extends EntriesListFragment {

    @Override
    protected final NewsfeedContract.NewsfeedView createPresenter() {
        return new FaveNewsfeedPresenter(this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Either view may be missing from the inflated layout, so each lookup is null-checked
        // before it is hidden. GONE also frees the space the view took.
        if (view != null) {
            View appBarLayout = view.findViewById(R.id.app_bar_layout);
            if (appBarLayout != null)
                appBarLayout.setVisibility(View.GONE);

            View shadow = view.findViewById(R.id.shadow);
            if (shadow != null)
                shadow.setVisibility(View.GONE);

        }

    }
}
