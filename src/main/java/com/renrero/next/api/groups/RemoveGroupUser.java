/*
 * Builds a groups.removeUser request that takes one user, given by id, out of one group.
 */
package com.renrero.next.api.groups;

import com.renrero.next.api.BooleanApiRequest;

public final class RemoveGroupUser extends BooleanApiRequest
{
    public RemoveGroupUser(int gid, int userId)
    {
        super("groups.removeUser");
        putParam("group_id", gid);
        putParam("user_id", userId);
    }
}
