/*
 * Checks that muting dialog 2 changes its notifications both in the stored dialog and on the
 * server, and that unmuting changes them back. Each change is read back first from the cache and
 * then from the network. The engine is logged out at the end even if a check fails.
 */
package com.vk.im.engine.commands.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renrero.next.ApiServerTest;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmdTest;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.dialogs.Dialog;

import org.junit.Test;

/**
 * Muting a dialog from the chat screen turns its notifications off on the server and in the stored dialog; unmuting turns them on.
 */
public class DialogNotificationsCmdTest extends ApiServerTest {

    /**
     * Runs DialogGetCmd for dialog 2 from the given source and picks that dialog from the result
     * by its id.
     */
    private static Dialog dialog(ImEngine engine, Source source) throws Exception {
        return engine.executeBlocking(null, new DialogGetCmd(2, source)).get(2);
    }

    @Test
    public void mutesAndUnmutes() throws Exception {
        final ImEngine engine = MsgGetByIdExtCmdTest.engineFor(1);
        try {
            assertEquals(0L, dialog(engine, Source.NETWORK).getNotificationsDisabledUntil());

            // Muting with -1 and no sound stores -1 as the disabled-until value and turns sound
            // off; the same -1 then comes back from the server.
            engine.executeBlocking(null, new DialogNotificationsCmd.Builder().setPeerId(2).setMuted(true, -1L).setUseSound(false).build());
            final Dialog stored = dialog(engine, Source.CACHE);
            assertEquals(-1L, stored.getNotificationsDisabledUntil());
            assertFalse(stored.notificationsIsUseSound);
            assertEquals(-1L, dialog(engine, Source.NETWORK).getNotificationsDisabledUntil());

            // Unmuting, also given -1, sets the value back to 0 in both the cache and the server.
            engine.executeBlocking(null, new DialogNotificationsCmd.Builder().setPeerId(2).setMuted(false, -1L).build());
            assertEquals(0L, dialog(engine, Source.CACHE).getNotificationsDisabledUntil());
            assertEquals(0L, dialog(engine, Source.NETWORK).getNotificationsDisabledUntil());
        } finally {
            engine.changeConfig(null);
        }
    }
}
