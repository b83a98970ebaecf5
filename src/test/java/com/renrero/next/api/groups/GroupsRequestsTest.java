/*
 * Community requests against the test server. Each test makes its own community through create,
 * which always signs in as account 1 first, so account 1 creates it. The tests then switch
 * accounts to join and act, and check that account 2 is refused the admin-only calls with error
 * code 15.
 */
package com.renrero.next.api.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.data.VKList;
import com.vk.api.base.ApiRequest;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.junit.Test;

/**
 * The community requests against the server's stand-in: creating, reading, inviting, finding, and
 * an admin handling join requests.
 */
public class GroupsRequestsTest extends ApiServerTest {

    /**
     * Signs in as account 1 before creating, so a test must sign in again afterwards to act as
     * anyone else.
     */
    private static Group create(String title, String type) throws Exception {
        signIn(1);
        return (Group) new GroupsCreate(title, type, 0).executeBlocking();
    }

    @Test
    public void aCreatedCommunityIsReadInvitedToAndFound() throws Exception {
        Group g = create("Chess club", "group");
        assertEquals("Chess club", g.name);
        assertEquals("Chess club", ((Group) new GroupsGetById(g.id).executeBlocking()).name);
        assertTrue(new GroupsInvite(g.id, 2).executeBlocking());
        VKList<UserProfile> invited = new GroupsGetInvitedUsers(g.id, 0, 20).executeBlocking();
        assertEquals("Boris Ivanov", invited.get(0).fullName);
        // A lower-case part of the name is enough for the new community to come first in the
        // search.
        VKList<Group> found = new SearchGroups("chess", 0, 20).executeBlocking();
        assertEquals(g.id, found.get(0).id);
    }

    @Test
    public void anAdminApprovesAJoinRequestAndRemovesTheMember() throws Exception {
        Group g = create("Quiet readers", "closed");
        signIn(2);
        // A bare groups.join on a closed community leaves a pending request, which account 1 then
        // sees as the first entry with uid 2.
        new ApiRequest<Object>("groups.join").putParam("group_id", g.id).executeBlocking();
        signIn(1);
        assertEquals(2, new GroupsGetRequests(g.id, 0, 20).executeBlocking().get(0).uid);
        assertTrue(new GroupsApproveRequest(g.id, 2).executeBlocking());
        assertTrue(new GroupsGetRequests(g.id, 0, 20).executeBlocking().isEmpty());
        // After approval there are two members, the creator and account 2; removing account 2
        // brings the count back to one.
        assertEquals(2, new GroupsGetMembers(g.id, 0, 20, null).executeBlocking().size());
        assertTrue(new RemoveGroupUser(g.id, 2).executeBlocking());
        assertEquals(1, new GroupsGetMembers(g.id, 0, 20, null).executeBlocking().size());
    }

    @Test
    public void onlyAnAdminSeesRequestsOrBans() throws Exception {
        Group g = create("Closed circle", "closed");
        signIn(2);
        // assertThrows returns the thrown exception, so its code is checked on the same line.
        assertEquals(15, assertThrows(VKApiExecutionException.class, () -> new GroupsGetRequests(g.id, 0, 20).executeBlocking()).getCode());
        assertEquals(15, assertThrows(VKApiExecutionException.class, () -> new GroupsBanUser(g.id, 1, true, 0, 0, "spam", false).executeBlocking()).getCode());
    }
}
