/*
 * Edits a group through a server-side execute method, sending the group id plus every non-null
 * Bundle entry as a string parameter.
 */
package com.renrero.next.api.groups;

import android.os.Bundle;

import com.renrero.next.api.BooleanApiRequest;

public final class GroupsEditGroupWithPlace extends BooleanApiRequest {

    /**
     * @param gid group id
     * @param json all extraParams
     */
    public GroupsEditGroupWithPlace(int gid, Bundle json) {
        super("execute.editGroupWithPlace");
        putParam("group_id", gid);
        // Null values are skipped, and the rest become strings via toString.
        for (String key : json.keySet()) {
            Object o = json.get(key);
            if (o != null) {
                putParam(key, o.toString());
            }
        }
    }
}
