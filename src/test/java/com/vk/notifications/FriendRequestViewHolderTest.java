/*
 * The test walks from MainActivity's Notifications tab to the friend-requests screen. The Requests
 * row starts an activity, and that intent is replayed into a FragmentWrapperActivity hosting
 * FriendRequestsFragment. After the request's accept button is clicked, the server is polled until
 * no request is left waiting.
 */
package com.vk.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.MainActivity;
import com.renrero.next.R;
import com.renrero.next.data.VKList;
import com.vk.api.execute.FriendRequestsNotificationsRequest;
import com.vk.friends.FriendRequestsFragment;
import com.vk.navigation.DefaultNavigationDelegateTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The notifications tab's friend-requests row opens the requests under their title, and a request is accepted there. */
public class FriendRequestViewHolderTest extends ApiServerTest {

    @Test
    public void theRequestsRowOpensTheRequestsAndOneIsAccepted() throws Exception {
        signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DefaultNavigationDelegateTest.tap(main, "Notifications");
        // The requester's name showing means the tab's data has arrived before the Requests row is
        // looked up.
        waitUntil(() -> DefaultNavigationDelegateTest.shows(main, "Eva Kuznetsova"));
        findText(main.getNavigationDelegate().getCurrentFragment().getView(), "Requests").performClick();
        // The row's click starts a new activity rather than switching fragments in place, so its
        // intent is built below as its own screen.
        Intent started = shadowOf(main).getNextStartedActivity();

        FragmentWrapperActivity screen = Robolectric.buildActivity(FragmentWrapperActivity.class, started).setup().get();
        FriendRequestsFragment requests = (FriendRequestsFragment) screen.getSupportFragmentManager().getFragments().get(0);
        View list = requests.getView();
        assertTrue(DefaultNavigationDelegateTest.titled(list, "Requests"));
        // Measure and layout run on every poll, so rows that arrived since the last pass get bound
        // and the accept button can appear.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 2000);
            return list.findViewById(R.id.positive) != null;
        });
        assertEquals("Eva Kuznetsova", ((TextView) list.findViewById(R.id.title)).getText().toString());
        list.findViewById(R.id.positive).performClick();
        // Checked on the server, not the screen: accepting must empty the pending list.
        waitFor(() -> waiting().isEmpty());
    }

    private static VKList<?> waiting() {
        try {
            // Checked exceptions are rethrown as AssertionError so the call fits inside a
            // BooleanSupplier.
            return (VKList<?>) new FriendRequestsNotificationsRequest(ArrayList::new, 20, 0).executeBlocking();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 passes of 20 ms, about six seconds; the final assert fails the test on a
        // timeout instead of letting it pass.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
