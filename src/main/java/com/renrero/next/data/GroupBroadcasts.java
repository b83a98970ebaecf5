package com.renrero.next.data;

/**
 * Local broadcasts about a community's managers. Each carries the community as "group_id"; an
 * added or changed manager comes as "profile", a removed one as "user_id".
 */
public final class GroupBroadcasts {
    public static final String ACTION_MANAGER_ADDED = "com.renrero.next.GROUP_MANAGER_ADDED";
    public static final String ACTION_MANAGER_CHANGED = "com.renrero.next.GROUP_MANAGER_CHANGED";
    public static final String ACTION_MANAGER_REMOVED = "com.renrero.next.GROUP_MANAGER_REMOVED";

    private GroupBroadcasts() {
    }
}
