package com.vk.im.ui.forward;

import android.content.Context;

/**
 * The app's stickers as the IM screens use them.
 */
public interface StickerNavigation {
    void refreshStickers();

    void openStickerPack(Context context, int id);

    boolean hasSticker(int id);

    boolean isAnimationEnabled();
}
