/*
 * Loads store.getFavoriteStickers and holds the parser that GetRecentStickers shares, since both
 * answers have the same response.items shape.
 */
package com.renrero.next.api.store2;

import com.vk.api.base.ApiRequest;
import com.vk.dto.stickers.StickerItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's favorite stickers as the server keeps them, newest first.
 */
public final class GetFavoriteStickers extends ApiRequest<List<StickerItem>> {

    public GetFavoriteStickers() {
        super("store.getFavoriteStickers");
    }

    @Override
    public List<StickerItem> parseResponse(JSONObject json) throws Exception {
        return parseStickers(json);
    }

    /**
     * Package-private so that GetRecentStickers can reuse it. getJSONObject and getJSONArray throw
     * when response or items is missing, while an empty items array gives an empty list. The list
     * keeps the server's order.
     */
    static List<StickerItem> parseStickers(JSONObject json) throws Exception {
        JSONArray items = json.getJSONObject("response").getJSONArray("items");
        List<StickerItem> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(StickerItem.fromJson(items.getJSONObject(i)));
        }
        return list;
    }
}
