/*
 * Sends video.liveGetGifts for one broadcast and one user, and turns each entry of response.items
 * into a CatalogedGift, keeping the server's order.
 */
package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.CatalogedGift;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts that may be sent to a broadcast, as the user sees them (prices, gifts left).
 */
public final class LiveGetGifts extends ApiRequest<List<CatalogedGift>> {
    public LiveGetGifts(int streamOwnerId, int streamId, int userId) {
        super("video.liveGetGifts");
        // The broadcast is named by its owner and video id.
        putParam("owner_id", streamOwnerId);
        putParam("video_id", streamId);
        putParam("user_id", userId);
    }

    @Override
    public List<CatalogedGift> parseResponse(JSONObject json) throws Exception {
        // getJSONObject and getJSONArray throw when response or items is missing, failing the
        // parse; an empty items array yields an empty list.
        JSONArray items = json.getJSONObject("response").getJSONArray("items");
        List<CatalogedGift> gifts = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            gifts.add(new CatalogedGift(items.getJSONObject(i)));
        }
        return gifts;
    }
}
