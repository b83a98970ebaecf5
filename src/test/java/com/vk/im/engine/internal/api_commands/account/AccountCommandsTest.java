/*
 * Calls account commands directly through an ApiCallContext built per token, with no engine. The
 * checks cover an unread counter that grows by one when another user writes, a mute that the
 * server then reports, and a call rejected for an unknown token.
 */
package com.vk.im.engine.internal.api_commands.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import com.renrero.next.ApiServerTest;
import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiConfig;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.im.engine.models.AccountCounters;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's API client calls the server named by the apiHost setting with the user's token.
 */
public class AccountCommandsTest extends ApiServerTest {

    /**
     * Each context is bound to one token, so two users can act within one test. The host is read
     * from the apiHost preference, with the default host as fallback.
     */
    private static ApiCallContext contextFor(String token) {
        final String host = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("apiHost", "api.vk.com");
        return new ApiCallContext(new ApiConfig.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setApiHost(host)
                .setLanguage("en")
                .setAuthApi(() -> token)
                .build());
    }

    @Test
    public void countsTheUnreadDialogs() throws Exception {
        final ApiCallContext anna = contextFor(server.store().tokenFor(1));
        // Marking dialog 2 read first sets a baseline, so the message from user 2 below is the
        // only change to the unread count.
        anna.execute(new ApiExtendedRequest.Builder().method("messages.markAsRead").param("peer_id", "2")
                .version("5.84").build(), response -> response);
        final int before = new GetCountersCommand().call(anna).messages;

        final ApiExtendedRequest send = new ApiExtendedRequest.Builder()
                .method("messages.send")
                .param("peer_id", "1")
                .param("message", "hi")
                .param("random_id", "7")
                .version("5.84")
                .build();
        // This is sent with user 2's token to peer 1, so user 1 receives it as an incoming
        // message.
        contextFor(server.store().tokenFor(2)).execute(send, response -> response);

        final AccountCounters counters = new GetCountersCommand().call(anna);
        assertEquals(before + 1, counters.messages);
    }

    @Test
    public void mutesADialog() throws Exception {
        final ApiCallContext anna = contextFor(server.store().tokenFor(1));
        // A disable-until of -1 is read back below as disabled_forever in the conversation's push
        // settings.
        assertTrue(new SetSilenceModeCommand.Builder().setDeviceId("device").setPeerId(2).setDisableUntil(-1)
                .setUseSound(false).setAwaitNetwork(false).build().call(anna));
        final String conversation = anna.execute(new ApiExtendedRequest.Builder()
                .method("messages.getConversationsById").param("peer_ids", "2").version("5.84").build(), r -> r);
        assertTrue(new JSONObject(conversation).getJSONObject("response").getJSONArray("items").getJSONObject(0)
                .getJSONObject("push_settings").getBoolean("disabled_forever"));
    }

    @Test
    public void aWrongTokenIsAnAuthorizationError() throws Exception {
        try {
            new GetCountersCommand().call(contextFor("wrong"));
            fail();
        } catch (VKApiExecutionException e) {
            // The exception carries both the error code and the API method that failed, so callers
            // can tell which call was rejected.
            assertEquals(5, e.getCode());
            assertEquals("account.getCounters", e.getApiMethod());
        }
    }
}
