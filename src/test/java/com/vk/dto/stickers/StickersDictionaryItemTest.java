/*
 * Checks that a sticker dictionary parsed from a JSON answer keeps its words, user stickers and
 * promoted stickers after a parcel round trip. The user sticker carries three image sizes, which
 * lets the test check which image getImageUrl picks for a requested width.
 */
package com.vk.dto.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickersDictionaryItemTest {

    /**
     * One user sticker, not allowed, with images 64, 128 and 256 wide, and one promoted sticker
     * that has only an id and no images.
     */
    private static final String ANSWER = "{\"words\":[\"hi\",\"hello\"],"
            + "\"user_stickers\":[{\"sticker_id\":5,\"is_allowed\":false,\"images\":["
            + "{\"url\":\"s64\",\"width\":64,\"height\":64},{\"url\":\"s128\",\"width\":128,\"height\":128},"
            + "{\"url\":\"s256\",\"width\":256,\"height\":256}]}],"
            + "\"promoted_stickers\":[{\"sticker_id\":9}]}";

    @Test
    public void parsesTheAnswerAndSurvivesAParcel() throws Exception {
        StickersDictionaryItem item = StickersDictionaryItem.fromJson(new JSONObject(ANSWER));

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        StickersDictionaryItem copy = StickersDictionaryItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("hello", copy.getWords()[1]);
        StickerItem sticker = copy.getUserStickers()[0];
        assertEquals(5, sticker.getId());
        assertFalse(sticker.isAllowed());
        // A request for 120 yields the 128 image rather than the 64 one, and 1000, wider than any
        // image, yields the 256 one.
        assertEquals("s128", sticker.getImageUrl(120));
        assertEquals("s256", sticker.getImageUrl(1000));
        assertEquals(9, copy.getPromotedStickers()[0].getId());
        // With no images the promoted sticker gives null for a width of 64.
        assertNull(copy.getPromotedStickers()[0].getImageUrl(64));
    }
}
