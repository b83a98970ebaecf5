package com.vk.stickers.bridge;

import android.app.Activity;

import com.vk.dto.stickers.StickerReferrer;

/**
 * The app's screens the sticker views open.
 */
public interface StickerRouter {
    /** Opens the store's page of the pack that holds the sticker. */
    void openStickerPack(int stickerId, StickerReferrer referrer, Activity activity);
}
