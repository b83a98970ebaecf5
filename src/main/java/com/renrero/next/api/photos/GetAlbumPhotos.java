package com.renrero.next.api.photos;

import com.vk.dto.photo.Photo;
import com.renrero.next.api.ListApiRequest;

/**
 * photos.get: a page of one of the owner's albums, newest first, with their sizes.
 */
public final class GetAlbumPhotos extends ListApiRequest<Photo> {
    public GetAlbumPhotos(final int ownerId, final int albumId, final int offset, final int count) {
        super("photos.get", Photo.PARSER);
        putParam("owner_id", ownerId).putParam("album_id", albumId).putParam("offset", offset).putParam("count", count)
                .putParam("rev", 1).putParam("extended", 1).putParam("photo_sizes", 1);
    }
}
