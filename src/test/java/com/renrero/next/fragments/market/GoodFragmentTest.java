/*
 * Checks GoodFragment, opened through its Builder inside FragmentWrapperActivity, for owner -1 and
 * good 1 or 999. open() idles the main looper until a RecyclerView with at least four children
 * appears, laying it out on each round so view holders exist; findList walks the view tree
 * depth-first to locate that list. The first test reads the name and price row, taps the like,
 * then reopens the screen to see the like count and selected state come back from the server. The
 * second test expects the generic error toast for an id the server lacks.
 */
package com.renrero.next.fragments.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A market item's screen: the good comes from market.getById, and its like goes to the server. */
public class GoodFragmentTest extends ApiServerTest {

    private static RecyclerView open() throws InterruptedException {
        FragmentWrapperActivity activity = Robolectric.buildActivity(FragmentWrapperActivity.class,
                new GoodFragment.Builder(GoodFragment.Builder.Source.market, -1, 1).buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = null;
        // Up to 400 rounds of 25 ms, about 10 seconds; the loop ends early once the list exists
        // and has at least four children, since the test reads positions 1 and 3. If time runs out
        // the list may be null or short, and the caller fails on it.
        for (int i = 0; i < 400 && (list == null || list.getChildCount() < 4); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            View content = activity.findViewById(android.R.id.content);
            list = findList(content);
            if (list != null) {
                // Rows are only created by layout, so measuring and laying out at 600 by 2000 on
                // each round lets getChildCount grow as the data arrives.
                list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 600, 2000);
            }
        }
        return list;
    }

    private static RecyclerView findList(View view) {
        // Depth-first, and the first match wins; returns null when the tree holds no RecyclerView.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aGoodShowsItsNameAndKeepsTheLike() throws Exception {
        signIn(1);
        RecyclerView list = open();
        View name = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Cookbook", ((TextView) name.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("500 \u20bd", ((TextView) name.findViewById(android.R.id.text2)).getText().toString());

        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.likes).performClick();
        // No condition is polled here, so a fixed 40 rounds of 25 ms, about one second, gives the
        // like request time to finish before the screen is reopened.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A fresh activity loads the good again from the server, so a count of 1 and the selected
        // state show that the like was stored, not just drawn on the first screen.
        TextView likes = open().findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.likes);
        assertEquals("1", likes.getText().toString());
        assertTrue(likes.isSelected());
    }

    @Test
    public void aGoodTheServerLacksShowsTheError() throws Exception {
        signIn(1);
        Robolectric.buildActivity(FragmentWrapperActivity.class,
                new GoodFragment.Builder(GoodFragment.Builder.Source.market, -1, 999).buildIntent(RuntimeEnvironment.getApplication())).setup();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
