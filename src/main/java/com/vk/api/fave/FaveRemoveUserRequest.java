package com.vk.api.fave;

import com.vk.api.base.ApiRequest;

/**
 * Removes a user's bookmark (fave.removeUser).
 */
public final class FaveRemoveUserRequest extends ApiRequest<Object> {
    public FaveRemoveUserRequest(int userId) {
        super("fave.removeUser");
        putParam("user_id", userId);
    }
}
