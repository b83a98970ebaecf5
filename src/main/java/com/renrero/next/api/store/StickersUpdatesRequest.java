package com.renrero.next.api.store;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * The sticker store's state on the server: the badge counts and the hashes of the pack list and
 * of the favorite stickers, which tell the app what to reload.
 */
public final class StickersUpdatesRequest extends ApiRequest<StickersUpdatesRequest.Response> {

    public StickersUpdatesRequest() {
        super("store.getStickersUpdates");
    }

    @Override
    public Response parseResponse(JSONObject json) throws Exception {
        JSONObject o = json.getJSONObject("response");
        Response r = new Response();
        r.numNewItems = o.optInt("new_items");
        r.numGlobalPromotions = o.optInt("global_promotions");
        r.hash = o.optString("hash");
        r.favoritesHash = o.optString("favorites_hash");
        return r;
    }

    public static final class Response {
        public int numNewItems;
        public int numGlobalPromotions;
        public String hash;
        public String favoritesHash;
    }
}
