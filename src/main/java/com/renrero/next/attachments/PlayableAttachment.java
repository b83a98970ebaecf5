package com.renrero.next.attachments;

/**
 * An attachment that plays in place.
 */
public interface PlayableAttachment {
}
