/*
 * Builds a photos.move request in which pid maps to photo_id and aid maps to target_album_id,
 * alongside owner_id.
 */
package com.renrero.next.api.photos;

import com.vk.api.base.ApiRequest;

public final class MovePhoto extends ApiRequest {
    public MovePhoto(final int ownerId, final int pid, final int aid) {
        super("photos.move");
        putParam("photo_id", pid).putParam("owner_id", ownerId).putParam("target_album_id", aid);
    }
}
