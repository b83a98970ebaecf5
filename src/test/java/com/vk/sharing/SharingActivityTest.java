/*
 * Drives SharingActivity along two routes. The first is opened through SharingBuilder from a blank
 * fragment for owner -5; the second is opened by a news feed post's share button in MainActivity.
 * Each route picks the first dialog in the sheet's list and sends a comment, then reopens the
 * sheet and uses the first action tile to post on the own wall. Outcomes are read back from the
 * test server: the last message user 1 sent and the last wall post. Every wait polls while running
 * the main looper.
 */
package com.vk.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renrero.next.ImServerTest;
import com.renrero.next.MainActivity;
import com.renrero.next.R;
import com.renrero.next.api.wall.WallGet;
import com.renrero.next.im.ImEngineHolder;
import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.newsfeed.NewsfeedFragment;
import com.vk.newsfeed.holders.FeedSourcesHolder;
import com.vk.auth.AuthConfig;
import com.vk.sharing.view.SharingActionsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The sharing sheet a screen opens through SharingBuilder: a picked dialog gets the comment with the page's address;
 * "To my wall" publishes them on the own wall.
 */
public class SharingActivityTest extends ImServerTest {

    /**
     * Hosts a blank fragment in a FragmentActivity and has SharingBuilder start the sheet for a
     * result from it, with request code 4331. It then builds the SharingActivity from the intent
     * that was started.
     */
    private static SharingActivity open() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        screen.getSupportFragmentManager().beginTransaction().add(fragment, "post").commitNow();
        new SharingBuilder.SharingRequest(screen).setType(1).setOwnerId(-5).setGroupId(0).startForResult(fragment, 4331);
        ShadowActivity.IntentForResult sheet = shadowOf(screen).getNextStartedActivityForResult();
        // The support library's fragment startActivityForResult packs a fragment index into the
        // upper 16 bits. Masking with 0xffff recovers the 4331 that was passed.
        assertEquals(4331, sheet.requestCode & 0xffff);
        return Robolectric.buildActivity(SharingActivity.class, sheet.intent).setup().get();
    }

    /**
     * Depth-first search that returns the first view of the type, cast, or null.
     */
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

    /**
     * Every touchable Button whose text starts with "Send" gets the comment typed into its
     * parent's first child, an EditText, and is clicked. If there is no such button, nothing is
     * sent.
     */
    private static void send(SharingActivity sheet, String comment) {
        for (View v : sheet.getView().getTouchables()) {
            if (v instanceof Button && ((Button) v).getText().toString().startsWith("Send")) {
                ((EditText) ((ViewGroup) v.getParent()).getChildAt(0)).setText(comment);
                v.performClick();
            }
        }
    }

    @Test
    public void sendsToAPickedDialogAndPublishesOnTheWall() throws Exception {
        // Waiting on the clear finishes it before sign-in, so the dialog list is rebuilt from the
        // server.
        ImEngineHolder.getEngine().clearCache().get();
        AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        // A message from user 2 to user 1 gives user 1 a dialog with user 2, so the sheet's list
        // has a row at position 0.
        server.store().sendAs(2, 1, "See you at six");

        SharingActivity sheet = open();
        RecyclerView list = find(sheet.getView(), RecyclerView.class);
        for (int i = 0; i < 200 && list.findViewHolderForAdapterPosition(0) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        send(sheet, "Worth a look");
        for (int i = 0; i < 200 && !String.valueOf(server.store().lastSent(1)).contains("Worth"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The message is "2: " plus the comment, then the shared page's address. Owner -5 from
        // open() becomes club5 in the link.
        assertEquals("2: Worth a look\nhttps://vk.com/club5", server.store().lastSent(1));
        // A successful send finishes the sheet with RESULT_OK.
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());

        SharingActivity wall = open();
        SharingActionsView actions = find(wall.getView(), SharingActionsView.class);
        ((ViewGroup) ((ViewGroup) actions.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        send(wall, "For my friends");
        for (int i = 0; i < 200 && !server.store().lastPost(1).startsWith("For my"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("For my friends\nhttps://vk.com/club5", server.store().lastPost(1));
    }

    /** A feed post's share count: a dialog picked gets the post as a wall attachment; "To my wall" reposts it. */
    @Test
    public void aFeedPostGoesToADialogAsAWallAttachmentAndToTheWallAsARepost() throws Exception {
        // Starts the IM engine through the ImServerTest helper, so MainActivity opens signed in
        // with data available.
        startEngine();
        server.store().sendAs(2, 1, "See you at six");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On start, MainActivity's current fragment is the NewsfeedFragment.
        RecyclerView feed = ((NewsfeedFragment) main.getNavigationDelegate().getCurrentFragment()).getRecyclerView();
        FeedSourcesHolder[] counts = new FeedSourcesHolder[1];
        waitUntil(() -> {
            feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            feed.layout(0, 0, 1080, 4000);
            // Walks the children from last to first, overwriting on each match. The holder kept is
            // the FeedSourcesHolder nearest the top of the feed.
            for (int i = feed.getChildCount() - 1; i >= 0; i--) {
                if (feed.getChildViewHolder(feed.getChildAt(i)) instanceof FeedSourcesHolder) counts[0] = (FeedSourcesHolder) feed.getChildViewHolder(feed.getChildAt(i));
            }
            return counts[0] != null;
        });
        // The holder's root entry is the post being shared, kept to compare ids and text later.
        Post shared = (Post) counts[0].getRootEntry();

        counts[0].itemView.findViewById(R.id.reposts).performClick();
        // The sheet is built from the intent MainActivity started when the share count was tapped.
        SharingActivity sheet = Robolectric.buildActivity(SharingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = find(sheet.getView(), RecyclerView.class);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        send(sheet, "Look at this");
        waitUntil(() -> "2: Look at this".equals(server.store().lastSent(1)));
        // Fetches the raw history for peer 2 with count 1. The latest message must carry a wall
        // attachment and contain the shared post's text.
        String history = new ApiRequest<Object>("messages.getHistory").param("peer_id", 2).param("count", 1).executeBlocking().toString();
        assertTrue(history, history.contains("\"type\":\"wall\"") && history.contains(shared.getText()));

        // Tapping the same share count again opens a fresh sheet for the wall route.
        counts[0].itemView.findViewById(R.id.reposts).performClick();
        SharingActivity wall = Robolectric.buildActivity(SharingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SharingActionsView actions = find(wall.getView(), SharingActionsView.class);
        ((ViewGroup) ((ViewGroup) actions.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        send(wall, "For my friends");
        waitUntil(() -> "For my friends".equals(server.store().lastPost(1)));
        // The first post WallGet returns for user 1 (offset 0, count 20) must be a repost of the
        // shared post, matched by post id.
        Post repost = (Post) new WallGet(1, 0, 20, null, null).executeBlocking().get(0);
        assertEquals(shared.getPostId(), repost.getRepostedPost().getPostId());
    }
}
