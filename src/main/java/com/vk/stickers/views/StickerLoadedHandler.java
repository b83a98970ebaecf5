package com.vk.stickers.views;

import com.vk.dto.stickers.StickerStockItem;
import com.vk.stickers.StickerConfig;

import io.reactivex.functions.Consumer;

/**
 * Success consumer for the sticker fetch: shows the sticker's image from the fetched pack. The
 * view's failure callback is dropped first, so a failing image is not fetched again and again.
 */
final class StickerLoadedHandler implements Consumer<StickerStockItem> {
    final VKStickerCachedImageView view;
    final int stickerId;

    StickerLoadedHandler(VKStickerCachedImageView view, int stickerId) {
        this.view = view;
        this.stickerId = stickerId;
    }

    @Override
    public final void accept(StickerStockItem item) {
        view.setOnLoadCallback(null);
        view.load(item.getStickerUrl(stickerId, StickerConfig.IMAGE_SIZE));
    }
}
