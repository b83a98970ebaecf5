package com.renrero.next.attachments;

/**
 * An attachment with a preview image, which the feed prefetches.
 */
public interface PreviewableAttachment {
    String getPreviewUrl();
}
