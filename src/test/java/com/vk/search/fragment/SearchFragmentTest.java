/*
 * Creates a SearchFragment from a Builder holding user 1's token from the test server, attaches
 * it, and types "Boris" into its search view. It waits for exactly one result row to exist as a
 * view, taps it, and checks the fragment's result code and the parcelable user in its result data.
 */
package com.vk.search.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.vk.core.view.ModernSearchView;
import com.vk.lists.RecyclerPaginatedView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The restore search: the name typed finds the user, and the one tapped goes back to the restore page. */
public class SearchFragmentTest extends ApiServerTest {

    @Test
    public void theUserTappedIsGivenBack() throws Exception {
        // The token is read from the server's store before signIn, so the Builder does not depend
        // on the signed-in session.
        SearchFragment search = (SearchFragment) new SearchFragment.Builder(server.store().tokenFor(1)).createFragment();
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();

        ((ModernSearchView) search.getView().findViewById(R.id.search)).setQuery("Boris");
        RecyclerView list = ((RecyclerPaginatedView) search.getView().findViewById(R.id.rv_search)).getRecyclerView();
        // Waits up to 200 × 25 ms for both exactly one adapter item and at least one child view.
        // The click below needs a laid-out row, not just data.
        for (int i = 0; i < 200 && (list.getAdapter().getItemCount() != 1 || list.getChildCount() == 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.getChildAt(0).performClick();

        // The tap must leave RESULT_OK and the chosen user on the fragment itself.
        assertEquals(Activity.RESULT_OK, search.resultCode());
        UserProfile found = search.resultData().getParcelableExtra("user_profile");
        assertEquals("Boris Ivanov", found.fullName);
    }
}
