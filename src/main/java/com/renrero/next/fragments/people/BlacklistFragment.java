/*
 * Shows the blocked-users list page by page; tapping a row sends AccountBlockRequest with false
 * for that user and removes the row only after the server confirms.
 */
package com.renrero.next.fragments.people;

import android.content.Context;

import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.account.BlacklistGetRequest;
import com.renrero.next.api.account.AccountBlockRequest;
import com.renrero.next.api.CompletionCallback;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.fragments.UserProfileListFragment;

public class BlacklistFragment extends UserProfileListFragment {

    public BlacklistFragment() {
        this.setAlternateLayout(true);
    }

    @Override
    protected final void loadPage(int offset, int count) {
        this.currentRequest = new BlacklistGetRequest(offset, count).setCallback(new FragmentApiCallback(this)).exec();
    }

    @Override
    public final void onProfileClick(final UserProfile profile) {
        // The row is removed inside onSuccess, so a failed request leaves it in place.
        new AccountBlockRequest(profile.uid, false).setCallback(new CompletionCallback(this) {
            @Override
            public final void onSuccess() {
                // The position has to be read before remove, because notifyItemRemoved needs the
                // row's old index to update the right row.
                int index = BlacklistFragment.this.items.indexOf(profile);
                BlacklistFragment.this.items.remove(profile);
                BlacklistFragment.this.getAdapter().notifyItemRemoved(index);
            }
        }).withContext(this.getActivity()).exec();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.setTitle(R.string.blacklist);
        this.setEmptyText(R.string.blacklist_empty);
    }
}
