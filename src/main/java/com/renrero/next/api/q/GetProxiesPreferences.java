/*
 * Sends a device id and a map of log data to utils.getProxiesPreferences and reads back a type
 * code, plus title, message, button and url text for types 3 and 4.
 */
package com.renrero.next.api.q;

import com.vk.api.base.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

public final class GetProxiesPreferences extends ApiRequest {
    public GetProxiesPreferences(String deviceId, Map<String, String> logInfo) {
        super("utils.getProxiesPreferences");
        putParam("user_id", deviceId);
        // The map is serialized as one JSON object string, so a map entry a→1 becomes {"a":"1"}.
        putParam("log_info", new JSONObject(logInfo).toString());}

        private static GetProxiesPreferences.ProxiesPreferencesInfo parseProxiesPreferences(final JSONObject data) throws Exception {
        final JSONObject response = data.getJSONObject("response");
        ProxiesPreferencesInfo info = new ProxiesPreferencesInfo();
        info.type = response.getInt("type");
        if (info.type == 3 || info.type == 4) {
            // A single try covers all four strings, so a missing field leaves that field and every
            // later one null while earlier ones keep their values, and all other types leave all
            // four null.
            try {
                info.title = response.getString("title");
                info.message = response.getString("message");
                info.button = response.getString("button");
                info.url = response.getString("url");
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    @Override
    public final Object parseResponse(final JSONObject data) throws Exception {
        return parseProxiesPreferences(data);
    }
    public static final class ProxiesPreferencesInfo
    {
        public String button;
        public String message;
        public String title;
        public String url;
        public int type;

        public ProxiesPreferencesInfo()
        {
        }
    }
}
