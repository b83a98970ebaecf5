/*
 * Signs in user 1, reloads Friends until user 4 is cached, then opens ExcludeIdsFragment with user
 * 3 excluded. It waits until the list holds two rows and checks the first after layout. awaitCount
 * does every wait by polling a count.
 */
package com.renrero.next.fragments.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.data.Friends;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The friend picker lists the user's friends from the server, less the ids it was given. */
public class ExcludeIdsFragmentTest extends ApiServerTest {

    @Test
    public void listsFriendsWithoutTheExcludedOnes() throws Exception {
        signIn(1);
        // The reload runs asynchronously, so the test waits until user 4 shows up in the cache,
        // counted as 1, or 0 while missing.
        Friends.reload(false);
        awaitCount(() -> Friends.getUser(4) != null ? 1 : 0, 1);

        ExcludeIdsFragment fragment = new ExcludeIdsFragment();
        Bundle args = new Bundle();
        // The "ids" int array holds the users to leave out; here only user 3.
        args.putIntArray("ids", new int[]{3});
        fragment.setArguments(args);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getView().findViewById(R.id.list);
        // Two friends remain after user 3 is excluded.
        awaitCount(() -> list.getAdapter().getItemCount(), 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Only the prefix of the first row's title is checked, against the first name of the
        // friend expected first.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString().startsWith("Boris"));
    }

    private static void awaitCount(java.util.concurrent.Callable<Integer> count, int expected) throws Exception {
        // Calls count anew on each pass and idles the looper before sleeping, up to 200 times 25
        // ms; the final assertion shows expected and actual if the count was never reached.
        for (int i = 0; i < 200 && count.call() != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(expected, (int) count.call());
    }
}
