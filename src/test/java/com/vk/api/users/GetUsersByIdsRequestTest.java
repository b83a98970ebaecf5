/*
 * Asks GetUsersByIdsRequest for ids 2 then 1, with the photo_100 field, and expects the profiles
 * back in that order: Boris before Anna. A single GetUserRequest for id 2 must agree on the first
 * name.
 */
package com.vk.api.users;

import static org.junit.Assert.assertEquals;

import com.renrero.next.ApiServerTest;
import com.renrero.next.UserProfile;

import org.junit.Test;

import java.util.List;

/**
 * The users' profiles come from the server's users.get, in the order of the ids asked for.
 */
public class GetUsersByIdsRequestTest extends ApiServerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void readsTheProfilesOfTheIdsInTheirOrder() throws Exception {
        signIn(1);
        // The result of executeBlocking is cast to a profile list without a check, which is why
        // the warning is suppressed.
        final List<UserProfile> users = (List<UserProfile>) new GetUsersByIdsRequest(new int[]{2, 1},
                new String[]{"photo_100"}).executeBlocking();
        assertEquals("Boris Ivanov", users.get(0).fullName);
        assertEquals("Anna Petrova", users.get(1).fullName);
        assertEquals("Boris", ((UserProfile) new GetUserRequest(2).executeBlocking()).firstName);
    }
}
