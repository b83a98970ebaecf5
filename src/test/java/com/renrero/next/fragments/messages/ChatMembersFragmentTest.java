/*
 * Creates a chat with users 2 and 3 through a raw messages.createChat request on the IM engine,
 * then opens ChatMembersFragment for that chat in a bare activity. It waits for the members list
 * to fill, expects three entries, and after layout checks the name shown in the second row.
 */
package com.renrero.next.fragments.messages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ImServerTest;
import com.renrero.next.R;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.api.ApiExtendedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A chat's members screen lists the chat's members by name, as the server keeps them.
 */
public class ChatMembersFragmentTest extends ImServerTest {

    @Test
    public void listsTheChatsMembers() throws Exception {
        final AuthConfig account = signIn(1);
        // The engine needs the signed-in account's token and secret before it sends any request;
        // idling the looper lets that credential change settle first.
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        // The raw response is reduced to its digits, which gives the chat id only while that id is
        // the sole number in the response; any other digits would be joined into it.
        final int chatId = Integer.parseInt(ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder()
                .method("messages.createChat").param("user_ids", "2,3").param("title", "Trip").version("5.84").build(),
                r -> r).replaceAll("\\D", ""));

        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The builder takes a dialog id, formed here by adding 2000000000 to the chat id.
        final ChatMembersFragment fragment = (ChatMembersFragment) new ChatMembersFragment.ChatMembersBuilder(2000000000 + chatId).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The list is taken as the first child of vkim_list_container, so a layout that wraps it
        // in another view would break this cast.
        final RecyclerView list = (RecyclerView) ((android.view.ViewGroup) fragment.getView().findViewById(R.id.vkim_list_container)).getChildAt(0);
        // Waits up to 100 rounds of 50 ms, about 5 seconds, for the adapter's first items.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals("Boris Ivanov", ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());
    }
}
