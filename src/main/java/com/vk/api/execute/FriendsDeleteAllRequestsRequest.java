package com.vk.api.execute;

import com.renrero.next.api.BooleanApiRequest;

/**
 * Takes no parameters and has no response parsing.
 */
public final class FriendsDeleteAllRequestsRequest extends BooleanApiRequest {
    public FriendsDeleteAllRequestsRequest() {
        super("friends.deleteAllRequests");
    }
}
