package com.renrero.next.attachments;

/**
 * An attachment shown by its thumbnail picture.
 */
public interface ThumbnailAttachment {
    String getImageUrl();
}
