/*
 * Requests up to 20 recent graffiti documents and converts each element of the reply's response
 * array into a Document.
 */
package com.renrero.next.api.graffiti;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.Document;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public final class MessagesGetRecentGraffiti extends ApiRequest {

    public MessagesGetRecentGraffiti() {
        super("messages.getRecentGraffities");
        putParam("limit", 20);
    }

    /**
     * Errors are swallowed, so the result is never null. A missing array gives an empty list, and
     * a failure midway keeps the documents parsed before it.
     */
    private static ArrayList<Document> parseDocuments(JSONObject json) throws Exception {
        ArrayList<Document> graffities = new ArrayList<Document>();
        try {
            JSONArray array = json.getJSONArray("response");
            for (int i = 0; i < array.length(); i++) {
                Document doc = new Document(array.getJSONObject(i));
                graffities.add(doc);
            }
        }
        catch (Exception ignored) { }
        return graffities;
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception {
        return parseDocuments(response);
    }
}
