/*
 * Sends groups.deleteLink for one link id within a group as a boolean request.
 */
package com.renrero.next.api.groups;

import com.renrero.next.api.BooleanApiRequest;

public final class GroupsDeleteLink extends BooleanApiRequest {

    public GroupsDeleteLink(int group_id, int id) {
        super("groups.deleteLink");
        putParam("group_id", group_id);
        putParam("link_id", id);
    }

}
