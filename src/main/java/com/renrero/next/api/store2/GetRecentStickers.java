/*
 * Fetches messages.getRecentStickers and hands parsing to GetFavoriteStickers, because the
 * answer's shape is the same.
 */
package com.renrero.next.api.store2;

import com.vk.api.base.ApiRequest;
import com.vk.dto.stickers.StickerItem;

import java.util.List;

import org.json.JSONObject;

/**
 * The stickers the user sent last, newest first.
 */
public final class GetRecentStickers extends ApiRequest<List<StickerItem>> {

    public GetRecentStickers() {
        super("messages.getRecentStickers");
    }

    @Override
    public List<StickerItem> parseResponse(JSONObject json) throws Exception {
        // Any missing response or items key throws from the shared parser.
        return GetFavoriteStickers.parseStickers(json);
    }
}
