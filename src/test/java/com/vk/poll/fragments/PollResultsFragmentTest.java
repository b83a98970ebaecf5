/*
 * Tests of the poll results fragment against the test API server. votedPoll has users 1 and 3 vote
 * for answer 1 and user 4 for answer 2 on owner 2's poll 1, then returns the poll as fetched by
 * user 1. Each test opens the fragment in a new activity and waits with waitFor, which alternates
 * looper idling with sleeps. It then reads the list by forcing a measure and layout and joining
 * each row's texts, or reads dialogs through ShadowDialog.
 */
package com.vk.poll.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.polls.GetPoll;
import com.vk.api.base.ApiRequest;
import com.vk.dto.polls.Poll;
import com.vk.dto.polls.PollFilterParams;
import com.vk.lists.DefaultErrorView;
import com.vk.lists.RecyclerPaginatedView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A poll's results screen, as the feed's poll and the IM's poll open it: its answers with their votes and voters,
 * narrowed by its filter, and the voters of one answer in their own list. Anna (1) and Clara (3) chose Sea, Denis (4)
 * Mountains, in Boris's poll.
 */
public class PollResultsFragmentTest extends ApiServerTest {

    @Test
    public void listsTheAnswersWithTheirVotesAndVoters() throws Exception {
        Fragment results = open(votedPoll());
        waitFor(() -> !rows(results).isEmpty());

        List<String> rows = rows(results);
        // Two of three votes round to 67% and one of three to 33%. The list's toString also
        // separates rows with ", ", so the commas inside a voter text and the commas between rows
        // look alike.
        assertEquals("[Sea|2 votes · 67%|Anna Petrova, Clara Smirnova, Mountains|1 vote · 33%|Denis Orlov]", rows.toString());
    }

