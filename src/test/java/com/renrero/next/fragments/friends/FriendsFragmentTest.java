/*
 * Tests the shared-friends list in pick mode. Signed in as user 2, it opens the friends that user
 * shares with user 3. It polls until the list fills, taps the only row, and checks that the
 * fragment's result carries the picked profile.
 */
package com.renrero.next.fragments.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.fragments.search.SingleLoadFragment;
import com.vk.core.fragments.BaseFragment2;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The friends two users share, as a profile's counter opens them, and the one picked goes back to the caller. */
public class FriendsFragmentTest extends ApiServerTest {

    @Test
    public void listsTheSharedFriendsAndHandsBackThePickedOne() throws Exception {
        signIn(2);
        // The builder asks for user 3's friends shared with the signed-in user, and pick mode
        // makes a tap return a result instead of opening a profile.
        BaseFragment2 friends = new SingleLoadFragment.ListFragmentBuilder().setUserId(3).setMutual(true).setPickMode().createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, friends).commitNow();

        RecyclerView list = friends.getView().findViewById(R.id.list);
        // Polls for up to 200 passes of 25 ms, about five seconds, idling the main looper each
        // time so the loaded data reaches the adapter.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // Exact measure and layout make the list create its row views, so child 0 exists to be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();

        assertEquals(Activity.RESULT_OK, friends.resultCode());
        // The one shared friend is user 1.
        assertEquals(1, ((UserProfile) friends.resultData().getParcelableExtra("user")).uid);
    }
}
