/*
 * Changes the text of one existing group link, identified by group id and link id.
 */
package com.renrero.next.api.groups;

import com.renrero.next.api.BooleanApiRequest;

public final class GroupsEditLink  extends BooleanApiRequest {

    public GroupsEditLink(int group_id, int id, String text) {
        super("groups.editLink");
        putParam("group_id", group_id);
        putParam("link_id", id);
        putParam("text", text);
    }
}
