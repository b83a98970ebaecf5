/*
 * Drives ViewedSegmentsTracker through create, update and upload for one video key, then polls the
 * shared ViewedSegmentsCache singleton until that key's entry is gone, which the tests treat as
 * the upload having finished. The server's store is then read back to check the merged stretches.
 * A key the server refuses is expected to stay in the cache. Because the cache singleton outlives
 * each test, the second test clears it before it starts.
 */
package com.renrero.next.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.util.Pair;

import com.renrero.next.ApiServerTest;
import com.vk.video.ViewedSegmentsCache;

import org.junit.Test;

/** What a viewer watched of a video reaches the server as its merged stretches, and stays cached until it did. */
public class ViewedSegmentsTrackerTest extends ApiServerTest {

    /**
     * Polls at most 200 times with 25 ms sleeps, about five seconds in all, and idles the main
     * looper on each round so that callbacks posted there can run. On timeout it returns quietly
     * and leaves the caller's assertions to fail.
     */
    private static void waitFor(Pair<Integer, Integer> video) throws InterruptedException {
        for (int i = 0; i < 200 && ViewedSegmentsCache.Companion.getInstance().get(video) != null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSeekBackStartsANewStretchAndTheMergedOnesAreUploaded() throws Exception {
        signIn(1);
        ViewedSegmentsTracker tracker = new ViewedSegmentsTracker();
        Pair<Integer, Integer> video = new Pair<>(2, 1);
        tracker.createSegments(video, "2_1");
        // Positions 30, 35 and 40 grow one stretch. Position 5 lies below 40, so it starts a new
        // stretch, which 8 then extends. That gives 30-40 and 5-8, which the server reports in
        // order as "5-8,30-40".
        for (int position : new int[]{30, 35, 40, 5, 8}) {
            tracker.updateSegment(video, "2_1", position);
        }
        tracker.uploadSegments(video);
        waitFor(video);

        assertNull(ViewedSegmentsCache.Companion.getInstance().get(video));
        assertEquals("5-8,30-40", server.store().viewedSegments(1, 2, 1));

        // a video the server refuses keeps its stretches for a later try
        Pair<Integer, Integer> unknown = new Pair<>(2, 999);
        tracker.createSegments(unknown, "2_999");
        tracker.updateSegment(unknown, "2_999", 3);
        tracker.updateSegment(unknown, "2_999", 7);
        tracker.uploadSegments(unknown);
        // This entry is expected to stay, so waitFor would spin for its full five seconds. A fixed
        // 40 rounds of 25 ms, about one second, give the refused upload time to come back instead.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(ViewedSegmentsCache.Companion.getInstance().get(unknown));
    }

    @Test
    public void aVideoQueuedBehindAnUploadIsSentWhenThatUploadSucceeds() throws Exception {
        signIn(1);
        ViewedSegmentsCache.Companion.getInstance().clear(); // what another test left unsent
        ViewedSegmentsTracker tracker = new ViewedSegmentsTracker();
        Pair<Integer, Integer> first = new Pair<>(2, 1);
        Pair<Integer, Integer> second = new Pair<>(-2, 1);
        tracker.createSegments(first, "2_1");
        tracker.updateSegment(first, "2_1", 10);
        tracker.updateSegment(first, "2_1", 20);
        tracker.createSegments(second, "-2_1");
        tracker.updateSegment(second, "-2_1", 3);
        tracker.updateSegment(second, "-2_1", 9);
        // Both uploads are requested back to back with no wait between them, and each video's
        // stretches must still reach the server.
        tracker.uploadSegments(first);
        tracker.uploadSegments(second);
        waitFor(first);
        waitFor(second);

        assertEquals("10-20", server.store().viewedSegments(1, 2, 1));
        assertEquals("3-9", server.store().viewedSegments(1, -2, 1));
    }
}
