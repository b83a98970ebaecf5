/*
 * Parses a post whose post_type is topic and checks that the attach row titles it with the post's
 * text and subtitles it as a topic.
 */
package com.vk.newsfeed.holders;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.ui.entries.AttachmentState;
import com.vk.dto.newsfeed.entries.Post;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A community's board topic shown in the feed as a post: its row names the topic.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAttachHolderTest {

    @Test
    public void showsATopicPostAsATopic() throws Exception {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        PostAttachHolder holder = new PostAttachHolder(list);
        Post topic = Post.fromJson(new JSONObject("{\"id\":1,\"owner_id\":-1,\"post_type\":\"topic\",\"text\":\"Favourite recipes\"}"), null, null);
        // The row is bound from the post itself, so the title comes from the post's text field,
        // "Favourite recipes", not from a separate title field.
        holder.bindItem(new AttachmentState(topic, 69));

        assertEquals("Favourite recipes", ((TextView) holder.itemView.findViewById(R.id.attach_title)).getText().toString());
        assertEquals("Topic", ((TextView) holder.itemView.findViewById(R.id.attach_subtitle)).getText().toString());
    }
}
