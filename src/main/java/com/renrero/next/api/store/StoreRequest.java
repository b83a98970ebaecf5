/*
 * Asks store.getProducts for a single subscription product from the google merchant and builds a
 * Subscription from the answer.
 */
package com.renrero.next.api.store;

import com.vk.api.base.ApiRequest;
import com.renrero.next.data.Subscription;

import org.json.JSONObject;

/**
 * One subscription product of the store, by its id.
 */
public final class StoreRequest extends ApiRequest<Subscription> {

    public StoreRequest(int productId) {
        super("store.getProducts");
        putParam("type", "subscriptions");
        putParam("merchant", "google");
        putParam("product_ids", productId);
    }

    @Override
    public Subscription parseResponse(JSONObject r) throws Exception {
        // Only the first item is read; an empty items array makes getJSONObject(0) throw.
        return new Subscription(r.getJSONObject("response").getJSONArray("items").getJSONObject(0));
    }
}
