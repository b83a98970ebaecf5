/*
 * Starts the long poll on an engine built by engineFor for user 1. User 2 then acts through
 * separate API contexts: typing, then sending, editing and deleting a message addressed to user 1.
 * Every engine event is collected into a list, and await scans that list for the first event of a
 * wanted type. Each step therefore waits for its event before it checks the store.
 */
package com.vk.im.engine.internal.sync;

import com.renrero.next.ApiServerTest;
import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiConfig;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.StartCause;
import com.vk.im.engine.commands.messages.MsgGetByIdCmd;
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmdTest;
import com.vk.im.engine.commands.dialogs.GetUnreadCounterCommand;
import com.vk.im.engine.events.DialogSyncEvent;
import com.vk.im.engine.events.FlagAction;
import com.vk.im.engine.events.TypingStartedEvent;
import com.vk.im.engine.events.TypingStoppedEvent;
import com.vk.im.engine.commands.composing.ComposingGetByDialogIdCmd;
import com.vk.im.engine.models.typing.MemberComposing;
import com.vk.im.engine.events.EngineEvent;
import com.vk.im.engine.events.OnMsgEditEvent;
import com.vk.im.engine.events.PeerListAction;
import com.vk.im.engine.events.PeerRemoveAction;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.SyncState;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.utils.collection.IntArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The engine's long poll stores the messages the server tells of, and tells the app's listeners.
 */
public class LongPollTest extends ApiServerTest {

    /**
     * Returns the first event of the type anywhere in the list, including events that arrived
     * before the call. It polls for about 5 seconds (200 times 25 ms), then fails and lists the
     * events seen.
     */
    private static <T extends EngineEvent> T await(List<EngineEvent> events, Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (EngineEvent e : events) if (type.isInstance(e)) return type.cast(e);
            Thread.sleep(25);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + events);
    }

    /**
     * Builds a fresh context per call, acting as the given user with that user's token. The host
     * comes from server.host(), not from preferences.
     */
    private static String call(int userId, String method, String... params) throws Exception {
        final ApiExtendedRequest.Builder b = new ApiExtendedRequest.Builder();
        b.method(method).version("5.84");
        for (int i = 0; i < params.length; i += 2) b.param(params[i], params[i + 1]);
        final String token = server.store().tokenFor(userId);
        return new ApiCallContext(new ApiConfig.Builder().setContext(RuntimeEnvironment.getApplication())
                .setApiHost(server.host()).setAuthApi(() -> token).build()).execute(b.build(), r -> r);
    }

    @Test
    public void storesNewEditedAndDeletedMessages() throws Exception {
        final ImEngine engine = MsgGetByIdExtCmdTest.engineFor(1);
        // A CopyOnWriteArrayList lets the subscription add events while await iterates the list on
        // the test thread.
        final List<EngineEvent> events = new CopyOnWriteArrayList<>();
        final Disposable sub = engine.observeEvents().subscribe(events::add);
        engine.startLongPollLazily(StartCause.LOGIN);
        // Waits up to about 5 seconds for CONNECTED before looking for the sync event.
        for (int i = 0; i < 200 && engine.getSyncState() != SyncState.CONNECTED; i++) Thread.sleep(25);
        assertEquals(SyncState.CONNECTED, await(events, DialogSyncEvent.class).syncState);

        call(2, "messages.setActivity", "peer_id", "1", "type", "typing");
        assertEquals(2, await(events, TypingStartedEvent.class).getDialogId());
        // The engine also keeps user 2's typing, so the composing list for dialog 2 names member
        // 2.
        final List<?> composing = (List<?>) engine.executeBlocking(null, new ComposingGetByDialogIdCmd(2));
        assertEquals(2, ((MemberComposing) composing.get(0)).getMemberId());

        final String id = new org.json.JSONObject(call(2, "messages.send", "peer_id", "1", "message", "ping", "random_id", "9"))
                .getString("response");
        final PeerListAction added = await(events, PeerListAction.class);
        assertEquals(2, added.getDialogId());
        // The local id comes from the event, not from the server id returned by send, because the
        // lookups below take local ids.
        final int localId = added.getPeerIds().get(0);
        final MsgFromUser stored = (MsgFromUser) engine.executeBlocking(null,
                new MsgGetByIdCmd(IntArrayList.of(localId), Source.CACHE, false, null)).get(localId);
        assertEquals("ping", stored.getText());
        assertTrue(stored.isIncoming());
        // The incoming message from user 2 is followed by a stop event for their typing.
        assertEquals(2, await(events, TypingStoppedEvent.class).getDialogId());
        await(events, FlagAction.class);
        final int unread = new org.json.JSONObject(call(1, "account.getCounters")).getJSONObject("response").getInt("messages");
        // The cached unread counter has to match the server's count for user 1.
        assertEquals(Integer.valueOf(unread), engine.executeBlocking(null, new GetUnreadCounterCommand(Source.CACHE, false)).getValue());

        // Edit and delete take the server id from send, while the events report the local id.
        call(2, "messages.edit", "peer_id", "1", "message_id", id, "message", "pong");
        assertEquals(localId, await(events, OnMsgEditEvent.class).getMsgId());
        assertEquals("pong", ((MsgFromUser) engine.executeBlocking(null,
                new MsgGetByIdCmd(IntArrayList.of(localId), Source.CACHE, false, null)).get(localId)).getText());

        call(2, "messages.delete", "message_ids", id, "delete_for_all", "1");
        assertEquals(localId, await(events, PeerRemoveAction.class).getMsgIds().get(0));
        // After a delete for everyone, the message is gone from the store entirely, not just
        // flagged.
        assertNull(engine.executeBlocking(null, new MsgGetByIdCmd(IntArrayList.of(localId), Source.CACHE, false, null)).get(localId));

        engine.changeConfig(null);
        sub.dispose();
    }
}
