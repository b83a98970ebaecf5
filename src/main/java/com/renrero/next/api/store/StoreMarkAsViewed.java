package com.renrero.next.api.store;

import com.vk.api.base.ApiRequest;

/**
 * Tells the server the user has seen the store's new packs or its promotions, which clears that
 * badge.
 */
public final class StoreMarkAsViewed extends ApiRequest<Object> {

    private StoreMarkAsViewed(String type) {
        super("store.markAsViewed");
        putParam("type", type);
    }

    public static StoreMarkAsViewed newItems() {
        return new StoreMarkAsViewed("new_items");
    }

    public static StoreMarkAsViewed globalPromotions() {
        return new StoreMarkAsViewed("global_promotions");
    }
}
