/*
 * Signs in as the owner of a video, finds the video with a blocking VideoSearchRequest, opens
 * VideoEditFragment on it and renames it. Done is simulated by passing a RoboMenuItem with
 * R.id.done to onOptionsItemSelected. The test then pumps the main looper until the fragment's
 * resultCode turns RESULT_OK, and checks both the returned video and a fresh server search.
 */
package com.renrero.next.fragments.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.video.VideoSearchRequest;
import com.vk.dto.common.VideoFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** The owner renames a video: Done saves the name on the server and hands the changed video back. */
public class VideoEditFragmentTest extends ApiServerTest {

    @Test
    public void savesTheNewTitle() throws Exception {
        signIn(2);
        // The first result of the Sunset search is the video to edit, and its title field must
        // start filled with its current name.
        VideoFile video = new VideoSearchRequest("Sunset", 0, 10, false, 0, true, 2).executeBlocking().get(0);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoEditFragment edit = (VideoEditFragment) VideoEditFragment.newInstance(video).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, edit).commitNow();
        TextView title = edit.getView().findViewById(R.id.title);
        assertEquals("Sunset timelapse", title.getText().toString());

        title.setText("Sunrise");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        // Saving is asynchronous; up to 300 rounds of 20 ms, about 6 seconds, after which the
        // assert below fails if no result came.
        for (int i = 0; i < 300 && edit.resultCode() != Activity.RESULT_OK; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, edit.resultCode());
        // The changed VideoFile is handed back in the video extra of the fragment's result data.
        assertEquals("Sunrise", ((VideoFile) edit.resultData().getParcelableExtra("video")).title);
        // A search for Sunrise now finds exactly one video, showing that the new name was stored
        // on the server and not only in the returned object.
        assertTrue(new VideoSearchRequest("Sunrise", 0, 10, false, 0, true, 2).executeBlocking().size() == 1);
    }
}
