/*
 * Signs in as user 1 through the app's engine holder and runs the message search command three
 * ways. These are a network peer search, a network message search limited to one result, and a
 * cache message search. The cache search relies on the network search before it having stored the
 * message it found.
 */
package com.vk.im.engine.commands.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ImServerTest;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.models.SearchMode;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.messages.MsgFromUser;

import org.junit.Test;

/**
 * Message search finds the dialogs by their names and the messages by their texts on the server, and the found
 * messages again in the store.
 */
public class MsgsSearchCmdTest extends ImServerTest {

    @Test
    public void findsDialogsAndMessagesOnTheServerAndInTheStore() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        final ImEngine engine = ImEngineHolder.getEngine();

        final MsgsSearchCmd.Result peers = engine.executeBlocking(null,
                new MsgsSearchCmd("bor", Source.NETWORK, SearchMode.PEERS, 0, 20, null, null, true));
        // The PEERS mode matches "bor" against dialog names and returns the members' profiles
        // alongside the dialogs.
        assertEquals(1, peers.getDialogs().size());
        assertEquals(2, peers.getDialogs().get(0).getId());
        assertEquals("Boris", peers.getMembers().getUsers().cached.get(2).getFirstNameNom());

        final MsgsSearchCmd.Result msgs = engine.executeBlocking(null,
                new MsgsSearchCmd("you", Source.NETWORK, SearchMode.MESSAGES, 0, 1, null, null, true));
        assertEquals("See you tomorrow", ((MsgFromUser) msgs.getMsgs().get(0)).getText());
        // With a limit of 1, the end flag stays false, meaning more matches exist.
        assertEquals(false, msgs.isMsgsEnd());

        final MsgsSearchCmd.Result stored = engine.executeBlocking(null,
                new MsgsSearchCmd("TOMORROW", Source.CACHE, SearchMode.MESSAGES, 0, 20, null, null, true));
        assertEquals(1, stored.getMsgs().size());
        assertTrue(stored.isMsgsEnd());
    }
}
