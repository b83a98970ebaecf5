package com.renrero.next.api.photos;

import com.vk.dto.photo.Photo;
import com.renrero.next.api.ListApiRequest;

/**
 * photos.getAll: a page of all the owner's photos, newest first, with their sizes.
 */
public final class GetPhotos extends ListApiRequest<Photo> {
    public GetPhotos(final int ownerId, final int offset, final int count) {
        super("photos.getAll", Photo.PARSER);
        putParam("owner_id", ownerId).putParam("offset", offset).putParam("count", count).putParam("extended", 1).putParam("photo_sizes", 1);
    }
}
