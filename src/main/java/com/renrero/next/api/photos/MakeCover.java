/*
 * Builds a photos.makeCover request that passes the owner, photo and album ids unchanged and keeps
 * the base class's response parsing.
 */
package com.renrero.next.api.photos;

import com.vk.api.base.ApiRequest;

public final class MakeCover extends ApiRequest {
    public MakeCover(final int ownerId, final int photoId, final int albumId) {
        super("photos.makeCover");
        putParam("owner_id", ownerId).putParam("photo_id", photoId).putParam("album_id", albumId);
    }
}
