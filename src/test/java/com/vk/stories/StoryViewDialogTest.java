/*
 * Shows the story viewer dialog over a bare activity with containers from the test server, and
 * moves the paused main looper's clock to step through stories. The first test opens on owner 0
 * and expects partial progress after half a second. After one maximum story duration it expects
 * owner 1, waits for the server to report that owner's first story as seen, and after owner 1's
 * stories have run out it expects the dialog closed. The second test opens on owner 1 and taps the
 * left edge to go back, and the third marks a story as video and checks the address given to the
 * VideoView.
 */
package com.vk.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.stories.GetStories;
import com.vk.dto.stories.model.GetStoriesResponse;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryEntry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/**
 * The viewer shows the server's stories owner by owner, marks each one it shows as seen, fills
 * its progress as the story's time runs and closes after the last owner's last story.
 */
public class StoryViewDialogTest extends ApiServerTest {

    @Test
    public void theViewerShowsEachOwnersStoryInTurnAndMarksItSeen() throws Exception {
        signIn(1);
        List<StoriesContainer> containers = ((GetStoriesResponse) new GetStories().executeBlocking()).containers;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument is the owner the viewer opens on; a null listener means no callbacks
        // are observed.
        StoryViewDialog dialog = new StoryViewDialog(activity, containers, containers.get(0).getOwner().getId(), (StoryViewDialog.Listener) null, StoriesController.SourceType.LIST);
        dialog.show();
        // Half a second into the first story its bar should be partly filled; the check below
        // expects a value strictly between 0 and 1000.
        idle(Duration.ofMillis(500));

        assertTrue(dialog.isShowing());
        assertEquals(containers.get(0).getOwner().getName(), ((TextView) dialog.findViewById(R.id.tv_story_owner)).getText().toString());
        ProgressBar bar = (ProgressBar) ((LinearLayout) dialog.findViewById(R.id.story_progress)).getChildAt(0);
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 1000);

        // One full maximum duration ends the current story; the assertion expects that to carry
        // the viewer on to the second owner.
        idle(Duration.ofMillis(StoriesController.getMaxDuration()));
        assertEquals(containers.get(1).getOwner().getName(), ((TextView) dialog.findViewById(R.id.tv_story_owner)).getText().toString());
        awaitSeen(containers.get(1).getOwner().getId());

        // Runs one maximum duration per story of the second owner, so each ends in turn and the
        // viewer is expected to close after the last.
        for (int i = 0; i < containers.get(1).stories.size(); i++) idle(Duration.ofMillis(StoriesController.getMaxDuration()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTapOnTheLeftGoesBackToThePreviousOwner() throws Exception {
        signIn(1);
        List<StoriesContainer> containers = ((GetStoriesResponse) new GetStories().executeBlocking()).containers;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StoryViewDialog dialog = new StoryViewDialog(activity, containers, containers.get(1).getOwner().getId(), (StoryViewDialog.Listener) null, StoriesController.SourceType.LIST);
        dialog.show();
        idle(Duration.ofMillis(100));

        View story = (View) dialog.findViewById(R.id.iv_story).getParent();
        // An ACTION_UP at x = 1 and half the height is a tap at the left edge of the view that
        // holds the story image.
        story.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, story.getHeight() / 2f, 0));
        assertEquals(containers.get(0).getOwner().getName(), ((TextView) dialog.findViewById(R.id.tv_story_owner)).getText().toString());
    }

    @Test
    public void aVideoStoryPlaysFromTheAddressTheVideoCacheGives() throws Exception {
        signIn(1);
        List<StoriesContainer> containers = ((GetStoriesResponse) new GetStories().executeBlocking()).containers;
        StoryEntry story = containers.get(0).stories.get(0);
        // The fetched entry is changed before the dialog is built, so the viewer treats it as a
        // video at this address.
        story.isVideo = true;
        story.videoUrl = "https://example.com/story.mp4";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StoryViewDialog dialog = new StoryViewDialog(activity, containers, containers.get(0).getOwner().getId(), (StoryViewDialog.Listener) null, StoriesController.SourceType.LIST);
        dialog.show();
        VideoView video = (VideoView) dialog.findViewById(R.id.story_video);
        // Polls up to 200 rounds of 25 ms until the VideoView has been given an address.
        for (int i = 0; i < 200 && shadowOf(video).getVideoURIString() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(story.videoUrl, shadowOf(video).getVideoURIString());
    }

    /**
     * Advances the paused looper by the given time and runs every task due within it, which drives
     * the viewer's timers.
     */
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Refetches the stories each round and returns once the owner's first story is seen; after 200
     * rounds it fails with an AssertionError.
     */
    private static void awaitSeen(int ownerId) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (StoriesContainer c : ((GetStoriesResponse) new GetStories().executeBlocking()).containers) {
                if (c.getOwner().getId() == ownerId && c.stories.get(0).seen) return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("story not marked seen");
    }
}
