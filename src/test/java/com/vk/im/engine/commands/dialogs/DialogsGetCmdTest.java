/*
 * Checks the dialog list command against a test server. One test loads a page and starts the long
 * poll. A new message from user 2 then moves that dialog to the top with two unread and sends a
 * DialogsAction to subscribers. Marking the dialog read on the server brings the stored unread
 * count to zero. The other test loads the list one page at a time, newest first. It then reads
 * both pages back from the store with each dialog's latest message text and the sender's name.
 */
package com.vk.im.engine.commands.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ImServerTest;
import com.vk.auth.AuthConfig;
import com.renrero.next.im.ImEngineHolder;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.StartCause;
import com.vk.im.engine.events.DialogsAction;
import com.vk.im.engine.events.EngineEvent;
import com.vk.im.engine.models.SyncState;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsGetResult;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

/**
 * The dialog list loads page by page from the server, latest first, is stored, and is read back from the store
 * with its latest messages and the users they name.
 */
public class DialogsGetCmdTest extends ImServerTest {

    /**
     * Runs DialogsGetCmd on the holder's current engine for all dialogs, starting at since, at
     * most limit of them, from the given source.
     */
    private static DialogsGetResult get(Weight since, int limit, Source source) throws Exception {
        return ImEngineHolder.getEngine().executeBlocking(null,
                new DialogsGetCmd(new DialogsGetArgs(since, DialogsFilter.ALL, limit, source, false, null)));
    }

    /**
     * Signs in as user 1, passes the token and secret to the engine holder, and drains the main
     * looper so that work has run before the engine is used.
     */
    private static void signInUserOne() {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewMessageMovesItsDialogToTheTopAndReadingItClearsItsCount() throws Exception {
        signInUserOne();
        // User 3 writes after user 2, so user 3's dialog starts on top until the long poll brings
        // user 2's next message.
        server.store().sendAs(2, 1, "First");
        server.store().sendAs(3, 1, "Second");
        get(Weight.maximum(), 10, Source.NETWORK);
        final ImEngine engine = ImEngineHolder.getEngine();
        final List<EngineEvent> events = new CopyOnWriteArrayList<>();
        final Disposable sub = engine.observeEvents().subscribe(events::add);
        engine.startLongPollLazily(StartCause.LOGIN);
        // Waits up to 200 rounds of 25 ms, five seconds, for the long poll to connect before the
        // next message is sent.
        for (int i = 0; i < 200 && engine.getSyncState() != SyncState.CONNECTED; i++) Thread.sleep(25);

        server.store().sendAs(2, 1, "Third");
        // The cache changes only when the long poll delivers the message, so the loop waits up to
        // five seconds for dialog 2 to reach the top.
        for (int i = 0; i < 200 && get(Weight.maximum(), 10, Source.CACHE).getHistory().list.get(0).getId() != 2; i++) Thread.sleep(25);
        final Dialog top = get(Weight.maximum(), 10, Source.CACHE).getHistory().list.get(0);
        assertEquals(2, top.getId());
        // Two unread: user 2's first and third messages, neither of them read yet.
        assertEquals(2, top.getCountUnread());
        // The long poll stores the dialog before it tells of it
        for (int i = 0; i < 200 && events.stream().noneMatch(e -> e instanceof DialogsAction); i++) Thread.sleep(25);
        assertTrue(events.stream().anyMatch(e -> e instanceof DialogsAction));

        // Marks dialog 2 read by a direct API call through the engine's call context, not through
        // an engine command; the loop below waits for the stored count to follow.
        engine.getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder().method("messages.markAsRead")
                .param("peer_id", "2").version("5.84").build(), r -> r);
        for (int i = 0; i < 200 && get(Weight.maximum(), 10, Source.CACHE).getHistory().list.get(0).getCountUnread() != 0; i++) Thread.sleep(25);
        assertEquals(0, get(Weight.maximum(), 10, Source.CACHE).getHistory().list.get(0).getCountUnread());
        // Disposes the subscription so the event list stops growing once the test is over.
        sub.dispose();
    }

    @Test
    public void loadsPagesAndReadsThemBackFromTheStore() throws Exception {
        signInUserOne();
        server.store().sendAs(2, 1, "Hi from Boris");
        server.store().sendAs(3, 1, "Hi from Clara");

        // A cache read before any network load finds an empty store.
        final DialogsGetResult empty = get(Weight.maximum(), 10, Source.CACHE);
        assertTrue(empty.getHistory().list.isEmpty());
        assertTrue("an empty store may not be the whole list", empty.getHistory().hasHistoryBefore);

        // A limit of 1 gets only the newest dialog, user 3's, and reports more dialogs before it.
        final DialogsGetResult first = get(Weight.maximum(), 1, Source.NETWORK);
        assertEquals(3, first.getHistory().list.get(0).getId());
        assertTrue(first.getHistory().hasHistoryBefore);
        // The first page's weight is where the next page starts; that page holds user 2's dialog
        // and reports nothing older.
        final Weight since = first.getHistory().list.get(0).getWeight();
        final DialogsGetResult rest = get(since, 10, Source.NETWORK);
        assertEquals(2, rest.getHistory().list.get(0).getId());
        assertFalse(rest.getHistory().hasHistoryBefore);

        // Both pages are now in the store, read back together newest first.
        final DialogsGetResult cached = get(Weight.maximum(), 10, Source.CACHE);
        assertEquals(2, cached.getHistory().list.size());
        assertEquals(3, cached.getHistory().list.get(0).getId());
        // latestMsg is keyed by dialog id; the message is cast to a user message to read its text.
        assertEquals("Hi from Boris", ((com.vk.im.engine.models.messages.MsgFromUser) cached.getHistory().latestMsg.get(2)).getText());
        assertEquals("Boris", cached.getMembersInfo().getUsers().get(2).getFirstNameNom());
        assertFalse(cached.getHistory().hasHistoryBefore);
    }
}
