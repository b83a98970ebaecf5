package com.vk.im.ui.components.msg_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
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

    @Test
    public void sendsAndShowsTheHistory() throws Exception {
        final ImEngine engine = MsgGetByIdExtCmdTest.engineFor(1);
        final MsgListComponent list = new MsgListComponent(new MsgListConfig(new MsgListConfig.Builder()
                .setImEngine(engine).setRouter((intent, code) -> { }).setAdapter(none(UiProvider.class))
                .setAudioPlayer(none(AudioPlayer.class)).setAudioMsgPlayer(none(AudioMsgPlayer.class)).setMsgLimit(50)));
        final RecyclerView view = (RecyclerView) list.createView(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication()), null);
        list.setPeer(2);
        try {
            list.onResume();
            await(() -> view.getAdapter().getItemCount() > 0);
            final int before = view.getAdapter().getItemCount();

            final AtomicBoolean ended = new AtomicBoolean();
            list.sendMsg(1, "hello", Collections.emptyList(), new IntArraySet(), MsgSendSource.USER_INPUT, o -> { }, () -> ended.set(true));
            await(() -> ended.get() && view.getAdapter().getItemCount() == before + 1);
            assertTrue(ended.get());
            assertEquals(before + 1, view.getAdapter().getItemCount());
            final RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, 0);
            view.getAdapter().bindViewHolder(holder, before);
            assertEquals("hello", ((TextView) holder.itemView).getText().toString());
        } finally {
            engine.changeConfig(null);
        }
    }
}
