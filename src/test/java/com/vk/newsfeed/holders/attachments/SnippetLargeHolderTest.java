/*
 * Binds a hand-built snippet attachment to the large snippet holder and checks its title and
 * domain. It then taps the row and reads the intent Robolectric recorded.
 */
package com.vk.newsfeed.holders.attachments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.attachments.SnippetAttachment;
import com.vk.dto.common.Image;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.dto.photo.Photo;
import com.vk.newsfeed.items.AttachmentItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A link snippet of a post: its texts, and a tap opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class SnippetLargeHolderTest {

    @Test
    public void showsTheSnippetAndOpensItsLink() throws Exception {
        Post post = Post.fromJson(new JSONObject("{\"id\":5,\"owner_id\":1}"), null, null);
        SnippetAttachment snippet = new SnippetAttachment("Title", "Summary", null, "http://example.com/page", null,
                new Photo(new Image(new JSONObject("{\"sizes\":[]}").getJSONArray("sizes"))), null, false, null, null, 0f, 0, null, null, null);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        SnippetLargeHolder holder = new SnippetLargeHolder(list);
        holder.bindItem(new AttachmentItem(post, post, 43, snippet));

        assertEquals("Title", ((TextView) holder.itemView.findViewById(R.id.attach_title)).getText().toString());
        assertEquals("example.com", ((TextView) holder.itemView.findViewById(R.id.domain)).getText().toString());
        holder.itemView.performClick();
        // The application shadow records started activities. If the tap started none, opened is
        // null and the next line throws.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://example.com/page", opened.getDataString());
    }
}
