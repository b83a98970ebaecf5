package com.vk.stickers.bridge;

import com.vk.dto.stickers.StickerStockItem;

import java.util.Collection;

/**
 * The packs' purchases: whether the billing service has any, and the packs kept to match them.
 */
public interface PurchaseSource {
    void saveStickers(Collection<StickerStockItem> stockItems);

    boolean hasPurchases();
}
