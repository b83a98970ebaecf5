/*
 * Chooses one entry from a list of image sizes by width, either against the screen width or a
 * given target width.
 */
package com.renrero.next.utils;

import android.support.annotation.Nullable;

import com.vk.dto.common.ImageSize;

import java.util.List;

public final class ImageSizeUtils {
    /**
     * The size that fits the screen's width best.
     */
    @Nullable
    public static ImageSize getOptimalSize(List<ImageSize> list) {
        return findClosestSize(list, com.vk.core.util.Screen.width());
    }

    @Nullable
    public static ImageSize findClosestSize(List<ImageSize> list, int size) {
        // A null or empty list gives null, and a one-element list returns that element whatever
        // its width.
        if (list != null && !list.isEmpty()) {
            if (list.size() == 1) {
                return list.get(0);
            } else {
                // The result is the narrowest size wider than the target, or failing that the
                // widest one at or below it; with widths 200, 600 and 1000, a target of 500 gives
                // 600 and a target of 1200 gives 1000.
                ImageSize maxLarge = null;
                ImageSize maxSmall = null;
                for (ImageSize imageSize : list) {
                    if (imageSize.getWidth() > size) {
                        if (maxLarge == null || imageSize.getWidth() < maxLarge.getWidth()) {
                            maxLarge = imageSize;
                        }
                    } else {
                        if (maxSmall == null || imageSize.getWidth() > maxSmall.getWidth()) {
                            maxSmall = imageSize;
                        }
                    }
                }
                return maxLarge != null ? maxLarge : maxSmall;
            }
        }
        return null;
    }
}
