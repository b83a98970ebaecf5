/*
 * Binds the counts row to the first post of wall 2 from the test API server, taps its likes view
 * and waits until that same Post object reports it is liked.
 */
package com.vk.newsfeed.holders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.wall.WallGet;
import com.renrero.next.ui.entries.AttachmentState;
import com.vk.dto.newsfeed.entries.Post;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The counts row under a wall post: a tap on the likes likes the post on the server.
 */
public class FeedSourcesHolderTest extends ApiServerTest {

    @Test
    public void aTapOnTheLikesLikesThePost() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        FeedSourcesHolder holder = new FeedSourcesHolder(list);
        holder.bindItem(new AttachmentState(post, 1));
        TextView likes = holder.itemView.findViewById(R.id.likes);
        int before = post.getLikes();
        // The likes view shows the raw count: a post with 4 likes shows "4".
        assertEquals(String.valueOf(before), likes.getText().toString());

        likes.performClick();
        // The holder updates the bound Post itself, so its isLiked flag is polled up to 200 × 25
        // ms = 5 seconds. The main looper is drained each time so the request's result is applied.
        for (int i = 0; i < 200 && !post.isLiked(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(post.isLiked());
        // After the like the count grows by one, so "4" becomes "5", and the view is marked
        // selected.
        assertEquals(String.valueOf(before + 1), likes.getText().toString());
        assertTrue(likes.isSelected());
    }
}
