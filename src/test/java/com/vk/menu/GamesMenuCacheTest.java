/*
 * Works on the shared GamesMenuCache instance against the server that ApiServerTest provides:
 * after a reset it requests the menu, polls until hasResponse, and checks which menu items are
 * enabled. It then subscribes to the games subject and loads the games list.
 */
package com.vk.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.data.ApiApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GamesMenuCacheTest extends ApiServerTest {

    @Test
    public void theMenuAndItsGamesComeFromTheServer() throws Exception {
        signIn(1);
        // INSTANCE is shared across tests, so reset clears any earlier response before the
        // request.
        GamesMenuCache.INSTANCE.reset();
        GamesMenuCache.INSTANCE.requestGames();
        // One deadline, five seconds from here, bounds the first wait; the second wait allows five
        // seconds more past it.
        final long end = System.currentTimeMillis() + 5000;
        while (!GamesMenuCache.INSTANCE.hasResponse() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(GamesMenuCache.INSTANCE.isItemEnabled(R.id.menu_friends));
        assertFalse(GamesMenuCache.INSTANCE.isItemEnabled(R.id.menu_games));

        final List<List<ApiApplication>> got = new ArrayList<>();
        // Subscribed before loadGames, so a list emitted while loading still reaches got.
        GamesMenuCache.INSTANCE.getGamesSubject().subscribe(got::add);
        GamesMenuCache.INSTANCE.loadGames();
        while (got.isEmpty() && System.currentTimeMillis() < end + 5000) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Recipes", got.get(0).get(0).title);
    }
}
