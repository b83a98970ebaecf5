package com.renrero.next.fragments.messages.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.MainActivity;
import com.renrero.next.R;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.ui.chat.ChatFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A tapped dialog of the list opens its chat: the list goes through the app's UiProvider (set at start) to
 * DialogNavigator, which opens ChatFragment on the dialog's peer.
 */
public class DialogTapTest extends ApiServerTest {

    @After
    public void stopEngine() throws Exception {
        ImEngineHolder.getEngine().clearCache().get();
        ImEngineHolder.getEngine().changeConfig(null);
    }

    @Test
    public void aTappedDialogOpensItsChat() throws Exception {
        ImEngineHolder.getEngine().clearCache().get();
        AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        server.store().sendAs(2, 1, "See you at six");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new DialogsFragment.Builder().createIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = main.findViewById(R.id.dialogs_list);
        for (int i = 0; i < 200 && list.findViewHolderForAdapterPosition(0) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentWrapperActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ChatFragment.class, chat.getSerializableExtra("class"));
        Bundle args = chat.getBundleExtra("args");
        assertEquals(2, args.getInt("peer_id"));
        assertEquals("list_all", args.getString("ref"));
    }
}
