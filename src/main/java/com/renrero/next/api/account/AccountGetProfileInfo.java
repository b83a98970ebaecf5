package com.renrero.next.api.account;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;

import org.json.JSONObject;

/**
 * The signed-in user's own profile as its editor shows it: the first and last name.
 */
public final class AccountGetProfileInfo extends ApiRequest<UserProfile> {

    public AccountGetProfileInfo() {
        super("account.getProfileInfo");
    }

    @Override
    public UserProfile parseResponse(JSONObject json) throws Exception {
        return new UserProfile(json.getJSONObject("response"));
    }
}
