package com.renrero.next.fragments.messages.chatsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.renrero.next.ImServerTest;
import com.renrero.next.R;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.api.ApiExtendedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The chat settings show the chat with its members, and a title typed there is saved on the server with the
 * toolbar's done button.
 */
public class ChatSettingsFragmentTest extends ImServerTest {

    private static String conversation(int peer) throws Exception {
        return ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder()
                .method("messages.getConversationsById").param("peer_ids", peer).version("5.84").build(), r -> r);
    }

    @Test
    public void showsTheChatAndSavesItsTitle() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        final int peer = 2000000000 + Integer.parseInt(ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(
                new ApiExtendedRequest.Builder().method("messages.createChat").param("user_ids", "2,3").param("title", "Trip")
                        .version("5.84").build(), r -> r).replaceAll("\\D", ""));

        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ChatSettingsFragment fragment = (ChatSettingsFragment) new ChatSettingsFragment.ChatSettingsBuilder().setDialogId(peer).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = fragment.getView().findViewById(R.id.list);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        final EditText title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("Trip", title.getText().toString());
        assertEquals(1 + 6 + 3, list.getAdapter().getItemCount());

        title.requestFocus();
        title.setText("Trip to the sea");
        final Toolbar toolbar = fragment.getView().findViewById(R.id.im_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.vkim_done, 0));
        String chat = "";
        for (int i = 0; i < 100 && !chat.contains("Trip to the sea"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chat = conversation(peer);
        }
        assertTrue(chat, chat.contains("Trip to the sea"));
    }
}
