/*
 * Fetches profile 2's stories from the test server and starts the viewer activity with the
 * containers and the profile source type as intent extras. It then checks that the dialog shown
 * during setup names the first container's owner, and that backing out of that dialog leaves the
 * activity finishing.
 */
package com.vk.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.stories.GetStories;
import com.vk.dto.stories.model.GetStoriesResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A profile's stories open in the viewer screen as the profile starts it, and the screen closes
 * with the viewer.
 */
public class StoryViewActivityTest extends ApiServerTest {

    @Test
    public void aProfilesStoriesShowAndTheScreenClosesWithTheViewer() throws Exception {
        signIn(1);
        GetStoriesResponse response = (GetStoriesResponse) new GetStories(2).executeBlocking();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryViewActivity.class)
                .putExtra("get_stories_response", response.containers)
                .putExtra("source_type", StoriesController.SourceType.PROFILE);
        StoryViewActivity activity = Robolectric.buildActivity(StoryViewActivity.class, intent).setup().get();
        // Setup shows the viewer as a dialog, so the most recent dialog is the one to inspect.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertEquals(response.containers.get(0).getOwner().getName(), ((TextView) viewer.findViewById(R.id.tv_story_owner)).getText().toString());

        viewer.onBackPressed();
        // Runs the work posted by the back press before the activity's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
