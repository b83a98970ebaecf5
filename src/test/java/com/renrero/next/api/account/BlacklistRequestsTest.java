/*
 * Runs blacklist and membership requests against the test server. Account 2 creates a community,
 * then account 1 blocks an account and that community, reads the blacklist, unblocks one, and in
 * the second test joins a community.
 */
package com.renrero.next.api.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;
import com.renrero.next.UserProfile;
import com.renrero.next.api.groups.GroupSubscribeRequest;
import com.renrero.next.api.groups.GroupsCreate;
import com.renrero.next.api.groups.GroupsGetMembers;
import com.renrero.next.api.models.Group;
import com.renrero.next.data.VKList;

import org.junit.Test;

/**
 * The blacklist against the server's stand-in: blocked accounts and communities are listed in the
 * order blocked, and unblocking takes them off; joining a community makes a member.
 */
public class BlacklistRequestsTest extends ApiServerTest {

    @Test
    public void blockedAccountsAndCommunitiesAreListedUntilUnblocked() throws Exception {
        signIn(2);
        Group g = (Group) new GroupsCreate("Loud neighbours", "group", 0).executeBlocking();
        signIn(1);
        assertTrue(new AccountBlockRequest(2, true).executeBlocking());
        // A community is blocked by its negated id, so the listing reports it with a negative uid
        // and the community's name as fullName.
        assertTrue(new AccountBlockRequest(-g.id, true).executeBlocking());
        VKList<UserProfile> list = new BlacklistGetRequest(0, 20).executeBlocking();
        // Two entries in the order blocked: the account at index 0, then the community at index 1.
        assertEquals(2, list.getTotal());
        assertEquals("Boris Ivanov", list.get(0).fullName);
        assertEquals(-g.id, list.get(1).uid);
        assertEquals("Loud neighbours", list.get(1).fullName);
        assertTrue(new AccountBlockRequest(2, false).executeBlocking());
        // After account 2 is unblocked, only the community is left.
        assertEquals(1, new BlacklistGetRequest(0, 20).executeBlocking().size());
    }

    @Test
    public void joiningACommunityMakesAMember() throws Exception {
        signIn(2);
        Group g = (Group) new GroupsCreate("Runners", "group", 0).executeBlocking();
        signIn(1);
        assertTrue(new GroupSubscribeRequest(g.id, false).executeBlocking());
        // Two members: the creator, account 2, and account 1, who has just joined.
        assertEquals(2, new GroupsGetMembers(g.id, 0, 20, null).executeBlocking().size());
    }
}
