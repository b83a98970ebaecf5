package com.renrero.next.attachments;

/**
 * An attachment that opens or shows one URL.
 */
public interface UrlAttachment {
    String getUrl();
}
