package com.renrero.next.attachments;

/**
 * An attachment shown at a size of its own.
 */
public interface SizedAttachment {
}
