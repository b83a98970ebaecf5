/*
 * Stand-in for the Facebook SDK's Graph API request (the SDK is not served by a registry): no Facebook service
 * is reachable, so the friends request answers with an error and no friends.
 */
package com.facebook;

import org.json.JSONArray;

public final class GraphRequest {
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray array, GraphResponse response);
    }

    private final GraphJSONArrayCallback callback;

    private GraphRequest(GraphJSONArrayCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = new GraphResponse("Facebook is not available");
        callback.onCompleted(new JSONArray(), response);
        return response;
    }
}
