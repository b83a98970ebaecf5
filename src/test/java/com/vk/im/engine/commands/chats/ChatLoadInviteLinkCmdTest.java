package com.vk.im.engine.commands.chats;

import com.renrero.next.ApiServerTest;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmdTest;
import com.vk.im.engine.models.chats.ChatInviteLinkResult;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The invite link of a chat comes with the chat's dialog; one not in the chat gets the server's refusal.
 */
public class ChatLoadInviteLinkCmdTest extends ApiServerTest {

    @Test
    public void loadsTheLinkWithTheChat() throws Exception {
        final ImEngine engine = MsgGetByIdExtCmdTest.engineFor(1);
        final String created = engine.getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder()
                .method("messages.createChat").param("user_ids", "2").param("title", "Team").version("5.84").build(), r -> r);
        final int peer = 2000000000 + new JSONObject(created).getInt("response");

        final ChatInviteLinkResult result = engine.executeBlocking(null, new ChatLoadInviteLinkCmd(peer, false, false, null));
        assertTrue(result.getLink().startsWith("http://"));
        assertEquals("Team", result.getDialog().getChatSettings().getTitle());
        assertEquals(2, result.getDialog().getChatSettings().getMembersCount());
        engine.changeConfig(null);

        final ImEngine other = MsgGetByIdExtCmdTest.engineFor(3);
        try {
            other.executeBlocking(null, new ChatLoadInviteLinkCmd(peer, false, false, null));
            fail();
        } catch (VKApiExecutionException e) {
            assertEquals(917, e.getCode());
        }
        other.changeConfig(null);
    }
}
