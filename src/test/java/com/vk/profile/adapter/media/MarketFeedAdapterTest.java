/*
 * Inflates the profile market feed layout, attaches a MarketFeedAdapter that starts with no goods,
 * and waits until the adapter has items from the test server. It then lays out the horizontal list
 * by hand and checks the first cell's title and price.
 */
package com.vk.profile.adapter.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.dto.common.Good;

import me.brasavel.appkit.views.UsableRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** A community's market strip on its profile: the goods come page by page from market.get. */
public class MarketFeedAdapterTest extends ApiServerTest {

    @Test
    public void anEmptyStripLoadsTheCommunitysGoods() throws Exception {
        signIn(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UsableRecyclerView list = (UsableRecyclerView) View.inflate(activity, R.layout.profile_market_feed, null);
        // The goods list starts empty; the test relies on that to make the adapter fetch the
        // owner's goods itself. Here the owner is -1.
        MarketFeedAdapter adapter = new MarketFeedAdapter(-1, new ArrayList<Good>(), list, 0);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        activity.setContentView(list);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, idling the main looper every 20 ms, until the fetched goods
        // reach the adapter.
        while (adapter.getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Nothing lays the list out in this test, so measure and layout are called directly at
        // 1000×400. Without them, getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);

        assertEquals(1, adapter.getItemCount());
        View cell = list.getChildAt(0);
        assertEquals("Cookbook", ((TextView) cell.findViewById(android.R.id.text1)).getText().toString());
        // The price is the amount, a space and the ruble sign, U+20BD.
        assertEquals("500 \u20bd", ((TextView) cell.findViewById(android.R.id.text2)).getText().toString());
    }
}
