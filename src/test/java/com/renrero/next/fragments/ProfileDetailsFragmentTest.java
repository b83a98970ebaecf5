/*
 * Checks that the fragment built by ProfileDetailsBuilder from a list of DetailsItem rows shows
 * those rows, and that tapping a row starts that row's intent. The list is laid out by hand so
 * that view holders exist to inspect. A real tap is then sent to the list, so that the row's own
 * click handling starts the activity.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.R;
import com.vk.profile.data.DetailsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The profile details screen lists the rows its builder hands it: section headers and details that open their links. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsFragmentTest {

    @Test
    public void showsTheHandedRowsAndOpensARowsLink() {
        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"));
        ArrayList<DetailsItem> items = new ArrayList<>();
        // The item whose fourth argument is true is drawn as a bare TextView header, as the check
        // at position 0 relies on.
        items.add(new DetailsItem("Contacts", null, null, true, null, null));
        items.add(new DetailsItem("Website", "example.com", "personal", false, site, null));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The builder's createFragment result is cast, because the test needs the concrete
        // fragment to reach its view.
        ProfileDetailsFragment fragment = (ProfileDetailsFragment) new ProfileDetailsFragment.ProfileDetailsBuilder(items, "Anna").createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Contacts", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Website", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("example.com", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("personal", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
        // A row that carries no image hides its photo view entirely instead of leaving an empty
        // slot.
        assertEquals(View.GONE, row.findViewById(R.id.photo).getVisibility());

        // The tap lands 10 pixels inside the row's corner, so the list routes it to that row's
        // child view.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down, which keeps the gesture a tap and not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // assertSame compares references, so this passes when the started intent holds the same
        // action string instance that was passed in.
        assertSame(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
