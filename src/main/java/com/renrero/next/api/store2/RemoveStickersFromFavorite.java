/*
 * Builds a store.removeStickersFromFavorite request that passes a single int as sticker_ids, the
 * reverse of the add request.
 */
package com.renrero.next.api.store2;

import com.vk.api.base.ApiRequest;

public final class RemoveStickersFromFavorite extends ApiRequest {
    public RemoveStickersFromFavorite(int stickerIds) {
        super("store.removeStickersFromFavorite");
        putParam("sticker_ids", stickerIds);
    }
}
