/*
 * Lists a page of users invited to a group and parses each item with UserProfile.PARSER. offset
 * and count select the page.
 */
package com.renrero.next.api.groups;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

public final class GroupsGetInvitedUsers extends ListApiRequest<UserProfile> {

    public GroupsGetInvitedUsers(int gid, int offset, int count) {
        super("groups.getInvitedUsers", UserProfile.PARSER);
        putParam("group_id", gid);
        putParam("fields", "photo_100,photo_200,photo_50,education,city");
        putParam("offset", offset);
        putParam("count", count);
    }

}
