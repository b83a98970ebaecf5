/*
 * Builds a message list on an engine signed in as user 1, with a router that ignores its calls.
 * The UI provider and both players are proxies that answer every call with null. Once the view
 * exists and peer 2 is set, the test calls onResume and waits for rows. It then sends a text and
 * waits for both the send's end callback and a longer list before reading the last row's text.
 */
package com.vk.im.ui.components.msg_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmdTest;
import com.vk.im.engine.models.messages.MsgSendSource;
import com.vk.im.engine.utils.collection.IntArraySet;

import com.vk.im.ui.forward.UiProvider;
import com.vk.im.ui.media.audio.AudioPlayer;
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The chat's message list sends a message through the server and shows the dialog's history with it.
 */
public class MsgListComponentTest extends ApiServerTest {

    /**
     * Up to 200 polls, 25 ms apart, each idling the main looper; after about 5 s it returns
     * quietly and the assertion after it reports the failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T none(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> null);
    }

    /**
     * The text a row of the list shows, bound by the list's own adapter (a message part's text is its first view)
     */
    private static String textAt(RecyclerView view, int position) {
        final RecyclerView.Adapter adapter = view.getAdapter();
        // The holder is made for the row's own view type so the matching layout is the one bound.
        final RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) ((ViewGroup) holder.itemView).getChildAt(0)).getText().toString();
    }

    @Test
    public void sendsAndShowsTheHistory() throws Exception {
        final ImEngine engine = MsgGetByIdExtCmdTest.engineFor(1);
        final MsgListComponent list = new MsgListComponent(new MsgListConfig(new MsgListConfig.Builder()
                .setImEngine(engine).setRouter((intent, code) -> { }).setAdapter(none(UiProvider.class))
                .setAudioPlayer(none(AudioPlayer.class)).setAudioMsgPlayer(none(AudioMsgPlayer.class)).setMsgLimit(50)));
        list.createView(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()), null);
        final RecyclerView view = list.getViewController().getRecycler();
        // Peer 2 is set after the view exists and before onResume, after which the test waits for
        // that dialog's rows.
        list.setPeer(2);
        try {
            list.onResume();
            await(() -> view.getAdapter().getItemCount() > 0);
            // Keeping the count from before the send lets the wait below tell the new message
            // apart from the loaded history.
            final int before = view.getAdapter().getItemCount();

            final AtomicBoolean ended = new AtomicBoolean();
            list.sendMsg(1, "hello", Collections.emptyList(), new IntArraySet(), MsgSendSource.USER_INPUT, o -> { }, () -> ended.set(true));
            await(() -> ended.get() && view.getAdapter().getItemCount() > before);
            assertTrue(ended.get());
            // The sent message is expected as the last adapter row.
            assertEquals("hello", textAt(view, view.getAdapter().getItemCount() - 1));
        } finally {
            engine.changeConfig(null);
        }
    }
}
