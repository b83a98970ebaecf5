package com.vk.music.promo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The promo screen's pictures: one pushed out of the cache is freed, one replaced under its key is not.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoBitmapCacheTest {

    @Test
    public void freesAnEvictedPictureButNotAReplacedOne() {
        PromoBitmapCache cache = new PromoBitmapCache(2);
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap replaced = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cache.put("a", first);
        cache.put("b", replaced);
        cache.put("b", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertFalse(replaced.isRecycled());

        cache.put("c", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertTrue(first.isRecycled());
    }
}
