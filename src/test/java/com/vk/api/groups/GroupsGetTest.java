/*
 * Loads a user's communities with GroupsGet, sends the page through a Serializer marshall and
 * unmarshall round trip, and checks that the total, name and type come back intact.
 */
package com.vk.api.groups;

import static org.junit.Assert.assertEquals;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.models.Group;
import com.vk.core.common.VkPaginationList;
import com.vk.core.serialize.Serializer;

import org.junit.Test;

/**
 * A user's communities come from the server's groups.get as a page that is parcelled between screens.
 */
public class GroupsGetTest extends ApiServerTest {

    @Test
    public void aUsersGroupsArriveAsAPageThatParcelsBack() throws Exception {
        signIn(1);
        GroupsGet request = new GroupsGet(0, 6, "groups", "photo_50,photo_100");
        // The user whose groups are asked for is set after construction through user_id, here 3
        // rather than the signed-in account.
        request.putParam("user_id", 3);
        @SuppressWarnings("unchecked")
        VkPaginationList<Group> page = (VkPaginationList<Group>) request.executeBlocking();
        // Unmarshalling uses the test class's loader, so that the parcelled page and group classes
        // can be resolved.
        VkPaginationList<Group> back = (VkPaginationList<Group>) Serializer.unmarshall(Serializer.marshall(page),
                getClass().getClassLoader());
        assertEquals(1, back.getTotalCount());
        assertEquals("Travel Notes", back.getItems().get(0).name);
        assertEquals(1, back.getItems().get(0).type);
    }
}
