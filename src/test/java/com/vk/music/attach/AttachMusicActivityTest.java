/*
 * Starts AttachMusicActivity against the server of ApiServerTest and drives it through its views:
 * ticking a track and closing returns it in the result intent, the track list scrolls, typing in
 * the search field shows a matching track, and typing before the user's own tracks arrive raises
 * no Rx error. Waiting goes through TrackActionsModelTest.await, and each list is measured and
 * laid out by hand before its rows are used.
 */
package com.vk.music.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.audio.MusicTrack;
import com.vk.music.model.TrackActionsModelTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

/** The editor's "add music" opens the picker: the user's tracks are ticked and handed back; the search finds others' tracks. */
public class AttachMusicActivityTest extends ApiServerTest {

    @Test
    public void handsBackTheTickedTracks() throws Exception {
        signIn(1);
        AttachMusicActivity activity = Robolectric.buildActivity(AttachMusicActivity.class).setup().get();
        // Waits until a track row with a title view exists.
        TrackActionsModelTest.await(() -> activity.findViewById(R.id.audio_title) != null);
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        // 4000 px tall so the rows get laid out; findContainingItemView then climbs from the first
        // title to its row, which is clicked.
        list.layout(0, 0, 480, 4000);
        TextView title = activity.findViewById(R.id.audio_title);
        list.findContainingItemView(title).performClick();
        // Closing hands the ticked tracks back under "result_attached" with RESULT_OK.
        activity.findViewById(R.id.close_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<MusicTrack> attached = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("result_attached");
        assertEquals(title.getText().toString(), attached.get(0).title);
        // Exactly one track, since only the clicked row was ticked.
        assertEquals(1, attached.size());
    }

    @Test
    public void scrollsDownTheTracks() throws Exception {
        signIn(1);
        AttachMusicActivity activity = Robolectric.buildActivity(AttachMusicActivity.class).setup().get();
        TrackActionsModelTest.await(() -> activity.findViewById(R.id.audio_title) != null);
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        // A 40 px viewport is shorter than the rows in total, so the 20 px scroll is not cut short
        // and the offset reads exactly 20.
        list.layout(0, 0, 480, 40);
        list.scrollBy(0, 20);

        assertEquals(20, list.computeVerticalScrollOffset());
    }

    @Test
    public void searchesTheCatalogue() throws Exception {
        signIn(2);
        AttachMusicActivity activity = Robolectric.buildActivity(AttachMusicActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_input)).setText("Morning");
        // Waits for the first title to read exactly "Morning", not just for any row to appear.
        TrackActionsModelTest.await(() -> activity.findViewById(R.id.audio_title) != null
                && "Morning".contentEquals(((TextView) activity.findViewById(R.id.audio_title)).getText()));
        assertEquals("Morning", ((TextView) activity.findViewById(R.id.audio_title)).getText().toString());
    }

    @Test
    public void searchTypedBeforeTheOwnTracksCameDoesNotCrash() throws Exception {
        signIn(1);
        List<Throwable> crashes = new ArrayList<>();
        // Errors that reach RxJavaPlugins are collected in crashes instead of going to the default
        // handler, so the assertion below can see them.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // The lifecycle is driven step by step and stops before visible(), so the search can
            // be typed while the user's tracks are still loading.
            ActivityController<AttachMusicActivity> controller = Robolectric.buildActivity(AttachMusicActivity.class).create().start().postCreate(null).resume();
            AttachMusicActivity activity = controller.get();
            // typed while the user's tracks are still on their way
            ((EditText) activity.findViewById(R.id.search_input)).setText("Highway");
            // Only now does the activity become visible.
            controller.visible();
            TrackActionsModelTest.await(() -> activity.findViewById(R.id.audio_title) != null
                    && "Highway".contentEquals(((TextView) activity.findViewById(R.id.audio_title)).getText()));
            // After the search result shows, 20 rounds of a 25 ms sleep and main-looper idling
            // give late results of the first load time to arrive and raise any error.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            // Restores the default Rx plugins, so the collecting handler does not carry over to
            // other tests.
            RxJavaPlugins.reset();
        }
    }
}
