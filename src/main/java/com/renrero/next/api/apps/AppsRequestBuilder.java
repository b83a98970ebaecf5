/*
 * Sends apps.getRequests with extended data and turns each item into a GameRequest. The profiles
 * and apps from the same answer are indexed by id into SparseArrays first, and every GameRequest
 * gets both maps to look up its own sender and game.
 */
package com.renrero.next.api.apps;

import android.util.SparseArray;

import com.vk.api.base.ApiRequest;
import com.vk.dto.games.GameRequest;
import com.renrero.next.UserProfile;
import com.renrero.next.data.ApiApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * apps.getRequests: the games' requests to the user, newest first, with their senders and games.
 */
public final class AppsRequestBuilder extends ApiRequest<ArrayList<GameRequest>> {

    public AppsRequestBuilder() {
        super("apps.getRequests");
        // extended=1 makes the answer carry the "profiles" and "apps" lists that the parse
        // indexes.
        putParam("extended", 1);
        putParam("fields", "photo_100,sex");
    }

    @Override
    public ArrayList<GameRequest> parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        SparseArray<UserProfile> users = new SparseArray<>();
        JSONArray profiles = response.optJSONArray("profiles");
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            UserProfile user = new UserProfile(profiles.getJSONObject(i));
            users.put(user.uid, user);
        }
        // Apps are keyed by id; if an id repeated, the later entry would replace the earlier one.
        SparseArray<ApiApplication> apps = new SparseArray<>();
        JSONArray appList = response.optJSONArray("apps");
        for (int i = 0; appList != null && i < appList.length(); i++) {
            ApiApplication app = new ApiApplication(appList.getJSONObject(i));
            apps.put(app.id, app);
        }
        ArrayList<GameRequest> requests = new ArrayList<>();
        // items is required, while profiles and apps are optional and leave their maps empty when
        // absent.
        JSONArray items = response.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            requests.add(new GameRequest(items.getJSONObject(i), users, apps));
        }
        return requests;
    }
}
