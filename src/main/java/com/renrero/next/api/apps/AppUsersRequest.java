package com.renrero.next.api.apps;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

/**
 * apps.getFriendsList: the user's friends as one app sees them (whom a game's request may go to), all in one page.
 */
public final class AppUsersRequest extends ListApiRequest<UserProfile> {
    public AppUsersRequest(int appId) {
        super("apps.getFriendsList", UserProfile.PARSER);
        putParam("app_id", appId);
        putParam("extended", 1);
        putParam("fields", "photo_50,photo_100");
    }
}
