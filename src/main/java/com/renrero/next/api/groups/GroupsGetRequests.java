/*
 * Lists a page of pending join requests for a group as UserProfile items, requesting city and
 * education along with the photos.
 */
package com.renrero.next.api.groups;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

public final class GroupsGetRequests extends ListApiRequest<UserProfile> {
    public GroupsGetRequests(int gid, int offset, int count) {
        super("groups.getRequests", UserProfile.PARSER);
        putParam("fields", "photo_50,photo_100,city,education");
        putParam("group_id", gid)
                .putParam("offset", offset)
                .putParam("count", count);
    }
}
