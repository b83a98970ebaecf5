package com.renrero.next.ui.holder.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.renrero.next.ApiServerTest;
import com.renrero.next.MainActivity;
import com.renrero.next.R;
import com.renrero.next.RepostActivity;
import com.renrero.next.api.video.IsVideoAdded;
import com.renrero.next.api.wall.LikesGetList;
import com.renrero.next.dialog.VideoFullscreenDialog;
import com.renrero.next.media.MediaPlayback;
import com.vk.api.execute2.ExecuteWallPost;
import com.vk.dto.newsfeed.Owner;
import com.vk.newsfeed.NewsfeedFragment;
import com.vk.video.dialog.InlineVideoDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the signed-in start's feed: a tap on a post's playable video (its autoplay row) opens the player, whose bottom
 * panel's like and add reach the server and whose share opens the repost screen.
 */
public class FeedVideoTest extends ApiServerTest {

    /** The signed-in start's feed, with user 1's post of the video (as "video2_1") on top, and its video row tapped: the player it opens. */
    public static Dialog openFromTheFeed(String video) throws Exception {
        signIn(1);
        MediaPlayback.setActive(false, false); // as the app starts: no video dialog open (an earlier test class's may be left)
        ExecuteWallPost posting = new ExecuteWallPost(new SparseArray<Owner>());
        posting.putParam("message", "Look at this");
        posting.putParam("attachments", video);
        posting.executeBlocking();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = ((NewsfeedFragment) activity.getNavigationDelegate().getCurrentFragment()).getRecyclerView();
        BaseAutoPlayHolder[] row = new BaseAutoPlayHolder[1];
        waitUntil(() -> {
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof BaseAutoPlayHolder) row[0] = (BaseAutoPlayHolder) holder;
            }
            return row[0] != null;
        });
        row[0].itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Each test closes its player, so that the next one may open. */
    @After
    public void closeThePlayer() {
        closeIt();
    }

    /** Closes the player the last tap opened, as its close does. */
    public static void closeIt() {
        if (ShadowDialog.getLatestDialog() instanceof InlineVideoDialog) ((InlineVideoDialog) ShadowDialog.getLatestDialog()).dismissNow();
    }

    @Test
    public void aVideoRowOpensThePlayer() throws Exception {
        Dialog player = openFromTheFeed("video2_1");
        assertTrue(String.valueOf(player), player instanceof VideoFullscreenDialog);
        assertTrue(player.isShowing());
    }

    @Test
    public void thePlayersLikeAddAndShareReachTheServer() throws Exception {
        Dialog player = openFromTheFeed("video2_1");
        player.findViewById(R.id.like).performClick();
        player.findViewById(R.id.add).performClick();
        waitUntil(() -> {
            try {
                return new LikesGetList(LikesGetList.Type.POST, null, 2, 1, 0, 10, false, "likes").putParam("type", "video").executeBlocking().size() == 1
                        && (Boolean) new IsVideoAdded(1, 2, 1).executeBlocking();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        player.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RepostActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
