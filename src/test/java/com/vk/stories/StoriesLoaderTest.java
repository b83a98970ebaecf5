/*
 * Gives StoriesLoader story entries whose parent fields may point at another user's story, and
 * checks that the loader fills parentStory and its owner from the server. Entries with zero parent
 * ids are left alone. When no entry needs a parent, the callback runs before loadStories returns.
 */
package com.vk.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.vk.dto.stories.model.StoryEntry;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A story made from another story gets that parent loaded, with its author, through the server.
 */
public class StoriesLoaderTest extends ApiServerTest {

    /**
     * The entry is always owned by user 1 with id 5. Parent ids of 0 and 0 mean there is no parent
     * to fetch.
     */
    private static StoryEntry replyTo(int parentOwnerId, int parentId) {
        StoryEntry entry = new StoryEntry();
        entry.ownerId = 1;
        entry.id = 5;
        entry.parentOwnerId = parentOwnerId;
        entry.parentId = parentId;
        return entry;
    }

    @Test
    public void theParentStoryOfAnEntryIsLoadedWithItsAuthor() throws Exception {
        signIn(1);
        StoryEntry fromBoris = replyTo(2, 1);
        StoryEntry plain = replyTo(0, 0);
        List<Boolean> results = new ArrayList<>();
        // The entries are copied into a mutable ArrayList. The callback receives one boolean for
        // the whole list.
        StoriesLoader.getInstance().loadStories(new ArrayList<>(Arrays.asList(fromBoris, plain)), results::add);
        // Polls up to 500 times, 10 ms apart, until the callback has run.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The callback runs exactly once and reports true.
        assertEquals(Arrays.asList(true), results);
        assertEquals(1, fromBoris.parentStory.getStory().id);
        assertEquals("Boris Ivanov", fromBoris.parentStory.getOwner().getName());
        // The entry without a parent still has a null parentStory afterwards.
        assertNull(plain.parentStory);
    }

    @Test
    public void withNoParentToLoadTheCallbackHearsAtOnce() {
        List<Boolean> results = new ArrayList<>();
        // This test does not sign in, and no parent needs loading, so the callback must already
        // have run when loadStories returns.
        StoriesLoader.getInstance().loadStories(new ArrayList<>(Arrays.asList(replyTo(0, 0))), results::add);
        assertTrue(results.get(0));
    }
}
