/*
 * Adds an ArtistListFragment built for the block "artists" to an AppCompatActivity, waits through
 * TrackActionsModelTest.await until its list adapter holds two artists from the server, then lays
 * the list out by hand to read and click the first row.
 */
package com.vk.music.artists.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.music.model.TrackActionsModelTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A catalogue block's artists, loaded from the server; tapping one opens the artist's link. */
public class ArtistListFragmentTest extends ApiServerTest {

    @Test
    public void showsTheBlocksArtistsAndOpensOne() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist when findViewById runs next.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ArtistListFragment.Builder("artists").withTitle("Artists").createFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.list);
        TrackActionsModelTest.await(() -> list.getAdapter().getItemCount() == 2);
        // The list is measured and given 480x2000 by hand so it creates row views before
        // findViewHolderForAdapterPosition is called.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Quiet Band", ((TextView) first.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("Artists", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // The click starts an ACTION_VIEW activity whose link ends in "Quiet_Band", the shown name
        // "Quiet Band" with an underscore for the space.
        first.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("Quiet_Band", opened.getData().getLastPathSegment());
    }
}
