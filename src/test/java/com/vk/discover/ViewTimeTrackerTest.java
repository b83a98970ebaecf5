/*
 * Checks that the view-time tracker reports, once per pause, how long each item on screen stayed
 * visible. A list with two rows is laid out by hand so both rows are visible. A tracker is
 * attached to it with a listener that records each item's time and counts flushes. The test calls
 * check, waits, then calls pause, and expects both items with a time of at least the wait. A
 * second pause with no check in between reports no items but still flushes.
 */
package com.vk.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.next.ui.holder.BaseViewHolder;
import com.vk.common.VisibilityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The discover list's count of how long each shown item stayed on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTimeTrackerTest {

    @Test
    public void reportsEachShownItemsTimeOnceAPause() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter always has two items, each a full-width view 100 pixels tall; bindItem hands
        // each holder "item" plus its position, and those strings are what the listener later
        // receives.
        list.setAdapter(new RecyclerView.Adapter<BaseViewHolder<String>>() {
            @Override
            public BaseViewHolder<String> onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(context);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new BaseViewHolder<String>(view) {
                    @Override
                    public void bind(String item) {
                    }
                };
            }

            @Override
            public void onBindViewHolder(BaseViewHolder<String> holder, int position) {
                holder.bindItem("item" + position);
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // Without a measure and layout pass the list has no child views, so nothing could count as
        // visible; a 1000-pixel-tall list has room for both 100-pixel rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 1000);

        final Map<Object, Long> times = new HashMap<>();
        // A one-element array lets the anonymous listener bump the count, since captured locals
        // must be effectively final.
        final int[] flushes = {0};
        ViewTimeTracker tracker = new ViewTimeTracker(list, new VisibilityTracker.TimeSpentListener() {
            @Override
            public void onTimeSpent(Object item, long time) {
                times.put(item, time);
            }

            @Override
            public void onFlush() {
                flushes[0]++;
            }
        });
        tracker.check();
        // The 20 ms sleep is what lets the assertion below require at least 20 ms for item0.
        Thread.sleep(20);
        tracker.pause();
        assertEquals(new HashSet<>(Arrays.asList("item0", "item1")), times.keySet());
        assertTrue(times.get("item0") >= 20);

        times.clear();
        // This second pause comes with no check since the last one, so no item times arrive, but
        // onFlush still runs, bringing the flush count to 2.
        tracker.pause();
        assertTrue(times.isEmpty());
        assertEquals(2, flushes[0]);
    }
}
