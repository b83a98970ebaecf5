package com.renrero.next.api.account;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Changes the signed-in account's password; the server answers with a new token and secret, the
 * old ones no longer to be used.
 */
public final class PasswordChangeRequest extends ApiRequest<PasswordChangeRequest.PasswordChangeData> {

    public PasswordChangeRequest(String oldPassword, String newPassword) {
        super("account.changePassword");
        putParam("old_password", oldPassword);
        putParam("new_password", newPassword);
    }

    @Override
    public PasswordChangeData parseResponse(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        return new PasswordChangeData(response.optString("token"), response.optString("secret"));
    }

    public static final class PasswordChangeData {
        public final String accessToken;
        public final String secret;

        public PasswordChangeData(String accessToken, String secret) {
            this.accessToken = accessToken;
            this.secret = secret;
        }
    }
}
