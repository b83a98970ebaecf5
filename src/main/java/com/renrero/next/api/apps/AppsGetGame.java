package com.renrero.next.api.apps;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;
import com.renrero.next.data.ApiApplication;

import org.json.JSONObject;

/**
 * apps.getGame: a game and the user a request of it is meant for, as the request box shows them.
 */
public final class AppsGetGame extends ApiRequest<AppsGetGame.Result> {

    public AppsGetGame(int appId, int userId) {
        super("apps.getGame");
        putParam("app_id", appId);
        putParam("user_id", userId);
        putParam("fields", "photo_100");
    }

    @Override
    public Result parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        Result result = new Result();
        result.application = new ApiApplication(response.getJSONObject("app"));
        result.profile = new UserProfile(response.getJSONObject("user"));
        return result;
    }

    public static final class Result {
        public ApiApplication application;
        public UserProfile profile;
    }
}
