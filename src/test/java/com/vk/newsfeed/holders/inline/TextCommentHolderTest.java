/*
 * Builds a post with two comments, the second carrying a document, and checks which item type each
 * comment maps to. It then binds the row at index 1 and reads its name and text.
 */
package com.vk.newsfeed.holders.inline;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.renrero.next.attachments.DocumentAttachment;
import com.renrero.next.ui.entries.AttachmentState;
import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.Activity;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.entries.Post;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A post's latest comment shown under it in the feed, picked by the row's index.
 */
@RunWith(RobolectricTestRunner.class)
public class TextCommentHolderTest {

    @Test
    public void showsTheIndexedCommentWithItsAuthorAndAttachmentKinds() throws Exception {
        Post post = Post.fromJson(new JSONObject("{\"id\":5,\"owner_id\":1,\"text\":\"Post\"}"), null, null);
        DocumentAttachment doc = new DocumentAttachment("a.pdf", "pdf", 10, "http://127.0.0.1/a.pdf", 1, 3, null, null, 0, 0, null);
        ArrayList<Activity.Comment> comments = new ArrayList<>();
        comments.add(new Activity.Comment(1, 2, 0, "First", null));
        comments.add(new Activity.Comment(2, 3, 0, "See this", Collections.<Attachment>singletonList(doc)));
        SparseArray<Owner> owners = new SparseArray<>();
        // Only author 3 has an owner entry. Author 2 of the first comment is never bound here, so
        // that comment needs none.
        owners.put(3, new Owner(3, "Anna", null, null));
        post.setActivity(new Activity(2, null, null, comments, owners));
        // getItemType depends on the comment: the plain first comment gives 59, and the one with
        // an attachment gives 64.
        assertEquals(59, InlineCommentHolder.getItemType(comments.get(0)));
        assertEquals(64, InlineCommentHolder.getItemType(comments.get(1)));

        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        TextCommentHolder holder = new TextCommentHolder(list);
        // The row is created with type 64 to match the comment it shows, and setIndex(1) picks the
        // second comment of the post's activity.
        AttachmentState row = new AttachmentState(post, 64);
        row.setIndex(1);
        holder.bindItem(row);

        assertEquals("Anna", holder.getNameView().getText().toString());
        // The attachment's kind is added on its own line after the text, so "See this" with one
        // document reads "See this\nDocument".
        assertEquals("See this\nDocument", holder.getTextView().getText().toString());
    }
}
