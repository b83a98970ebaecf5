package com.renrero.next.upload;

/**
 * A stage of an upload failed; the cause, when there is one, says why.
 */
public class UploadException extends Exception {
    public UploadException(String message) {
        super(message);
    }

    public UploadException(String message, Throwable cause) {
        super(message, cause);
    }
}
