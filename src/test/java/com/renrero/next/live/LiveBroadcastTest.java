/*
 * Opens a club's live broadcast from the feed through FeedVideoTest and drives its page under
 * Robolectric against the test API server. Other accounts act through api(), and the page must
 * pick up their changes on its own, so each check polls with waitUntil. Views are found by type,
 * text or content description with recursive depth-first searches. The player is closed after each
 * test, and the gift tests set balances on the server before the page opens.
 */
package com.renrero.next.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.R;
import com.renrero.next.dialog.LiveVideoDialog;
import com.renrero.next.live.views.chat.a.CommentView;
import com.renrero.next.live.views.live.LiveContract;
import com.renrero.next.live.views.live.LiveView;
import com.renrero.next.live.views.liveswipe.LiveSwipeView;
import com.renrero.next.ui.holder.video.FeedVideoTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A live broadcast tapped in the feed opens its page, which loads, shows the comments others send through the server
 * under their names and sends one's own (an empty one is not sent); a gift sent, one's own or another's, shows on it; a
 * gift the balance can't pay opens the balance screen.
 */
public class LiveBroadcastTest extends ApiServerTest {

    /**
     * Builds the form body for video.createComment on video -1_1. The text is URL-encoded, so "Add
     * more salt" is sent as Add+more+salt.
     */
    private static String comment(String text) throws Exception {
        return "owner_id=-1&video_id=1&message=" + URLEncoder.encode(text, "UTF-8");
    }

    /** The club's broadcast, tapped in the feed: its page, once loaded (its write bar shows). */
    private static View openTheBroadcast() throws Exception {
        // The host has no decoder: its media player plays any stream.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // The feed item names owner -1 and video 1, the same broadcast that the comment and gift
        // calls address.
        Dialog dialog = FeedVideoTest.openFromTheFeed("video-1_1");
        // The dialog's own string is the failure message, so a wrong dialog type shows what opened
        // instead.
        assertTrue(String.valueOf(dialog), dialog instanceof LiveVideoDialog);
        View page = dialog.getWindow().getDecorView();
        // The write bar's EditText is the sign that the page has loaded; the search runs on the
        // tree that layOut returns, so it sees the current children.
        waitUntil(() -> find(layOut(page), EditText.class) != null);
        return page;
    }


    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * none matches.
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

    @After
    public void closeThePlayer() {
        FeedVideoTest.closeIt();
    }

    @Test
    public void showsTheCommentsOthersSend() throws Exception {
        View page = openTheBroadcast();
        api(2, "video.createComment", comment("Smells great"));
        api(3, "video.createComment", comment("Add more salt"));
        // Only the first search lays the page out again; the second reuses that tree.
        waitUntil(() -> findText(layOut(page), "Smells great") != null && findText(page, "Add more salt") != null);
        assertEquals("Boris Ivanov", authorOf(page, "Smells great"));
        assertEquals("Clara Smirnova", authorOf(page, "Add more salt"));
    }

    @Test
    public void thePageResumesWithTheScreen() throws Exception {
        View page = openTheBroadcast();
        LiveView live = find(page, LiveView.class);
        LiveContract.LivePresenter2 presenter = live.getPresenter();
        List<String> calls = new ArrayList<>();
        // Wraps the real presenter in a proxy that logs each method name before forwarding the
        // call, so the test sees exactly what the swipe view passes on.
        live.setPresenter((LiveContract.LivePresenter2) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LiveContract.LivePresenter2.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(presenter, args);
                }));
        LiveSwipeView swipe = find(page, LiveSwipeView.class);
        swipe.getPresenter().pause();
        swipe.getPresenter().resume();
        // Pausing and resuming the swipe presenter must reach the live presenter once each, in
        // that order, with no other calls.
        assertEquals("[pause, resume]", calls.toString());
    }

    /** The name shown above a comment of the page's chat. */
    private static String authorOf(View page, String comment) {
        View row = findText(page, comment);
        while (!(row instanceof CommentView)) row = (View) row.getParent();
        return ((TextView) row.findViewById(R.id.liveCommentUser)).getText().toString();
    }

    @Test
    public void sendsOnesOwnCommentAndNoEmptyOne() throws Exception {
        View page = openTheBroadcast();
        EditText field = find(page, EditText.class);
        View send = findDescribed(page, "Send");
        // Blank text is sent first; the count at the end proves it never reached the server.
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
        // Counts user 1's comments by splitting on "from_id":1, so n occurrences give n+1 parts;
        // exactly one own comment is expected.
        assertEquals(1, api(1, "video.getComments", "owner_id=-1&video_id=1").split("\"from_id\":1,", -1).length - 1);
    }

    /** The gift sheet's first gift, sent by the taps on its button, the gift and the sheet's send. */
    private static void sendTheFirstGift(View page) {
        findDescribed(page, "Send gift").performClick();
        RecyclerView gifts = page.findViewById(R.id.liveGiftsRecycle);
        // The sheet's gifts load asynchronously; the wait also needs layOut to hand back the page
        // itself.
        waitUntil(() -> layOut(page) == page && gifts.getChildCount() > 0);
        gifts.getChildAt(0).findViewById(R.id.liveGiftImg).performClick();
        page.findViewById(R.id.liveGiftsSendButt).performClick();
    }

    @Test
    public void aGiftSentShowsOnThePage() throws Exception {
        // The balance screen test shows that this gift costs 99 votes, so a balance of 99 lets the
        // send go through here.
        server.store().setBalance(1, 99);
        View page = openTheBroadcast();
        sendTheFirstGift(page);
        waitUntil(() -> giftShown(page, "Anna Petrova"));
    }

    @Test
    public void showsTheGiftsOthersSend() throws Exception {
        server.store().setBalance(2, 99);
        View page = openTheBroadcast();
        // Account 2, with the balance set above, sends the gift directly through the API, and the
        // page learns of it only from the server.
        api(2, "video.liveSendGift", "owner_id=-1&video_id=1&gift_id=1002");
        waitUntil(() -> giftShown(page, "Boris Ivanov"));
    }

    private static boolean giftShown(View page, String sender) {
        return findText(layOut(page), sender) != null && findText(page, "sent\u00A0a\u00A0gift") != null;
    }

    @Test
    public void aGiftTheBalanceCantPayOpensTheBalanceScreenWithTheVotesItNeeds() throws Exception {
        View page = openTheBroadcast();
        sendTheFirstGift(page);
        // peek leaves the intent queued, so the next line can still take it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is replayed into a real FragmentWrapperActivity, so the text of its
        // fragment can be checked.
        View balance = Robolectric.buildActivity(FragmentWrapperActivity.class, opened).setup().get().getWindow().getDecorView();
        assertNotNull(findText(balance, "To send it, your balance needs 99 votes. Votes can't be bought in this app."));
    }

    private static View findDescribed(View view, String description) {
        // String.valueOf turns a missing description into "null", so a view without one never
        // matches a real description.
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDescribed(((ViewGroup) view).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }
}
