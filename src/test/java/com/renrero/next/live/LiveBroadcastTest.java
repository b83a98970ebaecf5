package com.renrero.next.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renrero.next.ApiServerTest;
import com.renrero.next.dialog.LiveVideoDialog;
import com.renrero.next.ui.holder.video.FeedVideoTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;

/**
 * A live broadcast tapped in the feed opens its page, which loads, shows the comments others send through the server
 * and sends one's own (an empty one is not sent).
 */
public class LiveBroadcastTest extends ApiServerTest {

    private static String comment(String text) throws Exception {
        return "owner_id=-1&video_id=1&message=" + URLEncoder.encode(text, "UTF-8");
    }

    /** The club's broadcast, tapped in the feed: its page, once loaded (its write bar shows). */
    private static View openTheBroadcast() throws Exception {
        // The host has no decoder: its media player plays any stream.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Dialog dialog = FeedVideoTest.openFromTheFeed("video-1_1");
        assertTrue(String.valueOf(dialog), dialog instanceof LiveVideoDialog);
        View page = dialog.getWindow().getDecorView();
        waitUntil(() -> find(layOut(page), EditText.class) != null);
        return page;
    }


    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @After
    public void closeThePlayer() {
        FeedVideoTest.closeIt();
    }

    @Test
    public void showsTheCommentsOthersSend() throws Exception {
        View page = openTheBroadcast();
        api(2, "video.createComment", comment("Smells great"));
        api(3, "video.createComment", comment("Add more salt"));
        waitUntil(() -> findText(layOut(page), "Smells great") != null && findText(page, "Add more salt") != null);
    }

    @Test
    public void sendsOnesOwnCommentAndNoEmptyOne() throws Exception {
        View page = openTheBroadcast();
        EditText field = find(page, EditText.class);
        View send = findSend(page);
        field.setText("   ");
        send.performClick();
        field.setText("Hello from the kitchen");
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(layOut(page), "Hello from the kitchen"));
        waitUntil(() -> {
            try {
                return api(1, "video.getComments", "owner_id=-1&video_id=1").contains("Hello from the kitchen");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(1, api(1, "video.getComments", "owner_id=-1&video_id=1").split("\"from_id\":1,", -1).length - 1);
    }

    private static View findSend(View view) {
        if ("Send".contentEquals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findSend(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
