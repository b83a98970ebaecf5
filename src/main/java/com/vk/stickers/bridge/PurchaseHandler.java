/*
 * Adapts a PurchasesManager of sticker stock items to PurchaseActions. purchase starts a purchase
 * whose outcome comes back through PurchaseCallbackAdapter, and handleActivityResult passes the
 * hosting activity's results to the same manager created for that activity.
 */
package com.vk.stickers.bridge;

import android.app.Activity;
import android.content.Intent;

import com.vk.dto.stickers.StickerStockItem;
import com.renrero.next.data.PurchasesManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PurchaseHandler implements PurchaseActions {

    public PurchaseHandler(Activity activity){
        super();
        purchases = new PurchasesManager<>(activity);
    }

    private final PurchasesManager<StickerStockItem> purchases;

    @Override
    public final void handleActivityResult(int requestCode, int resultCode, Intent data){
        purchases.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void purchase(StickerStockItem item, Function0<Unit> callback){
        purchases.purchase(item, new PurchaseCallbackAdapter(callback));
    }

    public static final class PurchaseCallbackAdapter implements PurchasesManager.PurchaseCallback {
        final Function0 callback;

        PurchaseCallbackAdapter(Function0 callback) {
            super();
            this.callback = callback;
        }

        /**
         * Success and failure run the same no-argument callback, so the caller learns only that
         * the purchase finished, not how.
         */
        @Override
        public void onPurchaseSucceeded(Object sticker) {
            callback.invoke();
        }

        @Override
        public void onPurchaseFailed(Object sticker) {
            callback.invoke();
        }
    }
}
