/*
 * Sets a user's manager role in a group and whether that user is listed as a contact.
 */
package com.renrero.next.api.groups;

import com.renrero.next.api.BooleanApiRequest;

public final class GroupsEditManager extends BooleanApiRequest {

    public GroupsEditManager(int gid, int uid, String role, boolean isContact, String contactPosition) {
        super("groups.editManager");
        putParam("group_id", gid);
        putParam("user_id", uid);
        putParam("role", role);
        // The position is sent only for contacts and is otherwise ignored.
        if (isContact) {
            putParam("is_contact", "1");
            putParam("contact_position", contactPosition);
        } else {
            putParam("is_contact", "0");
        }
    }
}
