package com.vk.api.stickers;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * The keyword dictionary of sticker suggestions; the answer is handed on as it came, for the
 * suggest store to read its "response.dictionary".
 */
public final class GetStickersDictionary extends ApiRequest<JSONObject> {

    public GetStickersDictionary() {
        super("store.getStickersKeywords");
        putParam("aliases", 1);
        putParam("all_products", 1);
    }
}
