/*
 * Opens UserVideosFragment for owner 2 in select mode inside a plain activity and waits until its
 * adapter holds the videos. It then taps the first row through its view holder. The fragment is
 * expected to set RESULT_OK on the activity, put the chosen VideoFile in the video extra and
 * finish the activity, all of which the test reads back through Robolectric's shadow.
 */
package com.renrero.next.fragments.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.dto.common.VideoFile;

import me.brasavel.appkit.views.UsableRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A user's videos come from the server a page at a time; in select mode the tapped one is handed back. */
public class UserVideosFragmentTest extends ApiServerTest {

    @Test
    public void listsTheOwnersVideosAndHandsThePickedOneBack() {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserVideosFragment videos = UserVideosFragment.newInstance(2, true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();

        // One video is expected for owner 2.
        waitUntil(() -> videos.getAdapter().getItemCount() > 0);
        assertEquals(1, videos.getAdapter().getItemCount());

        RecyclerView list = videos.getView().findViewById(R.id.list);
        // The list is given an exact 480 by 800 size so it creates its first row as a child view,
        // which an unattached list does not do by itself.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The first child is the only row, Sunset timelapse, whose owner line starts with Boris.
        View row = list.getChildAt(0);
        assertEquals("Sunset timelapse", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.video_owner)).getText().toString().startsWith("Boris"));

        ((UsableRecyclerView.Clickable) list.getChildViewHolder(row)).onClick();
        // The tap goes straight to the holder's Clickable.onClick, skipping touch dispatch; the
        // returned video's ownerId 2 matches the owner the fragment was opened for.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        VideoFile picked = shadowOf(activity).getResultIntent().getParcelableExtra("video");
        assertEquals(2, picked.ownerId);
        assertTrue(activity.isFinishing());
    }
}
