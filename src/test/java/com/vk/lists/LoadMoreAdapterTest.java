/*
 * Wraps a small String adapter in LoadMoreAdapter, which adds one footer row after the wrapped
 * items. The first test drives the footer states and the retry callback by hand; the second puts
 * the adapter into an activity's RecyclerView and sends a connectivity broadcast. The first
 * factory builds the retry footer, as the cast after showRetry shows, and the last lambda counts
 * retries.
 */
package com.vk.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * A paged list shows its items, then a loading footer while the next page comes, or a retry footer whose
 * click asks for the page again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {

    /**
     * Minimal list adapter: each row is a TextView showing the item at its position, read through
     * BaseListAdapter's getItem.
     */
    static class Names extends BaseListAdapter<String, RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getItem(position));
        }
    }

    @Test
    public void showsTheFooterAfterTheItemsAndRetriesOnItsClick() {
        // A one-element array, so the retry lambda can increment it.
        final int[] retries = {0};
        final Names names = new Names();
        final LoadMoreAdapter<Names> adapter = new LoadMoreAdapter<>(names,
                (context, parent) -> new NetworkAwareFrameLayout(context),
                (context, parent) -> new View(context),
                () -> retries[0]++);
        // prepend puts "Clara" ahead of the items added before it.
        names.addAll(Arrays.asList("Anna", "Boris"));
        names.prepend("Clara");
        assertEquals(Arrays.asList("Clara", "Anna", "Boris"), names.getItems());

        adapter.showLoading();
        // Three items plus the footer make four rows, and the footer takes the last position, 3.
        assertEquals(4, adapter.getItemCount());
        assertTrue(adapter.isFooterPosition(3));

        adapter.showRetry();
        // Switching to the retry state keeps the count at four: there is still one footer row.
        assertEquals(4, adapter.getItemCount());
        final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Builds the footer row for position 3 directly, without a RecyclerView, from the view
        // type the adapter reports at that position.
        final RecyclerView.ViewHolder footer = adapter.onCreateViewHolder(parent, adapter.getItemViewType(3));
        ((NetworkAwareFrameLayout) footer.itemView).retry();
        assertEquals(1, retries[0]);

        // hideFooter drops the footer row, so only the three items are left.
        adapter.hideFooter();
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void theShownRetryFooterRetriesWhenTheConnectionComesBack() {
        final int[] retries = {0};
        final LoadMoreAdapter<Names> adapter = new LoadMoreAdapter<>(new Names(),
                (context, parent) -> new NetworkAwareFrameLayout(context),
                (context, parent) -> new View(context),
                () -> retries[0]++);
        // The retry footer is shown on an adapter with no items, so the footer is the list's only
        // row.
        adapter.showRetry();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idles the main looper so the RecyclerView lays out its single child before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());

        // A connectivity broadcast reaches the footer view on screen; idling for one second lets
        // delayed work run, after which the retry callback has fired exactly once.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, retries[0]);
    }
}
