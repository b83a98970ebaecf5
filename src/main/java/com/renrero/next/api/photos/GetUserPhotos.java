/*
 * Pages through a user's photos by offset and count, asking for extended data, photo sizes and
 * descending sort, with Photo.PARSER turning each returned item into a Photo.
 */
package com.renrero.next.api.photos;

import com.vk.dto.photo.Photo;
import com.renrero.next.api.ListApiRequest;

public final class GetUserPhotos extends ListApiRequest<Photo> {
    public GetUserPhotos(final int ownerId, final int offset, final int count) {
        super("photos.getUserPhotos", Photo.PARSER);
        putParam("user_id", ownerId).putParam("offset", offset).putParam("count", count).putParam("extended", 1).putParam("sort", "desc").putParam("photo_sizes", 1);
    }
}
