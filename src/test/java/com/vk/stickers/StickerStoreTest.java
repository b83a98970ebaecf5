/*
 * Drives the singleton StickerStore against the test API server: reloading the purchased packs,
 * adding and removing recent stickers that reach the server's favorites, and querying the word
 * dictionary for suggestions. Server work finishes asynchronously, so each step polls with await
 * until the expected state appears. The store is cleared after every test, because as a singleton
 * it keeps its state between tests.
 */
package com.vk.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.store2.GetFavoriteStickers;
import com.vk.dto.stickers.StickerItem;
import com.vk.dto.stickers.StickersDictionaryItem;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The sticker store loads the user's packs from the server, keeps favorite stickers on the device and the
 * server, and suggests stickers for typed words from the server's dictionary.
 */
public class StickerStoreTest extends ApiServerTest {

    @After
    public void clearStore() {
        // Clears the store after each test so that one test's packs and lists cannot leak into the
        // next.
        StickerStore.getInstance().clear();
    }

    @Test
    public void reloadTakesThePurchasedActivePacksFromTheServer() throws Exception {
        signIn(1);
        // Marks pack 1 as bought on the test server before any load, so that it counts among the
        // user's packs.
        server.store().setPurchased(1, true);
        final boolean[] done = {false};
        // The one-element array lets the lambda set a flag that the await condition can read.
        StickerStore.getInstance().reload(() -> done[0] = true);
        await(() -> done[0]);

        List<com.vk.dto.stickers.StickerStockItem> active = StickerStore.getInstance().getStockItems();
        // Only pack 1, titled "Cats" on the test server, is active. Pack 2 exists there but was
        // not purchased.
        assertEquals(1, active.size());
        assertEquals("Cats", active.get(0).getTitle());
        assertTrue(StickerStore.getInstance().hasStockItemWithId(1));
        assertFalse(StickerStore.getInstance().hasStockItemWithId(2));
    }

    @Test
    public void aFavoriteStickerGoesFirstHereAndReachesTheServer() throws Exception {
        signIn(1);
        server.store().setPurchased(1, true);
        StickerStore store = StickerStore.getInstance();
        // The kept lists are read back from the device once the catalog is in; that read goes first.
        await(() -> store.autoSuggest != null);
        // The fixed pause gives the device read time to finish, so it cannot replace the stickers
        // added below.
        Thread.sleep(300);
        // Sticker 101 is added first and 102 second. The newest goes to the front, so 102 is at
        // index 0.
        store.addRecentSticker(new StickerItem(101, null, null, null, true));
        store.addRecentSticker(new StickerItem(102, null, null, null, true));
        assertEquals(102, store.getRecentStickers().get(0).getId());
        assertEquals(2, store.getRecentStickers().size());

        // Each addition also reaches the server, so the test polls the server's favorites until it
        // reports two.
        await(() -> new GetFavoriteStickers().executeBlocking().size() == 2);
        // The removed item is a new object with the same id, and the list still shrinks to one.
        store.removeRecentSticker(new StickerItem(101, null, null, null, true));
        assertEquals(1, store.getRecentStickers().size());
        await(() -> new GetFavoriteStickers().executeBlocking().size() == 1);
    }

    @Test
    public void aTypedWordGetsTheStickersOfItsPack() throws Exception {
        signIn(1);
        server.store().setPurchased(1, true);
        StickerStore store = StickerStore.getInstance();
        await(() -> store.autoSuggest != null);
        store.reloadAutoSuggest(true);
        // Polling with "  Cats" waits for the dictionary to load. It also shows that leading
        // spaces and a capital letter do not stop a match.
        await(() -> store.findSuggestions("  Cats") != null);

        StickersDictionaryItem cats = store.findSuggestions("cat");
        // The "cat" entry holds four user stickers, and sticker 101 is not promoted because its
        // pack was purchased.
        assertEquals(4, cats.getUserStickers().length);
        assertFalse(cats.isPromoted(101));
        // The unpaid pack's stickers are offered as promoted ones; a query ending in a space finds nothing.
        assertTrue(store.findSuggestions("dogs").isPromoted(201));
        assertNull(store.findSuggestions("dogs "));
    }

    /**
     * Polls up to 200 times with 25 ms sleeps. It is package-private so other tests in this
     * package can reuse it.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }
}
