/*
 * Signs in as user 1 with the token the server's store holds, passing 3 as AuthConfig's last
 * argument. It then walks SuggestionsActivity through its two stages in one list: people first,
 * where tapping the first row must remove it, then communities after the done button. A second
 * press of done must finish the screen with RESULT_OK. Each list fills asynchronously, so the test
 * waits with await.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renrero.next.auth.AuthManager;
import com.vk.auth.AuthConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * After sign-in the account asks for suggestions: people first, whom a tap asks to be friends, then
 * communities, then the screen returns RESULT_OK.
 */
public class SuggestionsActivityTest extends ApiServerTest {

    @Test
    public void suggestsPeopleThenCommunities() throws Exception {
        // The token is taken from the server's own store, so the server accepts requests signed
        // with it.
        AuthManager.setCurrent(new AuthConfig(1, server.store().tokenFor(1), "secret1", 3));
        SuggestionsActivity activity = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.suggestions_list);
        TextView title = activity.findViewById(R.id.suggestions_title);
        assertEquals(activity.getString(R.string.suggestions_friends), title.getText().toString());
        await(() -> list.getAdapter().getCount() > 0);

        // The count before the tap. The tapped person must drop out, leaving exactly one row
        // fewer.
        int people = list.getAdapter().getCount();
        Shadows.shadowOf(list).performItemClick(0);
        await(() -> list.getAdapter().getCount() == people - 1);

        // The same done button first switches to communities and, pressed again, finishes the
        // screen.
        activity.findViewById(R.id.suggestions_done).performClick();
        assertEquals(activity.getString(R.string.suggestions_groups), title.getText().toString());
        await(() -> list.getAdapter().getCount() > 0);
        activity.findViewById(R.id.suggestions_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 s, idling the main looper between checks so posted
     * callbacks run. The last assertTrue checks once more, so a timeout fails the test.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }
}
