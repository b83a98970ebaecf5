package com.renrero.next.api.store;

import com.renrero.next.api.BooleanApiRequest;

/**
 * Moves one of the user's sticker packs between two others: before the pack "before" and after
 * the pack "after"; -1 stands for no neighbour on that side, as when it becomes the first or the
 * last.
 */
public final class ReorderStickersRequest extends BooleanApiRequest {

    public ReorderStickersRequest(int productId, int before, int after) {
        super("store.reorderProducts");
        putParam("type", "stickers");
        putParam("product_id", productId);
        if (before != -1)
            putParam("before", before);
        if (after != -1)
            putParam("after", after);
    }
}
