/*
 * Fetches the first post of wall 2 from the test API server, wraps it in a ButtonItem, and checks
 * that the text holder shows the post's text.
 */
package com.vk.newsfeed.holders;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.wall.WallGet;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.newsfeed.items.ButtonItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The text row of a wall post that the server gives, as the feed shows it.
 */
public class PostTextHolderTest extends ApiServerTest {

    @Test
    public void showsTheTextOfAWallPost() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        PostTextHolder holder = new PostTextHolder(list);
        holder.bindItem(new ButtonItem(post, post, true, false));

        // The expected text is the server's first post on wall 2. NewsfeedFragmentTest waits for
        // this same text to vanish once the picker is set to communities.
        assertEquals("Back from the mountains", ((TextView) holder.itemView.findViewById(R.id.post_view)).getText().toString());
    }
}
