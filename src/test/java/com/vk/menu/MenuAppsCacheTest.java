/*
 * Subscribes to MenuAppsCache's apps subject, reloads, and waits for the first list, whose first
 * app must be titled "Recipes".
 */
package com.vk.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.data.ApiApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MenuAppsCacheTest extends ApiServerTest {

    @Test
    public void reloadTakesTheMenusAppsFromTheServer() throws Exception {
        signIn(1);
        List<List<ApiApplication>> got = new ArrayList<>();
        MenuAppsCache.INSTANCE.getAppsSubject().subscribe(got::add);

        MenuAppsCache.INSTANCE.reload();
        await(got, 1);
        assertEquals("Recipes", got.get(0).get(0).title);
    }

    /**
     * Polls for up to five seconds, sleeping and then running main-looper tasks, until got holds
     * size entries; on timeout it returns quietly, and the get(0) after it fails.
     */
    private static void await(List<?> got, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (got.size() < size && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
