/*
 * Requests one page of a user's followers from users.getFollowers, with online status and three
 * photo sizes; ListApiRequest parses each item through UserProfile.PARSER.
 */
package com.vk.api.users;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

public final class GetFollowersRequest extends ListApiRequest<UserProfile> {

    public GetFollowersRequest(final int userId, final int offset, final int count) {
        super("users.getFollowers", UserProfile.PARSER);

        final String fields = "online,photo_100,photo_200,photo_50";
        putParam("fields", fields);

        putParam("user_id", userId);
        putParam("offset", offset);
        putParam("count", count);
    }

}
