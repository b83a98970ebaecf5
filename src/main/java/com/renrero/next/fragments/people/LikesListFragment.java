/*
 * Pages through the users of a like list, building a LikesGetList request from arguments that are
 * read again for each page: two type values, owner and item ids that default to 0, a friends-only
 * flag that defaults to false, and an optional filter string.
 */
package com.renrero.next.fragments.people;

import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.api.wall.LikesGetList;
import com.renrero.next.fragments.UserProfileListFragment;

public final class LikesListFragment extends UserProfileListFragment {
    @Override
    protected void loadPage(int offset, int count) {
        LikesGetList.Type ltype = (LikesGetList.Type) getArguments().getSerializable("ltype");
        LikesGetList.Type lptype = (LikesGetList.Type) getArguments().getSerializable("lptype");
        int oid = getArguments().getInt("oid", 0);
        int item = getArguments().getInt("item_id", 0);
        boolean friendsOnly = getArguments().getBoolean("friends_only");
        String filter = getArguments().getString("filter");
        this.currentRequest = new LikesGetList(ltype, lptype, oid, item, offset, count, friendsOnly, filter).setCallback(new FragmentApiCallback(this)).exec();
    }
}
