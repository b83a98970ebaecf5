package com.vk.core.utils;

import com.vk.dto.stickers.StickerStockItem;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The packs the store loaded, kept by id for this run of the app, to match them with purchases.
 */
public final class StickerStockStorage {
    private static final Map<Integer, StickerStockItem> items = new LinkedHashMap<>();

    private StickerStockStorage() {
    }

    public static synchronized void save(Collection<StickerStockItem> stockItems) {
        for (StickerStockItem item : stockItems) {
            items.put(item.getId(), item);
        }
    }
}
