package com.vk.stickers.bridge;

import android.content.Intent;

import com.vk.dto.stickers.StickerStockItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * What the sticker screens ask of an activity's purchases: to buy a pack (the callback runs when
 * the purchase ends, however it ends) and to be handed the activity's results.
 */
public interface PurchaseActions {
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void purchase(StickerStockItem item, Function0<Unit> callback);
}
