/*
 * Runs the communities search and two people searches with filter objects, and checks totals and
 * the first result's name. The results arrive as generic list items and are cast to
 * SearchProfileItem or SearchRestoreUserItem depending on the request, so a change of item type
 * fails at the cast.
 */
package com.vk.api.search;

import static org.junit.Assert.assertEquals;

import com.renrero.next.ApiServerTest;
import com.renrero.next.data.VKList;
import com.vk.common.list.ListItem;
import com.vk.dto.discover.search.SearchProfileItem;
import com.vk.dto.discover.search.SearchRestoreUserItem;
import com.vk.search.GroupsSearchParams;
import com.vk.search.PeopleSearchParams;

import org.junit.Test;

/**
 * The people and communities searches, with their filters, against the server's search methods.
 */
public class SearchRequestsTest extends ApiServerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void findsTheCommunitiesWhoseNameMatches() throws Exception {
        signIn(1);
        GroupsSearchParams params = new GroupsSearchParams();
        // With the community type set to PAGE, one community matches travel, and both size and
        // total are 1.
        params.setCommunityType(GroupsSearchParams.CommunityType.PAGE);
        VKList<ListItem> found = (VKList<ListItem>) new SearchGroupsRequest("travel", 20, 0, params).executeBlocking();
        assertEquals(1, found.size());
        assertEquals(1, found.getTotal());
        assertEquals("Travel Notes", ((SearchProfileItem) found.get(0)).getProfile().fullName);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void findsThePeopleOfTheGenderAskedFor() throws Exception {
        signIn(1);
        PeopleSearchParams params = new PeopleSearchParams();
        params.setGender(PeopleSearchParams.getGenderFemale());
        // The empty query leaves the gender filter to choose the result: a total of 2 women, with
        // Clara Smirnova first.
        VKList<ListItem> found = (VKList<ListItem>) new SearchPeopleRequest("", 20, 0, params).executeBlocking();
        assertEquals(2, found.getTotal());
        assertEquals("Clara Smirnova", ((SearchProfileItem) found.get(0)).getProfile().fullName);

        // The same params object is reused, so gender is the only filter that changes;
        // UsersSearchRequest yields SearchRestoreUserItem, whose profile is read with getUser.
        params.setGender(PeopleSearchParams.getGenderMale());
        VKList<ListItem> users = (VKList<ListItem>) new UsersSearchRequest("", 0, 20, params).executeBlocking();
        assertEquals(3, users.getTotal());
        assertEquals("Boris Ivanov", ((SearchRestoreUserItem) users.get(0)).getUser().fullName);
    }
}
