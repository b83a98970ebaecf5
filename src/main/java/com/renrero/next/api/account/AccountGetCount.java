package com.renrero.next.api.account;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * The user's balance of votes, the currency that gifts to a broadcast are paid in.
 */
public final class AccountGetCount extends ApiRequest<Integer> {
    public AccountGetCount() {
        super("account.getBalance");
    }

    @Override
    public Integer parseResponse(JSONObject json) throws Exception {
        return json.getJSONObject("response").optInt("votes");
    }
}
