/*
 * Invites one user to a group by id as a boolean request.
 */
package com.renrero.next.api.groups;

import com.renrero.next.api.BooleanApiRequest;

public final class GroupsInvite extends BooleanApiRequest {

    public GroupsInvite(int gid, int uid) {
        super("groups.invite");
        putParam("group_id", gid);
        putParam("user_id", uid);
    }

}
