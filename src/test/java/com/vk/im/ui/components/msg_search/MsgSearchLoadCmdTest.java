/*
 * Signs in as user 1 and runs a network message search for "How ARE" directly on the engine. It
 * then checks the resulting state: one message, and a text carrying one StyleSpan per query word.
 * After each test, the cache is cleared and the engine config reset so the next test starts
 * without this one's state.
 */
package com.vk.im.ui.components.msg_search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.renrero.next.ApiServerTest;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.engine.models.SearchMode;
import com.vk.im.engine.models.Source;

import org.junit.After;
import org.junit.Test;

/**
 * A search page of the server's messages becomes the search's state, with the query's words marked in the texts.
 */
public class MsgSearchLoadCmdTest extends ApiServerTest {

    @After
    public void stopEngine() throws Exception {
        ImEngineHolder.getEngine().clearCache().get();
        ImEngineHolder.getEngine().changeConfig(null);
    }

    @Test
    public void marksTheQueryInTheMessagesFound() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();

        final SearchState state = ImEngineHolder.getEngine().executeBlocking(null,
                new MsgSearchLoadCmd("How ARE", SearchMode.MESSAGES, Source.NETWORK, 0, 20, null, null, true));
        assertEquals(1, state.getMsgs().size());
        assertEquals(1, state.getMember().getId());
        // Marked texts are looked up by the message's vk id.
        final Spanned text = (Spanned) state.getSequences().get(state.getMsgs().get(0).getVkId());
        assertEquals("Hi Anna! How are you?", text.toString());
        final StyleSpan[] marks = text.getSpans(0, text.length(), StyleSpan.class);
        // Only the first span's range is compared with the text, and it covers "How"; the second
        // is counted but not inspected.
        assertEquals(2, marks.length);
        assertEquals("How", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());
    }
}
