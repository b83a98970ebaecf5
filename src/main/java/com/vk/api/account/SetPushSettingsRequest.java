/*
 * Builds an account.setPushSettings call, either for one key and value pair or for a whole
 * settings object sent as its JSON text.
 */
package com.vk.api.account;

import com.renrero.next.api.ApiRequest;

import org.json.JSONObject;

public final class SetPushSettingsRequest extends ApiRequest {
    public SetPushSettingsRequest(String key, String value) {
        super("account.setPushSettings");
        putParam("key", key);
        putParam("value", value);
    }

    public SetPushSettingsRequest(JSONObject settings) {
        super("account.setPushSettings");
        putParam("settings", settings.toString());
    }
}
