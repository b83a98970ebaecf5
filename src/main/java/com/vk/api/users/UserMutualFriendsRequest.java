package com.vk.api.users;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

/**
 * Fetches one page of the friends the current user and the given user have in common, as
 * profiles parsed with UserProfile.PARSER.
 */
public final class UserMutualFriendsRequest extends ListApiRequest<UserProfile> {

    public UserMutualFriendsRequest(final int userId, final int offset, final int count) {
        super("friends.getMutual", UserProfile.PARSER);
        putParam("target_uid", userId);
        putParam("fields", "online,photo_100,photo_200,photo_50");
        putParam("offset", offset);
        putParam("count", count);
    }
}
