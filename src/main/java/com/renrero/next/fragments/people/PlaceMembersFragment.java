/*
 * Pages through the members of a place, where the server and not the list offset decides where
 * each next page starts.
 */
package com.renrero.next.fragments.people;

import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.places.PlaceMembersRequest;
import com.renrero.next.fragments.UserProfileListFragment;

public class PlaceMembersFragment extends UserProfileListFragment {
    /**
     * The server-supplied start of the next page, overwritten by each successful response.
     */
    private int nextOffset;

    @Override
    protected final void loadPage(int offset, int count) {
        int place_id = getArguments().getInt("place_id");
        // An offset of 0 starts a fresh load and sends 0; any other offset is replaced by
        // nextOffset, so if the first response gave nextOffset 37, the next loadPage(20, 20)
        // requests from 37.
        this.currentRequest = new PlaceMembersRequest(place_id, offset == 0 ? 0 : nextOffset, count).execute(new ApiCallback(this) {
            @Override
            public final void onSuccess(Object result) {
                PlaceMembersRequest.PlaceMembersResult Result = (PlaceMembersRequest.PlaceMembersResult) result;
                // Must be saved before onDataLoaded so the next loadPage call sends it.
                nextOffset = Result.nextOffset;
                PlaceMembersFragment.this.onDataLoaded(Result.items);
            }
        }).submit();
    }
}
