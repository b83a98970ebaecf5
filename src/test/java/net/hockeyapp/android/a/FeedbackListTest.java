/*
 * Fills the feedback messages adapter over a list it was given. It checks that null messages are
 * not added, that rows are feedback message views which are reused when passed back, and that
 * clearing empties that same list.
 */
package net.hockeyapp.android.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.renrero.next.ApiServerTest;

import net.hockeyapp.android.objects.FeedbackMessage;
import net.hockeyapp.android.views.FeedbackMessageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The crash feedback list shows each message in a message view and reuses the views it made.
 */
public class FeedbackListTest extends ApiServerTest {

    private static FeedbackMessage message(String text) {
        FeedbackMessage message = new FeedbackMessage();
        message.setName("Anna");
        message.setText(text);
        message.setCreatedAt("2026-12-16T10:00:00Z");
        message.setFeedbackAttachments(new ArrayList<>());
        return message;
    }

    @Test
    public void showsTheMessagesAndSkipsNullOnes() {
        ArrayList<FeedbackMessage> messages = new ArrayList<>();
        MessagesAdapter adapter = new MessagesAdapter(RuntimeEnvironment.getApplication(), messages);
        adapter.add(message("It crashed on start"));
        adapter.add(null);
        adapter.add(message("Fixed, thanks"));
        // Three adds with one null leave two messages.
        assertEquals(2, adapter.getCount());

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View first = adapter.getView(0, null, parent);
        assertTrue(first instanceof FeedbackMessageView);
        // Given the first view back as the view to convert, the adapter reuses it for another
        // message rather than making a new one.
        assertSame(first, adapter.getView(1, first, parent));

        adapter.clear();
        // The adapter works on the list passed to it, not a copy: clearing the adapter empties
        // messages.
        assertEquals(0, messages.size());
    }
}
