package com.renrero.next.api.photos;

import com.vk.api.base.ApiRequest;

/**
 * photos.confirmTag: the tagged user confirms a tag on a photo; the ids are sent unchanged, as RemoveTag sends them.
 */
public final class ConfirmTag extends ApiRequest {
    public ConfirmTag(final int ownerId, final int photoId, final int tagId) {
        super("photos.confirmTag");
        putParam("owner_id", ownerId);
        putParam("photo_id", photoId);
        putParam("tag_id", tagId);
    }
}
