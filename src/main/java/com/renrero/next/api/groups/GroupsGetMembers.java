/*
 * Pages through a group's members, parsing each one as a UserProfile with online status and
 * photos.
 */
package com.renrero.next.api.groups;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

public final class GroupsGetMembers extends ListApiRequest<UserProfile> {

    public GroupsGetMembers(int groupId, int offset, int count, String filter) {
        super("groups.getMembers", UserProfile.PARSER);
        putParam("fields", "online,photo_50,photo_200,photo_100");
        putParam("group_id", groupId)
                .putParam("offset", offset)
                .putParam("count", count);
        // A null filter leaves the parameter out entirely, so no filtering value is sent.
        if (filter != null) putParam("filter", filter);
    }

}
