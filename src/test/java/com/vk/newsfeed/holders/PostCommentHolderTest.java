/*
 * Builds a post with one comment and an owner table by hand, binds the comment row, and checks the
 * author's name and the comment text.
 */
package com.vk.newsfeed.holders;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.ui.entries.AttachmentState;
import com.vk.dto.newsfeed.Activity;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.entries.Post;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The comment row under a post in the feed: its author's name and the comment on one line.
 */
@RunWith(RobolectricTestRunner.class)
public class PostCommentHolderTest {

    @Test
    public void showsThePostsCommentOnOneLine() throws Exception {
        Post post = Post.fromJson(new JSONObject("{\"id\":5,\"owner_id\":1,\"text\":\"Trip\"}"), null, null);
        ArrayList<Activity.Comment> comments = new ArrayList<>();
        // The second constructor argument, 2, is the id the row resolves through owners below. The
        // text contains a line break.
        comments.add(new Activity.Comment(7, 2, 0, "Great\nphotos", null));
        SparseArray<Owner> owners = new SparseArray<>();
        owners.put(2, new Owner(2, "Boris Ivanov"));
        // The owners SparseArray maps author id 2 to the name the title view shows.
        post.setActivity(new Activity(1, null, null, comments, owners));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        PostCommentHolder holder = new PostCommentHolder(list);
        holder.bindItem(new AttachmentState(post, 19));

        assertEquals("Boris Ivanov", ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        // The line break in "Great\nphotos" is shown as a space.
        assertEquals("Great photos", ((TextView) holder.itemView.findViewById(R.id.text)).getText().toString());
    }
}
