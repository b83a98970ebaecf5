/*
 * Builds the stories row holder in an activity and binds it to the test server's containers. It
 * lays the row out at 1000 by 300 so the RecyclerView creates children, then checks that there is
 * one adapter item per container and that the first child previews the first owner. Clicking that
 * child and idling the main looper should show a StoryViewDialog.
 */
package com.vk.stories.holders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.stories.GetStories;
import com.vk.dto.stories.model.GetStoriesResponse;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.stories.StoriesController;
import com.vk.stories.StoryViewDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The stories row shows one entry per owner; tapping one opens the story viewer on that owner. */
public class StoriesHolderTest extends ApiServerTest {

    @Test
    public void theRowShowsTheOwnersAndATapOpensTheViewer() throws Exception {
        signIn(1);
        ArrayList<StoriesContainer> containers = ((GetStoriesResponse) new GetStories().executeBlocking()).containers;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        StoriesHolder holder = StoriesHolder.Factory.create(parent, StoriesController.SourceType.LIST, new StoryFlags(false, false, 3));
        parent.addView(holder.itemView);
        holder.bindItem(containers);
        RecyclerView row = (RecyclerView) holder.itemView;
        // measure(0, 0) passes unspecified specs; the layout that follows sets real bounds so the
        // row attaches its child views.
        row.measure(0, 0);
        row.layout(0, 0, 1000, 300);

        StoryPreview first = (StoryPreview) row.getChildAt(0);
        assertEquals(containers.size(), row.getAdapter().getItemCount());
        assertEquals(containers.get(0).getOwner().getId(), first.getStory().getOwner().getId());
        row.getChildAt(0).performClick();
        // Runs any work the click posted before the latest dialog is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof StoryViewDialog);
    }
}
