/*
 * Drives the engine's background task queue against the server. The helpers read the server's
 * state directly through the engine's API context, and await polls because the tasks finish off
 * the calling thread. The restart tests write a task or an unsent message into the store, then end
 * the engine with changeConfig(null) and start a new one. They then wait until the server reflects
 * the work and the task list is empty.
 */
package com.vk.im.engine.internal.bg_tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ImServerTest;
import com.renrero.next.im.ImEngineHolder;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.commands.Command2;
import com.vk.im.engine.commands.dialogs.DialogsMsgReceiveEnabledChangeViaBgCmd;
import com.vk.im.engine.commands.groups.GroupsGetByIdCmd;
import com.vk.im.engine.commands.messages.MsgGetByIdCmd;
import com.vk.im.engine.models.BgTaskInfo;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.utils.collection.IntArrayList;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The engine's background tasks: a change the account makes is sent to the server in its queue and stored once
 * done, and a task left by an earlier session runs when the engine starts again.
 */
public class BgTasksTest extends ImServerTest {

    /**
     * Params alternate name and value, so their count must be even. The reply JSON is returned
     * whole.
     */
    private static JSONObject call(String method, String... params) throws Exception {
        final ApiExtendedRequest.Builder b = new ApiExtendedRequest.Builder();
        b.method(method).version("5.84");
        for (int i = 0; i < params.length; i += 2) b.param(params[i], params[i + 1]);
        final String response = ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(b.build(), r -> r);
        return new JSONObject(response);
    }

    /**
     * Reads the server's is_messages_allowed flag for group dialog -2. A missing flag counts as
     * false through optBoolean.
     */
    private static boolean messagesAllowed() throws Exception {
        return call("messages.getConversationsById", "peer_ids", "-2").getJSONObject("response")
                .getJSONArray("items").getJSONObject(0).optBoolean("is_messages_allowed");
    }

    private static List<BgTaskInfo> storedTasks(ImEngine engine) throws Exception {
        return engine.executeBlocking(null, new Command2<List<BgTaskInfo>>() {
            @Override
            public List<BgTaskInfo> execute(ImEngine2 env) {
                return env.getStorageManager().bgTasks().getAll();
            }
        });
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 seconds, then checks once more. A condition that
     * never holds therefore fails the test instead of hanging it.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) Thread.sleep(25);
        assertTrue(condition.call());
    }

    @Test
    public void allowingAndDenyingAGroupReachTheServerAndTheStore() throws Exception {
        final ImEngine engine = startEngine();
        // Loads group 2 into the store first, so the cache read after the deny has an entry to
        // check.
        engine.executeBlocking(null, new GroupsGetByIdCmd(IntArrayList.of(2), Source.ACTUAL));

        engine.executeBlocking(null, new DialogsMsgReceiveEnabledChangeViaBgCmd.Builder().setDialogId(-2).setEnabled(true).build());
        await(BgTasksTest::messagesAllowed);

        engine.executeBlocking(null, new DialogsMsgReceiveEnabledChangeViaBgCmd.Builder().setDialogId(-2).setEnabled(false).build());
        // Waits on the store, not the server. Once the cached group shows messages disabled, the
        // server flag and the empty task list are asserted.
        await(() -> !engine.executeBlocking(null, new GroupsGetByIdCmd(IntArrayList.of(2), Source.CACHE)).get(2).isMsgReceiveEnabled());
        assertFalse(messagesAllowed());
        assertTrue(storedTasks(engine).isEmpty());
    }

    @Test
    public void aTaskLeftByAnEarlierSessionRunsWhenTheEngineStarts() throws Exception {
        // A message from user 2 to user 1 gives an unread message whose id the stored task marks
        // read up to.
        final int vkId = server.store().sendAs(2, 1, "Are you there?");
        ImEngine engine = startEngine();
        final int unread = call("account.getCounters").getJSONObject("response").getInt("messages");
        final String data = new JSONObject().put("dialog_id", 2).put("till_msg_vk_id", vkId)
                .put("pending_till_msg_vk_id", -1).put("pending_count_unread", -1).toString();
        engine.executeBlocking(null, new Command2<Object>() {
            @Override
            public Object execute(ImEngine2 env) {
                // The task is added straight to the task store under id 1000, not submitted, so
                // nothing runs it until a new engine starts.
                env.getStorageManager().bgTasks().add(new BgTaskInfo(1000, System.currentTimeMillis(), "msg-mark-as-read-change", data));
                return null;
            }
        });

        engine.changeConfig(null);
        engine = startEngine();
        // The server's unread count dropping by one shows that the leftover task ran after the
        // restart.
        await(() -> call("account.getCounters").getJSONObject("response").getInt("messages") == unread - 1);
        // A lambda cannot capture the reassigned engine variable, hence this final copy.
        final ImEngine started = engine;
        await(() -> storedTasks(started).isEmpty());
    }

    @Test
    public void aMessageLeftUnsentIsSentWhenTheEngineStarts() throws Exception {
        ImEngine engine = startEngine();
        final MsgFromUser msg = new MsgFromUser();
        msg.setDialogId(2);
        msg.setText("Sent at last");
        engine.executeBlocking(null, new Command2<Object>() {
            @Override
            public Object execute(ImEngine2 env) throws Exception {
                env.getStorageManager().database().msgs().put(msg);
                // The send task names the message by its local id, which put has just assigned, so
                // the message must be stored before the task is built.
                env.getStorageManager().bgTasks().add(new BgTaskInfo(1001, System.currentTimeMillis(), "msg-send",
                        new JSONObject().put("dialog_id", 2).put("msg_local_id", msg.getLocalId()).toString()));
                return null;
            }
        });

        engine.changeConfig(null);
        final ImEngine started = startEngine();
        await(() -> ((MsgFromUser) started.executeBlocking(null, new MsgGetByIdCmd(IntArrayList.of(msg.getLocalId()),
                Source.CACHE, false, null)).get(msg.getLocalId())).isSent());
        final JSONObject last = call("messages.getHistory", "peer_id", "2", "count", "1").getJSONObject("response")
                .getJSONArray("items").getJSONObject(0);
        assertTrue(last.toString().contains("Sent at last"));
    }
}
