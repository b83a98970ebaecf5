/*
 * Two send-side checks on a started engine. The first submits the unchecked send task through the
 * background task manager, and its text reaches the server with no stored message. The second
 * calls MsgSyncHelper.applySyncStates, which puts a stored message and its attach that was waiting
 * for upload into the ERROR state.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.messages.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ImServerTest;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.Command2;
import com.vk.im.engine.internal.merge.messages.WeightStrategy;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachSyncState;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.models.messages.MsgSyncState;

import org.junit.Test;

/**
 * Sending without a stored message, and marking a stored message being sent as failed with its attaches.
 */
public class MsgSendTasksTest extends ImServerTest {

    @Test
    public void anUncheckedMessageReachesTheServer() throws Exception {
        final ImEngine engine = startEngine();
        // queued like every background task: it is stored through its serializer first
        engine.executeBlocking(null, new Command2<java.util.concurrent.Future<kotlin.Unit>>() {
            @Override
            public java.util.concurrent.Future<kotlin.Unit> execute(ImEngine2 env) {
                // The command returns the future from submit at once, and the test thread then
                // waits on it with get().
                return env.getBgTaskManager().submit(null, new MsgSendUncheckedBgTask(2, "Sent unchecked", ""));
            }
        }).get();
        // The newest item in the server's history for peer 2 should hold the text just sent.
        final String history = engine.getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder()
                .method("messages.getHistory").param("peer_id", "2").param("count", "1").version("5.84").build(), r -> r);
        assertTrue(history.contains("Sent unchecked"));
    }

    @Test
    public void aFailedSendMarksTheMessageAndItsPendingAttaches() throws Exception {
        final ImEngine engine = startEngine();
        final MsgFromUser stored = engine.executeBlocking(null, new Command2<MsgFromUser>() {
            @Override
            public MsgFromUser execute(ImEngine2 env) {
                final MsgFromUser msg = new MsgFromUser();
                msg.setDialogId(2);
                final AttachDoc doc = new AttachDoc();
                doc.setLocalId(7);
                // The attach starts as pending upload, so the helper has something to move to
                // ERROR.
                doc.setSyncState(AttachSyncState.UPLOAD_REQUIRED);
                msg.getAttachList().add(doc);
                env.getStorageManager().database().msgs().put(msg);
                // Called in the same command right after put, which has assigned the local id
                // passed here.
                MsgSyncHelper.applySyncStates((ImEnvironment) env, msg.getLocalId(), MsgSyncState.ERROR,
                        AttachSyncState.ERROR, WeightStrategy.AUTO);
                return (MsgFromUser) env.getStorageManager().database().msgs().getByLocalId(msg.getLocalId());
            }
        });
        assertEquals(MsgSyncState.ERROR, stored.getSyncState());
        assertEquals(AttachSyncState.ERROR, stored.getAttachList().get(0).getSyncState());
        // A positive time shows the stored message was given a timestamp, even though none was set
        // on it.
        assertTrue(stored.getTime() > 0);
    }
}
