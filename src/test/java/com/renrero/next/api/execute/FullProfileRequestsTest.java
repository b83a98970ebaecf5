/*
 * Reads a community's profile page and a user's profile page, one request each, and checks the
 * fields that depend on the viewer. For account 3 viewing community 2 these are membership and
 * wall subscription. For account 1 viewing account 2 they are friendship, counters, posting rights
 * and the friends list.
 */
package com.renrero.next.api.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.CommunityProfile;
import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.wall.WallSubscribe;

import org.junit.Test;

/**
 * A profile page's one call against the server's stand-in: a community's or a user's page with its
 * counters and the viewer's relation to it.
 */
public class FullProfileRequestsTest extends ApiServerTest {

    @Test
    public void readsACommunityPageWithTheViewersRelation() throws Exception {
        signIn(3);
        // Owner id -2 names community 2. Subscribing to its wall first is what makes
        // postsSubscribed true on the page read next.
        new WallSubscribe(-2, true).executeBlocking();
        CommunityProfile page = (CommunityProfile) new GetFullGroup(-2, null).executeBlocking();
        assertEquals("Travel Notes", page.user.fullName);
        assertEquals(2, page.groupType);
        assertEquals(1, page.memberStatus);
        assertTrue(page.postsSubscribed);
        assertFalse(page.newsHidden);
    }

    @Test
    public void readsAUsersPageWithNamesAndFriendship() throws Exception {
        signIn(1);
        ExtendedUserProfile page = new GetFullProfile(2, null).executeBlocking();
        assertEquals(2, page.user.uid);
        assertEquals("Boris", page.firstName);
        // For this seeded pair friendStatus is 3, and the friends counter counts the one friend
        // listed below.
        assertEquals(3, page.friendStatus);
        assertEquals(1, page.getCounter("friends"));
        assertTrue(page.canPost);
        assertFalse(page.isBlocked());
        assertEquals("Anna", page.friends.get(0).firstName);
    }
}
