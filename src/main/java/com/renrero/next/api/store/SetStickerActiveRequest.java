package com.renrero.next.api.store;

import com.renrero.next.api.BooleanApiRequest;

/**
 * Turns one of the user's sticker packs on (it shows in the keyboard) or off.
 */
public final class SetStickerActiveRequest extends BooleanApiRequest {

    public SetStickerActiveRequest(int productId, boolean active) {
        super(active ? "store.activateProduct" : "store.deactivateProduct");
        putParam("type", "stickers");
        putParam("product_id", productId);
    }
}
