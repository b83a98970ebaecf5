package com.renrero.next.api.wall;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

/**
 * One page of the people and communities whose new posts the user is notified of (wall.getSubscriptions),
 * as WallSubscribe adds and removes them.
 */
public final class WallGetSubscriptions extends ListApiRequest<UserProfile> {

    public WallGetSubscriptions(int offset, int count) {
        super("wall.getSubscriptions", UserProfile.PARSER);
        putParam("offset", offset);
        putParam("count", count);
        putParam("fields", "photo_100,photo_50");
    }
}