    /** The filter's dialog keeps the men among the voters; the bar under the list tells of it. */
    @Test
    public void theFilterNarrowsTheVoters() throws Exception {
        Fragment results = open(votedPoll());
        waitFor(() -> !rows(results).isEmpty());
        Toolbar toolbar = results.getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.filters).isVisible());

        toolbar.getMenu().performIdentifierAction(R.id.filters, 0);
        // The filter's view is the first child of the latest dialog's content frame.
        View filter = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the view whose id is 2 + 1 inside the filter.
        filter.findViewById(2 + 1).performClick();
        // Clicks every plain button in the filter's view, which applies the choice.
        clickButton(filter);
        TextView description = results.getView().findViewById(R.id.paramsDescription);
        // Waits for both the description and the reloaded rows, so neither is read before it has
        // changed.
        waitFor(() -> "Men".contentEquals(description.getText()) && rows(results).contains("Sea|0 votes · 0%|"));

        // With the filter applied, Sea keeps 0 votes and Mountains keeps 1 of 1 vote, which is
        // 100%.
        assertEquals("[Sea|0 votes · 0%|, Mountains|1 vote · 100%|Denis Orlov]", rows(results).toString());
        assertEquals(View.VISIBLE, results.getView().findViewById(R.id.poll_filter_bottom_view).getVisibility());
    }

    /**
     * The filter's dialog opened again while the results reload stays open: the poll, voted on since it was shown, is
     * updated on the app's bus, which is not the dialog's event.
     */
    @Test
    public void theFilterReopenedWhileTheResultsReloadStaysOpen() throws Exception {
        Poll poll = votedPoll();
        // User 5 votes after the poll was fetched, so the copy opened below is out of date.
        // Signing in as 1 again makes the viewer a voter.
        vote(5, 2);
        signIn(1);
        Fragment results = open(poll);
        waitFor(() -> !rows(results).isEmpty());
        Toolbar toolbar = results.getView().findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.filters, 0);
        View filter = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        filter.findViewById(2 + 1).performClick();
        clickButton(filter);
        // Opens the filter again right after applying it, before waiting, so the dialog opens
        // while the reload is still in flight.
        toolbar.getMenu().performIdentifierAction(R.id.filters, 0);
        Dialog again = ShadowDialog.getLatestDialog();
        TextView description = results.getView().findViewById(R.id.paramsDescription);
        waitFor(() -> "Men".contentEquals(description.getText()) && rows(results).contains("Sea|0 votes · 0%|"));
        // An extra second of looper time lets any late update run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(again.isShowing());
    }

    /** Only those who voted see the results: the others get the reason, with no retry. */
    @Test
    public void aViewerWhoDidNotVoteIsToldWhy() throws Exception {
        // Only the votes matter here. Viewing as user 5, who has not voted, the fetched poll is
        // opened.
        votedPoll();
        signIn(5);
        Fragment results = open(new GetPoll(2, 1, false).executeBlocking().getPoll());

        DefaultErrorView error = (DefaultErrorView) ((RecyclerPaginatedView) results.getView().findViewById(R.id.poll_result_list)).getErrorView();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(textsOf(error).contains(results.getString(R.string.error_access_denied_not_vote_result)));
        // The error view shows the access-denied text with its retry button hidden.
        assertEquals(View.GONE, error.errorButton.getVisibility());
    }

    /** An answer's voters, as its row opens them: those the filter keeps. */
    @Test
    public void anAnswersVotersAreListedWithinTheFilter() throws Exception {
        votedPoll();
        PollFilterParams women = new PollFilterParams();
        women.setSex(1);
        PollVotersFragment voters = (PollVotersFragment) new PollVotersFragment.VotersRequest(1, 1, 2, "Sea")
                .setVotesCount(2).setFilter(women).createFragment();
        show(voters);

        // Waits for both voters to load; the order asserted below is the order the server returns.
        waitFor(() -> voters.items.size() == 2);
        assertEquals("Anna Petrova", voters.items.get(0).fullName);
        assertEquals("Clara Smirnova", voters.items.get(1).fullName);
    }

    private static Poll votedPoll() throws Exception {
        vote(1, 1);
        vote(3, 1);
        vote(4, 2);
        // Each vote signs in as the voter, so the session ends signed in as user 1, the viewer the
        // tests expect.
        signIn(1);
        return new GetPoll(2, 1, false).executeBlocking().getPoll();
    }

    private static void vote(int userId, int answerId) throws Exception {
        signIn(userId);
        // Sends the vote as a raw API call; answer_ids is passed as a string.
        new ApiRequest<JSONObject>("polls.addVote").putParam("owner_id", 2).putParam("poll_id", 1)
                .putParam("answer_ids", String.valueOf(answerId)).executeBlocking();
    }

    private static Fragment open(Poll poll) {
        Fragment results = new PollResultsFragment.PollResultsBuilder(poll).createFragment();
        show(results);
        return results;
    }

    private static void show(Fragment fragment) {
        // Every fragment gets its own activity, and commitNow makes its view available as soon as
        // this call returns.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /** Each answer's row: its text, votes and voters, joined by |. */
    private static List<String> rows(Fragment results) {
        RecyclerView list = ((RecyclerPaginatedView) results.getView().findViewById(R.id.poll_result_list)).getRecyclerView();
        // Forcing a 480 by 2000 px measure and layout makes the RecyclerView create its child rows
        // without a real window. Only rows that fit in those 2000 px are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only children that contain an answer view count as rows; any other child is skipped.
            if (row.findViewById(R.id.poll_result_answer) != null) rows.add(String.join("|", textsOf(row)));
        }
        return rows;
    }

    /**
     * Collects texts depth-first, each TextView before its children's texts; buttons are
     * TextViews, so their labels are included.
     */
    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static void clickButton(View view) {
        // Compound buttons such as check boxes, radio buttons and switches are skipped, and every
        // other button in the tree is clicked.
        if (view instanceof android.widget.Button && !(view instanceof android.widget.CompoundButton)) view.performClick();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickButton(((ViewGroup) view).getChildAt(i));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries at most 200 times, 25 ms apart, and does not fail on timeout; the caller's
        // assertions report a condition that never came true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
