package com.vk.stickers.bridge;

import android.app.Activity;
import android.content.Context;

import com.vk.dto.stickers.StickerReferrer;
import com.vk.dto.stickers.StickerStockItem;

import java.util.List;

/**
 * The app's screens the sticker views open.
 */
public interface StickerRouter {
    /** Opens a pack's page, fetched by its id. */
    void openStickerDetails(int id, String ref, Activity activity);

    void openStickerPack(Context context, StickerStockItem item);

    /** Opens one's packs, from the keyboard. */
    void openStickerStore(Context context, String ref);

    /** Opens the store to give packs to these users. */
    void openStickerBatch(Context context, List<Integer> uids);

    /** Opens the store's page of the pack that holds the sticker. */
    default void openStickerPack(int stickerId, StickerReferrer referrer, Activity activity) {
        openStickerDetails(stickerId, referrer.toString(), activity);
    }
}
