package com.renrero.next.upload;

/**
 * The upload server refused the file: a new upload server has to be asked for.
 */
public class BadUploadServerException extends UploadException {
    public BadUploadServerException(String message) {
        super(message);
    }
}
