package com.vk.api.gifts;

import static org.junit.Assert.assertEquals;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.models.GiftItem;

import org.junit.Test;

/**
 * A received gift comes with its sender and is deleted by its id and hash; deleting it again finds nothing.
 */
public class DeleteGiftTest extends ApiServerTest {

    @Test
    public void aGiftIsDeletedOnce() throws Exception {
        signIn(1);
        GiftItem gift = new GiftsRequest(1, 0, 25).executeBlocking().get(0);
        assertEquals("Happy birthday!", gift.message);
        assertEquals(2, gift.fromUser.uid);
        assertEquals(true, new DeleteGift(gift).executeBlocking());
        assertEquals(false, new DeleteGift(gift).executeBlocking());
    }
}
