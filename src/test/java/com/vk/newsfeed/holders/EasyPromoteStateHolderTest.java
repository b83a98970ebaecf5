/*
 * Binds one promote-state holder twice to the same post, with a different promotion value each
 * time, and checks the row text after each bind.
 */
package com.vk.newsfeed.holders;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.ui.entries.AttachmentState;
import com.vk.dto.newsfeed.EasyPromote;
import com.vk.dto.newsfeed.entries.Post;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The row under an author's promoted post: the state of its promotion.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyPromoteStateHolderTest {

    @Test
    public void showsTheStateOfAPostsPromotion() throws Exception {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        EasyPromoteStateHolder holder = new EasyPromoteStateHolder(list);
        Post post = Post.fromJson(new JSONObject("{\"id\":5,\"owner_id\":1,\"text\":\"Sale\"}"), null, null);

        // A first EasyPromote argument of 4 yields the text checked below.
        post.setEasyPromote(new EasyPromote(4, 0));
        holder.bindItem(new AttachmentState(post, 57));
        assertEquals("The post is being promoted", ((TextView) holder.itemView.findViewById(R.id.text)).getText().toString());

        // Rebinding the same holder must overwrite the earlier text, as a reused RecyclerView
        // holder would need to. With 6 as the first argument the row reads as rejected.
        post.setEasyPromote(new EasyPromote(6, 0));
        holder.bindItem(new AttachmentState(post, 57));
        assertEquals("The promotion was rejected", ((TextView) holder.itemView.findViewById(R.id.text)).getText().toString());
    }
}
