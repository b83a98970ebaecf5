package com.vk.im.ui.forward;

/**
 * The name the app's sticker bridge implements {@link StickerNavigation} under.
 */
public interface StickersBridge extends StickerNavigation {
}
