package com.renrero.next.api.store;

import com.vk.dto.stickers.StickerStockItem;

import java.util.ArrayList;

/**
 * The sticker store's catalogue. Built so far: its gift part, which the store's rows read.
 */
public final class StoreGetCatalog {

    /**
     * Which packs may be given as a gift, and to whom: the users the store was opened for.
     */
    public static final class StoreCatalogSection {
        public ArrayList<Integer> userIds;

        /**
         * A pack is given for votes: a free pack, or one that is not on sale, is not given.
         */
        public boolean isGiftAllowed(StickerStockItem item) {
            return !item.isFree() && item.isAvailable();
        }
    }
}
