/*
 * Shows the menu for videos built from JSON and reads back the row texts to check which actions
 * are offered. A video that anyone may view and that can be added offers add, add to album, copy
 * link, open in browser and report. A friends-only video that is already added offers remove from
 * added, add to album and report, with no link rows. The copy constructor is checked to carry the
 * view privacy.
 */
package com.vk.video.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vk.dto.common.VideoFile;
import com.renrero.next.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A video's menu: its link is offered only while everyone may see it, and an added video offers removal. */
@RunWith(RobolectricTestRunner.class)
public class VideoFileMenuTest {

    /**
     * Shows the menu under the given tag and idles so its fragment is added. It lays the
     * fragment's RecyclerView out 2000 tall so every row gets a holder, then reads each row's
     * text. The loop runs from the last adapter position to the first, so the returned list is in
     * reverse adapter order, the order the expected lists in the test use.
     */
    private static List<String> rows(AppCompatActivity activity, VideoFile video, String tag) {
        // The action listener ignores clicks; only the rows on offer are checked.
        new VideoFileMenu(video).show(activity, tag, actionId -> { }, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's root view is the RecyclerView itself.
        RecyclerView list = (RecyclerView) ((ActionsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        return texts;
    }

    @Test
    public void onlyAPublicVideoOffersItsLinkAndAnAddedOneOffersRemoval() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoFile open = new VideoFile(new JSONObject("{\"owner_id\":5,\"id\":7,\"can_add\":1,\"privacy_view\":{\"category\":\"all\"}}"));
        assertEquals(List.of(activity.getString(R.string.add_video), activity.getString(R.string.video_add_to_album),
                activity.getString(R.string.copy_link), activity.getString(R.string.open_in_browser),
                activity.getString(R.string.report_content)), rows(activity, open, "open"));

        // A second tag keeps findFragmentByTag from returning the first menu's fragment.
        VideoFile friendsOnly = new VideoFile(new JSONObject("{\"owner_id\":5,\"id\":7,\"can_add\":1,\"added\":1,\"privacy_view\":{\"category\":\"friends\"}}"));
        assertEquals(List.of(activity.getString(R.string.video_remove_from_added), activity.getString(R.string.video_add_to_album),
                activity.getString(R.string.report_content)), rows(activity, friendsOnly, "friends"));
        // the rules travel with the video
        assertEquals(friendsOnly.privacyView, new VideoFile(friendsOnly).privacyView);
    }
}
