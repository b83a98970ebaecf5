/*
 * Runs GetStickerProducts synchronously with a listener that disallows in-app purchases and a
 * callback that keeps the result as a StickerCatalog. The listener and the callback have both
 * fired by the time runSync returns, since their data is read right after. The request params must
 * then carry the no_inapp flag, and the catalog must hold as many packs as the listener received.
 */
package com.vk.api.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;
import com.vk.api.base.ApiCallback;
import com.vk.dto.stickers.StickerCatalog;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The sticker packs come from the server's execute.getStickerProducts, go to the listener and form the catalog.
 */
public class GetStickerProductsTest extends ApiServerTest {

    @Test
    public void theServersPacksReachTheListenerAndTheCatalog() {
        signIn(1);
        final List<StickerStockItem> received = new ArrayList<>();
        // A one-element array and a final list let the anonymous classes pass results out to the
        // test body.
        final StickerCatalog[] catalog = new StickerCatalog[1];
        final GetStickerProducts request = new GetStickerProducts(new GetStickerProducts.StickerProductsListener() {
            @Override
            public boolean isInappAllowed() {
                return false;
            }

            @Override
            public void onProductsReceived(Collection<StickerStockItem> items) {
                received.addAll(items);
            }
        });
        assertTrue(request.buildCall(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                catalog[0] = (StickerCatalog) result;
            }

            // The empty onError means a failure shows only as runSync returning false or as a null
            // catalog later.
            @Override
            public void onError(VKApiExecutionException error) {
            }
        }).runSync());
        // isInappAllowed returning false appears in the params as no_inapp set to the string 1.
        assertEquals("1", request.getParams().get("no_inapp"));
        assertFalse(received.isEmpty());
        // getById holds one entry per received pack, and the sizes of the active, inactive,
        // promoted and featured groups must add up to that same count.
        assertEquals(received.size(), catalog[0].getById().size());
        assertEquals(received.size(), catalog[0].getActive().size() + catalog[0].getInactive().size()
                + catalog[0].getPromoted().size() + catalog[0].getFeatured().size());
    }
}
