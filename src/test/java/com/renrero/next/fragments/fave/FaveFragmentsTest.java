/*
 * Tests the favourites screens against the test server. Each test signs in, stores a favourite
 * with a blocking request, mounts the screen, and then checks the shown list against what was
 * stored. The links test also confirms a removal and checks that it reached the server. The
 * bookmarks test instead opens the full main activity with its side menu turned on. The helpers
 * show and listOf only mount a fragment and find its list.
 */
package com.renrero.next.fragments.fave;

import static com.vk.music.model.TrackActionsModelTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.MainActivity;
import com.vk.api.fave.AddLink;
import com.vk.api.fave.FaveAddUserRequest;
import com.vk.api.fave.FaveProfilesRequest;
import com.vk.api.fave.PodcastEpisodeRequest;
import com.vk.lists.RecyclerPaginatedView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The favourites' links, podcast episodes and bookmarked people, each from the server. */
public class FaveFragmentsTest extends ApiServerTest {

    /**
     * Mounts the fragment in a bare, fully set-up activity's content container.
     */
    private static AppCompatActivity show(android.support.v4.app.Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's view exists when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void linksListAndRemoveOnConfirm() throws Exception {
        signIn(1);
        // Stored before the screen is mounted, so the screen's first load already finds it.
        new AddLink("https://example.org/lake", "The lake").executeBlocking();
        FaveProfilesFragment links = new FaveProfilesFragment();
        show(links);
        // The screen loads its items asynchronously, so the count is polled rather than read at
        // once; one is expected because one link was stored.
        await(() -> links.items.size() == 1);
        // A link's title is held in the item's fullName field.
        assertEquals("The lake", links.items.get(0).fullName);

        // A tap asks for confirmation first, and the positive button of the latest dialog confirms
        // the removal.
        links.onProfileClick(links.items.get(0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> links.items.isEmpty());
        // The removal must reach the server, not just the local list, so the first page is read
        // back directly.
        assertEquals(0, new FaveProfilesRequest(0, 50).executeBlocking().size());
    }

    @Test
    public void podcastsShowTheBookmarkedEpisodes() throws Exception {
        signIn(1);
        // The episode is bookmarked on the server before the screen is mounted.
        new PodcastEpisodeRequest(-2, 1, true).executeBlocking();
        AppCompatActivity activity = show(new FavePodcastsFragment());
        // listOf is null until the screen adds its view, so that is checked before the adapter is
        // read.
        await(() -> listOf(activity) != null && listOf(activity).getAdapter().getItemCount() == 1);
    }

    /** The side menu's bookmarks row lists the people bookmarked from their pages. */
    @Test
    public void bookmarksListTheBookmarkedPeople() throws Exception {
        signIn(1);
        new FaveAddUserRequest(5).executeBlocking();
        // Written with commit before the activity is built, so the setting is in place when setup
        // runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enableDrawer", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup, so the menu's rows exist before the search for
        // "Bookmarks".
        shadowOf(Looper.getMainLooper()).idle();
        findText(activity.getWindow().getDecorView(), "Bookmarks").performClick();
        // Each pass measures and lays out the whole window at 1080 by 1920. Without that, rows
        // bound after the tap would not exist as child views for findText to reach.
        waitUntil(() -> {
            android.view.View root = activity.getWindow().getDecorView();
            root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return findText(root, "Eva Kuznetsova") != null;
        });
    }

    /**
     * Returns null while the content container is still empty. Otherwise it expects the first
     * child to be a RecyclerPaginatedView and returns its inner list.
     */
    private static RecyclerView listOf(AppCompatActivity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? null : ((RecyclerPaginatedView) content.getChildAt(0)).getRecyclerView();
    }
}
