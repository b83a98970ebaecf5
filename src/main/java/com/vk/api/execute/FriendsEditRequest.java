/*
 * Builds a friends.edit call that sets a user's list ids, passed as one string.
 */
package com.vk.api.execute;

import com.renrero.next.api.ApiRequest;

public final class FriendsEditRequest extends ApiRequest {
    public FriendsEditRequest(int userId, String listIds) {
        super("friends.edit");
        putParam("user_id", userId);
        putParam("list_ids", listIds);
    }
}
