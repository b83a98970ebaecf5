package com.vk.api.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKFromList;
import com.vk.api.base.ApiRequest;

import org.junit.Test;

/**
 * Friend suggestions are the users who are not yet friends; a hidden one is suggested no more, and
 * the page's cursor says where the next one starts.
 */
public class FriendsGetRecommendationsRequestTest extends ApiServerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aHiddenSuggestionIsNotSuggestedAgain() throws Exception {
        signIn(1);
        VKFromList<UserProfile> before = (VKFromList<UserProfile>) new FriendsGetRecommendationsRequest(null, 20).executeBlocking();
        assertFalse(before.isEmpty());
        assertEquals("", before.getFrom());
        int hidden = before.get(0).uid;
        new ApiRequest<Object>("friends.hideSuggestion").putParam("user_id", hidden).executeBlocking();
        VKFromList<UserProfile> after = (VKFromList<UserProfile>) new FriendsGetRecommendationsRequest(null, 20).executeBlocking();
        assertEquals(before.size() - 1, after.size());
        assertTrue(after.stream().noneMatch(user -> user.uid == hidden || user.uid == 1));
    }
}
