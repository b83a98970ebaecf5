package com.vk.im.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.renrero.next.ApiServerTest;
import com.renrero.next.fragments.messages.chat.draft.MsgSendVcTest;
import com.renrero.next.R;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.ui.forward.UiProvider;
import com.vk.im.ui.forward.UiProviders;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat's header: its title opens the dialog's actions, and the chat's settings open from them.
 */
public class ChatFragmentTest extends ApiServerTest {

    private final List<String> opened = new ArrayList<>();

    @After
    public void stop() throws Exception {
        UiProviders.set(null);
        ImEngineHolder.getEngine().clearCache().get();
        ImEngineHolder.getEngine().changeConfig(null);
    }

    @Test
    public void theChatSettingsOpenFromTheHeader() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        final int chatId = Integer.parseInt(ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder()
                .method("messages.createChat").param("user_ids", "2,3").param("title", "Trip").version("5.84").build(),
                r -> r).replaceAll("\\D", ""));
        UiProviders.set(MsgSendVcTest.inert(UiProvider.class, opened));
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ChatFragment fragment = new ChatFragment();
        final Bundle args = new Bundle();
        args.putInt("peer_id", 2000000000 + chatId);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        fragment.getView().findViewById(R.id.toolbar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        final RecyclerView actions = popup.getContentView().findViewById(R.id.dialog_actions_list_content);
        assertEquals(3, actions.getAdapter().getItemCount());
        actions.getChildAt(0).performClick();
        assertEquals(Arrays.asList("openChatSettings[" + (2000000000 + chatId) + "]"), opened);
    }
}
