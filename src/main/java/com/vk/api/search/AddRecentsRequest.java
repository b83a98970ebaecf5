package com.vk.api.search;

import com.renrero.next.api.SimpleApiRequest;

import java.util.List;

import kotlin.collections.l;

/**
 * Adds one profile to the recent searches.
 */
public final class AddRecentsRequest extends SimpleApiRequest {
    public AddRecentsRequest(final int profileId) {
        // The single id goes through l.a to the List-taking constructor.
        this(l.a(profileId));
    }

    private AddRecentsRequest(final List<Integer> profileIds) {
        super("search.addRecents");
        putParam("owner_ids", profileIds);
    }
}
