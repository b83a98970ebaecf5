/*
 * Drives the news feed fragment inside a Robolectric activity against the test API server. Each
 * test calls signIn, hosts a fresh fragment in the activity's content view, then alternately idles
 * the main looper and sleeps until the list shows the expected rows or a deadline passes. The
 * first test reads the feed and the stories through the API beforehand, so the rows can be checked
 * against what the server returns. The second switches the toolbar's picker and waits for the list
 * to be rebuilt.
 */
package com.vk.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.newsfeed.NewsfeedRequest;
import com.renrero.next.data.VKFromList;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.navigation.NavigationBuilder;
import com.vk.stories.holders.StoriesHolder;
import com.renrero.next.api.stories.GetStories;
import com.vk.dto.stories.model.GetStoriesResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The news feed shows the stories row, the row to write a post, then the posts the server's newsfeed.get gives, each under its author's name. */
public class NewsfeedFragmentTest extends ApiServerTest {

    @Test
    public void showsTheFeedsPosts() throws Exception {
        signIn(1);
        // Reads the same first page the fragment will load. feed.get(0) must be a Post, or the
        // cast fails before any UI is built.
        VKFromList<NewsEntry> feed = new NewsfeedRequest("", 25).executeBlocking();
        Post first = (Post) feed.get(0);
        int storyOwners = ((GetStoriesResponse) new GetStories().executeBlocking()).containers.size();
        NewsfeedFragment fragment = (NewsfeedFragment) new NavigationBuilder(NewsfeedFragment.class, new Bundle()).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow runs the fragment's view creation synchronously, so getRecyclerView below
        // already returns the list.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getRecyclerView();
        long end = System.currentTimeMillis() + 10000;
        // Loading finishes on other threads and posts back to the paused main looper, so each pass
        // drains that looper and sleeps 20 ms. The loop ends once at least three items exist and
        // position 0 reports view type 1101, or after 10 seconds; after that the assertions report
        // what was shown.
        while ((list.getAdapter().getItemCount() < 3 || list.getAdapter().getItemViewType(0) != 1101) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A RecyclerView creates child views only during layout, so an exact 1080 by 4000 pass is
        // forced to bind the first rows before their text is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        StringBuilder shown = new StringBuilder();
        appendTexts(list, shown);
        // The message argument is the collected text, so a failure prints what the list actually
        // rendered.
        assertTrue(shown.toString(), shown.indexOf(first.getOwner().getName()) >= 0);
        assertTrue(shown.toString(), shown.indexOf(first.getText()) >= 0);
        assertEquals(0, list.getAdapter().getItemViewType(2));
        // Above the news, the stories row (StoriesAdapter) shows the user's own circle, then each owner with stories.
        assertEquals(storyOwners + 1, ((RecyclerView) ((StoriesHolder) list.findViewHolderForAdapterPosition(0)).itemView).getAdapter().getItemCount());
    }

    @Test
    public void theToolbarsPickerShowsTheCommunitiesNewsAlone() throws Exception {
        signIn(1);
        NewsfeedFragment fragment = (NewsfeedFragment) new NavigationBuilder(NewsfeedFragment.class, new Bundle()).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The picker is taken as the toolbar's last child, so the cast fails if another view is
        // added after it.
        Spinner picker = (Spinner) fragment.getToolbar().getChildAt(fragment.getToolbar().getChildCount() - 1);
        assertEquals("Communities", picker.getAdapter().getItem(2).toString());

        picker.setSelection(2);
        // A spinner reports a new selection from its layout pass, so it is measured and laid out
        // right after setSelection to make the fragment react.
        picker.measure(0, 0);
        picker.layout(0, 0, picker.getMeasuredWidth(), picker.getMeasuredHeight());
        RecyclerView list = fragment.getRecyclerView();
        StringBuilder shown = new StringBuilder();
        long end = System.currentTimeMillis() + 30000;
        // Each pass rebuilds shown from scratch after a fresh layout, so rows left over from the
        // previous filter cannot satisfy the check. The loop waits up to 30 seconds for the
        // communities post to appear and the wall post to disappear.
        while (System.currentTimeMillis() < end && (shown.indexOf("Ten places to visit this spring") < 0 || shown.indexOf("Back from the mountains") >= 0)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            shown.setLength(0);
            appendTexts(list, shown);
        }
        assertTrue(shown.toString(), shown.indexOf("Ten places to visit this spring") >= 0);
        assertFalse(shown.toString(), shown.indexOf("Back from the mountains") >= 0);
    }
}
