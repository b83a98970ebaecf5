package com.renrero.next.api.execute;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Follows or stops following a page: a user by a friend request (friends.add) or its withdrawal (friends.delete), a
 * community (a negative id) by joining or leaving it. The answer is the server's code (for a request 1 sent, 2
 * accepted), 1 where it gives none.
 */
public final class SetSubscriptionStatus extends ApiRequest<Integer> {

    public static SetSubscriptionStatus create(int id, boolean subscribe) {
        return create(id, null, subscribe);
    }

    /** accessKey: the key of a user found by a contact, sent in place of nothing else. */
    public static SetSubscriptionStatus create(int id, String accessKey, boolean subscribe) {
        SetSubscriptionStatus request = new SetSubscriptionStatus(id < 0 ? (subscribe ? "groups.join" : "groups.leave")
                : (subscribe ? "friends.add" : "friends.delete"));
        request.putParam(id < 0 ? "group_id" : "user_id", Math.abs(id));
        if (!TextUtils.isEmpty(accessKey)) request.putParam("access_key", accessKey);
        return request;
    }

    private SetSubscriptionStatus(String method) {
        super(method);
    }

    /** The screen the request was made from; a null or empty one is not sent. */
    public SetSubscriptionStatus withRef(String ref) {
        if (!TextUtils.isEmpty(ref)) putParam("ref", ref);
        return this;
    }

    @Override
    public Integer parseResponse(JSONObject json) throws Exception {
        Object response = json.get("response");
        return response instanceof Number ? ((Number) response).intValue() : 1;
    }
}
