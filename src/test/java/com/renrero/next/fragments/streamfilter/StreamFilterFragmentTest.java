/*
 * Opens StreamFilterFragment in a plain activity and checks what its list and its stream type
 * spinner show once loading settles. The test pumps the main looper until the list has items and
 * then for one more second, so a reload started by the spinner's first selection can land. It then
 * lays the list out at a fixed size, collects its texts with appendTexts and counts the live
 * broadcast's title among them. findSpinner searches the window's decor view tree for the first
 * Spinner.
 */
package com.renrero.next.fragments.streamfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.renrero.next.ApiServerTest;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The live streams screen lists the broadcasts the server's video.getRecommendedLiveVideos recommends, each once under
 * its owner's header, and offers video.getStreamSearchOptions' stream types after "all".
 */
public class StreamFilterFragmentTest extends ApiServerTest {

    @Test
    public void showsTheRecommendedLiveVideos() throws Exception {
        signIn(1);
        StreamFilterFragment fragment = (StreamFilterFragment) new NavigationBuilder(StreamFilterFragment.class, new Bundle()).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getRecyclerView();
        long end = System.currentTimeMillis() + 10000;
        // settled stays at Long.MAX_VALUE until the adapter first has items, then becomes one
        // second later; the loop runs to the earlier of that and the 10 second deadline. For
        // example, items at 2.0 s end the loop at 3.0 s.
        long settled = Long.MAX_VALUE;
        while (System.currentTimeMillis() < Math.min(end, settled)) {
            if (list.getAdapter().getItemCount() > 0 && settled == Long.MAX_VALUE) settled = System.currentTimeMillis() + 1000;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // An exact 1080 by 4000 pixel size makes the list bind its rows as child views before the
        // texts are collected.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        StringBuilder shown = new StringBuilder();
        appendTexts(list, shown);
        // Only the live broadcast, once (the spinner's first "all" choice reloads it while the first page loads).
        assertEquals(shown.toString(), 1, shown.toString().split("Cooking live", -1).length - 1);
        // Sunset timelapse must not appear among the live broadcasts, and Cooking Club is expected
        // as the owner's header.
        assertTrue(shown.toString(), shown.indexOf("Sunset timelapse") < 0);
        assertTrue(shown.toString(), shown.indexOf("Cooking Club") >= 0);
        Spinner spinner = findSpinner(activity.getWindow().getDecorView());
        // Three choices: the leading all plus two stream types from the server.
        assertEquals(3, spinner.getAdapter().getCount());
    }

    /**
     * Depth-first search returning the first Spinner met, or null.
     */
    private static Spinner findSpinner(View view) {
        if (view instanceof Spinner) return (Spinner) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
