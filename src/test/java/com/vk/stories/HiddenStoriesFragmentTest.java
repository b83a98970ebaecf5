/*
 * Signs in as user 1, hides user 2 from stories on the test server, and opens
 * HiddenStoriesFragment to find that profile in the list. Pressing the row's action button should
 * empty the list both in the adapter and on the server. The test builds and binds the row by hand
 * instead of laying out the list, and polls the looper while the server answers.
 */
package com.vk.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.stories.StoriesAddBan;
import com.renrero.next.api.users.ProfilesListRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The profiles hidden from stories are listed; tapping one's remove button shows its stories again and drops it from the list. */
public class HiddenStoriesFragmentTest extends ApiServerTest {

    @Test
    public void listsTheHiddenProfilesAndShowsOneAgain() throws Exception {
        signIn(1);
        // Hides user 2 before the fragment opens, so the first load already includes that profile.
        new StoriesAddBan(2).executeBlocking();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HiddenStoriesFragment fragment = (HiddenStoriesFragment) new HiddenStoriesFragment.HiddenStoriesRoute().createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView.Adapter list = fragment.getAdapter();
        // Waits for at least two items, because the profile row is read at position 1.
        for (int i = 0; i < 200 && list.getItemCount() < 2; i++) idle();

        // View type 1 is created and bound at position 1 by hand, so no layout pass is needed.
        RecyclerView.ViewHolder row = list.onCreateViewHolder((ViewGroup) fragment.getView(), 1);
        list.onBindViewHolder(row, 1);
        assertEquals("Boris Ivanov", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        row.itemView.findViewById(R.id.action).performClick();
        // Polls until the adapter is empty, for up to 200 rounds of 25 ms.
        for (int i = 0; i < 200 && list.getItemCount() > 0; i++) idle();
        assertEquals(0, list.getItemCount());
        // The server's list of hidden profiles must now be empty as well.
        assertTrue(ProfilesListRequest.hiddenFromStories().executeBlocking().members.isEmpty());
    }

    /**
     * Sleeps first so that background responses can post, then drains the main looper.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
