/*
 * Round-trips a GiftCategory parsed from JSON through a Parcel, then checks what survives. That
 * covers the by-id index, a sold-out gift and an unlimited one, the sticker product id, the
 * disabled flag, and which thumb is picked for a requested size.
 */
package com.renrero.next.api.models;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GiftCategoryTest {

    @Test
    public void aCategoryCrossesAParcelWithItsLimitedAndUnlimitedGifts() throws Exception {
        GiftCategory category = new GiftCategory(new JSONObject("{\"name\":\"new\",\"title\":\"New\",\"items\":["
                + "{\"gift\":{\"id\":3,\"thumb_48\":\"s\",\"thumb_256\":\"l\",\"stickers_product_id\":9},\"price\":5,\"price_str\":\"5 votes\",\"gifts_left\":0},"
                + "{\"gift\":{\"id\":4,\"thumb_96\":\"m\"},\"price\":2,\"disabled\":1}]}"));
        Parcel p = Parcel.obtain();
        category.writeToParcel(p, 0);
        // The position goes back to 0 after writing, because createFromParcel reads from the
        // parcel's current position.
        p.setDataPosition(0);
        GiftCategory back = GiftCategory.CREATOR.createFromParcel(p);

        // gifts_left 0 makes gift 3 sold out, while the second item has no gifts_left at all, so
        // its remaining is null.
        CatalogedGift soldOut = back.itemsById.get(3);
        assertTrue(soldOut.isSoldOut());
        assertEquals("5 votes", soldOut.priceText);
        assertEquals(9, (int) soldOut.gift.stickersProductId);
        // With thumbs only at 48 and 256, a request for 40 gets the 48 one and a request for 200
        // gets the 256 one.
        assertEquals("s", soldOut.gift.getImageUrl(40));
        assertEquals("l", soldOut.gift.getImageUrl(200));
        CatalogedGift unlimited = back.items.get(1);
        assertNull(unlimited.remaining);
        assertTrue(unlimited.disabled);
        assertNull(unlimited.gift.stickersProductId);
        // This gift has only thumb_96, so even a request for 256 returns it.
        assertEquals("m", unlimited.gift.getImageUrl(256));
    }

    @Test
    public void aCategoryWithoutItemsStaysWithout() throws Exception {
        GiftCategory category = new GiftCategory(new JSONObject("{\"name\":\"empty\"}"));
        Parcel p = Parcel.obtain();
        category.writeToParcel(p, 0);
        p.setDataPosition(0);
        // Without items in the JSON, the by-id index is still null after the round trip rather
        // than an empty map.
        assertNull(GiftCategory.CREATOR.createFromParcel(p).itemsById);
    }
}
