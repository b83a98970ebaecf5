/*
 * Checks the email lookup command's cache-then-server path. A CACHE read of an unknown id reports
 * it missed, an ACTUAL read fetches it, and a later CACHE read returns the same entity with no
 * miss.
 */
package com.vk.im.engine.commands.emails;

import com.renrero.next.ApiServerTest;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmdTest;
import com.vk.im.engine.models.EntityIntMap;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.emails.Email;
import com.vk.im.engine.utils.collection.IntArrayList;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An email missing from the cache is loaded from the server, stored, and served from the cache after.
 */
public class EmailsGetByIdCmdTest extends ApiServerTest {

    @Test
    public void loadsMissingEmailsAndKeepsThem() throws Exception {
        final ImEngine engine = MsgGetByIdExtCmdTest.engineFor(1);
        // This must run first, before anything has stored email 2, so that the miss can be
        // observed.
        assertTrue(engine.executeBlocking(null, new EmailsGetByIdCmd(IntArrayList.of(2), Source.CACHE)).isMissed(2));

        final EntityIntMap<Email> actual = engine.executeBlocking(null, new EmailsGetByIdCmd(IntArrayList.of(2), Source.ACTUAL));
        assertEquals(2, actual.get(2).getId());

        final EntityIntMap<Email> cached = engine.executeBlocking(null, new EmailsGetByIdCmd(IntArrayList.of(2), Source.CACHE));
        assertFalse(cached.isMissed(2));
        // Equal entities show that the ACTUAL read wrote what it fetched into the cache.
        assertEquals(actual.get(2), cached.get(2));
        engine.changeConfig(null);
    }
}
