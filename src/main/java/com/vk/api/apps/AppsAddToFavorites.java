package com.vk.api.apps;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Puts an app among the user's favourites, the apps the menu lists (apps.addToMenu); true when it was added.
 */
public final class AppsAddToFavorites extends ApiRequest<Boolean> {

    public AppsAddToFavorites(int appId) {
        super("apps.addToMenu");
        putParam("app_id", appId);
    }

    @Override
    public Boolean parseResponse(JSONObject json) throws Exception {
        return json.optInt("response") == 1;
    }
}
