package com.renrero.next.upload;

/**
 * The upload server refused the file or answered what can't be read, so a retry asks for a new
 * upload server first.
 */
public class BadUploadServerException extends UploadException {

    public BadUploadServerException(String message) {
        super(message);
    }
}
