package com.renrero.next.attachments;

/**
 * An attachment with a second preview image, which the feed prefetches after the first.
 */
public interface ExtraPreviewAttachment {
    String getExtraPreviewUrl();
}
