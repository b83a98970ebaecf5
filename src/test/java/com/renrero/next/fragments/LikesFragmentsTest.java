/*
 * Has user 1 like an item through LikesRequest, then opens the likes list for it in a bare
 * activity and waits for the list to fill from the server. The first row's title is checked after
 * the RecyclerView has been laid out.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.wall.LikesRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A post's likes list, as the server keeps who liked it. */
public class LikesFragmentsTest extends ApiServerTest {

    @Test
    public void showsWhoLikedAPost() throws Exception {
        signIn(1);
        // The same 2 and 1 go to the list builder below, so the list is for the item liked here.
        new LikesRequest("post", 2, 1, true, null).executeBlocking();
        LikesFragments fragment = (LikesFragments) new LikesFragments.LikesListBuilder(2, 1).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        // Up to 200 rounds of about 25 ms each.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(list.getAdapter().getItemCount() > 0);
        // Laid out to 480×2000 so the first row gets a view holder;
        // findViewHolderForAdapterPosition returns null for a position with no laid-out row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("Anna Petrova", name.getText().toString());
    }
}
