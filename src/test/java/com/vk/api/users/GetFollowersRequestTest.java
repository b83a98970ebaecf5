/*
 * Counts user 1's followers, has user 6 send user 1 a friend request through friends.add, then
 * reads the same page again. It expects exactly one more follower than before, and one of them
 * must be user 6 with the first name Fedor. The signIn calls switch accounts between these steps.
 */
package com.vk.api.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKList;
import com.vk.api.base.ApiRequest;

import org.junit.Test;

/**
 * Who asked to be a user's friend comes back as a page of the user's followers.
 */
public class GetFollowersRequestTest extends ApiServerTest {

    @Test
    public void aFriendRequestMakesAFollower() throws Exception {
        signIn(1);
        final int before = new GetFollowersRequest(1, 0, 20).executeBlocking().size();
        signIn(6);
        new ApiRequest<Object>("friends.add").putParam("user_id", 1).executeBlocking();
        signIn(1);
        final VKList<UserProfile> followers = new GetFollowersRequest(1, 0, 20).executeBlocking();
        assertEquals(before + 1, followers.size());
        assertTrue(followers.stream().anyMatch(user -> user.uid == 6 && "Fedor".equals(user.firstName)));
    }
}
