/*
 * Asks the server to hide one recent graffiti by document id. It returns the integer response, or
 * null when the reply has no readable integer there.
 */
package com.renrero.next.api.graffiti;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

@Deprecated
public final class MessagesHideRecentGraffiti extends ApiRequest {

    public MessagesHideRecentGraffiti(int doc_id) {
        super("messages.hideRecentGraffiti");
        putParam("doc_id", doc_id);
    }

    private static Integer parseResult(JSONObject json) {
        try {
            return json.getInt("response");
        }
        catch (Exception e) { return null; }
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception {
        return parseResult(response);
    }
}
