/*
 * Shows the city picker in a bare activity while signed in as user 1, then drives it against the
 * test server. It waits for the list loaded for country 1 with the none row, types a letter, waits
 * for the narrowed list and clicks a row to see what reaches the listener. waitFor polls the
 * adapter's count while draining the main looper, so results posted from background loading reach
 * the list.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.renrero.next.ApiServerTest;
import com.vk.dto.common.City;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The city picker finds the country's cities on the server as the name is typed, and hands on the one picked. */
public class CityPickerFragmentTest extends ApiServerTest {

    /**
     * Polls for up to 10 s in 20 ms steps until the adapter holds exactly count items. Draining
     * the main looper each round delivers results posted to it. A timeout falls through to the
     * final assertion, which reports the count last seen.
     */
    private static void waitFor(ListView list, int count) {
        long end = SystemClock.uptimeMillis() + 10000;
        while (list.getAdapter().getCount() != count && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    @Test
    public void typedNameFindsCitiesAndThePickIsHandedOn() {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CityPickerFragment picker = new CityPickerFragment();
        Bundle args = new Bundle();
        args.putInt("country", 1);
        // With show_none set, the test expects a "Not chosen" row as item 0, so the first list of
        // 5 includes it.
        args.putBoolean("show_none", true);
        picker.setArguments(args);
        // A one-element array lets the lambda store the picked city, since a lambda can only
        // capture effectively final locals.
        final City[] picked = new City[1];
        picker.setListener(city -> picked[0] = city);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        ViewGroup view = (ViewGroup) picker.getView();
        // By position in the picker's root view, child 0 is taken as the search field and child 1
        // as the list.
        ListView list = (ListView) view.getChildAt(1);
        waitFor(list, 5);
        assertEquals("Not chosen", ((City) list.getAdapter().getItem(0)).title);

        ((EditText) view.getChildAt(0)).setText("o");
        waitFor(list, 2);
        // Laid out at 480×800 so the list has row views to click; performItemClick(1) then picks
        // the second item.
        list.layout(0, 0, 480, 800);
        shadowOf(list).performItemClick(1);
        assertEquals("Novosibirsk", picked[0].title);
    }
}
