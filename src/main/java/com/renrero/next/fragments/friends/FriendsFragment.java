package com.renrero.next.fragments.friends;

import com.vk.api.users.UserMutualFriendsRequest;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.data.Friends;
import com.renrero.next.data.VKList;
import com.renrero.next.fragments.search.SingleLoadFragment;
import com.renrero.next.utils.ThreadUtils;

import java.util.ArrayList;

/**
 * The friends list: the signed-in user's friends, or with "mutual" the friends they share with the user "uid"
 * (friends.getMutual), loaded in one go.
 */
public class FriendsFragment extends SingleLoadFragment {

    @Override
    protected void loadData() {
        if (getArguments() != null && getArguments().getBoolean("mutual")) {
            new UserMutualFriendsRequest(getArguments().getInt("uid"), 0, 1000).setCallback(new ApiCallback<VKList<UserProfile>>(this) {
                @Override
                public void onSuccess(VKList<UserProfile> result) {
                    setItems(result);
                }
            }).exec();
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<UserProfile> friends = new ArrayList<>();
                Friends.getFriends(friends);
                setItems(friends);
            }
        }, 0);
    }
}
