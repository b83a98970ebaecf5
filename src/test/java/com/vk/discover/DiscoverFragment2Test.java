/*
 * Opens DiscoverFragment2 in a bare activity, waits until its paginated list has items, lays the
 * list out at 1080 by 4000 and gathers its texts. The recommended post's text must be shown and
 * the other post's text must not. Clicking the first row must start an activity for a result whose
 * fragment entry is DiscoverFragment.
 */
package com.vk.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrero.next.ApiServerTest;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The discover grid shows the posts the server's newsfeed.getDiscover recommends; a tap on one opens the full feed. */
public class DiscoverFragment2Test extends ApiServerTest {

    @Test
    public void showsTheRecommendedPostsAndOpensOne() throws Exception {
        signIn(1);
        DiscoverFragment2 fragment = (DiscoverFragment2) new DiscoverFragment2.DiscoverBuilder().createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = ((RecyclerPaginatedView) fragment.getView().findViewById(com.renrero.next.R.id.recycle)).getRecyclerView();
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // The list is measured and laid out by hand so its rows get bound and their texts can be
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        StringBuilder shown = new StringBuilder();
        appendTexts(list, shown);
        assertTrue(shown.toString(), shown.indexOf("Back from the mountains") >= 0);
        // The absence of Hello, world shows that only the recommended posts are listed.
        assertTrue(shown.toString(), shown.indexOf("Hello, world") < 0);

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DiscoverFragment.class, NavigationBuilder.getFragmentEntry(opened.getExtras()).getFragmentClass());
    }
}
