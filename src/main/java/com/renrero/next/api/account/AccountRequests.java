package com.renrero.next.api.account;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * The signed-in account's own settings kept on the server.
 */
public final class AccountRequests {
    private AccountRequests() {
    }

    /** Records which music intro the account has seen (account.setInfo, "music_intro"). */
    public static ApiRequest<Boolean> setMusicIntroVersion(int version) {
        return new ApiRequest<Boolean>("account.setInfo") {
            {
                putParam("name", "music_intro");
                putParam("value", version);
            }

            @Override
            public Boolean parseResponse(JSONObject json) throws Exception {
                return json.optInt("response") == 1;
            }
        };
    }
}
