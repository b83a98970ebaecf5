package com.vk.stickers.bridge;

import com.vk.dto.stickers.StickerStockItem;

import java.util.Collection;

/**
 * What the sticker store asks of the app: the signed-in session and the billing of packs.
 */
public interface StickerStatsLogger {

    Session session();

    Billing billing();

    StickerRouter getNavigator();

    interface Session {
        boolean isUserIdValid();

        boolean canUseStickers();
    }

    interface Billing {
        /** Gets the packs the store loaded, to match them with the purchases of the billing service. */
        void handleProducts(Collection<StickerStockItem> items);

        boolean isInappAllowed();
    }
}
