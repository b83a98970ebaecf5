package com.renrero.next.api.store;

import com.vk.api.base.ApiRequest;
import com.vk.dto.stickers.StickerStockItem;

import org.json.JSONObject;

/**
 * Takes a sticker pack: a free one is added to the user's packs and comes back as they now hold
 * it; one with a price needs a purchase, which the server refuses while it is unpaid.
 */
public final class StickerBuyRequest extends ApiRequest<StickerStockItem> {

    public StickerBuyRequest(int productId) {
        super("store.buyProduct");
        putParam("type", "stickers");
        putParam("product_id", productId);
    }

    @Override
    public StickerStockItem parseResponse(JSONObject json) throws Exception {
        return StickerStockItem.parse(json.getJSONObject("response"), 0);
    }
}
