package com.renrero.next.attachments;

/**
 * A media attachment (photo, album, video, market album) that the feed lays out in its media group.
 */
public interface ContentAttachment {
}
