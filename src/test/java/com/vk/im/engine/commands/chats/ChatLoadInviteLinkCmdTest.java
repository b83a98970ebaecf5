/*
 * Checks that loading a chat's invite link also returns the chat's dialog, titled with its
 * member's name and counting two members. User 1 creates an unnamed chat with user 2, loads the
 * link, and logs out. User 3 then asks for the same chat's link and must get an API error.
 */
package com.vk.im.engine.commands.chats;

import com.renrero.next.ApiServerTest;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmdTest;
import com.vk.im.engine.commands.users.SourceCacheCommand;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.chats.ChatInviteLinkResult;
import com.vk.im.engine.models.users.User;
import com.vk.im.engine.models.users.UserNameCase;
import com.vk.im.engine.utils.collection.IntArrayList;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A new chat is named after its users; its invite link comes with the chat's dialog; one not in the chat gets the server's refusal.
 */
public class ChatLoadInviteLinkCmdTest extends ApiServerTest {

    @Test
    public void loadsTheLinkWithTheChat() throws Exception {
        final ImEngine engine = MsgGetByIdExtCmdTest.engineFor(1);
        // A chat made without a name takes the names of its cached users
        final User anton = engine.executeBlocking(null, new SourceCacheCommand(IntArrayList.of(2), Source.ACTUAL)).get(2);
        // The new chat's id plus 2000000000 is the peer id that ChatLoadInviteLinkCmd is given.
        final int peer = 2000000000 + engine.executeBlocking(null, new NewChatCreateCmd("", Collections.singletonList(2)));

        final ChatInviteLinkResult result = engine.executeBlocking(null, new ChatLoadInviteLinkCmd(peer, false, false, null));
        assertTrue(result.getLink().startsWith("http://"));
        // The title equals user 2's nominative first name, read from the cache before the chat was
        // made; the two members are the creator and user 2.
        assertEquals(anton.getFirstName(UserNameCase.NOM), result.getDialog().getChatSettings().getTitle());
        assertEquals(2, result.getDialog().getChatSettings().getMembersCount());
        // User 1's engine is logged out before an engine is made for user 3.
        engine.changeConfig(null);

        final ImEngine other = MsgGetByIdExtCmdTest.engineFor(3);
        try {
            other.executeBlocking(null, new ChatLoadInviteLinkCmd(peer, false, false, null));
            // fail() catches the case where user 3's request returns; the expected path is an API
            // error with code 917.
            fail();
        } catch (VKApiExecutionException e) {
            assertEquals(917, e.getCode());
        }
        other.changeConfig(null);
    }
}
