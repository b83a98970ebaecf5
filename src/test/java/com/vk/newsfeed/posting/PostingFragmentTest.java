package com.vk.newsfeed.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.wall.WallGet;
import com.vk.dto.newsfeed.entries.Post;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The posting screen sends what is written to the wall through the server. */
public class PostingFragmentTest extends ApiServerTest {

    @Test
    public void postsTheTextToTheOwnWall() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PostingFragment fragment = (PostingFragment) PostingFragmentBuilder.create().createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ((TextView) fragment.getView().findViewById(R.id.posting_edit_text)).setText("Hello, wall");
        fragment.getView().findViewById(R.id.posting_done_button).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) idle();

        assertTrue(activity.isFinishing());
        Post post = (Post) new WallGet(1, 0, 20, null, null).executeBlocking().get(0);
        assertEquals("Hello, wall", post.getText());
        assertEquals(1, post.getOwnerId());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
