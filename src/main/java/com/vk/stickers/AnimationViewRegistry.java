package com.vk.stickers;

import com.vk.stickers.views.animation.VKAnimationView;

/**
 * Keeps the animated sticker views that are on screen, by their animation's url, so that a list
 * plays them only while they can be seen.
 */
public interface AnimationViewRegistry {
    void onViewAttached(String previewAnimationUrl, VKAnimationView animationView);

    void onViewDetached(String previewAnimationUrl);

    /**
     * The item (a comment's id) whose views are bound next. AnimationScrollController files each
     * view under the key it is attached with, so it keeps none.
     */
    default void setKey(String key) {
    }
}
