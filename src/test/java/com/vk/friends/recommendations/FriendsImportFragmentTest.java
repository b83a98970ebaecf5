/*
 * Checks that the contacts import screen, once shown in an activity, lists the people the test
 * server suggests. The fragment is built for the contacts import type and attached to the
 * activity's content view with commitNow. The test then polls the screen: each round drains the
 * main looper, measures and lays out the view, and gathers all its text. It stops when the
 * expected name appears or ten seconds pass.
 */
package com.vk.friends.recommendations;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The contacts import: the phone's contacts go to the server, which answers with the people the user may know. */
public class FriendsImportFragmentTest extends ApiServerTest {

    @Test
    public void listsThePeopleTheUserMayKnow() throws Exception {
        signIn(1);
        Fragment fragment = new FriendsImportFragment.FriendsImportBuilder(R.string.friends_recommendations_contacts,
                FriendsImportFragment.ImportType.CONTACTS).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        StringBuilder shown = new StringBuilder();
        // Polling is needed because the answer arrives asynchronously; the ten-second deadline
        // keeps a load that never finishes from hanging the test.
        for (long end = System.currentTimeMillis() + 10000; shown.indexOf("Fedor Volkov") < 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // A fresh measure and layout each round lets the list create rows for newly arrived
            // items, so their text can be gathered.
            fragment.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            fragment.getView().layout(0, 0, 1080, 4000);
            shown.setLength(0);
            appendTexts(fragment.getView(), shown);
        }
        // The gathered text is passed as the failure message, so a failing run shows what the
        // screen held.
        assertTrue(shown.toString(), shown.indexOf("People you may know") >= 0);
        assertTrue(shown.toString(), shown.indexOf("Fedor Volkov") >= 0);
    }
}
