/*
 * Lays out a real RecyclerView of fixed-height rows and feeds scroll events to a
 * PrefetchScrollListener, checking which positions it passes to its load callback. listOf measures
 * and lays the list out synchronously, so the layout manager knows the visible range before the
 * listener reads it.
 */
package com.vk.lists;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefetchScrollListenerTest {

    /**
     * Rows are 100 px tall in a 500 px high list, so positions 0 to 4 are visible; the list is
     * measured and laid out by hand because it is never attached to a window.
     */
    private RecyclerView listOf(int count) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 500);
        return list;
    }

    @Test
    public void scrollingDownLoadsThePagesFromTheLastVisibleOnce() {
        RecyclerView list = listOf(12);
        List<Integer> loaded = new ArrayList<>();
        PrefetchScrollListener listener = new PrefetchScrollListener(3, loaded::add, null);

        // With position 4 last visible and a prefetch count of 3, the loads are 4, 5 and 6: the
        // range starts at the last visible position itself, not after it.
        listener.onScrolled(list, 0, 10);
        assertEquals(Arrays.asList(4, 5, 6), loaded);

        // Nothing moved since the last event: no new loads.
        listener.onScrolled(list, 0, 10);
        assertEquals(3, loaded.size());
    }
}
