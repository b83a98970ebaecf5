/*
 * Subscribes to a broadcast's events as account 1, then switches to account 2 and comments on the
 * video through the API. It checks the single event that arrives.
 */
package com.renrero.next.live.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.live.api.models.LiveEventModel;
import com.vk.api.comment.CommentCreateRequest;

import io.reactivex.disposables.Disposable;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A broadcast's events come through its long poll: a viewer's comment reaches the others watching as a chat event.
 */
public class LiveEventsRepositoryTest extends ApiServerTest {

    /**
     * Pumps the main looper every 20 ms until the time runs out or the given list gets an element;
     * with null it always waits the full time.
     */
    private static void idleFor(long ms, List<?> until) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && (until == null || until.isEmpty())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aCommentOnTheBroadcastArrivesAsAChatEvent() throws Exception {
        signIn(1);
        List<LiveEventModel> events = new CopyOnWriteArrayList<>();
        Disposable watching = LiveEventsRepository.getInstance().loadEvents(-1, 1).subscribe(events::add);
        idleFor(1500, null); // the long poll's address is fetched and its first round waits

        // Switching accounts makes the comment come from user 2, which the event's userId must
        // show.
        signIn(2);
        CommentCreateRequest.CommentFactory.create("video_comment", -1, 1, "Hello from Boris", 0).executeBlocking();
        // Waits up to ten seconds but stops at the first event, so a slow poll fails the count
        // instead of hanging.
        idleFor(10_000, events);
        watching.dispose();

        assertEquals(1, events.size());
        LiveEventModel comment = events.get(0);
        assertEquals(2, comment.type);
        assertEquals(2, comment.userId);
        assertEquals("Hello from Boris", comment.text);
        assertEquals(-1, comment.ownerId);
        assertEquals(1, comment.videoId);
    }
}
