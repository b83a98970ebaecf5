package com.vk.api.gifts;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.Gift;
import com.renrero.next.data.VKList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gifts a user has received, newest first: the gift that each one carries.
 */
public final class GiftsRequest extends ApiRequest<VKList<Gift>> {

    public GiftsRequest(int userId, int offset, int count) {
        super("gifts.get");
        putParam("user_id", userId);
        putParam("offset", offset);
        putParam("count", count);
    }

    @Override
    public VKList<Gift> parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        JSONArray items = response.getJSONArray("items");
        VKList<Gift> gifts = new VKList<>();
        for (int i = 0; i < items.length(); i++) gifts.add(new Gift(items.getJSONObject(i).getJSONObject("gift")));
        gifts.setTotal(response.optInt("count"));
        return gifts;
    }
}
