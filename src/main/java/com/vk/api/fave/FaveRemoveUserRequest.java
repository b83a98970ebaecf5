package com.vk.api.fave;

import com.renrero.next.api.ApiRequest;

/**
 * Removes a user's bookmark (fave.removeUser); true when the server removed it.
 */
public final class FaveRemoveUserRequest extends ApiRequest {
    public FaveRemoveUserRequest(int userId) {
        super("fave.removeUser");
        putParam("user_id", userId);
    }
}
