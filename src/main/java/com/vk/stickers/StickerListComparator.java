package com.vk.stickers;

import com.vk.dto.stickers.StickerStockItem;

import java.util.Comparator;

/**
 * Orders the cached packs by their saved position, so the catalog rebuilt from the cache keeps
 * the order the user gave the active packs.
 */
final class StickerListComparator implements Comparator<StickerStockItem> {
    final StickerListConsumer consumer;

    StickerListComparator(StickerListConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public final int compare(StickerStockItem a, StickerStockItem b) {
        return Integer.compare(a.getPosition(), b.getPosition());
    }
}
