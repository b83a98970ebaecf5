package com.renrero.next.api.signup;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Finishes a sign-up (auth.confirm): the phone with the code texted to it, or with the session and token of the
 * verification SDK. Without a password the server only checks the code (error 1111 asks for the password);
 * with one it makes the account, whose id is the result.
 */
public final class SignupRequest extends ApiRequest<Integer> {

    public SignupRequest(String phone, String code, String password) {
        super("auth.confirm");
        putParam("phone", phone);
        putParam("code", code);
        putParam("password", password);
    }

    public SignupRequest(String phone, String password, String sid, String validateSession, String validateToken) {
        super("auth.confirm");
        putParam("phone", phone);
        putParam("password", password);
        putParam("sid", sid);
        putParam("validate_session", validateSession);
        putParam("validate_token", validateToken);
    }

    @Override
    public Integer parseResponse(JSONObject json) throws Exception {
        return json.getJSONObject("response").getInt("uid");
    }
}
