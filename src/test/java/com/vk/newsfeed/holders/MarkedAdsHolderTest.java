/*
 * Binds the marked-ads row first to a post flagged marked_as_ads, then to an ordinary post. The
 * test checks that the label and its icon appear for the first post and vanish for the second.
 */
package com.vk.newsfeed.holders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.ui.entries.AttachmentState;
import com.vk.dto.newsfeed.entries.Post;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The row under a post that its owner marked as an advertisement.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkedAdsHolderTest {

    @Test
    public void marksAnAdsPostAndClearsTheRowForAnOtherPost() throws Exception {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        MarkedAdsHolder holder = new MarkedAdsHolder(list);
        // The holder's whole item view is the TextView, so the label and the icon are both read
        // from it.
        TextView view = (TextView) holder.itemView;
        Post ads = Post.fromJson(new JSONObject("{\"id\":5,\"owner_id\":-2,\"marked_as_ads\":1}"), null, null);
        holder.bindItem(new AttachmentState(ads, 39));
        assertEquals("Advertisement", view.getText().toString());
        // Index 0 of getCompoundDrawables is the left-side drawable, where the icon is expected.
        assertNotNull(view.getCompoundDrawables()[0]);

        // Reusing the same holder for a post without the flag must clear both the text and the
        // drawable, or a recycled row would keep the ad label.
        holder.bindItem(new AttachmentState(Post.fromJson(new JSONObject("{\"id\":6,\"owner_id\":1}"), null, null), 39));
        assertEquals("", view.getText().toString());
        assertNull(view.getCompoundDrawables()[0]);
    }
}
