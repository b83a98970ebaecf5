package com.vk.api.apps;

import com.vk.api.base.ApiConfig;
import com.vk.api.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions an app was granted on this device (apps.getDevicePermissions), by name: the ones
 * SetDevicePermissionsRequest gave it.
 */
public final class GetPermissionsRequest extends ApiRequest<List<String>> {

    public GetPermissionsRequest(int appId) {
        super("apps.getDevicePermissions");
        putParam("app_id", appId);
        putParam("device_id", ApiConfig.deviceId);
    }

    @Override
    public List<String> parseResponse(JSONObject json) throws Exception {
        JSONArray names = json.getJSONArray("response");
        List<String> result = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            result.add(names.getString(i));
        }
        return result;
    }
}
