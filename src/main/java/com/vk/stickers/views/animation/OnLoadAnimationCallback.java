package com.vk.stickers.views.animation;

/**
 * Told when a sticker's animation has loaded and can play.
 */
public interface OnLoadAnimationCallback {
    void onLoaded();
}
