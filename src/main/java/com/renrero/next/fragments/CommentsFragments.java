package com.renrero.next.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renrero.next.R;
import com.vk.common.view.SpinnerHelper;
import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.NewsfeedContract;
import com.vk.newsfeed.presenters.CommentsPresenter;
import com.vk.notifications.InnerFragmentHost;
import com.vk.notifications.NotificationsFragment2;

import java.util.Arrays;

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

        /**
         * The title is the tab's spinner, as on the notifications page (Notifications, Comments): its first item puts
         * the notifications back in the tab.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            SpinnerHelper spinner = new SpinnerHelper(getActivity(), getToolbar());
            spinner.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                    if (position == 0 && getParentFragment() instanceof InnerFragmentHost) {
                        ((InnerFragmentHost) getParentFragment()).getInnerRouter().beginTransaction()
                                .replace(R.id.inner_fragment_wrapper, new NotificationsFragment2()).commit();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner.setItems(Arrays.asList(getString(R.string.not_notifications), getString(R.string.comments)));
            spinner.setSelection(1);
        }
    }
}
