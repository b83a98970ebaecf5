/*
 * Binds a comment bar holder to the first post of wall 2 fetched from the test API server, types
 * text, presses send, then polls the server until the post's comment count grows. The sticker and
 * emoji hooks are replaced by a listener that does nothing, so only the text path is exercised.
 */
package com.vk.newsfeed.holders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.wall.WallGet;
import com.renrero.next.api.wall.WallGetComments;
import com.renrero.next.ui.entries.AttachmentState;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.navigation.ActivityLauncher;
import com.vk.stickers.StickersView;
import com.vk.stickers.popup.KeyboardPopupController;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The comment bar under a post in the feed sends what is typed as a comment on the post.
 */
public class CommentWriteBarHolderTest extends ApiServerTest {

    /**
     * Every callback is a no-op and isStickersVisible always answers false, so the holder never
     * opens a sticker or emoji popup during the test.
     */
    private static final CommentWriteBarHolder.InlineCommentListener NO_STICKERS = new CommentWriteBarHolder.InlineCommentListener() {
        public void setStickersListener(StickersView.Listener listener) {}
        public void setStickersAnchor(View anchor) {}
        public void setEmojiListener(KeyboardPopupController.PopupStateListener listener) {}
        public void onHeightChanged(int position, int maxHeight) {}
        public boolean isStickersVisible() { return false; }
        public void showStickers() {}
        public void hideStickers() {}
        public void resetStickers() {}
        public void dismissStickers() {}
    };

    @Test
    public void sendsTheTypedTextAsACommentOnThePost() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        // The comment count before sending is the baseline. A new comment is detected only as a
        // change in the size of the first 20 comments.
        int before = new WallGetComments(2, post.getPostId(), 0, 20).executeBlocking().size();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CommentWriteBarHolder holder = new CommentWriteBarHolder(list, new ActivityLauncher() {}, NO_STICKERS);
        holder.bindItem(new AttachmentState(post, 65));
        // Drains the work the bind posted to the main looper before the text is set.
        shadowOf(Looper.getMainLooper()).idle();

        ((TextView) holder.itemView.findViewById(R.id.writebar_edit)).setText("Nice view");
        holder.itemView.findViewById(R.id.writebar_send).performClick();
        // Polls the server up to 800 times at 25 ms, about 20 seconds, draining the main looper
        // each time so the send's callbacks run.
        for (int i = 0; i < 800 && new WallGetComments(2, post.getPostId(), 0, 20).executeBlocking().size() == before; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The field is cleared only after the server answers, so a second wait of up to 40 × 25 ms
        // = 1 second lets that happen before it is checked.
        for (int i = 0; i < 40 && !"".equals(((TextView) holder.itemView.findViewById(R.id.writebar_edit)).getText().toString()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The new comment is read at index before, which works only while the post had fewer than
        // 20 comments. With 20 or more, get(before) falls outside the first page.
        assertEquals("Nice view", new WallGetComments(2, post.getPostId(), 0, 20).executeBlocking().get(before).getText().toString());
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.writebar_edit)).getText().toString());
    }
}
