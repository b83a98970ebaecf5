/*
 * Reads the news feed one item per page, passing each page's from cursor to the next request. It
 * also checks that NewsfeedResponseCache hands a stored page out exactly once.
 */
package com.renrero.next.api.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.renrero.next.ApiServerTest;
import com.vk.newsfeed.NewsfeedResponseCache;

import org.junit.Test;

/**
 * The news feed read page by page from the server, and the feed's cache of a loaded page.
 */
public class NewsfeedGetTest extends ApiServerTest {

    private static NewsfeedGet.Response page(String startFrom) throws Exception {
        // Every argument is fixed except the cursor, and the first page is asked for with an empty
        // one.
        return new NewsfeedGet("0", 1, 0, startFrom, false, 0, 0, 0, -1, false, "photo_100").executeBlocking();
    }

    @Test
    public void readsTheFeedFromTheCursorOnAndKeepsAPageForOneTake() throws Exception {
        signIn(1);
        NewsfeedGet.Response first = page("");
        assertEquals(1, first.size());
        assertFalse(first.getFrom().isEmpty());
        NewsfeedGet.Response second = page(first.getFrom());
        // The second page continues from the first page's cursor, so its item has a different id.
        assertNotEquals(first.get(0).getId(), second.get(0).getId());

        NewsfeedResponseCache cache = new NewsfeedResponseCache();
        cache.putResponse(0, first);
        assertSame(first, cache.takeResponse(0));
        // takeResponse removes the page, so a second take under the same key returns null.
        assertNull(cache.takeResponse(0));
    }
}
