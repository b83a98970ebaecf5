/*
 * Signs users in on the test API server so that two of them request user 1's profile, then opens
 * the statistics fragment for user 1 and reads the visitors tab's two charts. A second test opens
 * user 2's statistics while signed in as user 1 and expects the no-permission error. Results
 * arrive asynchronously, so await keeps draining the main looper until a view reaches the expected
 * state. The pager and the chart list are measured and laid out by hand, because RecyclerView
 * creates view holders only after layout.
 */
package com.vk.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.api.users.GetUserRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The statistics screen shows who opened a page, from the server's stats.get; only the owner may see them. */
public class StatsFragmentTest extends ApiServerTest {

    /**
     * Builds the fragment for the given owner and adds it with commitNow, which runs
     * synchronously, so getView() is ready when this returns.
     */
    private static StatsFragment show(int ownerId) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StatsFragment stats = (StatsFragment) new StatsFragment.Builder().forProfile(ownerId).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, stats).commitNow();
        return stats;
    }

    @Test
    public void theVisitorsTabCountsWhoOpenedTheProfile() throws Exception {
        // Users 2 and 3 each fetch user 1 once. That gives two views from two distinct visitors,
        // and signing in as 1 afterwards makes the viewer the owner.
        signIn(2);
        new GetUserRequest(1).executeBlocking();
        signIn(3);
        new GetUserRequest(1).executeBlocking();
        signIn(1);
        StatsFragment stats = show(1);
        View pager = stats.getView().findViewById(R.id.pager);
        // Waits for the pager to become visible before touching any of its pages.
        await(() -> pager.getVisibility() == View.VISIBLE);
        // A fixed 480×2000 size lets the pager create its pages, and the idle call after layout
        // runs the work that creation posts.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();

        // Index 1 among the child fragments is taken to be the visitors tab, so this depends on
        // the order in which the pager adds its fragments.
        Fragment visitors = stats.getChildFragmentManager().getFragments().get(1);
        RecyclerView charts = visitors.getView().findViewById(R.id.recycler);
        charts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        charts.layout(0, 0, 480, 2000);
        // Exactly two charts are expected: the view and visitor counts first, then the split by
        // sex.
        assertEquals(2, charts.getAdapter().getItemCount());
        String lines = ((TextView) charts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text)).getText().toString();
        assertTrue(lines, lines.startsWith("views: 2") && lines.contains("visitors: 2"));
        String sexes = ((TextView) charts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text)).getText().toString();
        // One female and one male visitor give 50.0% each, with the f line before the m line.
        assertEquals("f: 50.0%\nm: 50.0%", sexes);
    }

    @Test
    public void anotherUsersStatisticsAreRefused() throws Exception {
        signIn(1);
        // User 1 asks for owner 2's statistics, which the server refuses.
        StatsFragment stats = show(2);
        TextView error = stats.getView().findViewById(R.id.error_text);
        await(() -> stats.getView().findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(stats.getString(R.string.stats_no_permission), error.getText().toString());
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 20 ms on each pass, which is
     * roughly six seconds. The final assertion turns a timeout into a test failure.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
