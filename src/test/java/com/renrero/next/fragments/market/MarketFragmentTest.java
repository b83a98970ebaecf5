/*
 * Opens MarketFragment for owner -1 in a bare AppCompatActivity and uses await to wait until its
 * items field holds one good. The list is then measured and laid out at 480 by 800 so its first
 * cell exists, and that cell's two text views are checked for the good's name and price.
 */
package com.renrero.next.fragments.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** A community's market lists its goods from the server, with their prices. */
public class MarketFragmentTest extends ApiServerTest {

    @Test
    public void listsTheOwnersGoods() throws Exception {
        signIn(1);
        MarketFragment market = new MarketFragment();
        Bundle args = new Bundle();
        args.putInt("owner_id", -1);
        market.setArguments(args);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, market).commitNow();
        // The wait reads the fragment's items field directly, so it ends when the data has loaded,
        // before any row is drawn.
        await(() -> market.items.size() == 1);

        RecyclerView list = market.getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View cell = list.getChildAt(0);
        assertEquals("Cookbook", ((TextView) cell.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("500 \u20bd", ((TextView) cell.findViewById(android.R.id.text2)).getText().toString());
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times, idling the main looper and then sleeping 20 ms, about 6 seconds;
        // the final assertTrue calls the condition once more, so a timeout fails the test rather
        // than letting it pass.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
