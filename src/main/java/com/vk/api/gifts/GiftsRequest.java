/*
 * Requests a page of gifts with sender fields, then parseResponse indexes the answer's profiles by
 * id and attaches each item's sender through its from_id.
 */
package com.vk.api.gifts;

import android.util.SparseArray;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.GiftItem;
import com.renrero.next.data.VKList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gifts a user has received, newest first: each with its sender (none when anonymous), its
 * message and the gift it carries.
 */
public final class GiftsRequest extends ApiRequest<VKList<GiftItem>> {

    public GiftsRequest(int userId, int offset, int count) {
        super("gifts.get");
        putParam("user_id", userId);
        putParam("offset", offset);
        putParam("count", count);
        // These fields shape the profiles block that the senders are built from.
        putParam("fields", "photo_100,first_name_gen,last_name_gen,can_see_gifts");
    }

    @Override
    public VKList<GiftItem> parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        // Profiles are keyed by uid, and a repeated uid keeps the last profile.
        SparseArray<UserProfile> senders = new SparseArray<>();
        JSONArray profiles = response.optJSONArray("profiles");
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            UserProfile sender = new UserProfile(profiles.getJSONObject(i));
            senders.put(sender.uid, sender);
        }
        // Unlike profiles, a missing items array throws JSONException.
        JSONArray items = response.getJSONArray("items");
        VKList<GiftItem> gifts = new VKList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // A from_id not found among the profiles passes null as the sender, and an absent
            // from_id is read as 0.
            gifts.add(new GiftItem(item, senders.get(item.optInt("from_id"))));
        }
        // setTotal takes the answer's count, separate from how many items this page holds.
        gifts.setTotal(response.optInt("count"));
        return gifts;
    }
}
