/*
 * Checks the search that VideosFragment opens from its toolbar; the search lives in a child
 * fragment, search. The first test expands the search action, submits vlog through the SearchView
 * and polls until the child's items fill. The second ticks the HD only box and recreates the
 * activity as a rotation would. It then checks that the restored VideosFragment holds exactly one
 * child fragment, with the filter still set in its field and on the checkbox.
 */
package com.renrero.next.fragments.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The videos screen's search lays the results of video.search for the query over the list. */
public class VideoSearchFragmentTest extends ApiServerTest {

    @Test
    public void findsVideosByTheirTitles() throws Exception {
        signIn(1);
        Bundle args = new Bundle();
        args.putInt("uid", 2);
        VideosFragment videos = (VideosFragment) new NavigationBuilder(VideosFragment.class, args).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();

        MenuItem search = videos.getToolbar().getMenu().findItem(R.id.search);
        // The action view must be expanded before its SearchView exists to take a query; passing
        // true to setQuery submits it.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("vlog", true);

        // Polls until items appear or 10 seconds pass; on timeout the size assert fails.
        long end = System.currentTimeMillis() + 10000;
        while (videos.search.items.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Only Travel vlog is expected to match the query vlog.
        assertEquals(1, videos.search.items.size());
        assertEquals("Travel vlog", videos.search.items.get(0).title);
    }

    @Test
    public void aRotationKeepsTheSearchAndItsFilters() {
        signIn(1);
        Bundle args = new Bundle();
        args.putInt("uid", 2);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NavigationBuilder(VideosFragment.class, args).createFragment()).commitNow();
        // The fragment is fetched by its container id, the same lookup used after recreation.
        VideosFragment videos = (VideosFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        videos.getToolbar().getMenu().findItem(R.id.search).expandActionView();
        videos.search.getView().findViewById(R.id.hd_only).performClick();

        // recreate destroys the activity and builds a new one from saved state, as a configuration
        // change does; idling then runs work the restored fragments posted.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The old reference points at the destroyed instance, so the restored fragment is looked
        // up again.
        videos = (VideosFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Exactly one child fragment shows the search was restored, not added a second time beside
        // the saved one.
        assertEquals(1, videos.getChildFragmentManager().getFragments().size());
        assertTrue(videos.search.hdOnly);
        assertTrue(((CompoundButton) videos.search.getView().findViewById(R.id.hd_only)).isChecked());
    }
}
