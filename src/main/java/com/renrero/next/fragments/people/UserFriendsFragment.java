/*
 * Pages through the followers of the user whose id is in the "uid" argument, or 0 if it is absent,
 * using GetFollowersRequest with the list's offset and count.
 */
package com.renrero.next.fragments.people;

import com.vk.api.users.GetFollowersRequest;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.fragments.UserProfileListFragment;

public class UserFriendsFragment extends UserProfileListFragment {
	@Override
	protected final void loadPage(int offset, int count) {
		this.currentRequest = new GetFollowersRequest(getArguments().getInt("uid", 0), offset, count).setCallback(new FragmentApiCallback(this)).exec();
	}
}
