package com.renrero.next.api.photos;

import com.vk.dto.newsfeed.entries.PhotoTags;
import com.vk.dto.newsfeed.entries.Photos;
import com.vk.dto.photo.Photo;
import com.renrero.next.api.ListApiRequest;

/**
 * The photos of a news entry that names more than it holds: the owner's newest photos (photos.getAll), or for a tags
 * entry the newest photos the user is tagged in (photos.getUserPhotos), as many as the entry counts.
 */
public final class PhotosRequest extends ListApiRequest<Photo> {
    public PhotosRequest(Photos entry) {
        super("photos.getAll", Photo.PARSER);
        putParam("owner_id", entry.getSourceId()).putParam("count", entry.getCount()).putParam("extended", 1).putParam("photo_sizes", 1);
    }

    public PhotosRequest(PhotoTags entry) {
        super("photos.getUserPhotos", Photo.PARSER);
        putParam("user_id", entry.getSourceId()).putParam("count", entry.getCount()).putParam("extended", 1).putParam("sort", "desc").putParam("photo_sizes", 1);
    }
}
