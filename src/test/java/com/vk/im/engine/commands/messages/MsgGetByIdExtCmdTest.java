/*
 * Builds a standalone engine on the API host from the app's preferences. It then checks the
 * extended message lookup: CACHE serves a stored message as is, while ACTUAL fetches it again and
 * brings back the sender's profile. The email and long poll tests also build their engines through
 * engineFor, so changes to its setup reach them too.
 */
package com.vk.im.engine.commands.messages;

import android.preference.PreferenceManager;

import com.renrero.next.ApiServerTest;
import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiConfig;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.engine.EngineConfig;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.commands.Command2;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.credentials.UserCredentials;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.models.messages.MsgsExt;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A stored message from an older phase is loaded again from the server, with the users it names.
 */
public class MsgGetByIdExtCmdTest extends ApiServerTest {

    /**
     * A host written to the apiHost preference takes precedence over the default. The token is the
     * one the server store issued for this user.
     */
    public static ImEngine engineFor(int userId) {
        final String host = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("apiHost", "api.vk.com");
        final String token = server.store().tokenFor(userId);
        final ApiCallContext api = new ApiCallContext(new ApiConfig.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setApiHost(host)
                .setLanguage("en")
                .setAuthApi(() -> token)
                .build());
        final ImEngine engine = new ImEngine(new EngineConfig.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setDatabaseName("im-test.sqlite")
                .setThreadPoolSize(2)
                .setApiCallContext(api)
                .build());
        // Credentials are applied in a second changeConfig built on top of the config just
        // created. Callers end this session with changeConfig(null).
        engine.changeConfig(new EngineConfig.Builder().setConfig(engine.getConfig())
                .setCredentials(new UserCredentials(userId, token, "device")).build());
        return engine;
    }

    @Test
    public void reloadsAnOutdatedMessageWithItsSender() throws Exception {
        final ImEngine engine = engineFor(1);
        final ApiCallContext api = engine.getConfig().getApiCallContext();
        final String sent = api.execute(new ApiExtendedRequest.Builder().method("messages.send").param("peer_id", "2")
                .param("message", "hello").param("random_id", "5").version("5.84").build(), r -> r);
        // The send reply is the new message's server id, which the stale local copy below reuses.
        final int vkId = new org.json.JSONObject(sent).getInt("response");

        final MsgFromUser old = new MsgFromUser();
        old.setVkId(vkId);
        old.setDialogId(2);
        old.setText("stale");
        // Phase -1 places the copy in an older phase, so an ACTUAL read does not trust its stored
        // text.
        old.setPhaseId(-1);
        // The write runs inside the engine through an ad hoc command. The local id is read back
        // after put, which has assigned it.
        final int localId = engine.executeBlocking(null, new Command2<Integer>() {
            @Override
            public Integer execute(ImEngine2 env) {
                env.getStorageManager().database().msgs().put(old);
                return old.getLocalId();
            }
        });

        final MsgsExt cached = engine.executeBlocking(null, new MsgGetByIdExtCmd(localId, Source.CACHE, false, null));
        assertEquals("stale", ((MsgFromUser) cached.getMsgs().get(localId)).getText());

        final MsgsExt actual = engine.executeBlocking(null, new MsgGetByIdExtCmd(localId, Source.ACTUAL, false, null));
        final MsgFromUser msg = (MsgFromUser) actual.getMsgs().get(localId);
        assertEquals("hello", msg.getText());
        assertEquals(1, msg.getFrom().getId());
        // The extended result also carries the users it references, so the sender's profile needs
        // no further call.
        assertNotNull(actual.getInfo().getUsers().get(1));

        // The id 100 past the stored one is expected to be unknown, so the lookup returns null for
        // it rather than failing.
        assertNull(engine.executeBlocking(null, new MsgGetByIdCmd(com.vk.im.engine.utils.collection.IntArrayList.of(localId + 100),
                Source.ACTUAL, false, null)).get(localId + 100));
        engine.changeConfig(null);
    }
}
