/*
 * Lists the users returned by friends.getFeatureUsers for the music_subscription feature, parsed
 * with UserProfile.PARSER. The constructor is private, so create is the only way here to get an
 * instance with its fields and feature params set.
 */
package com.vk.api.execute;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

public final class FriendsGetFeatureUsersRequest extends ListApiRequest<UserProfile> {
    private FriendsGetFeatureUsersRequest() {
        super("friends.getFeatureUsers", UserProfile.PARSER);
    }

    public static FriendsGetFeatureUsersRequest create() {
        FriendsGetFeatureUsersRequest friendsGetFeatureUsersRequest = new FriendsGetFeatureUsersRequest();
        friendsGetFeatureUsersRequest.putParam("fields", "photo_200,photo_100,photo_50,sex");
        friendsGetFeatureUsersRequest.putParam("feature", "music_subscription");
        return friendsGetFeatureUsersRequest;
    }
}
