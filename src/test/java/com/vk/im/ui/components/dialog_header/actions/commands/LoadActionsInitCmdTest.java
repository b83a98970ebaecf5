/*
 * Clears the engine's cache so dialog 2 is missing and runs the init command. It then checks that
 * the command returns the dialog from the server with the delete-for-all flag off, and that the
 * dialog is stored afterwards.
 */
package com.vk.im.ui.components.dialog_header.actions.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmdTest;

import org.junit.Test;

/**
 * The dialog actions start from the stored dialog, or load it from the server when none is stored.
 */
public class LoadActionsInitCmdTest extends ApiServerTest {

    @Test
    public void loadsADialogNotStoredFromTheServer() throws Exception {
        final ImEngine engine = MsgGetByIdExtCmdTest.engineFor(1);
        try {
            engine.clearCache().get();
            assertTrue(engine.executeBlocking(null, new LoadActionsByCacheCmd(2)).getDialogs().isMissed(2));

            final LoadActionsInitCmd.InitResponse response = engine.executeBlocking(null, new LoadActionsInitCmd(2, "test"));
            assertEquals(2, response.getDialogs().get(2).getId());
            assertFalse(response.getDeleteForAllFlag());
            assertFalse(engine.executeBlocking(null, new LoadActionsByCacheCmd(2)).getDialogs().isMissed(2));
        } finally {
            // Resetting the config in finally leaves the shared engine unconfigured for later
            // tests even when an assertion fails.
            engine.changeConfig(null);
        }
    }
}
