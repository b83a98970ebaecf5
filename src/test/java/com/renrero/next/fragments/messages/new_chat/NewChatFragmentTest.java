/*
 * Signs in user 1 on the test IM server and opens NewChatFragment in a bare activity for users 2
 * and 3. It then polls until the list holds three rows and checks the name and invitation subtitle
 * of the row at position 2 after laying the list out.
 */
package com.renrero.next.fragments.messages.new_chat;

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

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * The new conversation screen lists the people it was opened with, by name and invited by the signed-in user, as the
 * server knows them.
 */
public class NewChatFragmentTest extends ImServerTest {

    @Test
    public void listsThePeopleToInvite() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();

        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The builder takes the ids of the people to list, users 2 and 3.
        final NewChatFragment fragment = (NewChatFragment) new NewChatFragment.NewChatFragmentBuilder()
                .withUserIds(Arrays.asList(2, 3)).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = fragment.getView().findViewById(R.id.vkim_recycler_view);
        // Polls up to 100 times 50 ms until the adapter holds three rows for the two ids given.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getItemCount());
        // Measuring and laying out the list binds its rows, so the view holder at position 2
        // exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        final View clara = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Clara Smirnova", ((TextView) clara.findViewById(R.id.vkim_username)).getText().toString());
        // The subtitle is R.string.invited_by_f formatted with the signed-in user's name.
        assertEquals(activity.getString(R.string.invited_by_f, "Anna Petrova"),
                ((TextView) clara.findViewById(R.id.vkim_subtitle)).getText().toString());
    }
}
