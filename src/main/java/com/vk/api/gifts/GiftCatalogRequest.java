package com.vk.api.gifts;

import android.content.Context;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.GiftCategory;
import com.renrero.next.data.UserNotification;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift catalogue by category as it is offered to the user (0 for no single recipient), with
 * the sender's balance in votes and the notifications shown above it. The method's name is read
 * from the class's own name.
 */
public final class GiftCatalogRequest extends ApiRequest<GiftCatalogRequest.GiftCatalogResult> {

    public GiftCatalogRequest(Context context, int userId) {
        super("gifts.getCatalog");
        putParam("user_id", userId);
    }

    @Override
    public GiftCatalogResult parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        GiftCatalogResult result = new GiftCatalogResult();
        result.balance = response.optInt("balance");
        JSONArray categories = response.optJSONArray("items");
        for (int i = 0; categories != null && i < categories.length(); i++)
            result.categories.add(new GiftCategory(categories.getJSONObject(i)));
        JSONArray notifications = response.optJSONArray("notifications");
        for (int i = 0; notifications != null && i < notifications.length(); i++)
            result.notifications.add(new UserNotification(notifications.getJSONObject(i)));
        return result;
    }

    public static final class GiftCatalogResult {
        public int balance;
        public final List<GiftCategory> categories = new ArrayList<>();
        public final List<UserNotification> notifications = new ArrayList<>();
    }
}
