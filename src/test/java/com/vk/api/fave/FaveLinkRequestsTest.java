package com.vk.api.fave;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;

import org.junit.Test;

/**
 * A link is faved and unfaved through the server; the answer says whether the change was made.
 */
public class FaveLinkRequestsTest extends ApiServerTest {

    @Test
    public void aFavedLinkIsRemovedOnceByItsUrl() throws Exception {
        signIn(1);
        assertTrue(new AddLink("https://example.com/a", "A").executeBlocking());
        assertTrue(RemoveLink.Factory.fromLink("https://example.com/a").executeBlocking());
        assertFalse(RemoveLink.Factory.fromLink("https://example.com/a").executeBlocking());
    }
}
