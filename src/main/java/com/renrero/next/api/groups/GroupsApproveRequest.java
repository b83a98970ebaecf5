package com.renrero.next.api.groups;

import com.renrero.next.api.BooleanApiRequest;

public final class GroupsApproveRequest extends BooleanApiRequest {

    /**
     * @param gid group id
     * @param uid user id
     */
    public GroupsApproveRequest(int gid, int uid) {
        // Sends group gid and user uid; parsing the result is left to SimpleApiRequest.
        super("groups.approveRequest");
        putParam("group_id", gid);
        putParam("user_id", uid);
    }
}
