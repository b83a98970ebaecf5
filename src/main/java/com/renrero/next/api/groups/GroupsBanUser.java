/*
 * Bans or unbans a user in a group through one request class, choosing the method name from the
 * ban flag.
 */
package com.renrero.next.api.groups;

import com.renrero.next.api.BooleanApiRequest;
import com.renrero.next.utils.L;

public final class GroupsBanUser extends BooleanApiRequest {

    public GroupsBanUser(int gid, int userId, boolean ban, int end_date, int reason, String comment, boolean comment_visible) {
        super(ban ? "groups.banUser" : "groups.unbanUser");
        putParam("group_id", gid);
        putParam("user_id", userId);
        L.logDebug("ntnmtm GroupsBanUser userId="+userId+" groupID="+gid);
        // Only a ban sends the extra fields. end_date is left out when zero or negative, and the
        // visibility flag goes as "1" or "0".
        if (ban) {
            if (end_date > 0) putParam("end_date", "" + end_date);
            putParam("reason", "" + reason);
            putParam("comment", comment);
            putParam("comment_visible", comment_visible ? "1" : "0");
        }
    }


}
