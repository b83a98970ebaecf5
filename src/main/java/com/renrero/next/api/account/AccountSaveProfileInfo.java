package com.renrero.next.api.account;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Saves the signed-in user's first and last name; true when the server changed them.
 */
public final class AccountSaveProfileInfo extends ApiRequest<Boolean> {

    public AccountSaveProfileInfo(String firstName, String lastName) {
        super("account.saveProfileInfo");
        putParam("first_name", firstName);
        putParam("last_name", lastName);
    }

    @Override
    public Boolean parseResponse(JSONObject json) throws Exception {
        return json.getJSONObject("response").optInt("changed") != 0;
    }
}
