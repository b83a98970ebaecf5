/*
 * Reads stories as account 1, finds account 2's container with of, marks a story seen and checks
 * it comes back seen, then lists its viewers as account 2. Deleting is refused with error code 15
 * for anyone but the owner. For the owner, it returns the remaining containers, none of them
 * account 2's.
 */
package com.renrero.next.api.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrero.next.ApiServerTest;
import com.vk.dto.stories.model.GetStoriesResponse;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.junit.Test;

/**
 * The stories requests give one container per owner the viewer follows; seeing a story marks it,
 * and only its owner may delete it.
 */
public class StoriesRequestsTest extends ApiServerTest {

    /**
     * Finds the container by owner id rather than by position, since the response holds one
     * container per followed owner; it fails the test when none matches.
     */
    private static StoriesContainer of(GetStoriesResponse response, int ownerId) {
        for (StoriesContainer c : response.containers) if (c.getOwner().getId() == ownerId) return c;
        throw new AssertionError("no stories of " + ownerId);
    }

    @Test
    public void aFriendsStoryIsSeenOnceMarkedAndItsAuthorSeesTheViewer() throws Exception {
        signIn(1);
        StoriesContainer boris = of((GetStoriesResponse) new GetStories().executeBlocking(), 2);
        assertEquals("Boris Ivanov", boris.getOwner().getName());
        StoryEntry story = boris.stories.get(0);
        assertFalse(story.seen);
        assertTrue(story.url != null && story.url.startsWith("http"));

        // The story's own owner id and access key are passed back, with list given as the source.
        new MarkStorySeen(story.ownerId, story.id, false, story.accessKey, "list").executeBlocking();
        // Reading again through GetStories(2) shows that the seen mark was kept on the server.
        assertTrue(of((GetStoriesResponse) new GetStories(2).executeBlocking(), 2).stories.get(0).seen);

        signIn(2); // the author sees who saw it
        assertEquals("Anna Petrova", new GetStoryViewers(2, story.id, 0, 20).executeBlocking().get(0).fullName);
    }

    @Test
    public void onlyTheOwnerDeletesAStory() throws Exception {
        signIn(1);
        StoryEntry story = of((GetStoriesResponse) new GetStories().executeBlocking(), 2).stories.get(0);
        try {
            new DeleteStory(story.ownerId, story.id).executeBlocking();
            fail();
        } catch (VKApiExecutionException e) {
            assertEquals(15, e.getCode());
        }
        signIn(2);
        // The delete answers with a fresh stories response, which is checked to hold no container
        // of account 2.
        GetStoriesResponse left = (GetStoriesResponse) new DeleteStory(2, story.id).executeBlocking();
        for (StoriesContainer c : left.containers) assertTrue(c.getOwner().getId() != 2);
    }
}
