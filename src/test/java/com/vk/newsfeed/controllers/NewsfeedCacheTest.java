/*
 * Saves one parsed post as a cached feed page and reads it back through the cache singleton. The
 * test checks that both the entry and its next-page cursor survive the round trip, with the key 3
 * and the false flag matching on save and load.
 */
package com.vk.newsfeed.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vk.dto.newsfeed.entries.Post;
import com.renrero.next.api.newsfeed.NewsfeedGet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

/** A feed page the app saved is shown again from the cache, without asking the server. */
@RunWith(RobolectricTestRunner.class)
public class NewsfeedCacheTest {

    @Test
    public void aSavedPageIsReadBackWithItsCursor() throws Exception {
        // org.json accepts the unquoted keys and single-quoted strings used here.
        Post post = Post.fromJson(new JSONObject("{source_id: 5, post_id: 7, text: 'Kept for later'}"), null, null);
        NewsfeedCache.INSTANCE.saveEntries(Collections.singletonList(post), 3, "page2", false);
        TestObserver<NewsfeedGet.Response> loaded = null;
        // the save is written on the io thread: read until it is there
        for (int i = 0; i < 100 && (loaded == null || loaded.valueCount() == 0); i++) {
            loaded = NewsfeedCache.INSTANCE.loadCachedNews(3, false, Observable.<NewsfeedGet.Response>empty()).test();
            // Each subscription is polled up to 20 times at 10 ms before a new one is made, so the
            // whole wait is at most 100 × 20 × 10 ms = 20 seconds.
            for (int j = 0; j < 20 && loaded.valueCount() == 0 && !loaded.isTerminated(); j++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // values().get(0) throws if no value arrived within that wait.
        NewsfeedGet.Response response = loaded.values().get(0);
        assertEquals("page2", response.getNextFrom());
        assertEquals("Kept for later", ((Post) response.get(0)).getText());
    }
}
