package com.vk.sharing.action;

import com.vk.dto.newsfeed.entries.Post;

/**
 * The sharing actions an entry allows.
 */
public final class SharingAction {
    private SharingAction() {
    }

    /** A post can be reposted and shared elsewhere. */
    public static ActionsInfo forPost(Post post) {
        return Actions.defaults();
    }
}
