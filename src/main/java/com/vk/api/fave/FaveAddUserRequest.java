/*
 * Builds fave.addUser with only the user id and overrides no response parsing.
 */
package com.vk.api.fave;

import com.vk.api.base.ApiRequest;

/**
 * Bookmarks a user (fave.addUser).
 */
public final class FaveAddUserRequest extends ApiRequest<Object> {
    public FaveAddUserRequest(int userId) {
        super("fave.addUser");
        putParam("user_id", userId);
    }
}
