package com.renrero.next.api.signup;

import android.util.Pair;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Starts a sign-up (auth.signup): the new account's name, sex, city and phone; the server texts a code to the
 * phone. With the sid of an earlier call it sends the code again, by a call when voice is set. Its result
 * pairs the sid with whether the code is checked through the verification SDK instead.
 */
public final class SignupRegisterRequest extends ApiRequest<Pair<String, Boolean>> {
    private final boolean showProgress;

    public SignupRegisterRequest(String firstName, String lastName, int sex, String cityId, String phone, String sid, boolean voice, boolean showProgress) {
        super("auth.signup");
        putParam("first_name", firstName);
        putParam("last_name", lastName);
        putParam("sex", sex);
        putParam("city_id", cityId);
        putParam("phone", phone);
        putParam("sid", sid);
        putParam("voice", voice ? 1 : 0);
        this.showProgress = showProgress;
    }

    @Override
    public boolean getShowProgress() {
        return showProgress;
    }

    @Override
    public Pair<String, Boolean> parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        return new Pair<>(response.getString("sid"), response.optInt("use_libverify") == 1);
    }
}
