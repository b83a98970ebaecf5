package com.vk.dto.money;

import com.vk.webapp.BaseWebAppFragment;

import org.json.JSONObject;

/**
 * A money transfer between two users, as a notification's payload describes it.
 */
public class MoneyTransfer {
    public int id;
    public int fromId;
    public int toId;
    /** Where the receiver accepts the transfer, or null to accept it through the API. */
    public String acceptUrl;

    public MoneyTransfer(JSONObject json) {
        id = json.optInt("id");
        fromId = json.optInt("from_id");
        toId = json.optInt("to_id");
        acceptUrl = json.optString("accept_url", null);
    }

    /** The web page that tells how transfers work, in the given language. */
    public static String getInfoUrl(String lang) {
        return BaseWebAppFragment.getWebAppBaseUrl() + "money_transfer_info?lang=" + lang;
    }
}
