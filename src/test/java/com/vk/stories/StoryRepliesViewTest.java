/*
 * As user 1, takes user 2's first story, marks it seen, then signs in as its author and opens
 * StoryViewDialog on the author's containers. The replies button opens a second dialog whose
 * RecyclerView is found by walking the view tree. After waiting for two items, the test lays the
 * list out by hand and reads the header and the viewer rows.
 */
package com.vk.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.stories.GetStories;
import com.renrero.next.api.stories.MarkStorySeen;
import com.vk.dto.stories.model.GetStoriesResponse;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The author of a story opens, from the viewer, who watched it: the views header and the viewers. */
public class StoryRepliesViewTest extends ApiServerTest {

    @Test
    public void theAuthorSeesWhoWatchedTheStory() throws Exception {
        signIn(1);
        StoryEntry story = null;
        // Picks the first story in user 2's container. If that container is missing, story stays
        // null and the next line fails.
        for (StoriesContainer c : ((GetStoriesResponse) new GetStories().executeBlocking()).containers)
            if (c.getOwner().getId() == 2) story = c.stories.get(0);
        // Marking the story seen as user 1 gives it exactly one view.
        new MarkStorySeen(story.ownerId, story.id, false, null, null).executeBlocking();
        // Signing in as the story's owner lets the viewer show that story's viewers.
        signIn(story.ownerId);
        List<StoriesContainer> containers = ((GetStoriesResponse) new GetStories().executeBlocking()).containers;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is null, and the dialog opens on the author's container from the list
        // source.
        StoryViewDialog viewer = new StoryViewDialog(activity, containers, story.ownerId, (StoryViewDialog.Listener) null, StoriesController.SourceType.LIST);
        viewer.show();
        shadowOf(Looper.getMainLooper()).idle();

        viewer.findViewById(R.id.tv_story_replies).performClick();
        // The replies open in a new dialog, which is taken as the latest one shown.
        Dialog replies = ShadowDialog.getLatestDialog();
        RecyclerView list = findList(replies.getWindow().getDecorView());
        // Polls up to 300 times, 20 ms apart, until the header and the viewer have both loaded.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the viewers' header and the one viewer (a user's own story has no statistics)
        assertEquals(2, list.getAdapter().getItemCount());
        // A fixed measure and layout create the view holders that findViewHolderForAdapterPosition
        // reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // One view gives the singular header text "1 view".
        assertEquals("1 view", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().length() > 0);
    }

    /**
     * Searches depth-first and returns the first RecyclerView found in pre-order, or null if there
     * is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
