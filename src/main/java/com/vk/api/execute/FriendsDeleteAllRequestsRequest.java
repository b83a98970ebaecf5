/*
 * Builds a friends.deleteAllRequests call that sends no parameters.
 */
package com.vk.api.execute;

import com.renrero.next.api.ApiRequest;

public final class FriendsDeleteAllRequestsRequest extends ApiRequest {
    public FriendsDeleteAllRequestsRequest() {
        super("friends.deleteAllRequests");
    }
}
