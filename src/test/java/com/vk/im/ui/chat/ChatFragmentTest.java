package com.vk.im.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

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
 * The chat's header (its info section): its title opens the dialog's actions, and the chat's settings open from them; a chat's
 * pinned message shows above its messages until hidden.
 */
public class ChatFragmentTest extends ApiServerTest {

    private final List<String> opened = new ArrayList<>();

    @After
    public void stop() throws Exception {
        UiProviders.set(null);
        ImEngineHolder.getEngine().clearCache().get();
        ImEngineHolder.getEngine().changeConfig(null);
    }

    /**
     * Signs user 1 in, creates the chat "Trip" with users 2 and 3 and answers its peer id
     */
    private static int newChat() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        return 2000000000 + Integer.parseInt(call("messages.createChat", "user_ids", "2,3", "title", "Trip"));
    }

    private static String call(String method, String... params) throws Exception {
        final ApiExtendedRequest.Builder request = new ApiExtendedRequest.Builder();
        request.method(method).version("5.84");
        for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
        return ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(request.build(), r -> r).replaceAll("[^\\d]", "");
    }

    private ChatFragment open(AppCompatActivity activity, int peerId) {
        UiProviders.set(MsgSendVcTest.inert(UiProvider.class, opened));
        final ChatFragment fragment = new ChatFragment();
        final Bundle args = new Bundle();
        args.putInt("peer_id", peerId);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void theChatSettingsOpenFromTheHeader() throws Exception {
        final int peerId = newChat();
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ChatFragment fragment = open(activity, peerId);

        final View toolbar = fragment.getView().findViewById(R.id.toolbar);
        assertEquals(R.id.dialog_header_info_container, ((View) toolbar.getParent()).getId());
        toolbar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        final RecyclerView actions = popup.getContentView().findViewById(R.id.dialog_actions_list_content);
        assertEquals(4, actions.getAdapter().getItemCount());
        actions.getChildAt(0).performClick();
        assertEquals(Arrays.asList("openChatSettings[" + peerId + "]"), opened);
    }

    @Test
    public void theChatShowsItsPinnedMessage() throws Exception {
        final int peerId = newChat();
        final String msgId = call("messages.send", "peer_id", String.valueOf(peerId), "message", "Meet at nine", "random_id", "5");
        call("messages.pin", "peer_id", String.valueOf(peerId), "message_id", msgId);
        final ChatFragment fragment = open(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), peerId);

        final ViewGroup bar = fragment.getView().findViewById(R.id.pinned_msg);
        for (int i = 0; i < 200 && bar.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Meet at nine", ((TextView) bar.getChildAt(0)).getText().toString());
        bar.getChildAt(1).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
