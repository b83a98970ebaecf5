package com.vk.im.engine.utils;

import android.support.annotation.Nullable;

import com.vk.im.engine.models.Image;
import com.vk.im.engine.models.ImageList;

import java.util.List;

/**
 * Helpers for lists of the engine's models
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    @Nullable
    public static <T> T firstOrNull(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public static <T> T first(List<T> list) {
        return list.get(0);
    }

    /**
     * The image of the list nearest in size to the given one
     */
    @Nullable
    public static Image findImage(ImageList images, int widthPx, int heightPx) {
        return images.findClosest(widthPx, heightPx);
    }
}
