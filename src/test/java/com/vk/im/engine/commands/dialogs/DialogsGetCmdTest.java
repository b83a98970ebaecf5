package com.vk.im.engine.commands.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.vk.auth.AuthConfig;
import com.renrero.next.im.ImEngineHolder;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsGetResult;

import org.junit.After;
import org.junit.Test;

/**
 * The dialog list loads page by page from the server, latest first, is stored, and is read back from the store
 * with its latest messages and the users they name.
 */
public class DialogsGetCmdTest extends ApiServerTest {

    @After
    public void stopEngine() throws Exception {
        ImEngineHolder.getEngine().clearCache().get();
        ImEngineHolder.getEngine().changeConfig(null);
    }

    private static DialogsGetResult get(Weight since, int limit, Source source) throws Exception {
        return ImEngineHolder.getEngine().executeBlocking(null,
                new DialogsGetCmd(new DialogsGetArgs(since, DialogsFilter.ALL, limit, source, false, null)));
    }

    @Test
    public void loadsPagesAndReadsThemBackFromTheStore() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        server.store().sendAs(2, 1, "Hi from Boris");
        server.store().sendAs(3, 1, "Hi from Clara");

        final DialogsGetResult empty = get(Weight.maximum(), 10, Source.CACHE);
        assertTrue(empty.getHistory().list.isEmpty());
        assertTrue("an empty store may not be the whole list", empty.getHistory().hasHistoryBefore);

        final DialogsGetResult first = get(Weight.maximum(), 1, Source.NETWORK);
        assertEquals(3, first.getHistory().list.get(0).getId());
        assertTrue(first.getHistory().hasHistoryBefore);
        final Weight since = first.getHistory().list.get(0).getWeight();
        final DialogsGetResult rest = get(since, 10, Source.NETWORK);
        assertEquals(2, rest.getHistory().list.get(0).getId());
        assertFalse(rest.getHistory().hasHistoryBefore);

        final DialogsGetResult cached = get(Weight.maximum(), 10, Source.CACHE);
        assertEquals(2, cached.getHistory().list.size());
        assertEquals(3, cached.getHistory().list.get(0).getId());
        assertEquals("Hi from Boris", ((com.vk.im.engine.models.messages.MsgFromUser) cached.getHistory().latestMsg.get(2)).getText());
        assertEquals("Boris", cached.getMembersInfo().getUsers().get(2).getFirstNameNom());
        assertFalse(cached.getHistory().hasHistoryBefore);
    }
}
