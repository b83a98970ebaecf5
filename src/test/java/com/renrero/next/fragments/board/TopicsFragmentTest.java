/*
 * Drives a group's topic list and a topic's comment list against the test server from
 * ApiServerTest. The show helper attaches a fragment, waits for its list to fill, and lays it out
 * so that rows can be read. One test pins the first topic through the long-press menu and then
 * confirms the pin by fetching topics straight from the server. The other opens a topic and reads
 * its first comment.
 */
package com.renrero.next.fragments.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.board.BoardGetTopics;
import com.renrero.next.ui.holder.BoardTopicViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** A group's topic list, loaded from the server, pinned from its long-press menu; a topic shows its comments. */
public class TopicsFragmentTest extends ApiServerTest {

    /**
     * Loading is asynchronous, so the helper waits for at least one row before measuring and
     * laying out the 480 by 2000 area that makes holders available.
     */
    private static RecyclerView show(Fragment fragment) throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = fragment.getView().findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void theCreatorPinsATopicFromTheList() throws Exception {
        // Signs in as user 1, the account the test's name describes as the topic's creator.
        signIn(1);
        RecyclerView list = show(new TopicsFragment.TopicsBuilder(1).createFragment());
        BoardTopicViewHolder row = (BoardTopicViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Favourite recipes", ((TextView) row.itemView.findViewById(R.id.board_topic_title)).getText().toString());

        // onLongClick returns true only when it handles the press and shows the menu.
        assertTrue(row.onLongClick());
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Index 2 is the third menu entry, the one the test expects to pin the topic.
        shadowOf(menu).clickOnItem(2);
        // The server itself is queried, first 20 topics from offset 0, until the first topic's
        // flags read 2, so the test passes only once the pin has reached the server.
        await(() -> new BoardGetTopics(1, 0, 20).executeBlocking().topics.get(0).flags == 2);
    }

    @Test
    public void aTopicShowsItsComments() throws Exception {
        signIn(1);
        RecyclerView list = show(new BoardTopicFragment.Builder(1, 1, "Favourite recipes").createFragment());
        // Position 0 is the topic's first comment, shown in the standard two-line text views.
        TextView author = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1);
        TextView text = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text2);
        assertEquals("Anna Petrova", author.getText().toString());
        assertEquals("Share yours here", text.getText().toString());
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms each time (about 5 s), and
     * then asserts once more so a timeout fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }
}
