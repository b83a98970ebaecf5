/*
 * Sends the token and account name to execute.gmailGetContacts, and parseResponse turns the
 * answer's items into ContactEntry objects in the order the answer lists them.
 */
package com.vk.api.execute;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.ContactEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of a Google account, read by the API with the account's OAuth token: each contact's name and
 * e-mail addresses.
 */
public final class GmailGetContacts extends ApiRequest<List<ContactEntry>> {

    public GmailGetContacts(String token, String accountName) {
        super("execute.gmailGetContacts");
        putParam("token", token);
        putParam("account", accountName);
    }

    @Override
    public List<ContactEntry> parseResponse(JSONObject json) throws Exception {
        List<ContactEntry> contacts = new ArrayList<>();
        JSONArray items = json.getJSONObject("response").optJSONArray("items");
        // A missing items array gives an empty list rather than an error; only a missing response
        // object throws.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            List<String> emails = new ArrayList<>();
            JSONArray list = item.optJSONArray("emails");
            // A contact without an emails array keeps an empty list, and a missing name becomes
            // the empty string from optString.
            for (int j = 0; list != null && j < list.length(); j++) emails.add(list.getString(j));
            contacts.add(new ContactEntry(item.optString("name"), emails));
        }
        return contacts;
    }
}
