/*
 * Asks utils.checkScreenName whether a screen name is free, with suggestions requested, and turns
 * the reply into a CheckResult that holds availability, the reason for refusal and any suggested
 * names.
 */
package com.renrero.next.api.q;

import com.vk.api.base.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CheckScreenName extends ApiRequest {
    public CheckScreenName(final String screenName) {
        super("utils.checkScreenName");
        putParam("screen_name", screenName);
        putParam("suggestions", 1);
    }

    @Override
    public final Object parseResponse(final JSONObject data) throws Exception {
        final JSONObject response = data.getJSONObject("response");
        final CheckResult result = new CheckResult();
        // Only status 1 counts as available, and any other value, such as 0, is treated as taken.
        result.available = response.getInt("status") == 1;
        if (!result.available) {
            result.reason = response.getString("reason");
            // suggestions stays null when the name is available or the reply carries none, so
            // callers must check for null rather than for an empty list.
            if (response.has("suggestions")) {
                result.suggestions = new ArrayList<String>();
                final JSONObject suggestions = response.getJSONObject("suggestions");
                final JSONArray items = suggestions.getJSONArray("items");
                for (int i = 0; i < items.length(); ++i) {
                    result.suggestions.add(items.getString(i));
                }
            }
        }
        return result;
    }

    public static final class CheckResult {
        public boolean available;
        public String reason;
        public List<String> suggestions;

        public CheckResult() {
        }
    }
}
