/*
 * Sends store.getStockItemByStickerId for one sticker id and parses the response object as a
 * StickerStockItem.
 */
package com.renrero.next.api.store;

import com.vk.api.base.ApiRequest;
import com.vk.dto.stickers.StickerStockItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's sticker pack that holds a sticker.
 */
public final class StoreGetStickerStockItem extends ApiRequest<StickerStockItem> {

    public StoreGetStickerStockItem(int stickerId) {
        super("store.getStockItemByStickerId");
        putParam("sticker_id", stickerId);
    }

    @Override
    public final StickerStockItem parseResponse(JSONObject data) {
        // parseResponse declares no checked exception, so a missing or malformed response is
        // rethrown as an unchecked IllegalStateException wrapping the JSONException.
        try {
            return StickerStockItem.parse(data.getJSONObject("response"), 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
