package com.renrero.next.api;

import org.json.JSONObject;

/**
 * The state of a game's order, as orders.buyItem gives it: its status ("charged", "wait" while the
 * server is still processing it ...) and the order's id.
 */
public class GameActionResponse {
    public final String status;
    public final int orderId;

    public GameActionResponse(JSONObject response) {
        status = response.optString("status", null);
        orderId = response.optInt("order_id");
    }
}
