package com.vk.api.users;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

/**
 * The people search within a list: a community's members (the list's name, as groups.getMembers
 * filters them, and the community's id).
 */
public final class UsersSearch {
    private UsersSearch() {
    }

    public static final class Request extends ListApiRequest<UserProfile> {
        public Request(String query, String fromList, int groupId, int offset, int count) {
            super("users.search", UserProfile.PARSER);
            putParam("q", query);
            putParam("from_list", fromList);
            putParam("group_id", groupId);
            putParam("offset", offset);
            putParam("count", count);
            putParam("fields", "online,photo_50,photo_100,photo_200");
        }
    }
}
