/*
 * Pages through the mutual friends for the user in the "uid" argument, which defaults to 0, using
 * UserMutualFriendsRequest with the list's offset and count.
 */
package com.renrero.next.fragments.people;

import com.vk.api.users.UserMutualFriendsRequest;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.fragments.UserProfileListFragment;

public class UserMutualFriendsFragment extends UserProfileListFragment {
	@Override
	protected final void loadPage(int offset, int count) {
		this.currentRequest = new UserMutualFriendsRequest(getArguments().getInt("uid", 0), offset, count).setCallback(new FragmentApiCallback(this)).exec();
	}
}
