package com.renrero.next.attachments;

/**
 * An attachment that is a file the user can download (a document).
 */
public interface FileAttachment {
}
