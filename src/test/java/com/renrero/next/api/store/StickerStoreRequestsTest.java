package com.renrero.next.api.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrero.next.ApiServerTest;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.junit.Test;

/**
 * Sticker packs through the server: a free pack is taken, a paid one stays unpaid, and the user's
 * packs are turned off and moved.
 */
public class StickerStoreRequestsTest extends ApiServerTest {

    @Test
    public void takesAFreePackTurnsItOffAndMovesAPaidOne() throws Exception {
        signIn(1);
        try {
            new StickerBuyRequest(2).executeBlocking();
            fail("a pack with a price was taken unpaid");
        } catch (VKApiExecutionException e) {
            assertEquals(15, e.getCode());
        }
        StickerStockItem cats = new StickerBuyRequest(1).executeBlocking();
        assertTrue(cats.isActive());

        assertTrue(new SetStickerActiveRequest(1, false).executeBlocking());
        assertFalse(new StoreGetStickerStockItem(101).executeBlocking().isActive());

        server.store().setPurchased(2, true);
        assertTrue(new ReorderStickersRequest(2, 1, -1).executeBlocking());
    }
}
