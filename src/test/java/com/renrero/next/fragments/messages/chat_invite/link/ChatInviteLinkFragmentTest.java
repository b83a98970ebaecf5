/*
 * Creates a chat named Friends with user 2 through the IM engine's NewChatCreateCmd, then opens
 * ChatInviteLinkFragment on that chat in a FragmentActivity themed with the IM theme. It waits
 * until the first child of the list content shows text starting with http, then taps the second
 * child. It checks that the started chooser intent wraps a send intent whose text is the share
 * phrase with the chat's name followed by the link. stopEngine clears the engine's config after
 * each test.
 */
package com.renrero.next.fragments.messages.chat_invite.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.chats.NewChatCreateCmd;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The invite link screen shows the chat's link from the server and shares it with the chat's name.
 */
public class ChatInviteLinkFragmentTest extends ApiServerTest {

    @After
    public void stopEngine() {
        // The engine is shared through ImEngineHolder, so its config is cleared after each test.
        ImEngineHolder.getEngine().changeConfig(null);
    }

    @Test
    public void showsAndSharesTheLink() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        final ImEngine engine = ImEngineHolder.getEngine();
        // executeBlocking waits for the command, and its int result is the chat id; adding
        // 2000000000 gives the dialog id the fragment builder takes.
        final int peer = 2000000000 + engine.executeBlocking(null, new NewChatCreateCmd("Friends", Collections.singletonList(2)));

        final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before setup runs onCreate, so the fragment's views
        // inflate with the IM theme's attributes.
        controller.get().setTheme(R.style.VkIm_Theme_VkApp_Default);
        final FragmentActivity activity = controller.setup().get();
        final ChatInviteLinkFragment fragment = (ChatInviteLinkFragment) new ChatInviteLinkFragment.Builder().withDialogId(peer).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        final ViewGroup content = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.vkim_list_container)).getChildAt(0);
        final TextView link = (TextView) content.getChildAt(0);
        // Polls up to 200 rounds of 25 ms until the link text begins with http, meaning the
        // server's link has been shown.
        for (int i = 0; i < 200 && !link.getText().toString().startsWith("http"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(link.getText().toString().startsWith("http"));

        content.getChildAt(1).performClick();
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser, so the actual send intent is read from the chooser's
        // EXTRA_INTENT.
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join the chat 'Friends':\n" + link.getText(), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
