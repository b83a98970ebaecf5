/*
 * Builds a photos.removeTag request from the owner, photo and tag ids, each passed as given, with
 * no custom response parsing.
 */
package com.renrero.next.api.photos;

import com.vk.api.base.ApiRequest;

public final class RemoveTag extends ApiRequest {
    public RemoveTag(final int ownerId, final int photoId, final int tagId) {
        super("photos.removeTag");
        putParam("owner_id", ownerId);
        putParam("photo_id", photoId);
        putParam("tag_id", tagId);
    }
}
