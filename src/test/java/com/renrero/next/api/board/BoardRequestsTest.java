/*
 * Checks moderation of board topics in group 1 against the test server. topics reads the raw
 * board.getTopics response, so the is_closed and is_fixed flags set by the typed requests can be
 * seen directly. Account 1 may close, fix and delete a topic, while account 2 is refused with
 * error code 15 and changes nothing.
 */
package com.renrero.next.api.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.BoardTopic;
import com.vk.api.base.ApiRequest;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * A group's board topics managed from their long-press menu: closed, fixed and deleted by the group's
 * admin; another member may not.
 */
public class BoardRequestsTest extends ApiServerTest {

    @Test
    public void theAdminClosesFixesAndDeletesATopic() throws Exception {
        signIn(1);
        assertTrue(new BoardCloseTopic(1, 1, true).executeBlocking());
        assertTrue(new BoardFixTopic(1, 1, true).executeBlocking());
        // The flags are read back from the raw JSON, so they are checked as the server returns
        // them, independent of the typed response classes.
        JSONObject topic = topics().getJSONObject(0);
        assertEquals(1, topic.getInt("is_closed"));
        assertEquals(1, topic.getInt("is_fixed"));

        assertTrue(new BoardDeleteTopic(1, 1).executeBlocking());
        assertEquals(0, topics().length());
    }

    @Test
    public void topicsListWithTheirFlagsAndLastComment() throws Exception {
        signIn(1);
        assertTrue(new BoardFixTopic(1, 1, true).executeBlocking());
        BoardGetTopics.Result result = new BoardGetTopics(1, 0, 20).executeBlocking();
        assertTrue(result.canCreate);
        assertEquals(1, result.sortOrder);
        BoardTopic first = result.topics.get(0);
        assertEquals("Favourite recipes", first.title);
        // After the fix, flags is 2 on the parsed topic; the topic was not closed in this test.
        assertEquals(2, first.flags);
        assertEquals(1, first.numComments);
        assertEquals("Share yours here", first.lastText);
        assertEquals("Anna Petrova", first.lastAuthor.fullName);
    }

    @Test
    public void anotherMemberMayNotFixATopic() throws Exception {
        signIn(2);
        try {
            new BoardFixTopic(1, 1, true).executeBlocking();
            fail();
        } catch (VKApiExecutionException e) {
            assertEquals(15, e.getCode());
        }
        // The refused call must leave the topic unfixed.
        assertEquals(0, topics().getJSONObject(0).getInt("is_fixed"));
    }

    /**
     * Builds a bare board.getTopics request for group 1 and unwraps response.items, returning the
     * topics as seen by the current caller.
     */
    private static JSONArray topics() throws Exception {
        return new ApiRequest<JSONObject>("board.getTopics").putParam("group_id", 1).executeBlocking()
                .getJSONObject("response").getJSONArray("items");
    }
}
