package com.vk.api.gifts;

import static org.junit.Assert.assertEquals;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.models.GiftItem;
import com.vk.api.base.ApiRequest;

import org.json.JSONObject;
import org.junit.Test;

/**
 * A received gift is deleted by its id and hash; deleting it again finds nothing.
 */
public class DeleteGiftTest extends ApiServerTest {

    @Test
    public void aGiftIsDeletedOnce() throws Exception {
        signIn(1);
        JSONObject json = new ApiRequest<JSONObject>("gifts.get").executeBlocking().getJSONObject("response").getJSONArray("items").getJSONObject(0);
        GiftItem gift = new GiftItem(json, null);
        assertEquals("Happy birthday!", gift.message);
        assertEquals(true, new DeleteGift(gift).executeBlocking());
        assertEquals(false, new DeleteGift(gift).executeBlocking());
    }
}
