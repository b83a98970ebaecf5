package com.vk.api.search;

import com.renrero.next.api.ApiRequest;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Adds one profile to the recent searches.
 */
public final class AddRecentsRequest extends ApiRequest {
    public AddRecentsRequest(final int profileId) {
        // The single id goes through listOf to the List-taking constructor.
        this(CollectionsKt.listOf(profileId));
    }

    private AddRecentsRequest(final List<Integer> profileIds) {
        super("search.addRecents");
        putParam("owner_ids", profileIds);
    }
}
