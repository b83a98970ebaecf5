/*
 * Builds a store.addStickersToFavorite request that passes a single int as sticker_ids.
 */
package com.renrero.next.api.store2;

import com.vk.api.base.ApiRequest;

public final class AddStickersToFavorite extends ApiRequest {
    public AddStickersToFavorite(int stickerIds) {
        super("store.addStickersToFavorite");
        putParam("sticker_ids", stickerIds);
    }
}
