/*
 * Sends orders.buyItem for an app, an item type and an item, and wraps the "response" object in a
 * GameActionResponse.
 */
package com.renrero.next.api.orders;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.GameActionResponse;

import org.json.JSONObject;

public final class BuyItem extends ApiRequest<GameActionResponse>
{
    public BuyItem(int appId, String type, String item, int order_id)
    {
        super("orders.buyItem");
        param("app_id", appId);
        param("type", type);
        param("item", item);
        // An order_id of zero leaves the parameter out; any other value, negatives included, is
        // sent.
        if (order_id != 0) {
            param("order_id", order_id);
        }
    }

    @Override
    public final GameActionResponse parseResponse(JSONObject r) throws Exception
    {
        // A missing "response" object throws from getJSONObject and propagates to the caller.
        return new GameActionResponse(r.getJSONObject("response"));
    }
}
