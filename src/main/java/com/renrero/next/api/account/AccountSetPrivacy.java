package com.renrero.next.api.account;

import com.renrero.next.api.ApiRequest;

import org.json.JSONObject;

/**
 * Sets one privacy setting to a category of people ("all", "friends", "only_me" ...).
 */
public final class AccountSetPrivacy extends ApiRequest {

    public AccountSetPrivacy(String key, String category) {
        super("account.setPrivacy");
        putParam("key", key);
        putParam("value", category);
    }

    @Override
    public boolean parse(JSONObject json) {
        return json.optJSONObject("response") != null;
    }
}
