/*
 * Singleton PurchaseSource that stores sticker stock items through StickerStockStorage and asks
 * PurchasesManager whether any purchases exist.
 */
package com.vk.stickers.bridge;

import android.support.annotation.WorkerThread;

import com.vk.core.utils.StickerStockStorage;
import com.vk.dto.stickers.StickerStockItem;
import com.renrero.next.data.PurchasesManager;

import java.util.Collection;

public final class PurchaseVerifier implements PurchaseSource {

    public static final PurchaseVerifier INSTANCE = new PurchaseVerifier();

    private PurchaseVerifier() {
    }

    @Override
    public final void saveStickers(Collection<StickerStockItem> stockItems){
        StickerStockStorage.save(stockItems);
    }

    /**
     * Annotated for worker threads, so callers must run it off the main thread.
     */
    @Override
    @WorkerThread
    public final boolean hasPurchases(){
        return PurchasesManager.hasPurchases();
    }

}
