/*
 * Sends apps.get with no parameters and turns each entry of response.items into an ApiApplication
 * in Result.apps, in the server's order.
 */
package com.renrero.next.api.apps;

import com.vk.api.base.ApiRequest;
import com.renrero.next.data.ApiApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * apps.get: the applications the suggestions screen offers.
 */
public final class AppsGetRequest extends ApiRequest<AppsGetRequest.Result> {

    public AppsGetRequest() {
        super("apps.get");
    }

    @Override
    public Result parseResponse(JSONObject json) throws Exception {
        // Both "response" and "items" are required; a missing one throws out of the parse.
        JSONArray items = json.getJSONObject("response").getJSONArray("items");
        Result result = new Result();
        for (int i = 0; i < items.length(); i++) {
            result.apps.add(new ApiApplication(items.getJSONObject(i)));
        }
        return result;
    }

    public static final class Result {
        /**
         * Created empty and final, so a Result always has a list, even when there are zero items.
         */
        public final ArrayList<ApiApplication> apps = new ArrayList<>();
    }
}
