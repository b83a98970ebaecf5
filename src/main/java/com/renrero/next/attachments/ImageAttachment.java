package com.renrero.next.attachments;

/**
 * An attachment that is a picture.
 */
public interface ImageAttachment {
}
