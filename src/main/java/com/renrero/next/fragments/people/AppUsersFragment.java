/*
 * Loads the users of one app in a single request and passes the resulting list to the single-load
 * list, with the app id supplied through the builder's arguments.
 */
package com.renrero.next.fragments.people;

import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.apps.AppUsersRequest;
import com.renrero.next.data.VKList;
import com.renrero.next.fragments.search.SingleLoadFragment;

public class AppUsersFragment extends SingleLoadFragment {

    @Override
    protected final void loadData() {
        // A missing "appId" argument falls back to 0.
        int appId = getArguments().getInt("appId", 0);
        this.request = new AppUsersRequest(appId).execute(new ApiCallback(this) {
            @Override
            public final void onSuccess(Object result) {
                VKList list = (VKList) result;
                AppUsersFragment.this.setItems(list);
            }
        }).submit();
    }

    public final static class AppUsersFragmentBuilder extends ListFragmentBuilder {
        public AppUsersFragmentBuilder(int appId) {
            super(AppUsersFragment.class);
            // Stores the id under the same key that loadData reads.
            args.putInt("appId", appId);
        }
    }
}
