package com.vk.api.apps;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Takes an app off the user's favourites, the apps the menu lists (apps.removeFromMenu); true when it was removed.
 */
public final class AppsDeleteFromFavorites extends ApiRequest<Boolean> {

    public AppsDeleteFromFavorites(int appId) {
        super("apps.removeFromMenu");
        putParam("app_id", appId);
    }

    @Override
    public Boolean parseResponse(JSONObject json) throws Exception {
        return json.optInt("response") == 1;
    }
}
