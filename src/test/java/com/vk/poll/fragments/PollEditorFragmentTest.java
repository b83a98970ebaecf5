/*
 * Tests of the poll editor fragment run against the test API server that ApiServerTest provides.
 * One test creates a poll from a question and two answers. The other edits user 2's poll 1 by
 * renaming, removing and adding answers. Each test signs in, builds the fragment with its builder,
 * attaches it, fills the fields and saves through the toolbar menu. It then waits for RESULT_OK
 * and reads the poll back from the server with GetPoll.
 */
package com.vk.poll.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.polls.GetPoll;
import com.renrero.next.attachments.PollAttachment;
import com.vk.core.fragments.BaseFragment2;
import com.vk.dto.polls.Poll;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The poll editor as the attach picker opens it: the poll written there is made on the server and handed back. */
public class PollEditorFragmentTest extends ApiServerTest {

    @Test
    public void createsThePollOnTheServer() throws Exception {
        signIn(1);
        BaseFragment2 editor = PollEditorFragment.PollEditorBuilder.create(1, "poll").createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is non-null on the lines that
        // follow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();

        ((EditText) editor.getView().findViewById(R.id.poll_question)).setText("Lunch?");
        // The answer rows are direct children of this group, and a new poll starts with at least
        // two of them.
        ViewGroup options = editor.getView().findViewById(R.id.poll_options);
        ((EditText) options.getChildAt(0).findViewById(R.id.poll_text_view)).setText("Soup");
        ((EditText) options.getChildAt(1).findViewById(R.id.poll_text_view)).setText("Salad");
        ((Toolbar) editor.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        // Polls at most 200 times, 25 ms apart. Idling first runs the main-thread callbacks of the
        // save request before the next check.
        for (int i = 0; i < 200 && editor.resultCode() != Activity.RESULT_OK; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertEquals(Activity.RESULT_OK, editor.resultCode());
        // The result intent carries the new poll under "poll", and its id is used to read the
        // server's copy.
        Poll made = ((PollAttachment) editor.resultData().getParcelableExtra("poll")).getPoll();
        Poll stored = new GetPoll(1, made.getId(), false).executeBlocking().getPoll();
        assertEquals("Lunch?", stored.getQuestion());
        assertEquals(2, stored.getOptions().size());
        // Answers keep the order in which they were typed, so index 1 is the second answer.
        assertEquals("Salad", stored.getOptions().get(1).getText());
    }

    /** The author's poll, as its menu opens it: a renamed answer, a removed one and a new one reach the server. */
    @Test
    public void editsTheAuthorsPoll() throws Exception {
        signIn(2);
        // Loads the stored poll as its author, so the editor opens with the server's current
        // answers.
        Poll poll = new GetPoll(2, 1, false).executeBlocking().getPoll();
        BaseFragment2 editor = PollEditorFragment.PollEditorBuilder.create(new PollAttachment(poll), "poll").createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();

        ViewGroup options = editor.getView().findViewById(R.id.poll_options);
        ((EditText) options.getChildAt(0).findViewById(R.id.poll_text_view)).setText("Lake");
        // Removing the second answer leaves one row. The add button then appends a new empty row,
        // which takes index 1 and receives "Forest".
        options.getChildAt(1).findViewById(R.id.poll_remove_item_btn).performClick();
        editor.getView().findViewById(R.id.poll_add_option).performClick();
        ((EditText) options.getChildAt(1).findViewById(R.id.poll_text_view)).setText("Forest");
        ((Toolbar) editor.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        for (int i = 0; i < 200 && editor.resultCode() != Activity.RESULT_OK; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertEquals(Activity.RESULT_OK, editor.resultCode());
        Poll stored = new GetPoll(2, 1, false).executeBlocking().getPoll();
        assertEquals(2, stored.getOptions().size());
        // The renamed answer keeps id 1, so the rename has to update the existing answer rather
        // than replace it.
        assertEquals(1, stored.getOptions().get(0).getId());
        assertEquals("Lake", stored.getOptions().get(0).getText());
        assertEquals("Forest", stored.getOptions().get(1).getText());
        // The poll handed back to the caller must equal the server's stored copy.
        assertEquals(stored, ((PollAttachment) editor.resultData().getParcelableExtra("poll")).getPoll());
    }
}
