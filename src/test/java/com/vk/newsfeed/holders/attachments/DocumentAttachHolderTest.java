/*
 * Parses a post whose attachments array holds one doc entry, takes that attachment from the parsed
 * post and binds it to the document holder. The test checks the title and the size line.
 */
package com.vk.newsfeed.holders.attachments;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.R;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.newsfeed.items.AttachmentItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A document attached to a wall post, as the post's JSON gives it, in its feed row.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentAttachHolderTest {

    @Test
    public void showsTheDocumentOfAWallPost() throws Exception {
        Post post = Post.fromJson(new JSONObject("{\"id\":5,\"owner_id\":1,\"text\":\"Notes\",\"attachments\":["
                + "{\"type\":\"doc\",\"doc\":{\"id\":3,\"owner_id\":1,\"title\":\"notes.pdf\",\"size\":2048,\"ext\":\"pdf\",\"url\":\"http://127.0.0.1/d\"}}]}"), null, null);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        DocumentAttachHolder holder = new DocumentAttachHolder(list);
        // getAttachmentList().get(0) is the doc parsed from the JSON above, so parsing and binding
        // are tested together.
        holder.bindItem(new AttachmentItem(post, post, 40, post.getAttachmentList().get(0)));

        assertEquals("notes.pdf", ((TextView) holder.itemView.findViewById(R.id.attach_title)).getText().toString());
        // The size is given in bytes: 2048 / 1024 = 2, shown after the kind label as "Document 2
        // KB".
        assertEquals("Document 2 KB", ((TextView) holder.itemView.findViewById(R.id.attach_subtitle)).getText().toString());
    }
}
