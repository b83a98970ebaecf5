package com.renrero.next.api.apps;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Removes an app from the user's apps (apps.remove); true when it was removed.
 */
public final class AppsDelete extends ApiRequest<Boolean> {

    public AppsDelete(int appId) {
        super("apps.remove");
        putParam("app_id", appId);
    }

    @Override
    public Boolean parseResponse(JSONObject json) throws Exception {
        return json.optInt("response") == 1;
    }
}
