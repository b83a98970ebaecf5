/*
 * Builds a stories.markSeen request for one story, with a 0/1 all flag and a source tag.
 */
package com.renrero.next.api.stories;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;

public final class MarkStorySeen extends ApiRequest {
    public MarkStorySeen(int ownerId, long storyId, boolean seenAll, String access_key, String source) {
        super("stories.markSeen");
        putParam("owner_id", ownerId);
        putParam("story_id", storyId);
        putParam("source", source);
        putParam("all", seenAll ? 1 : 0);
        // access_key is sent only when it is non-null and non-empty.
        if (!TextUtils.isEmpty(access_key)) putParam("access_key", access_key);
    }
}
