/*
 * Builds a stories.seenReplies request for one owner's story, with no response parsing defined
 * here.
 */
package com.renrero.next.api.stories;

import com.vk.api.base.ApiRequest;

public final class SeenReplies extends ApiRequest {
    public SeenReplies(int owner_id, int story_id) {
        super("stories.seenReplies");
        putParam("owner_id", owner_id);
        putParam("story_id", story_id);
    }
}
