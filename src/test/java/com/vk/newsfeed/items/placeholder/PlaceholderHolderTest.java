/*
 * Calls signIn(5), hosts the news feed fragment and expects the feed to come back empty. It waits
 * until the placeholder row is laid out, then taps its button and checks the intent that tap
 * starts.
 */
package com.vk.newsfeed.items.placeholder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.navigation.NavigationBuilder;
import com.vk.newsfeed.NewsfeedFragment;
import com.vk.search.fragment.DiscoverSearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** An empty news feed shows the placeholder row, whose button opens the search on its people tab. */
public class PlaceholderHolderTest extends ApiServerTest {

    @Test
    public void anEmptyFeedOffersThePeopleSearch() throws Exception {
        signIn(5);
        NewsfeedFragment fragment = (NewsfeedFragment) new NavigationBuilder(NewsfeedFragment.class, new Bundle()).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getRecyclerView();
        long end = System.currentTimeMillis() + 10000;
        // The placeholder exists only once the empty result reaches the main looper and the list
        // lays it out. Each pass therefore idles the looper, sleeps 20 ms and forces a layout, for
        // up to 10 seconds.
        while (list.findViewById(R.id.newsfeed_placeholder_find_button) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
        }
        // If the row never appeared, findViewById returns null and calling getText on it throws.
        assertEquals("Your news feed is empty", ((TextView) list.findViewById(R.id.newsfeed_placeholder_title_text)).getText().toString());

        list.findViewById(R.id.newsfeed_placeholder_find_button).performClick();
        // The activity's shadow records the intent the button started. The test reads the target
        // fragment class from its "class" extra and its arguments from the "args" bundle.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiscoverSearchFragment.class, opened.getSerializableExtra("class"));
        assertEquals(1, opened.getBundleExtra("args").getInt("tab"));
    }
}
