/*
 * Tests that bind a simple poll view to owner 2's poll 1, as fetched from the test API server,
 * then tap an answer row. The first test expects the vote to be recorded and the row to show its
 * share. The second casts a vote first through a raw request, then expects the tap to fail with
 * the error toast while the poll stays unvoted. await polls at most 500 times, 10 ms apart, and
 * asserts that the condition came true.
 */
package com.vk.polls.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.api.base.ApiRequest;
import com.vk.dto.polls.Poll;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * A poll shown on screen votes through the server when an answer is tapped.
 */
public class SimplePollViewTest extends ApiServerTest {

    private static Poll serverPoll() throws Exception {
        final ApiRequest<JSONObject> get = new ApiRequest<>("polls.getById");
        get.putParam("owner_id", 2).putParam("poll_id", 1);
        // The poll is parsed from the "response" object of the getById reply.
        return Poll.fromJson(get.executeBlocking().getJSONObject("response"));
    }

    private static SimplePollView shown(Poll poll) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SimplePollView view = new SimplePollView(activity);
        // The view is attached to the activity before it is bound to the poll.
        activity.setContentView(view);
        view.bind(poll);
        return view;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aTappedAnswerIsVotedForAndTheResultsShow() throws Exception {
        signIn(1);
        final SimplePollView view = shown(serverPoll());
        final LinearLayout options = view.findViewById(R.id.poll_options);
        // Row 1 is the second answer, whose id 2 is asserted below.
        options.getChildAt(1).performClick();

        await(() -> view.getPoll().getHasVoted());
        assertEquals(Collections.singletonList(2), view.getPoll().getAnswerIds());
        assertEquals(1, view.getPoll().getVotes());
        // One vote out of one is 100%, shown after the answer's text.
        assertEquals("Mountains · 100%", ((TextView) options.getChildAt(1)).getText().toString());
    }

    @Test
    public void aRefusedVoteShowsTheErrorAndKeepsThePollOpen() throws Exception {
        signIn(1);
        final Poll poll = serverPoll();
        final ApiRequest<JSONObject> earlier = new ApiRequest<>("polls.addVote");
        // User 1 votes for answer 1 after the poll was fetched, so the view still shows an unvoted
        // poll. Its tap is then a second vote by the same user, which the test expects to fail.
        earlier.putParam("owner_id", 2).putParam("poll_id", 1).putParam("answer_ids", "1").executeBlocking();

        final SimplePollView view = shown(poll);
        ((LinearLayout) view.findViewById(R.id.poll_options)).getChildAt(0).performClick();

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(view.getContext().getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // The refused vote must leave the view's poll still marked as not voted.
        assertFalse(view.getPoll().getHasVoted());
    }
}
